package app.auth.model;

/**
 * A parsed reply: code 200 means success, and data is what the request hands to its callback.
 */
public class Result {

    public final int code;
    public final Object data;

    public Result(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
