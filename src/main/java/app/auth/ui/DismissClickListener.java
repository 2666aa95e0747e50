/*
 * Handles the exit button of ReminderDialog. It runs the exit callback if one is set, then
 * dismisses the dialog, which also drops it from DialogManager.
 */
package app.auth.ui;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final ReminderDialog dialog;

    DismissClickListener(ReminderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.exitCallback != null) {
            dialog.exitCallback.onExit();
        }
        dialog.dismiss();
    }
}
