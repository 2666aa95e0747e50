/*
 * Receives the adult flag from AuthResultCallback. The flag is true unless an authenticated minor
 * was confirmed.
 */
package app.auth.ui;

public interface ResultCallback {
    void onResult(boolean adult);
}
