/*
 * Spins a 270-degree arc: a repeating animator moves the arc's start angle from 0 to 360 once a
 * second. Each animation update stores the angle and invalidates the view, and onDraw redraws the
 * arc at that angle. The constructor only sets up the paint and the animator. attach is what adds
 * the view to a root, placed with RelativeLayout rules, and starts the animator. pause and resume
 * pass straight through to the animator.
 */
package lib.obb.core.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import lib.obb.core.common.util.DensityUtil;

/**
 * A small spinning arc shown while the game starts.
 */
public class InstallProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The animated value is the arc's start angle in degrees. With INFINITE repeats it jumps back
     * to 0 after each second, which looks continuous because 0 and 360 are the same direction.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
    private float angle;

    public InstallProgressView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(context, 3));
        paint.setColor(0xFF5297F7);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A ValueAnimator built with ofFloat hands out a boxed Float. invalidate queues
                // onDraw, so each frame is drawn at the new angle.
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /** Adds a spinning view at the bottom centre of root and starts it. */
    public static InstallProgressView attach(Context context, ViewGroup root) {
        InstallProgressView view = new InstallProgressView(context);
        int size = DensityUtil.dp2px(context, 36);
        // These are RelativeLayout params, so the centre and bottom rules only take effect when
        // root is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = DensityUtil.dp2px(context, 96);
        root.addView(view, params);
        view.animator.start();
        return view;
    }

    public void pause() {
        // ValueAnimator.pause and resume only act on a started animator, so these do something
        // only after attach.
        animator.pause();
    }

    public void resume() {
        animator.resume();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so insetting by the full stroke width keeps it
        // inside the view. For example, a 36dp view with a 3dp stroke gets an oval 30dp across.
        float inset = paint.getStrokeWidth();
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Because useCenter is false, only the outline is stroked, leaving a 90-degree gap that
        // rotates with angle.
        canvas.drawArc(rect, angle, 270, false, paint);
    }
}
