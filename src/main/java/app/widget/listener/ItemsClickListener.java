package app.widget.listener;

import android.view.View;

import java.util.List;

import app.core.CoreInitializer;
import hook.lifecycle.CheatSelectListener;
import app.model.CheatEntry;

public class ItemsClickListener implements View.OnClickListener {
    final CheatSelectListener listener;
    final CheatEntry item;

    public ItemsClickListener(CheatEntry item, CheatSelectListener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (!CoreInitializer.instance.checkMarketInstalled(view.getContext())) {
            return;
        }
        List options = item.children;
        if (options == null || options.isEmpty()) return;
        if (listener != null) {
            listener.onSelect(item);
        }
    }
}
