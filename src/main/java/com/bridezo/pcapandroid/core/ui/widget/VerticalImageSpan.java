/*
 * An ImageSpan that centres its drawable on the middle of the text, not on the baseline. getSize
 * reports the drawable's width and reshapes the line metrics around the font's centre. draw shifts
 * the canvas to the same centre before painting.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // fm is null when only the width is asked for.
        if (fm != null) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            int fontHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
            // For example, ascent -30 and descent 10 give a height of 40 and a centre of -10, so a
            // 24px drawable sets ascent -22 and descent 2.
            int centerY = fontMetricsInt.ascent + fontHeight / 2;

            int h = rect.bottom - rect.top;

            fm.ascent = centerY - h / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + h / 2;
            fm.descent = fm.bottom;
        }
        // The width is the bounds' right edge, which equals the width when the bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // The save and restore keep the translation from affecting later drawing.
        canvas.save();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int fontHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        // For example, baseline 100, descent 10 and font height 40 give a centre at 90, so a 24px
        // drawable starts at y 78.
        int centerY = y + fontMetricsInt.descent - fontHeight / 2;
        int h = drawable.getBounds().bottom - drawable.getBounds().top;
        int transY = centerY - h / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
