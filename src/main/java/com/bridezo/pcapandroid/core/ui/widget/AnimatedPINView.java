/*
 * Draws one PIN-entry dot as a circle centred in the view, with its look chosen by a status.
 * setStatus and setColor store the new value and invalidate only when it actually changes, and
 * onDraw paints from the stored fields. Unset hides the dot by zeroing its size; Active draws a
 * larger outline; Empty draws an outline and Filled a solid disc, both at the inactive size.
 * setStatus sets targetSize equal to currentSize, so each change is drawn at once rather than
 * animated.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.UIUtils;

public class AnimatedPINView extends View {
    public static final int PIN_LENGTH = 6;

    public static final int PIN_SIZE = 30;
    public static final int PIN_SIZE_INACTIVE = 10;
    public static final int PIN_SIZE_ACTIVE = 28;
    public static final int PIN_HORIZONTAL_SPACE = 15;
    public static final int PIN_LENGTH_AUTH = 4;

    public enum PINViewStatus {
        PINViewStatusUnset,
        PINViewStatusEmpty,
        PINViewStatusActive,
        PINViewStatusFilled
    }

    private PINViewStatus status = PINViewStatus.PINViewStatusUnset;
    private PINViewStatus previousStatus = PINViewStatus.PINViewStatusUnset;

    private int color = Color.WHITE;
    private int currentSize = PIN_SIZE_INACTIVE;
    private int targetSize = PIN_SIZE_INACTIVE;

    private float currentAlpha = 1.0f;
    private float targetAlpha = 1.0f;

    public AnimatedPINView(Context context) {
        super(context);
        // The minimum size is PIN_SIZE dp on both axes, so the largest dot (PIN_SIZE_ACTIVE, 28
        // dp) fits without clipping.
        setMinimumWidth(UIUtils.dpToPixel(context, PIN_SIZE));
        setMinimumHeight(UIUtils.dpToPixel(context, PIN_SIZE));

        // Overrides the field initialisers so that nothing is drawn until setStatus receives a
        // status other than Unset.
        currentSize = 0;
        targetSize = 0;
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            invalidate();
        }
    }

    public void setStatus(PINViewStatus status) {
        if (this.status != status) {
            previousStatus = this.status;
            this.status = status;

            // Unset hides the dot, because onDraw skips drawing whenever currentSize is zero.
            if (this.status == PINViewStatus.PINViewStatusUnset) {
                currentSize = 0;
                targetSize = 0;
                invalidate();
                return;
            }

            // Sizes are held in pixels: Active uses 28 dp and every other status 10 dp, converted
            // through the device density.
            currentSize = UIUtils.dpToPixel(getContext(), this.status == PINViewStatus.PINViewStatusActive ? PIN_SIZE_ACTIVE : PIN_SIZE_INACTIVE);
            targetSize = currentSize;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint is built on every draw; Filled uses FILL_AND_STROKE, while Empty and Active
        // use STROKE with a 1 dp line.
        if (currentSize > 0) {
            Paint paint = new Paint();
            paint.setStrokeWidth(UIUtils.dpToPixel(getContext(), 1));
            paint.setColor(PCColors.colorWithAlpha(color, currentAlpha));
            if (this.status == PINViewStatus.PINViewStatusFilled) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else if (this.status == PINViewStatus.PINViewStatusEmpty || this.status == PINViewStatus.PINViewStatusActive) {
                paint.setStyle(Paint.Style.STROKE);
            }
            // The radius is half the stored diameter, so 28 dp gives a 14 dp circle; integer
            // division drops the half pixel of an odd size.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, currentSize / 2, paint);
        }
    }
}
