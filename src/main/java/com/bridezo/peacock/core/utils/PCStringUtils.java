/*
 * Measures a string in a given font with one shared Paint, returning the string's tight glyph
 * bounds and the font's vertical metrics.
 */
package com.bridezo.peacock.core.utils;

import android.graphics.Paint;
import android.graphics.Rect;

import com.bridezo.peacock.core.PCFont;
import com.bridezo.peacock.core.PCSize;
import com.bridezo.peacock.core.PCStringFontMetrics;

public class PCStringUtils {

    /**
     * Shared by all calls; getFontMetrics overwrites its text size and typeface each time, so
     * earlier settings do not carry over.
     */
    public static Paint PCSTRINGUTILS_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    public static int getDefaultPaintTextFlags() {
        return PCSTRINGUTILS_PAINT.getFlags();
    }


    public static PCStringFontMetrics getFontMetrics(String string, PCFont pcFont) {

        PCSTRINGUTILS_PAINT.setTextSize(pcFont.getFontSize());
        PCSTRINGUTILS_PAINT.setTypeface(pcFont.getTypeface());

        Rect bounds = new Rect();
        // These bounds hug the drawn glyphs, so the size can differ from the advance width and
        // from the ascent-to-descent height.
        PCSTRINGUTILS_PAINT.getTextBounds(string, 0, string.length(), bounds);

        PCStringFontMetrics result = new PCStringFontMetrics();
        result.size = new PCSize(bounds.width(), bounds.height());

        Paint.FontMetrics fontMetrics = PCSTRINGUTILS_PAINT.getFontMetrics();
        result.top = fontMetrics.top;
        result.ascent = fontMetrics.ascent;
        result.descent = fontMetrics.descent;
        result.bottom = fontMetrics.bottom;

        return result;
    }

}
