/*
 * Called when the user taps exit on ReminderDialog.
 */
package app.auth.ui;

public interface ExitCallback {
    void onExit();
}
