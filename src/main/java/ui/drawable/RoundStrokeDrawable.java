package ui.drawable;

import app.icons.DisplayHelper;

import android.graphics.drawable.GradientDrawable;

public class RoundStrokeDrawable extends GradientDrawable {
    public RoundStrokeDrawable() {
        setCornerRadius(DisplayHelper.getInstance().dp2px(8.0f));
        setStroke(DisplayHelper.getInstance().dp2px(1.0f), -1);
        setColor(Integer.MIN_VALUE);
    }

    public RoundStrokeDrawable(int mainColor) {
        setCornerRadius(DisplayHelper.getInstance().dp2px(8.0f));
        setStroke(DisplayHelper.getInstance().dp2px(1.0f), -1);
        setColor(mainColor);
    }
}
