/*
 * Holds the screen density of the Application's default display and uses it to convert dp to
 * pixels. Until init runs, density stays 1.0, so dp2px returns the dp value rounded.
 */
package app.icons;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayHelper {
    private static final DisplayHelper INSTANCE = new DisplayHelper();

    private DisplayMetrics metrics = null;

    private float density = 1.0f;

    public static DisplayHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Adds 0.5 and then truncates. At density 1.5, 1dp gives 1.5 + 0.5 = 2.0, which is 2. At 2.75,
     * 1dp gives 3.25, which is 3.
     */
    public int dp2px(float dpValue) {
        return (int) ((dpValue * this.density) + 0.5f);
    }

    public void init(Application context) {
        this.metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.metrics);
        this.density = this.metrics.density;
    }
}
