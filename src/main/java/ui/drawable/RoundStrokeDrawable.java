package ui.drawable;

import app.icons.DisplayHelper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded rectangle with 8dp corners and a 1dp white border. Sizes are converted at construction,
 * so without DisplayHelper.init they use density 1.
 */
public class RoundStrokeDrawable extends GradientDrawable {
    public RoundStrokeDrawable() {
        setCornerRadius(DisplayHelper.getInstance().dp2px(8.0f));
        setStroke(DisplayHelper.getInstance().dp2px(1.0f), Color.WHITE);
        // Alpha 0x80 is 128 of 255, about 50% black.
        setColor(0x80000000);
    }

    public RoundStrokeDrawable(int mainColor) {
        setCornerRadius(DisplayHelper.getInstance().dp2px(8.0f));
        setStroke(DisplayHelper.getInstance().dp2px(1.0f), Color.WHITE);
        setColor(mainColor);
    }
}
