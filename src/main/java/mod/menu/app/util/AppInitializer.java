/*
 * Hands one context to the AuthPrefs singleton's init and then to the DisplayUtil singleton's
 * init, in that order.
 */
package mod.menu.app.util;

import android.content.Context;

import app.auth.config.AuthPrefs;
import app.auth.util.DisplayUtil;

/**
 * Initialises the real-name SDK's singletons.
 */
public class AppInitializer {

    public static void init(Context context) {
        AuthPrefs.getInstance().init(context);
        DisplayUtil.getInstance().init(context);
    }
}
