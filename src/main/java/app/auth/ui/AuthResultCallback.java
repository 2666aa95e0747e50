/*
 * Handles the reply to a RealNameAuthDialog submission. It re-enables the submit button and closes
 * all dialogs once the server confirms authentication. It then shows the server message and passes
 * an adult flag to the dialog's callback.
 */
package app.auth.ui;

import android.widget.Toast;

import app.auth.http.ResponseCallback;
import app.auth.result.AuthStatus;

class AuthResultCallback implements ResponseCallback {

    final RealNameAuthDialog dialog;

    AuthResultCallback(RealNameAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object result) {
        dialog.submitButton.setEnabled(true);
        AuthStatus status = (AuthStatus) result;
        // isAdult starts true. A null status or an unauthenticated reply therefore still reports
        // true; only an authenticated minor reports false.
        boolean isAdult = true;
        if (status != null) {
            if (status.isAuthenticated()) {
                dialog.dismiss();
                DialogManager.getInstance().dismissAll();
                if (!status.isAdult()) {
                    isAdult = false;
                }
            }
            Toast.makeText(dialog.context, status.getAuthMsg(), Toast.LENGTH_LONG).show();
        }
        if (dialog.callback != null) {
            dialog.callback.onResult(isAdult);
        }
    }

    @Override
    public void onFailure(int error, String message) {
        // On failure the result callback is not called, and the dialog stays open for another
        // attempt.
        dialog.submitButton.setEnabled(true);
        Toast.makeText(dialog.context, message, Toast.LENGTH_LONG).show();
    }
}
