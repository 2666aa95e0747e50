/*
 * Draws a grey rounded track across the whole view, with a blue rounded bar over it whose width is
 * the progress share of the view's width.
 */
package lib.obb.core.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A horizontal progress bar with round ends, filled from 0 to 100.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0, then requests a redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as the corner radius gives round ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFE6E6E6);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Reuses the same rect with only its right edge moved. At progress 40 on a 200 px view,
        // the bar ends at 80 px.
        rect.right = getWidth() * progress / 100f;
        paint.setColor(0xFF5297F7);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
