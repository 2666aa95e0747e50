package hook.lifecycle;

import app.floatwindow.view.FloatManager;
import app.icons.Logger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Attaches a float window manager to each resumed activity. onActivityCreated puts a touch
 * listener on the decor view that forwards to currentTracker. onActivityResumed reuses or creates
 * that activity's tracker and makes it current. onActivityDestroyed removes the tracker and
 * dismisses its window. The other callbacks only log.
 */
public class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
    static final String TAG = ActivityWatcher.class.getSimpleName();

    /**
     * The tracker of the last resumed activity. Pause and destroy do not clear it, so after a
     * destroy it can still point at a removed tracker.
     */
    FloatManager currentTracker;

    // one tracker per activity, keyed by Activity.toString()
    private HashMap trackers = new HashMap();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.log(TAG,"onActivityCreated", activity, activity.getWindow().getDecorView());
        // Setting the listener replaces any earlier touch listener on this decor view.
        activity.getWindow().getDecorView().setOnTouchListener(new DecorTouchListener(this, activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.log(TAG,"onActivityDestroyed", activity);
        if (activity != null) {
            // The key is the same toString value used when the tracker was stored on resume.
            FloatManager tracker = (FloatManager) trackers.remove(activity.toString());
            if (tracker != null) {
                tracker.dismissWindow();
            }

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.log(TAG,"onActivityPaused", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.log(TAG,"onActivityResumed", activity);
        if (activity != null) {
            Logger.log(TAG, "onActivityResumed==================================");
            activity.getWindow().getDecorView();
            String key = activity.toString();
            FloatManager tracker = (FloatManager) trackers.get(key);
            if (tracker == null) {
                currentTracker = new FloatManager();
                trackers.put(key, currentTracker);
            } else {
                currentTracker = tracker;
            }

            // Runs on every resume, including repeated resumes of the same activity.
            currentTracker.attach(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger.log(TAG,"onActivitySaveInstanceState", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.log(TAG,"onActivityStarted", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.log(TAG,"onActivityStopped", activity);
    }
}
