/*
 * Handles the exit button of RealNameTipDialog. It calls onExit if a callback is set, then
 * dismisses the dialog.
 */
package app.auth.ui;

import android.view.View;

class ExitClickListener implements View.OnClickListener {

    final RealNameTipDialog dialog;

    ExitClickListener(RealNameTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.verifyCallback != null) {
            dialog.verifyCallback.onExit();
        }
        dialog.dismiss();
    }
}
