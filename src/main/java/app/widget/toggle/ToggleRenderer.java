package app.widget.toggle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.icons.DisplayHelper;
import app.icons.Logger;

public class ToggleRenderer {
    //滑块范围
    RectF thumbRect;
    //轨道范围
    RectF trackRect;
    //绘制用画笔
    Paint paint;

    //值变化范围
    float minX, maxX, thumbSize, range;
    float padding;

    int currentColor;

    //选中颜色, 未选中颜色, thumb颜色
    int checkedColor, uncheckedColor, thumbColor;

    //记录上次触摸坐标
    private int lastX;
    /**
     * 最小滑动速度
     */
    private int minFlingVelocity;
    /**
     * 最大滑动速度
     */
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private long pressTime;
    //是否显示动画
    protected boolean animated;

    protected ValueAnimator animator;

    public void release() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
        animator = null;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    protected void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
        animator = null;
    }

    public void onTouch(MotionEvent event, View view, boolean checked) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int moveVelocity = (int) velocityTracker.getXVelocity();
                boolean nextChecked = !checked;
                long pressDuration = System.currentTimeMillis() - pressTime;
                if (pressDuration < 150) {
                    nextChecked = !checked;
                } else {
                    if (Math.abs(moveVelocity) > minFlingVelocity) {
                        if (moveVelocity > 0) {
                            nextChecked = true;
                        } else {
                            nextChecked = false;
                        }
                    } else {
                        if (view.isPressed()) {
                            nextChecked = !checked;
                        } else {
                            if (checked && thumbRect.centerX() < trackRect.width() / 2) {
                                nextChecked = false;
                            } else if (!checked && thumbRect.centerX() > trackRect.width() / 2) {
                                nextChecked = true;
                            } else {
                                nextChecked = checked;
                            }
                        }
                    }
                }
                animateTo(view, nextChecked);
                break;
            case MotionEvent.ACTION_DOWN:
                if (checked) {
                    thumbRect.left -= padding;
                } else {
                    thumbRect.right += padding;
                }
                //添加速度检测-按下时侦测
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {                // 清空上次记录的速度
                    velocityTracker.clear();
                }
                pressTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                //位移距离
                int distanceX = (int) event.getX() - lastX;
                //位移
                thumbRect.offset(distanceX, 0);
                break;
        }
        velocityTracker.addMovement(event);
        //判断位移left, right范围
        if (thumbRect.left < minX) {
            thumbRect.offset(minX - thumbRect.left, 0);
        } else if (thumbRect.right > maxX) {
            thumbRect.offset(maxX - thumbRect.right, 0);
        }
        //记录本次位移
        lastX = (int) event.getX();
        view.invalidate();
    }

    public void animateTo(View view, boolean targetChecked) {
        //记录目标位置
        float left;
        float right;
        if (targetChecked) {
            left = minX;
            right = maxX - thumbSize;
        } else {
            left = maxX;
            right = minX + thumbSize;
        }
        if (view instanceof ToggleCheckListener) {
            ((ToggleCheckListener) view).onCheckedChanged(view, targetChecked);
        }
        Logger.log(left, right, targetChecked);
        Logger.logStackTrace();
        if (animated) {
            cancelAnimator();
            animator = new ValueAnimator();
            animator.setFloatValues(left, right);
            animator.setCurrentPlayTime(100L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ToggleUpdateListener(this, targetChecked, view));
            animator.addListener(new ToggleAnimatorListener(this, targetChecked, view));
            animator.start();
        }
    }

    public ToggleRenderer init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackRect = new RectF();
        thumbRect = new RectF();
        //选中颜色
        currentColor = 0xFF4090F7;
        uncheckedColor = 0xFFe6e6e6;
        checkedColor = currentColor;
        thumbColor = Color.WHITE;
        padding = DisplayHelper.getInstance().dp2px(7.5f);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        return this;
    }

    public void draw(Canvas canvas) {
        try {
            float offset = thumbRect.left - minX;
            currentColor = Color.argb(255, (int) (230 - 140 * offset / range), (int) (230 - 57 * offset / range), (int) (230 + 18 * offset / range));
            paint.setColor(currentColor);
            canvas.drawRoundRect(trackRect, trackRect.height() / 2f, trackRect.height() / 2f, paint);
            paint.setColor(thumbColor);
            canvas.drawRoundRect(thumbRect, thumbRect.height() / 2f, thumbRect.height() / 2f, paint);
        } catch (Exception e) {

        }
    }
}
