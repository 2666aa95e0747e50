/*
 * Listener given to item panels. Selecting a nested entry adds another panel through FloatManager,
 * and an action removes the given view from the floating layout; ItemClickListener passes the
 * panel itself.
 */
package app.floatwindow.view;

import android.view.View;

import hook.lifecycle.CheatSelectListener;
import app.model.CheatEntry;

class RemoveViewCallback implements CheatSelectListener {
    final FloatManager manager;

    RemoveViewCallback(FloatManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSelect(CheatEntry item) {
        manager.addItem(item);
    }

    @Override
    public void onAction(View view) {
        manager.floatLayout.removeView(view);
    }

}
