package app.icons;

import android.content.res.Resources;

public class StatusBarHelper {

    /**
     * The system's status bar height in pixels, or 0 where the system has none.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
