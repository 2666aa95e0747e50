/*
 * Menu listener for FloatManager. Selecting an entry adds a panel for it to the floating layout,
 * and any action, such as a menu header click, hides the menu and shows the icon.
 */
package app.floatwindow.view;

import android.view.View;

import hook.lifecycle.CheatSelectListener;
import app.model.CheatEntry;

class MenuCallback implements CheatSelectListener {
    final FloatManager manager;

    MenuCallback(FloatManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSelect(CheatEntry item) {
        manager.addItem(item);
    }

    @Override
    public void onAction(View view) {
        manager.showIcon();
    }
}
