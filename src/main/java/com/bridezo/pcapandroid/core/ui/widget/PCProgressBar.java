/*
 * Draws a looping spinner: a full faint ring with a quarter-circle arc rotating around it, one
 * turn per second. A ValueAnimator stores the current angle and triggers a redraw, and onDraw
 * paints the ring and the arc at that angle. The view starts hidden; animate(true) shows it and
 * starts the loop, and animate(false) stops the loop and hides it. Detaching from the window
 * cancels the loop, and attaching again while visible restarts it.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.util.DeviceUtils;

public class PCProgressBar extends View {
    private RectF arc;
    private ValueAnimator animator;
    private float strokeWidth;
    private Paint circleBackground;
    private Paint circleArc;
    private int backgroundCircleColor;
    private int arcCircleColor;
    /**
     * Current rotation in whole degrees from 0 to 359, set by the animator.
     */
    private int angleStep;
    /**
     * Side length of the square view, set in onMeasure and used as the drawing area.
     */
    private int size;

    /**
     * Default colors; setAnimationColors replaces them.
     */
    private static final int BACKGROUND_CIRCLE_COLOR = 0x80C3C5C8;
    private static final int ARC_CIRCLE_COLOR = 0x66FFFFFF;

    public static final int PROGRESS_SIZE = 150;
    public static final int SMALL_PROGRESS_SIZE = 100;

    public PCProgressBar(Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(PROGRESS_SIZE, PROGRESS_SIZE));

        backgroundCircleColor = BACKGROUND_CIRCLE_COLOR;
        arcCircleColor = ARC_CIRCLE_COLOR;
        angleStep = 0;

        // Both paints use a stroke width picked by whether the device is a tablet.
        strokeWidth = context.getResources().getDimensionPixelSize(DeviceUtils.isTablet(context) ?
                R.dimen.progress_size : R.dimen.small_progress_size);

        circleBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleBackground.setStyle(Paint.Style.STROKE);
        circleBackground.setStrokeWidth(strokeWidth);
        circleBackground.setStrokeCap(Paint.Cap.SQUARE);
        circleBackground.setColor(backgroundCircleColor);

        circleArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleArc.setStyle(Paint.Style.STROKE);
        circleArc.setStrokeWidth(strokeWidth);
        circleArc.setStrokeCap(Paint.Cap.SQUARE);
        circleArc.setColor(arcCircleColor);

        arc = new RectF();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // The angle is cut to an int and each update redraws the view.
                angleStep = value.intValue();
                invalidate();
            }
        });

        setVisibility(GONE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // The smaller side is used for both, keeping the view square so the ring stays circular.
        size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float cx = size / 2f;
        final float cy = size / 2f;
        // The radius is inset by half the stroke so the stroke fits inside the view; size 150 with
        // stroke 10 gives radius 70.
        final float radius = Math.min(cx , cy) - strokeWidth / 2;

        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arc, 0.0f, 360.0f, false, circleBackground);

        // 270 degrees is the top of the ring, so the 90-degree arc starts at the top and moves
        // clockwise as angleStep grows.
        canvas.drawArc(arc, 270f + angleStep, 90f, false, circleArc);
    }

    public void animate(boolean animate) {
        if (animate) {
            setVisibility(VISIBLE);
            // Calling this again while the loop runs does not restart it.
            if (!animator.isRunning()) {
                animator.start();
                invalidate();
            }
        } else {
            animator.cancel();
            // Also clears any view Animation attached to this view.
            clearAnimation();

            setVisibility(GONE);
        }
    }

    public void setAnimationColors(int backgroundCircleColor, int arcCircleColor) {
        this.backgroundCircleColor = backgroundCircleColor;
        this.arcCircleColor = arcCircleColor;
        circleBackground.setColor(backgroundCircleColor);
        // The paints change at once, but the new colors show only on the next draw.
        circleArc.setColor(arcCircleColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE && !animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (animator.isRunning()) {
            // While spinning, every touch that reaches this view is reported as handled.
            return true;
        }

        return super.dispatchTouchEvent(event);
    }
}
