package app.core;

import android.content.DialogInterface;

/**
 * The market dialog's button: closes the dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final CoreInitializer initializer;

    CancelClickListener(CoreInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
