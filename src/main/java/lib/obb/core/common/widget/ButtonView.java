/*
 * A clickable text view whose text colour and background are rebuilt by applyColors after every
 * setter, each time as a pressed/default pair. Both background shapes share the corner radius,
 * applied only when fillet is set, and the stroke. Colours left unset stay 0, which is
 * transparent.
 */
package lib.obb.core.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

/**
 * A text button whose background (rounded when filleted, stroked) and text change colour while
 * pressed.
 */
public class ButtonView extends TextView {

    /**
     * State set matched for the pressed look; the empty set added after it is the fallback for
     * every other state.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};

    private int textColor;
    private int textColorPressed;
    private boolean fillet;
    private float radius;
    private int backColor;
    private int backColorSelected;
    private int strokeWidth;
    private int strokeColor;

    public ButtonView(Context context) {
        super(context);
        setClickable(true);
    }

    /**
     * Overrides the platform setter so a plain colour still becomes the unpressed half of the
     * list. applyColors calls super, so this does not recurse.
     */
    @Override
    public void setTextColor(int color) {
        textColor = color;
        applyColors();
    }

    /** The text colour while pressed. */
    public void setTextColorPressed(int color) {
        textColorPressed = color;
        applyColors();
    }

    public void setFillet(boolean fillet) {
        this.fillet = fillet;
        applyColors();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        applyColors();
    }

    public void setBackColor(int color) {
        backColor = color;
        applyColors();
    }

    public void setBackColorSelected(int color) {
        backColorSelected = color;
        applyColors();
    }

    public void setStroke(int width, int color) {
        strokeWidth = width;
        strokeColor = color;
        applyColors();
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is ignored unless fillet is set, so setRadius alone gives square corners.
        drawable.setCornerRadius(fillet ? radius : 0);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    private void applyColors() {
        // ColorStateList and StateListDrawable use the first matching entry, so the pressed state
        // must come before the empty catch-all.
        super.setTextColor(new ColorStateList(new int[][]{PRESSED, new int[0]}, new int[]{textColorPressed, textColor}));
        StateListDrawable background = new StateListDrawable();
        background.addState(PRESSED, shape(backColorSelected));
        background.addState(new int[0], shape(backColor));
        setBackground(background);
    }
}
