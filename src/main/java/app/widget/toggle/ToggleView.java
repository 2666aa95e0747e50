package app.widget.toggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.core.CoreInitializer;

public class ToggleView extends View implements ToggleCheckListener {
    protected ToggleCheckListener listener;
    protected ToggleRenderer renderer;
    protected boolean checked;

    public ToggleView(Context context) {
        super(context);
        renderer = new ToggleRenderer().init(context);
        setClickable(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (renderer != null) {
            int width = getWidth() - 1;
            int height = getHeight() - 1;
            renderer.animated = true;
            renderer.trackRect.left = renderer.trackRect.top = 1;
            renderer.trackRect.right = width;
            renderer.trackRect.bottom = height;
            renderer.thumbRect.top = 5;
            renderer.thumbRect.bottom = height - 4;
            renderer.minX = 5F;
            renderer.maxX = width - 4F;
            renderer.thumbSize = renderer.thumbRect.height();
            renderer.thumbRect.left = renderer.minX;
            renderer.thumbRect.right = renderer.thumbRect.left + renderer.thumbRect.height();
            renderer.currentColor = renderer.uncheckedColor;
            if (checked) {
                renderer.currentColor = renderer.checkedColor;
                renderer.thumbRect.offset(renderer.maxX - renderer.thumbRect.right, 0);
            }
            renderer.range = (renderer.maxX - renderer.thumbSize - renderer.minX);
        }
    }

    public void setListener(ToggleCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        checked = isChecked;
        if (listener != null) {
            listener.onCheckedChanged(view, isChecked);
        }
    }

    public void setChecked(boolean checked) {
        if ((this.checked && !checked) || (!this.checked && checked)) {
            if (renderer != null) {
                renderer.animateTo(this, checked);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.release();
        }
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer != null) {
            renderer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!CoreInitializer.instance.checkMarketInstalled(getContext())) {
                checked = false;
                return false;
            }
        }

        if (renderer != null) {
            renderer.onTouch(event, this, checked);
        }
        return true;
    }
}
