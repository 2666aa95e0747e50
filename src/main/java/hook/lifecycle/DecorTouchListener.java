package hook.lifecycle;

import app.icons.Logger;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards each touch on one activity's decor view to the watcher's current tracker. The tracker's
 * answer is returned as whether the event was consumed.
 */
class DecorTouchListener implements View.OnTouchListener {
   final ActivityWatcher watcher;

   final Activity activity;

   DecorTouchListener(ActivityWatcher watcher, Activity activity) {
      this.watcher = watcher;
      this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      Logger.log(ActivityWatcher.TAG, "onActivityCreated", event.getAction(), this.activity.getWindow().getDecorView());
      // Reads the tracker at touch time, not the tracker stored for this activity. An earlier
      // onActivityResumed must have set it.
      boolean handled = this.watcher.currentTracker.dispatchTouchToLayout(event);
      Logger.log(ActivityWatcher.TAG, "onActivityCreated", handled);
      // Writes the whole call stack to Logcat on every touch event.
      Logger.logStackTrace();
      return handled;
   }
}
