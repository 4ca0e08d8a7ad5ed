package com.bridezo.peacock.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.bridezo.peacock.core.utils.PCStringUtils;

import java.io.Serializable;

/**
 * Text plus styling for drawing onto a canvas. stringFontMetrics holds the last measured metrics
 * and is reused by render.
 */
public class PCLabel implements Serializable {

    public PCFont font;
    public transient PCStringFontMetrics stringFontMetrics = null;

    public String text = "";
    public int textColor = Color.WHITE;
    public int textBackgroundColor = 0;
    public Paint.Align textAlignment = Paint.Align.LEFT;



    public PCLabel(final String text, final PCFont font) {
        setText(text);
        setFont(font);
    }

    public PCLabel(Context context, final String text) {
        this(text, new PCFont(context));
    }

    public void setText(final String value) {
        // setText stores null as an empty string.
        this.text = (value == null ? "" : value);
    }

    public String getText() {
        return text;
    }

    public void setFont(final PCFont value) {
        // The first call copies value into a new PCFont. Later calls overwrite that font in place,
        // so setFont never stores the caller's instance.
        if (font == null) {
            this.font = new PCFont(value.getTypeface(), value.getFontSize());
        }
        else {
            this.font.setTypeface(value.getTypeface());
            this.font.setFontSize(value.getFontSize());
        }
    }

    public PCFont getFont() {
        return font;
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
    }
    public void setTextBackgroundColor(final int textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor;
    }

    /**
     * Sets the text alignment.
     * The text can be aligned left, right, center
     */
    public void setTextAlignment(Paint.Align textAlignment) {
        this.textAlignment = textAlignment;
    }

    /**
     * Returns which way the text is aligned.
     */
    public Paint.Align getTextAlignment(){
        return textAlignment;
    }

    public PCStringFontMetrics getFontMetrics() {
        // Recomputes metrics for the current text and font and caches them. render reuses the
        // cache, so call this again after changing text or font.
        stringFontMetrics = PCStringUtils.getFontMetrics(text, font);
        return stringFontMetrics;
    }

    /**
     * Renders the actual string on the provided canvas.
     */
    public void render(final Canvas canvas, final RectF rect) {
        render(canvas, rect, true);
    }

    /**
     * Used to render the actual string on the provided canvas.
     *
     * @param rect The area to write the string.
     * @param correctForAscent If set to true, gets the ascent metrics for the font and uses it
     *                         to calculate an adjustment for
     *                         position the char below the top of the canvas.  This should be
     *                         set to true unless you know for
     *                         certain that the font will require no ascent correction.
     */
    public void render(final Canvas canvas, final RectF rect, boolean correctForAscent) {
        // Empty text draws nothing, not even the background.
        if (getText() == null || getText().isEmpty()){
            return;
        }
        TextPaint textPaint = new TextPaint(PCStringUtils.getDefaultPaintTextFlags());
        textPaint.bgColor = textBackgroundColor;
        textPaint.setColor(textColor);
        textPaint.setTextAlign(textAlignment);
        textPaint.setTextSize(font.getFontSize());
        textPaint.setTypeface(font.getTypeface());

        // drawText places text relative to x according to the paint's alignment, so x is the
        // rect's left edge, right edge or center.
        float x = rect.left;

        // Adjust X
        if (getTextAlignment() == Paint.Align.RIGHT) {
            //Right align the text.
            x += rect.width();
        }
        else if (getTextAlignment() == Paint.Align.CENTER) {
            //Horizontally center the text
            x += rect.width() / 2.0f;
        }

        // Adjust Y
        float y = rect.bottom;
        if (correctForAscent) {
            // Metrics cached earlier are reused even if text or font changed since.
            if (stringFontMetrics == null) {
                //Done for the method's side-effect it causes.
                getFontMetrics();
            }
            // The baseline starts at rect.bottom and moves by top minus ascent. For example, top
            // -20 and ascent -18 give y = bottom - 2.
            y += (stringFontMetrics.top - stringFontMetrics.ascent);
        }

        // Draw Background
        if (textBackgroundColor != 0){
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(textBackgroundColor);

            // The background runs from x across the measured text width: leftwards for RIGHT,
            // rightwards for LEFT, and half each way for CENTER.
            float bgStart = x;
            float bgX = x;
            if (getTextAlignment() == Paint.Align.RIGHT){
                bgX -= textPaint.measureText(text);
            }
            else if (getTextAlignment() == Paint.Align.LEFT){
                bgX += textPaint.measureText(text);
            }
            else if (getTextAlignment() == Paint.Align.CENTER){
                float halfWidth = textPaint.measureText(text) / 2.0f;
                bgStart -= halfWidth;
                bgX += halfWidth;
            }
            // The background spans the full rect height, not just the glyph bounds.
            canvas.drawRect(bgStart, rect.top, bgX, rect.bottom, bgPaint);
        }

        // Draw Text
        canvas.drawText(text, x, y, textPaint);
    }

}
