/*
 * Draws a rectangle with optional rounded corners into the drawable's bounds: first filled with
 * fillColor, then, if strokeWidth is positive, outlined with strokeColor. One shared Paint is
 * reused for both passes, so draw resets its style, color and alpha before each pass. The alpha
 * given to setAlpha scales each color's own alpha at draw time, not in place of it.
 */
package com.bridezo.pcapandroid.core.ui.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public class RectDrawable extends Drawable {

    private float cornerRadius;
    private int fillColor, strokeColor;
    private float strokeWidth;
    /**
     * Drawable-level alpha (0 to 255), kept so draw can combine it with each color's alpha.
     */
    private int alpha = 255;

    private Paint paint;

    public RectDrawable(int fillColor, int strokeColor, float strokeWidth) {
        this(0, fillColor, strokeColor, strokeWidth);
    }

    public RectDrawable(float cornerRadius, int fillColor, int strokeColor, float strokeWidth) {
        this.cornerRadius = cornerRadius;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;

        paint = new Paint();
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        // Requests a redraw so the new outline color appears without the bounds changing.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();

        // Insets the rectangle by half the stroke width, because a stroke is centred on the path;
        // with strokeWidth 4 the inset is 2, so the stroke covers pixels from bounds.left to
        // bounds.left + 4 and stays inside the bounds.
        float offset = strokeWidth / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        // setColor also sets the paint's alpha, so the scaled value must be applied after it; fill
        // alpha 128 with drawable alpha 128 gives 128 * 128 / 255 = 64.
        paint.setAlpha(Color.alpha(fillColor) * alpha / 255);
        // The rect is placed at bounds.left/top and sized from the bounds.
        RectF rectF = new RectF(bounds.left + offset, bounds.top + offset,
                bounds.left + width - offset, bounds.top + height - offset);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        // A stroke width of zero or less draws only the fill.
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setAlpha(Color.alpha(strokeColor) * alpha / 255);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // This paint alpha is replaced during draw by the per-color scaled value, so the stored
        // field is what takes effect.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever the colors are.
        return PixelFormat.TRANSLUCENT;
    }

}
