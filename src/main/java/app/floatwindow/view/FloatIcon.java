/*
 * Makes the floating icon draggable and tappable by moving its whole window, not the view inside
 * it. A press records the window position stored in PositionStore and the raw touch point. Each
 * move adds the finger's raw offset to that start, clamps the result to the screen, saves it and
 * passes it to WindowHelper.updatePosition. On release, a short press that stayed still counts as
 * a click. Release or cancel then snaps the window to the nearest edge and saves that spot.
 * setWindowHelper must be called before any touch arrives, because moves and releases call the
 * helper directly.
 */
package app.floatwindow.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import app.icons.Logger;

public class FloatIcon extends ImageView {
    private static final String TAG = FloatIcon.class.getSimpleName();
    private int screenWidth;
    private int screenHeight;

    /**
     * Window position at press time. Every move and the release are offset from this start, not
     * from the previous move.
     */
    private int startX;
    private int startY;

    /**
     * Raw screen coordinates of the press. Later events' raw coordinates are compared with these,
     * so the drag delta stays correct even though the view itself moves with the window.
     */
    private int downRawX;
    private int downRawY;
    private boolean touching;
    private boolean clicked;
    private int touchSlop;
    private long downTime;

    private WindowHelper windowHelper;

    public FloatIcon(Context context) {
        super(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Smallest y the release may leave the window at. FloatManager sets it to the status bar
     * height, while moves only clamp y to 0.
     */
    private int topLimit;

    public FloatIcon setTopLimit(int topLimit) {
        this.topLimit = topLimit;
        return this;
    }

    public FloatIcon setWindowHelper(WindowHelper windowHelper) {
        this.windowHelper = windowHelper;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.log(TAG, "onTouchEvent", event.getAction());
        int action = event.getAction();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int[] p = PositionStore.getInstance().getPosition();
                downRawX = rawX;
                downRawY = rawY;
                startX = p[0];
                startY = p[1];
                touching = true;
                clicked = true;
                downTime = System.currentTimeMillis();
                return touching;
            case MotionEvent.ACTION_MOVE:
                int x0 = startX + rawX - downRawX;
                int y0 = startY + rawY - downRawY;
                x0 = Math.max(x0, 0);
                // Keeps the whole icon on screen. With a screen width of 1080 and a 135-pixel
                // icon, x stays within 0..945.
                x0 = Math.min(x0, screenWidth - getWidth());
                y0 = Math.max(y0, 0);
                y0 = Math.min(y0, screenHeight - getHeight());

                // The stored position is the window's, so the next drag starts where this one ends.
                PositionStore.getInstance().savePosition(x0, y0);
                windowHelper.updatePosition(x0, y0);

                if (clicked) {
                    clicked = Math.abs(downRawX - rawX) < touchSlop && Math.abs(downRawY - rawY) < touchSlop;
                }
                return touching;
            case MotionEvent.ACTION_UP:
                long duration = System.currentTimeMillis() - downTime;
                // A tap needs a press of at most 150 ms and a release within touch slop of the
                // press point on both axes. For example, 120 ms with a 3-pixel drift and an
                // 8-pixel slop is a click.
                clicked = duration <= 150;
                if (clicked) {
                    clicked = Math.abs(downRawX - rawX) < touchSlop && Math.abs(downRawY - rawY) < touchSlop;
                }
                if (clicked) {
                    performClick();
                }
                // falls through: snap the icon to the nearest screen edge
            case MotionEvent.ACTION_CANCEL:
                // Recomputes the position from the press data and this event rather than reading
                // the last saved move, and clamps y to topLimit instead of 0.
                int x = startX + rawX - downRawX;
                int y = startY + rawY - downRawY;
                x = Math.max(x, 0);
                x = Math.min(x, screenWidth - getWidth());
                y = Math.max(y, topLimit);
                y = Math.min(y, screenHeight - getHeight());
                // fx and fy are the icon centre as fractions of the screen width and of the height
                // below topLimit, and they pick the quadrant the icon sits in.
                float fx = (x + getWidth() / 2) * 1.0f / screenWidth;
                float fy = (y + getHeight() / 2) * 1.0f / (screenHeight - topLimit);

                // Within its quadrant the icon snaps to whichever of the two nearer edges is
                // closer. For example, on a 1080x1920 screen an icon at x=100, y=300 is top-left,
                // and since 100 < 300, x becomes 0 and it docks to the left edge.
                if (fx < 0.5) {
                    if (fy < 0.5) {
                        if (x < y) {
                            x = 0;
                        } else {
                            y = topLimit;
                        }
                    } else {
                        // In the bottom half, x is compared with the gap between y and the screen
                        // bottom to choose between the left edge and the bottom edge.
                        if (x < screenHeight - y) {
                            x = 0;
                        } else {
                            y = screenHeight - getHeight();
                        }
                    }
                } else {
                    if (fy < 0.5) {
                        if (screenWidth - x < y) {
                            x = screenWidth - getWidth();
                        } else {
                            y = topLimit;
                        }

                    } else {
                        if (screenWidth - x < screenHeight - y) {
                            x = screenWidth - getWidth();
                        } else {
                            y = screenHeight - getHeight();
                        }
                    }
                }

                windowHelper.updatePosition(x, y);

                PositionStore.getInstance().savePosition(x, y);
                return false;
        }
        return false;
    }
}
