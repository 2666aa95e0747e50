/*
 * Hosts the floating window's panels and routes touches to them by hand. dispatchToChildren takes
 * an event in the caller's coordinates. It builds this view's visible rectangle, shifted by the
 * window offset that WindowHelper.updatePosition stores through setOffset. The event is forwarded,
 * translated into local coordinates, only when it lands inside that rectangle. On a press, each
 * visible child whose visible rectangle misses the point reports an outside click, which
 * FloatManager wires to showing the icon.
 */
package app.floatwindow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.icons.Logger;

/**
 * 覆盖了下层View的事件分发机制，通过自己的方式将事件分发给FloatWindow的mFWLayout中的所有子View
 */
public class FloatLayout extends FrameLayout {
    private static final String TAG = FloatLayout.class.getSimpleName();

    /**
     * Called from onTouchEvent on a press. FloatManager sets it to an OpenIconListener.
     */
    public OnClickListener onOutSideClickListener;

    public FloatLayout(Context context) {
        super(context);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }

    /**
     * Window position last set by WindowHelper.updatePosition. dispatchToChildren uses it to map
     * the caller's coordinates into this layout's coordinates.
     */
    private int offsetX;
    private int offsetY;

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * 这个看起很复杂，其实很简单
     * 判断是否触摸到View，如果触摸到了，就继续dispatchTouchEvent(ev)方法，否则直接返回false
     */
    public boolean dispatchToChildren(MotionEvent ev) {
        Logger.log(TAG, "dispatchTouchEventFix=======================================");
        Logger.log(TAG, "dispatchTouchEventFix", getParent(), offsetX, offsetY);
        Rect frame = new Rect();
        getLocalVisibleRect(frame);

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        Logger.log(TAG, "dispatchTouchEventFix", frame, offsetX, offsetY, ev.getRawX(), ev.getRawY(), ev.getX(), ev.getY());

        // The offset is pulled back so the shifted frame ends at the screen edge. For example,
        // with a screen height of 1920, a 600-pixel-tall frame at offset y 1500 gives realY 1320.
        int realX = offsetX;
        int realY = offsetY;
        if (frame.height() + realY > getContext().getResources().getDisplayMetrics().heightPixels) {
            // 高越界了
            realY = getContext().getResources().getDisplayMetrics().heightPixels - frame.height();
        }
        if (frame.width() + realX > getContext().getResources().getDisplayMetrics().widthPixels) {
            // 宽越界了
            realX = getContext().getResources().getDisplayMetrics().widthPixels - frame.width();
        }
        frame.offset(realX, realY);
        Logger.log(TAG, "dispatchTouchEventFix", frame.height(), getContext().getResources().getDisplayMetrics().heightPixels,
                realX, realY);
        // The event's own x and y are compared with the frame shifted by the window offset, so the
        // event must come in the same coordinate space as the window position, not this layout's.
        if (frame.contains(x, y)) {
            // The event is moved into local coordinates for the normal dispatch and moved back
            // afterwards, because the caller still holds it.
            ev.offsetLocation(-realX, -realY);
            boolean dispatchResult = dispatchTouchEvent(ev);
            Logger.log(TAG, "dispatchTouchEventFix", ev.getRawX(), ev.getRawY(), ev.getX(), ev.getY());
            ev.offsetLocation(realX, realY);
            Logger.log(TAG, "dispatchTouchEventFix", dispatchResult);
            return dispatchResult;
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean res = super.dispatchTouchEvent(ev);
        Logger.log(TAG, "dispatchTouchEvent", res);
        return res;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Logger.log(TAG, "onInterceptTouchEvent", event.getAction());
        boolean res = super.onInterceptTouchEvent(event);
        Logger.log(TAG, "onInterceptTouchEvent", res);
        return res;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.log(TAG, "onTouchEvent", event.getAction());
        // Only presses are checked, so later moves in a gesture never fire the outside listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            for (int i = 0; i < getChildCount(); i++) {
                Rect r = new Rect();
                View child = getChildAt(i);
                // The listener fires once for each visible child that misses the press, so with
                // two visible panels a single press can call it twice.
                if (child.getVisibility() == View.VISIBLE) {
                    child.getLocalVisibleRect(r);
                    if (!r.contains(x, y) && null != onOutSideClickListener) { //点击非当前浮窗
                        onOutSideClickListener.onClick(this);
                    }
                }
            }
        }
        boolean result = super.onTouchEvent(event);
        Logger.log(TAG, "onTouchEvent", result);
        return result;
    }
}
