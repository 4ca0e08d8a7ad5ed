package com.bridezo.peacock.core;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.bridezo.peacock.core.utils.PCUIUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Line color, thickness and optional dash pattern, applied to a Paint by setStroke.
 */
public class PCStroke implements Serializable {
    //region Fields
    public int color;
    public float thickness;
    public float dashPhase;
    public float[] dashLengths;

    //endregion

    //region Ctor
    public PCStroke(final int color, float thickness) {
        // Defaults to a solid line: phase 0 and no dash lengths.
        this(color, thickness, defaultDashPhase(), null);
    }

    public PCStroke(final int color, float thickness, float dashPhase, float[] dashLengths) {
        set(color, thickness, dashPhase, dashLengths);
    }

    /**
     * Goes through set, so the copy gets its own copy of the dash array.
     */
    public PCStroke(final PCStroke value) {
        set(value);
    }

    //endregion

    //region Public Properties
    public void set(final int color, float thickness, float dashPhase, float[] dashLengths) {
        setColor(color);
        setThickness(thickness);
        setDashPhase(dashPhase);
        setDashLengths(dashLengths);
    }

    public void set(final PCStroke value) {
        set(value.getColor(), value.getThickness(), value.getDashPhase(), value.getDashLengths());
    }

    public void setColor(final int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    public float getThickness() {
        return thickness;
    }

    /**
     * The initial dash position.
     * Default is 0.0.
     */
    public void setDashPhase(float dashPhase) {
        this.dashPhase = dashPhase;
    }

    public float getDashPhase() {
        return dashPhase;
    }

    /**
     * Array of numbers that sets the dash pattern.
     * Elements in the array specify an alternating sequence of line lengths, and line gaps.
     * Set to null for a solid line.
     */
    public void setDashLengths(float[] dashLengths) {
        if (dashLengths == null) {
            this.dashLengths = null;
        }
        else {
            // Copies the caller's array, so later edits to it do not change this stroke.
            // getDashLengths returns the stored array itself.
            this.dashLengths = Arrays.copyOf(dashLengths, dashLengths.length);
        }
    }

    public float[] getDashLengths() {
        return dashLengths;
    }
    //endregion

    //region Defaults
    public static int defaultColor() {
        // The alpha byte is ff, so the color is fully opaque.
        return 0xff6d6d6d;
    }

    public static float defaultThickness(final Context context) {
        return PCUIUtils.dpToPixel(context, 1);
    }

    public static float minorLineSeriesThickness(final Context context) {
        return defaultThickness(context);//Will be the same for Android
    }

    public static float defaultLineSeriesThickness(final Context context) {
        return PCUIUtils.dpToPixel(context, 2);
    }

    /**
     * Returns an int, which widens to 0.0f where a float phase is expected.
     */
    public static int defaultDashPhase() {
        return 0;
    }

    public static float[] defaultDashLengths(final Context context) {
        float[] f = new float[2];
        // The dash pattern is 6 dp on, then 3 dp off, converted for this context.
        f[0] = PCUIUtils.dpToPixel(context, 6);
        f[1] = PCUIUtils.dpToPixel(context, 3);
        return f;
    }
    //endregion

    //region Public Methods

    /**
     * Prepares the given Paint to represent this stroke.
     * <p/>
     * If the stroke thickness is 0 or less, the stroke width and path effect of the Paint are cleared.
     *
     * @param clearFirst Resets the paint style to stroke.
     *                   Call this if you are about to reuse a paint somewhere.
     */
    public void setStroke(final Paint paint, boolean clearFirst) {
        // A thickness of 0 or less only clears width and path effect. Style and color are left as
        // they were.
        if (getThickness() > 0.0f) {
            if (clearFirst) {
                paint.setStyle(Paint.Style.STROKE);
            }
            else {
                //If the object is already stroked, keep its style.
                //If the object was previously set to fill, set it to fill & stroke.
                //If the object is not filled and not stroked, set it to stroke.
                Paint.Style style = paint.getStyle();
                // Merges stroke into the current style the same way PCFill merges fill.
                if (style == Paint.Style.STROKE || style == Paint.Style.FILL_AND_STROKE) {
                    //Keep the existing stroke.
                }
                else if (style == Paint.Style.FILL) {
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                }
                else {
                    paint.setStyle(Paint.Style.STROKE);
                }
            }

            paint.setStrokeWidth(getThickness());
            paint.setColor(getColor());

            // An array with fewer than two lengths is treated as solid. DashPathEffect needs an even count of at least
            // two intervals.
            if (getDashLengths() != null && getDashLengths().length >= 2) {
                // A new path effect is built on every call.
                paint.setPathEffect(new DashPathEffect(getDashLengths(), getDashPhase()));
            }
            else {
                //Clears any previously set path effect.
                paint.setPathEffect(null);
            }
        }
        else {
            clearStroke(paint);
        }
    }

    public static void clearStroke(final Paint paint) {
        paint.setStrokeWidth(0.0f);
        // Style and color are left unchanged.
        paint.setPathEffect(null);//DashPathEffect
    }
    //endregion

}
