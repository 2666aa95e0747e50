/*
 * Stores the authentication settings in one process-wide instance backed by a private
 * SharedPreferences file. The settings are a token, the auth-requirement state, a request host and
 * two server-supplied notice texts. init must run before any getter or setter, because prefs stays
 * null until then. Each getter returns an empty string when its key is unset, and each setter
 * writes asynchronously with apply().
 */
package app.auth.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 认证配置存储（SharedPreferences单例）
 */
public class AuthPrefs {

    /**
     * volatile ensures that the double-checked creation in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile AuthPrefs instance;
    private SharedPreferences prefs;
    private String packageName;

    public static final AuthPrefs getInstance() {
        if (instance == null) {
            synchronized (AuthPrefs.class) {
                // This second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new AuthPrefs();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The same private file is reused on every init call, so calling init again keeps the
        // earlier values.
        this.prefs = context.getSharedPreferences("dataAuth", Context.MODE_PRIVATE);
        this.packageName = context.getPackageName();
    }

    public String getDataAuth() {
        return prefs.getString("dataAuth", "");
    }

    public void setDataAuth(String token) {
        prefs.edit().putString("dataAuth", token).apply();
    }

    public String getGameNeedAuth() {
        return prefs.getString("game_need_auth", "");
    }

    public void setGameNeedAuth(String gameNeedAuth) {
        prefs.edit().putString("game_need_auth", gameNeedAuth).apply();
    }

    public String getRequestHost() {
        return prefs.getString("REQUEST_HOST", "");
    }

    public void setRequestHost(String requestHost) {
        prefs.edit().putString("REQUEST_HOST", requestHost).apply();
    }

    public String getTeenagerNotice() {
        return prefs.getString("teenager_notice", "");
    }

    public void setTeenagerNotice(String teenagerNotice) {
        // A null or empty notice is ignored. A reply without this tip therefore keeps the
        // previously saved text instead of clearing it.
        if (TextUtils.isEmpty(teenagerNotice)) {
            return;
        }
        prefs.edit().putString("teenager_notice", teenagerNotice).apply();
    }

    public String getVisitorNotice() {
        return prefs.getString("visitor_notice", "");
    }

    public void setVisitorNotice(String visitorNotice) {
        if (TextUtils.isEmpty(visitorNotice)) {
            return;
        }
        prefs.edit().putString("visitor_notice", visitorNotice).apply();
    }
}
