/*
 * Logs its arguments at debug level, each followed by a space, so log(tag, "a", 1) writes "a 1 ".
 */
package lib.obb.core.common.util;

import android.util.Log;

public class Logger {

    public static void log(String tag, Object... messages) {
        StringBuilder sb = new StringBuilder();
        for (Object message : messages) {
            sb.append(message).append(' ');
        }
        Log.d(tag, sb.toString());
    }
}
