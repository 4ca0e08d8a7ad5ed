/*
 * Pairs a typeface with a font size for text drawing. Every constructor except the copy
 * constructor ends in the Typeface-and-size constructor. Styles are resolved through
 * PCTypefaceCache, and the Context form gets its size from getDefaultFontSize. The typeface field
 * is transient, so an instance read back by Java serialization has a null typeface until
 * setTypeface is called.
 */
package com.bridezo.peacock.core;

import android.content.Context;
import android.graphics.Typeface;

import com.bridezo.peacock.core.utils.PCUIUtils;

import java.io.Serializable;

public class PCFont implements Serializable {
    public transient Typeface typeface;
    public float fontSize;

    public PCFont(final Context context) {
        this(PCTypefaceCache.getDefaultTypeface(PCTypefaceStyle.NORMAL), getDefaultFontSize(context));
    }

    public PCFont(final float fontSize) {
        this(PCTypefaceStyle.NORMAL, fontSize);
    }

    public PCFont(final PCTypefaceStyle fontStyle, float fontSize) {
        this(PCTypefaceCache.getDefaultTypeface(fontStyle), fontSize);
    }

    public PCFont(final Typeface typeface, float fontSize) {
        setTypeface(typeface);
        setFontSize(fontSize);
    }

    /**
     * Copies the Typeface reference, so both fonts share one Typeface object, while the size is
     * copied by value.
     */
    public PCFont(final PCFont value) {
        set(value);
    }

    public void set(final PCFont value) {
        setTypeface(value.getTypeface());
        setFontSize(value.getFontSize());
    }

    public void setTypeface(final Typeface value) {
        this.typeface = value;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setFontSize(float value) {
        this.fontSize = value;
    }

    public float getFontSize() {
        return fontSize;
    }

    public static float getDefaultFontSize(Context context) {
        return PCUIUtils.dpToPixel(context, 14);
    }
}
