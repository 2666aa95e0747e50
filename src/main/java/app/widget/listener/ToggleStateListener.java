package app.widget.listener;

import app.icons.Logger;
import app.icons.SocketClient;

import android.view.View;

import app.widget.toggle.ToggleCheckListener;
import app.model.CheatEntry;

public class ToggleStateListener implements ToggleCheckListener {
    final CheatEntry item;

    public ToggleStateListener(CheatEntry item) {
        this.item = item;
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        Logger.log(isChecked);
        item.enabled = isChecked;
        SocketClient.getInstance().send(item.key, item.enabled ? 1 : 0);
    }
}
