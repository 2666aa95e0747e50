/*
 * logStackTrace writes every frame of the current call stack to Logcat at info level. Both log
 * overloads have empty bodies, so they discard their arguments, though callers still evaluate
 * them.
 */
package app.icons;

import android.util.Log;

public final class Logger {

    public static final void logStackTrace() {
        // The first frame is logStackTrace itself. Each frame is logged as "method_class" under
        // the tag "Logger".
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        int length = stackTrace.length;
        int i = 0;
        while (i < length) {
            StackTraceElement element = stackTrace[i];
            StringBuilder sb = new StringBuilder();
            sb.append(element.getMethodName());
            sb.append("_");
            sb.append(element.getClassName());
            Log.i("Logger", sb.toString());
            i++;
        }
    }

    public static final void log(Object... messages) {
    }

    public static final void log(String debugTag, Object... messages) {
    }
}
