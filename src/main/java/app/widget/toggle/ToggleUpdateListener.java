package app.widget.toggle;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves the thumb with the animated value: its left edge while checking, its right edge while
 * unchecking, as ToggleRenderer.animateTo sets the ranges.
 */
class ToggleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ToggleRenderer renderer;
    final boolean checked;
    final View view;

    ToggleUpdateListener(ToggleRenderer renderer, boolean checked, View view) {
        this.renderer = renderer;
        this.checked = checked;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        if (checked) {
            renderer.thumbRect.offset(value - renderer.thumbRect.left, 0);
        } else {
            renderer.thumbRect.offset(value - renderer.thumbRect.right, 0);
        }
        view.invalidate();
    }
}
