package app.floatwindow.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.icons.DisplayHelper;
import app.icons.IconCache;
import app.icons.Logger;
import app.model.CheatEntry;

/**
 * Switches the floating layout between icon, menu and item panels. The icon and the menu are each
 * built once for an activity, then reused by toggling visibility.
 */
public class FloatManager {
    private Activity activity;
    FloatLayout floatLayout;
    private int mScreenWidth;
    private int mScreenHeight;
    private int miniSize;
    private WindowHelper windowHelper;
    private boolean enabled = true;
    FloatIcon iconView;
    private MenuView menuView;

    public void attach(Activity activity) {
        if (this.activity != activity) {
            // Views built for another activity go with its window, so that activity is not kept.
            dismissWindow();
            floatLayout = null;
            iconView = null;
            menuView = null;
        }
        this.activity = activity;
        mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The shorter screen side; panels and the menu use half of it for their square content
        // area.
        miniSize = Math.min(mScreenWidth, mScreenHeight);
        windowHelper = new WindowHelper(activity);
        if (enabled) {
            // The layout is built on the first attach for an activity, and every attach hands it to
            // the new window helper.
            if (null == floatLayout) {
                floatLayout = new FloatLayout(this.activity);
                floatLayout.onOutSideClickListener = new OpenIconListener(this);
            }
            windowHelper.attachLayout(floatLayout);
            showIcon();
        }
    }


    final void showIcon() {
        if (null != menuView) {
            menuView.setVisibility(View.GONE);
        }
        if (null == iconView) {
            iconView = new FloatIcon(activity);
            // The top limit is the status bar height, or 0 for a fullscreen activity, so the icon
            // never snaps under the bar.
            iconView.setTopLimit(windowHelper.getStatusBarHeight()).setWindowHelper(windowHelper);
            int size = DisplayHelper.getInstance().dp2px(45.0F);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            floatLayout.addView(iconView, params);
            iconView.setOnClickListener(new CloseIconListener(this));
        }
        // The drawable and the window helper are refreshed on every show, not only when the icon is
        // created.
        iconView.setWindowHelper(windowHelper);
        iconView.setImageDrawable(IconCache.getInstance().getThemeIcon());
        iconView.setVisibility(View.VISIBLE);
    }

    public void dismissWindow() {
        if (null != floatLayout && null != windowHelper) {
            windowHelper.removeWindow();
        }
    }

    /**
     * 添加子item
     */
    public void addItem(final CheatEntry item) {
        // Failures while building a panel are printed and swallowed, so they never reach the
        // caller.
        try {
            ItemPanel itemPanel = new ItemPanel(activity, miniSize, item, new RemoveViewCallback(this));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 10;
            floatLayout.addView(itemPanel, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards an activity touch to the overlay and returns true only when a child took it. attach
     * must have run first.
     */
    public boolean dispatchTouchToLayout(MotionEvent event) {
        boolean handled = floatLayout.dispatchToChildren(event);
        Logger.log("g", "mFWLayout.onInterceptTouchEvent(event)", handled);
        return handled;
    }

    public void showMenu() {
        if (null != iconView) {
            iconView.setVisibility(View.GONE);
        }
        if (null == menuView) {
            menuView = new MenuView(activity, miniSize, new MenuCallback(this));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            floatLayout.addView(menuView, params);
        }
        menuView.setVisibility(View.VISIBLE);
    }
}
