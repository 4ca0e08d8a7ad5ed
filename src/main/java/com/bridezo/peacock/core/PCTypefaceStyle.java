package com.bridezo.peacock.core;

public enum PCTypefaceStyle {

    /**
     * A flag style constant: the normal weight.
     */
    NORMAL(0),
    /**
     * A flag style constant: the bold weight.
     */
    BOLD(1),
    /**
     * A flag style constant: the italic version of normal weight.
     */
    ITALIC(2),
    /**
     * A flag style constant: the italic version of bold weight.
     */
    BOLD_ITALIC(3);

    /**
     * Values match Android's Typeface style constants: BOLD_ITALIC 3 is BOLD 1 plus ITALIC 2.
     */
    public final int nativeInt;

    PCTypefaceStyle(int nativeInt) {
        this.nativeInt = nativeInt;
    }
}
