/*
 * Asks the server whether this package needs real-name authentication, sending the package name
 * and, when known, an IP. parseResponse reads the reply object stored under a key equal to
 * apiMethod. It saves the two notice texts and the resulting state, "force_auth" or
 * "no_need_auth", into AuthPrefs, then returns that state in a 200 Result. Malformed JSON or a
 * missing field returns ERROR_RESULT.
 */
package app.auth.http;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;

import org.json.JSONObject;

import app.auth.config.AuthPrefs;
import app.auth.model.Result;

public class PackageRealNameRequest extends BaseRequest {

    private String ip;

    public PackageRealNameRequest(Context context, String ip) {
        super(context);
        this.ip = ip;
        this.apiMethod = "v4.config.getPackageRealName";
    }

    @Override
    protected void fillParams(TreeMap params) {
        params.put("packageName", packageName);
        // The ip parameter is added only when it is non-empty.
        if (!TextUtils.isEmpty(ip)) {
            params.put("ip", ip);
        }
    }

    @Override
    protected Result parseResponse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            JSONObject resp = root.getJSONObject(apiMethod);
            String msg = resp.getString("msg");
            boolean success = resp.getBoolean("isSuccess");
            if (success) {
                String resultStr = resp.optString("results");
                // An empty results string is treated as no_need_auth and saved as such, not
                // reported as an error.
                if (TextUtils.isEmpty(resultStr)) {
                    AuthPrefs.getInstance().setGameNeedAuth("no_need_auth");
                    return new Result(200, "no_need_auth");
                }
                JSONObject result = new JSONObject(resultStr);
                AuthPrefs.getInstance().setVisitorNotice(result.optString("crackVisitorTips"));
                AuthPrefs.getInstance().setTeenagerNotice(result.optString("crackForbidTimeTips"));
                String state = "force_auth";
                // Only state 2 forces authentication. A missing state reads as 0 through optInt,
                // so it gives no_need_auth.
                if (result.optInt("state") != 2) {
                    state = "no_need_auth";
                }
                AuthPrefs.getInstance().setGameNeedAuth(state);
                return new Result(200, state);
            } else {
                // A reply with isSuccess false also becomes no_need_auth with code 200, not a
                // failure Result.
                AuthPrefs.getInstance().setGameNeedAuth("no_need_auth");
                return new Result(200, "no_need_auth");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_RESULT;
        }
    }
}
