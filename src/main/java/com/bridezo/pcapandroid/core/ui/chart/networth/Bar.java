/*
 * Draws a horizontal filled rectangle whose width is a percentage of the view width, and animates
 * it toward a target value. updateBounds(dest, max) records the target and starts stepping. Each
 * step moves currentValue toward destValue by steps, 1 by default, resizes the drawable through
 * setBounds, and reposts itself with post until the target is reached; it then calls the finish
 * listener. Bounds are recomputed only while attached to a window unless forced, and nothing draws
 * until setColor supplies a drawable.
 */
package com.bridezo.pcapandroid.core.ui.chart.networth;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.bridezo.pcapandroid.core.ui.drawables.RectDrawable;

public class Bar extends View {

    public static final int BAR_MAX_VALUE = 100;
    public RectDrawable drawable = null;
    public double currentValue = 0;
    public double maxValue = BAR_MAX_VALUE;
    /**
     * Starts at -1 so the first updateBounds call with any real target, including 0, is not
     * skipped as unchanged.
     */
    public double destValue = -1;
    public double stepValue = 0;
    public double steps = 1;

    public boolean reversed = false;

    public boolean isAttached;

    public interface OnAnimationFinishListener {
        public void OnAnimationFinish();
    }

    public OnAnimationFinishListener mListner = null;

    public Bar(Context context) {
        super(context);
    }
    public Bar(Context context, boolean reversed) {
        this(context);
        this.reversed = reversed;
    }

    public void setColor(int color) {
        drawable = new RectDrawable(color, color, 0);
        setBounds(true);
        invalidate();
    }

    public void setOnAnimationFinishListener(OnAnimationFinishListener listner) {
        mListner = listner;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }

        // Rotating 180 degrees around the centre mirrors the bar so it fills from the right edge
        // instead of the left.
        if (reversed) {
            canvas.save();
            canvas.rotate(180, (float)getWidth()/2, (float)getHeight()/2);
            drawable.draw(canvas);
            canvas.restore();
        } else {
            drawable.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            setBounds();
        }
    }

    public void updateBounds(double destValue, double maxValue) {
        if (this.destValue != destValue || this.maxValue != maxValue) {
            this.destValue = destValue;
            this.maxValue = maxValue;
            updateBounds();
        }
    }

    public void setBounds() {
        setBounds(false);
    }
    public void setBounds(boolean forceUpdate) {
        if ((!isAttached && !forceUpdate) || drawable == null) {
            return;
        }

        // currentValue is read as a percentage of the full width: 40 on a 500px view gives a
        // rectangle 200px wide.
        double percent = currentValue / 100;
        int endPoint = (int)(Math.round(getWidth() * percent));
        drawable.setBounds(0, 0, endPoint, getHeight());
        invalidate();
    }

    public class ScaleRunnable implements Runnable {

        private ScaleRunnable() {}

        @Override
        public void run() {
            updateBounds();
        }
    }
    public ScaleRunnable scaleRunnable;
    public void updateBounds() {
        // Arriving here with currentValue already at the target returns without calling the finish
        // listener.
        if (currentValue == destValue) {
            return;
        }

        double next = currentValue;
        boolean continueRunning = true;
        if (currentValue > destValue) {
            next = currentValue - steps;
            // Overshoot is clamped to the target: going from 24.5 to 24 with steps 1, the next
            // value would be 23.5, so 24 is used and the animation ends.
            if (next <= destValue) {
                continueRunning = false;
                next = destValue;
            }
        }
        else {
            next = currentValue + steps;
            if (next >= destValue) {
                continueRunning = false;
                next = destValue;
            }
        }

        currentValue = next;
        setBounds();
        if (continueRunning) {
            if (scaleRunnable == null) {
                scaleRunnable = new ScaleRunnable();
            }
            // A single runnable is created lazily and reposted, so the animation advances one step
            // per message-queue turn; going from 0 to 25 takes 25 steps.
            post(scaleRunnable);
        }
        else if (mListner != null) {
            mListner.OnAnimationFinish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
    }

    public void setCurrentValue(double value) {
        currentValue = value;
    }

    public double getCurrentValue() {
        return currentValue;
    }
}
