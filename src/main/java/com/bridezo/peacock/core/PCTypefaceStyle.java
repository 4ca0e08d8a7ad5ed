package com.bridezo.peacock.core;

import android.graphics.Typeface;

public enum PCTypefaceStyle {

    /**
     * A flag style constant: the normal weight.
     */
    NORMAL(Typeface.NORMAL),
    /**
     * A flag style constant: the bold weight.
     */
    BOLD(Typeface.BOLD),
    /**
     * A flag style constant: the italic version of normal weight.
     */
    ITALIC(Typeface.ITALIC),
    /**
     * A flag style constant: the italic version of bold weight.
     */
    BOLD_ITALIC(Typeface.BOLD_ITALIC);

    /**
     * Values match Android's Typeface style constants: BOLD_ITALIC 3 is BOLD 1 plus ITALIC 2.
     */
    public final int nativeInt;

    PCTypefaceStyle(int nativeInt) {
        this.nativeInt = nativeInt;
    }
}
