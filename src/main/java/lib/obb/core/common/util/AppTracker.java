/*
 * Process-wide logger that prefixes each message with the package name captured by init.
 */
package lib.obb.core.common.util;

import android.content.Context;
import android.util.Log;

/**
 * Records the launcher's steps in the log.
 */
public class AppTracker {

    private static final AppTracker instance = new AppTracker();
    /**
     * Empty until init runs, so earlier lines start with just a space.
     */
    private String packageName = "";

    public static AppTracker getInstance() {
        return instance;
    }

    public void init(Context context) {
        packageName = context.getPackageName();
    }

    public void log(String... messages) {
        // Joins the messages with single spaces, so log("a", "b") ends in "a b".
        Log.i("AppTracker", packageName + " " + android.text.TextUtils.join(" ", messages));
    }
}
