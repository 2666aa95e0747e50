/*
 * Validates the name and ID fields of RealNameAuthDialog, then sends a CrackAuthRequest whose
 * reply goes to AuthResultCallback.
 */
package app.auth.ui;

import android.text.TextUtils;
import android.view.View;

import app.auth.http.BaseRequest;
import app.auth.http.CrackAuthRequest;

class AuthSubmitClickListener implements View.OnClickListener {

    final RealNameAuthDialog dialog;

    AuthSubmitClickListener(RealNameAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String name = dialog.nameInput.getText().toString().trim();
        String idCard = dialog.idInput.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            UiHelper.showToast(dialog.context, "请输入您的真实姓名");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            UiHelper.showToast(dialog.context, "请输入18位真实有效的身份证号");
            return;
        }
        // The ID field's 18-character filter caps the length, so this check passes only exactly 18
        // characters. The characters themselves are not checked here.
        if (idCard.length() < 18) {
            UiHelper.showToast(dialog.context, "请输入18位真实有效的身份证号");
            return;
        }

        // The button stays disabled until AuthResultCallback re-enables it, which blocks a second
        // submit while one is pending.
        dialog.submitButton.setEnabled(false);
        BaseRequest req = new CrackAuthRequest(dialog.context, name, idCard);
        req.setCallback(new AuthResultCallback(dialog));
        req.send();
    }
}
