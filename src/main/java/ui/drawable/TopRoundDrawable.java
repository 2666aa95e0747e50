package ui.drawable;

import app.icons.DisplayHelper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Rectangle with only the top corners rounded to 8dp and a 1dp white border.
 */
public class TopRoundDrawable extends GradientDrawable {
    public TopRoundDrawable() {
        // The radii are four x/y pairs: top-left, top-right, bottom-right, bottom-left. The zeros
        // keep the bottom corners square.
        setCornerRadii(new float[]{DisplayHelper.getInstance().dp2px(8.0f), DisplayHelper.getInstance().dp2px(8.0f), DisplayHelper.getInstance().dp2px(8.0f), DisplayHelper.getInstance().dp2px(8.0f), 0.0f, 0.0f, 0.0f, 0.0f});
        setStroke(DisplayHelper.getInstance().dp2px(1.0f), Color.WHITE);
        // Alpha 0x34 is 52 of 255, about 20% white.
        setColor(0x34FFFFFF);
    }
}
