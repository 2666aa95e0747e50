package cc.lanvario.stats;

import android.app.Application;

import lib.obb.core.common.util.AppTracker;

/**
 * Stand-in for the analytics service, which is not rebuilt: it records the app's start.
 */
public class AnalyticsInitializer {

    private static final AnalyticsInitializer instance = new AnalyticsInitializer();

    public static AnalyticsInitializer getInstance() {
        return instance;
    }

    public void init(Application app) {
        AppTracker.getInstance().init(app);
        AppTracker.getInstance().log("app start");
    }
}
