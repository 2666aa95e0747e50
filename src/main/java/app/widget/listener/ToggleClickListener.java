package app.widget.listener;

import android.view.View;

import app.core.CoreInitializer;
import app.widget.toggle.ToggleView;
import app.model.CheatEntry;

public class ToggleClickListener implements View.OnClickListener {
    final CheatEntry item;
    final ToggleView toggleView;

    public ToggleClickListener(ToggleView toggleView, CheatEntry item) {
        this.toggleView = toggleView;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (!CoreInitializer.instance.checkMarketInstalled(view.getContext())) {
            return;
        }
        toggleView.setChecked(!item.enabled);
    }
}
