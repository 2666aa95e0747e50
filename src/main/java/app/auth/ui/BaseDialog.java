/*
 * Base for the auth dialogs that keeps DialogManager's list in step with the dialogs that are
 * dismissed.
 */
package app.auth.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * 认证弹窗基类
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * Hides the dialog without removing it from DialogManager, unlike dismiss.
     */
    public void close() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogManager.getInstance().removeDialog(this);
    }
}
