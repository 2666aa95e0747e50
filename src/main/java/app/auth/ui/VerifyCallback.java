/*
 * Receives the choice made on RealNameTipDialog: exit, or go on to verification.
 */
package app.auth.ui;

public interface VerifyCallback {
    void onExit();
    void onVerify();
}
