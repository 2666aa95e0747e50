/*
 * Handles the verify button of RealNameTipDialog. It calls onVerify if a callback is set, then
 * dismisses the dialog.
 */
package app.auth.ui;

import android.view.View;

class VerifyClickListener implements View.OnClickListener {

    final RealNameTipDialog dialog;

    VerifyClickListener(RealNameTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.verifyCallback != null) {
            dialog.verifyCallback.onVerify();
        }
        dialog.dismiss();
    }
}
