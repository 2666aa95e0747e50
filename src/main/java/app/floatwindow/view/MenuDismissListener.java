/*
 * Menu header click handler. It calls onAction with a null view, which MenuCallback turns into
 * showing the icon.
 */
package app.floatwindow.view;

import android.view.View;

class MenuDismissListener implements View.OnClickListener {
    final MenuView menuView;

    MenuDismissListener(MenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public void onClick(View v) {
        menuView.itemCallback.onAction(null);
    }
}
