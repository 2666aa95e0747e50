/*
 * A round, translucent text view. Once shown, it ticks down the seconds set by setCount on the
 * main thread, then shows a cross and becomes closable. isClosable lets the owner ignore clicks
 * until then; show restarts the sequence, and detaching cancels pending ticks.
 */
package com.cysarel.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown, it counts down the seconds set by setCount, then becomes the close button: a click
 * before that does nothing.
 */
public class CountDownCloseButton extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each tick shows the count, lowers it and posts itself a second later. With setCount(3), show
     * displays 3, then 2, then 1, and the cross appears three seconds after show.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (count > 0) {
                setText(String.valueOf(count));
                count--;
                handler.postDelayed(this, 1000);
            } else {
                setText("×");
                closable = true;
            }
        }
    };
    private int count;
    private boolean closable;

    public CountDownCloseButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(16);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0x99000000);
        setBackground(background);
    }

    public void setCount(int seconds) {
        // Read by the next show or tick. Zero or less gives the cross at once.
        count = seconds;
    }

    /** Shows the button, counting down first when countDown is set. */
    void show(boolean countDown) {
        // Removing a pending tick first keeps two tick chains from running together when show is
        // called again.
        handler.removeCallbacks(tick);
        closable = false;
        if (!countDown) {
            // Without a countdown, the first tick goes straight to the cross.
            count = 0;
        }
        setVisibility(VISIBLE);
        tick.run();
    }

    boolean isClosable() {
        return closable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks from re-posting after the view leaves the window.
        handler.removeCallbacks(tick);
    }
}
