package lib.crash.core.common.base.report.handler;

import android.util.Log;

/**
 * Stand-in for the crash report service, which is not rebuilt: it logs the exception.
 */
public class ExceptionReporter {

    public static void report(Throwable throwable) {
        Log.e("ExceptionReporter", "reported", throwable);
    }
}
