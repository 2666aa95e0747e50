/*
 * Reports whether the active network is connected, and whether that network is mobile data, using
 * the ConnectivityManager's active network info.
 */
package lib.obb.core.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no network, the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** Connected over mobile data, where the user pays for the traffic. */
    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        // False when nothing is connected; Wi-Fi and other types are not mobile.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
