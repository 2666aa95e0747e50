/*
 * Owns one activity-level floating window that holds the FloatLayout. The constructor works out
 * the status bar height, which is zero for a fullscreen activity, and builds layout parameters at
 * the position PositionStore.computePosition gives. attachLayout must come before updatePosition,
 * which uses the layout. It adds the window at the stored position. updatePosition adds the window
 * on first use, moves it after that, and hands the new offset to the layout for touch routing.
 * removeWindow takes the window down and clears the helper's references, so the helper cannot be
 * used again.
 */
package app.floatwindow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.icons.Logger;
import app.icons.StatusBarHelper;

public class WindowHelper {
    private Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FloatLayout floatLayout;
    /**
     * Zero for fullscreen activities, so FloatIcon's top limit lets the icon reach the very top of
     * the screen.
     */
    private int statusBarHeight;

    public WindowHelper(Activity activity) {

        this.activity = activity;

        int flag = this.activity.getWindow().getAttributes().flags;
        Logger.log("checkActionBarHeight", flag & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        Logger.log("checkActionBarHeight", flag & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        Logger.log("checkActionBarHeight", flag & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        statusBarHeight = StatusBarHelper.getStatusBarHeight();
        if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            statusBarHeight = 0;
        }

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int[] p = PositionStore.getInstance()
                .computePosition(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels, statusBarHeight);
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal, so key input and touches outside the window go to
            // the activity beneath. Watch-outside-touch adds an outside event for touches
            // elsewhere.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            // Top-left gravity makes x and y the window's top-left corner in pixels, matching the
            // coordinates FloatIcon clamps and saves.
            layoutParams.gravity = Gravity.LEFT |
                    Gravity.TOP;
            layoutParams.x = p[0];
            layoutParams.y = p[1];
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }
    }


    public void updatePosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        // The layout needs the same offset to map events in dispatchToChildren.
        floatLayout.setOffset(layoutParams.x, layoutParams.y);
        // A layout with no parent has not been added yet, so the first call adds the window and
        // later calls only move it.
        if (floatLayout.getParent() == null) {
            windowManager.addView(floatLayout, layoutParams);
        } else {
            windowManager.updateViewLayout(floatLayout, layoutParams);
        }
    }

    public void removeWindow() {
        if (floatLayout != null && floatLayout.getParent() != null) {
            windowManager.removeViewImmediate(floatLayout);
        }
        // References are dropped so the activity is not held. FloatManager builds a new helper on
        // each attach instead of reusing this one.
        floatLayout = null;
        activity = null;
        windowManager = null;
        layoutParams = null;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void attachLayout(FloatLayout layout) {
        this.floatLayout = layout;
        // The layout is placed at the last saved position, which can differ from the position the
        // constructor put in the params.
        int[] p = PositionStore.getInstance().getPosition();
        updatePosition(p[0], p[1]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            floatLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

    }

}
