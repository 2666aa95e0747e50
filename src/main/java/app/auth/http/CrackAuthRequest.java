package app.auth.http;

import android.content.Context;

import java.util.TreeMap;

import org.json.JSONObject;

import app.auth.config.AuthPrefs;
import app.auth.model.Result;
import app.auth.result.AuthStatus;

/**
 * Submits the real-name form. An authenticated reply's token is stored for later requests.
 */
public class CrackAuthRequest extends BaseRequest {

    private String name;
    private String idCard;

    public CrackAuthRequest(Context context, String name, String idCard) {
        super(context);
        this.name = name;
        this.idCard = idCard;
        this.apiMethod = "v4.user.crackAuth";
    }

    @Override
    protected void fillParams(TreeMap params) {
        params.put("packageName", packageName);
        params.put("name", name);
        params.put("idCard", idCard);
    }

    @Override
    protected Result parseResponse(String response) {
        try {
            JSONObject resp = new JSONObject(response).getJSONObject(apiMethod);
            String msg = resp.getString("msg");
            if (!resp.getBoolean("isSuccess")) {
                return new Result(resp.optInt("code"), msg);
            }
            JSONObject result = new JSONObject(resp.optString("results", "{}"));
            boolean authenticated = result.optBoolean("isAuth");
            if (authenticated) {
                AuthPrefs.getInstance().setDataAuth(result.getString("token"));
            }
            return new Result(200, new AuthStatus(authenticated, result.optBoolean("isAdult"), msg));
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_RESULT;
        }
    }
}
