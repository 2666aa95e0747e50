package app.auth.http;

/**
 * Receives the outcome of a request, on the main thread.
 */
public interface ResponseCallback {

    void onSuccess(Object result);

    void onFailure(int error, String message);
}
