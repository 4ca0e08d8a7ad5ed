package com.bridezo.peacock.core;

/**
 * The PCRectCorner enumeration specifies corners of a rectangle.
 */
public enum PCRectCorner {

    /**
     * No corners.
     */
    NONE,

    /**
     * Declaration order fixes ordinal(): NONE 0, CORNER_VALUE 1, ALL 2.
     */
    CORNER_VALUE,

    /**
     * All corners.
     */
    ALL
}
