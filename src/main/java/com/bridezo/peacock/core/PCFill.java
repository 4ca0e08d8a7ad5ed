package com.bridezo.peacock.core;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

/**
 * Represents the paint needed to fill in an area.
 * <p/>
 * For example, a solid color, both color and alpha.
 */
public class PCFill implements Serializable {
    //region Fields
    public int color = 0; //0 alpha color is clear

    //endregion

    //region Ctor
    public PCFill() { }

    public PCFill(int color) {
        this();
        setColor(color);
    }

    public PCFill(final PCFill value) {
        this();
        set(value);
    }
    //endregion

    //region Public: Properties
    public void set(final PCFill value) {
        setColor(value.getColor());
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
    //endregion

    //region Public Methods
    /**
     * Prepares the given Paint with a solid color, both color and alpha.
     *
     * @param paint       Paint to prepare
     * @param clearFirst  Resets the paint style to fill.  Call this if you are about to reuse a paint
     *                    somewhere.
     */
    public void setFill(final Paint paint, boolean clearFirst) {
        // With clearFirst the style becomes FILL outright. Otherwise fill is merged into the
        // current style, so a paint already set up for stroking keeps its outline.
        if (clearFirst) {
            paint.setStyle(Paint.Style.FILL);
        }
        else {
            //If the object is already filled, keep its style.
            //If the object was previously set to stroke, set it to fill & stroke.
            //If the object is not filled and not stroked, set it to fill.
            Paint.Style style = paint.getStyle();
            if (style == Paint.Style.FILL || style == Paint.Style.FILL_AND_STROKE) {
                //Keep the existing fill.
            }
            else if (style == Paint.Style.STROKE) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            else {
                paint.setStyle(Paint.Style.FILL);
            }
        }
        // The color is set in both branches, after the style. It is the full ARGB int, so the
        // paint's alpha also comes from this fill.
        paint.setColor(color);
    }

    /**
     * Sets the canvas to be filled with the fill color.
     */
    public void setFill(final Canvas canvas) {
        // drawColor covers the canvas's whole clip area, not one shape.
        canvas.drawColor(color);
    }
    //endregion
}
