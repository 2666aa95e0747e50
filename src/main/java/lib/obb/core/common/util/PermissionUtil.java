/*
 * Checks and requests runtime permissions. One instance remembers the last request code and
 * callback, and the activity must forward its onRequestPermissionsResult to that instance for the
 * callback to run.
 */
package lib.obb.core.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks for runtime permissions and hands the answer to a callback.
 */
public class PermissionUtil {

    public interface Callback {
        void onSuccess(int requestCode);

        void onFail(int requestCode);
    }

    /**
     * Only the latest request is tracked: a second request before the first answer replaces both
     * the code and the callback.
     */
    private int requestCode;
    private Callback callback;

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Any permission not granted fails the check; an empty array gives true.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode, Callback callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or results arriving before any request, are ignored.
        if (callback == null || requestCode != this.requestCode) {
            return;
        }
        // Empty results count as a failure. Otherwise a single denial fails the whole request.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onSuccess(requestCode);
        } else {
            callback.onFail(requestCode);
        }
    }
}
