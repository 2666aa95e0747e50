/*
 * Passes a click on to onSingleClick only when at least 500 ms of elapsed realtime have passed
 * since the last accepted click.
 */
package lib.obb.core.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that follows the last one too closely.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;
    /**
     * Starting at -500 lets the first click through, even when elapsed time is still near zero.
     */
    private long lastClick = -MIN_INTERVAL;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) {
            return;
        }
        // Only accepted clicks move the window. Steady clicks every 300 ms pass at 0 and 600 and
        // drop at 300 and 900.
        lastClick = now;
        onSingleClick();
    }

    protected abstract void onSingleClick();
}
