package app.auth.http;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;

import app.auth.config.AuthPrefs;
import app.auth.model.Result;

/**
 * One call of the real-name server: posts apiMethod with its params, parses the reply, and hands
 * a code-200 result's data to onSuccess, anything else to onFailure.
 */
public abstract class BaseRequest {

    protected static final Result ERROR_RESULT = new Result(-1, "网络异常，请稍后重试");

    protected String packageName;
    protected String apiMethod;
    private ResponseCallback callback;

    public BaseRequest(Context context) {
        this.packageName = context.getPackageName();
    }

    protected abstract void fillParams(TreeMap params);

    protected abstract Result parseResponse(String response);

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void send() {
        TreeMap params = new TreeMap();
        fillParams(params);
        params.put("method", apiMethod);
        String token = AuthPrefs.getInstance().getDataAuth();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        HttpClient.getInstance().post(AuthPrefs.getInstance().getRequestHost(), params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                Result result = parseResponse((String) response);
                if (result.code == 200) {
                    if (callback != null) {
                        callback.onSuccess(result.data);
                    }
                } else {
                    onFailure(result.code, String.valueOf(result.data));
                }
            }

            @Override
            public void onFailure(int error, String message) {
                if (callback != null) {
                    callback.onFailure(error, message);
                }
            }
        });
    }
}
