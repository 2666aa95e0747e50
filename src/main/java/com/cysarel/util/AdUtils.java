/*
 * Opens a URL in whatever app handles a view intent, and reads the platform release name.
 */
package com.cysarel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class AdUtils {

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("AdUtils", "no app opens " + url, e);
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
