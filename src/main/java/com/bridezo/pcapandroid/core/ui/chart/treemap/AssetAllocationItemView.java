/*
 * Draws one filled tile with a white border and a centred label, choosing horizontal or rotated
 * text. It shrinks the font until the label fits inside the tile, or drops the label if no size
 * fits. setText does the fitting and stores the anchor point, angle and paint size that onDraw
 * later uses, so it must be called after the view has its final size.
 */
package com.bridezo.pcapandroid.core.ui.chart.treemap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.StringUtils.LayoutFit;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class AssetAllocationItemView extends View {
    /**
     * Text sizes in dp; the constructor converts them to pixels.
     */
    public static int TEXT_SIZE = 13;
    public static int MIN_TEXT_SIZE = 9;

    public static int STROKE_WIDTH = 1;


    public String text = "";
    public Typeface typeface;
    public String uniqueId = "";
    public int index = 0;      //unique id from AssetAllocationItemView's parent
    public int angle = 0;

    public Paint paint = new Paint();
    public Rect stringRect = new Rect();
    public float stringX = 0;
    public float stringY = 0;
    public float fontSpacing = 0;
    public int textSize = 0;
    public int minTextSize = 0;

    public AssetAllocationItemView(Context context) {
        super(context);

        this.setId(ViewUtils.generateViewId());

        paint = new TextPaint();
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        float density = getResources().getDisplayMetrics().density;

        // Rounds dp to pixels, e.g. 13 dp at density 2 gives (int)(26.5) = 26, and 9 dp gives 18.
        textSize = (int)(TEXT_SIZE * density + 0.5f);
        minTextSize = (int)(MIN_TEXT_SIZE * density + 0.5f);
        paint.setTextSize(textSize);
        paint.setColor(PCColors.defaultTextColor());
        paint.setTextAlign(Paint.Align.CENTER);

        // Gap added between lines in drawString, capped at 5 dp in pixels, which is 10.5 at
        // density 2.
        fontSpacing = paint.getFontSpacing() * density + 0.5f;
        float maxFontSpacing = 5 * density + 0.5f;
        if(fontSpacing > maxFontSpacing) {
            fontSpacing = maxFontSpacing;
        }
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    //unique id among sibling AssetAllocationItemView's
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() { return this.index; }

    public void setText(String text) {
        this.text = text;

        int width = getWidth();
        int height = getHeight();

        // Shrinks the usable area by the border stroke on each side, matching the stroke drawn by
        // setColor.
        Rect boundingRect = new Rect(0, 0, width - STROKE_WIDTH*2, height - STROKE_WIDTH*2);

        stringX = width/2;
        stringY = height/2;
        // Tries the full size first, and HORIZONTAL wins over VERTICAL when both fit. The anchor
        // starts at the centre and is shifted by half the text height, across the baseline, so the
        // text sits centred.
        LayoutFit fit = getLayoutFit(this.text, typeface, textSize, boundingRect, this.stringRect);
        float offset = (stringRect.bottom - stringRect.top)/2;

        paint.setTextSize(textSize);
        if(fit == LayoutFit.VERTICAL) {
            angle = -90;
            stringX += offset;
        } else if(fit == LayoutFit.HORIZONTAL) {
            angle = 0;
            stringY += offset;
        } else {

            int size = textSize;

            // Steps down one pixel at a time, e.g. from 26 to 18 at density 2. If even minTextSize
            // fails, the loop exits with size one below it and the label is blanked.
            for(; size >= minTextSize; size--) {
                fit = getLayoutFit(this.text, typeface, size, boundingRect, this.stringRect);
                if(fit != LayoutFit.INVALID) break;
            }

            if(size < minTextSize) {
                angle = 0;
                this.text = "";
            } else {
                offset = (stringRect.bottom - stringRect.top)/2;

                paint.setTextSize(size);
                if(fit == LayoutFit.VERTICAL) {
                    angle = -90;
                    stringX += offset;
                } else if(fit == LayoutFit.HORIZONTAL) {
                    angle = 0;
                    stringY += offset;
                }
            }
        }

        // Redraws with the new text, angle and anchor.
        invalidate();
    }

    public void setColor(int backgroundColor, int fontColor) {
        // Both gradient colours are the same, giving a solid fill with a white border STROKE_WIDTH
        // wide.
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{backgroundColor, backgroundColor});
        shape.setStroke(STROKE_WIDTH, Color.WHITE);
        this.setBackground(shape);

        paint.setColor(fontColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.drawText(canvas, stringX, stringY);
    }

    /**
     * Rotates around the anchor so the text turns in place, then undoes the rotation so the canvas
     * is left as it was.
     */
    public void drawText(Canvas canvas, float x, float y) {
        if(angle != 0)
            canvas.rotate(angle, x, y);

        this.drawString(canvas, x, y);

        if(angle != 0)
            canvas.rotate(-angle, x, y);
    }

    public void drawString(Canvas canvas, float x, float y) {
        // Draws each newline-separated line below the one before, stepping by that line's measured
        // height plus fontSpacing.
        final String[] chunks = text.split("\n");
        float vspacing = 0;
        Rect r = new Rect();

        for (int i = 0; i < chunks.length; ++i) {
            canvas.drawText(chunks[i], x , y + vspacing, paint);
            this.paint.getTextBounds(chunks[i], 0, chunks[i].length(), r);
            vspacing += r.height() + fontSpacing;
        }
    }

    /**
     * Copies the measured bounds into textRect, where the caller reads them for its centring
     * offset. Returns HORIZONTAL if the text fits as it is, VERTICAL if it fits with width and
     * height swapped as when turned a quarter turn, and INVALID otherwise.
     */
    public StringUtils.LayoutFit getLayoutFit(String text, Typeface typeface, float typeSize, Rect boundingRect, Rect textRect) {
        Rect newStringRect =  StringUtils.getBounds(text, typeface, typeSize);
        textRect.left = newStringRect.left;
        textRect.top = newStringRect.top;
        textRect.right = newStringRect.right;
        textRect.bottom = newStringRect.bottom;

        if(newStringRect.width() <= boundingRect.width() && newStringRect.height() <= boundingRect.height()) {
            return StringUtils.LayoutFit.HORIZONTAL;
        }
        if(newStringRect.width() <= boundingRect.height() && newStringRect.height() <= boundingRect.width()) {
            return StringUtils.LayoutFit.VERTICAL;
        }
        return StringUtils.LayoutFit.INVALID;
    }


    /**
     * Returns false so touches are not consumed by the tile.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}
