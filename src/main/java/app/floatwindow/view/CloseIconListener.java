/*
 * Click handler for the floating icon. It hides the icon and asks the manager to show the menu
 * panel in its place.
 */
package app.floatwindow.view;

import android.view.View;

class CloseIconListener implements View.OnClickListener {
    final FloatManager manager;

    CloseIconListener(FloatManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.iconView.setVisibility(View.GONE);
        manager.showMenu();
    }
}
