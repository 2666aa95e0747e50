package app.widget.toggle;

import android.animation.Animator;
import android.view.View;

class ToggleAnimatorListener implements Animator.AnimatorListener {
    final View view;
    final boolean checked;
    final ToggleRenderer renderer;

    ToggleAnimatorListener(ToggleRenderer renderer, boolean checked, View view) {
        this.renderer = renderer;
        this.checked = checked;
        this.view = view;
    }


    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        renderer.currentColor = checked ? renderer.checkedColor : renderer.uncheckedColor;
        view.invalidate();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
