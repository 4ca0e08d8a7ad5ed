/*
 * Lists text styles with the platform Typeface int for each, adding two light styles the platform
 * lacks.
 */
package com.bridezo.pcapandroid.util;

import android.graphics.Typeface;

public enum TypefaceStyle {
    NORMAL(Typeface.NORMAL),
    BOLD(Typeface.BOLD),
    ITALIC(Typeface.ITALIC),
    BOLD_ITALIC(Typeface.BOLD_ITALIC),
    // These have no related native style
    LIGHT(4),
    LIGHT_ITALIC(5);

    public final int nativeInt;
    TypefaceStyle(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    /**
     * Maps back only the four platform ints; any other value, including 4 and 5, yields NORMAL.
     */
    public static TypefaceStyle getTypefaceStyle(int nativeInt) {
        switch (nativeInt) {
            case Typeface.BOLD:
                return BOLD;
            case Typeface.ITALIC:
                return ITALIC;
            case Typeface.BOLD_ITALIC:
                return BOLD_ITALIC;
            case Typeface.NORMAL:
                // Intentional fall-through
            default:
                return NORMAL;
        }
    }

}
