/*
 * Click handler for an item panel's header. It passes the panel to the panel's callback through
 * onAction, and does nothing when the panel has no callback.
 */
package app.floatwindow.view;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final ItemPanel itemPanel;

    ItemClickListener(ItemPanel itemPanel) {
        this.itemPanel = itemPanel;
    }

    @Override
    public void onClick(View v) {
        if (null != itemPanel.callback) {
            itemPanel.callback.onAction(itemPanel);
        }
    }
}
