/*
 * Outside-click handler for the floating layout. It hides the menu if there is one and shows the
 * icon.
 */
package app.floatwindow.view;

import android.view.View;

class OpenIconListener implements View.OnClickListener {
    final FloatManager manager;

    OpenIconListener(FloatManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.showIcon();
    }
}
