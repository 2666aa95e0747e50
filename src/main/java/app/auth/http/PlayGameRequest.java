/*
 * Reports a play session for this package and turns the reply into a PlayTime. A successful reply
 * returns PlayTime.parse(results), or a default PlayTime when results is empty, both with code
 * 200. A failed reply returns the server's code and msg. Any parse exception returns ERROR_RESULT.
 */
package app.auth.http;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;

import org.json.JSONObject;

import app.auth.model.Result;
import app.auth.result.PlayTime;

public class PlayGameRequest extends BaseRequest {

    public PlayGameRequest(Context context) {
        super(context);
        this.apiMethod = "v4.config.playGame";
    }

    @Override
    protected void fillParams(TreeMap params) {
        params.put("packageName", packageName);
    }

    @Override
    protected Result parseResponse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            JSONObject resp = root.getJSONObject(apiMethod);
            // optInt yields 0 when code is absent, so a failure reply without a code becomes
            // Result(0, msg).
            int code = resp.optInt("code");
            String msg = resp.getString("msg");
            boolean success = resp.getBoolean("isSuccess");
            if (success) {
                String results = resp.optString("results");
                PlayTime playTime;
                if (TextUtils.isEmpty(results)) {
                    playTime = new PlayTime();
                } else {
                    playTime = PlayTime.parse(results);
                }
                return new Result(200, playTime);
            } else {
                return new Result(code, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_RESULT;
        }
    }
}
