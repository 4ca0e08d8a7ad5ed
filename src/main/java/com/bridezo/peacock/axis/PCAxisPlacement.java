package com.bridezo.peacock.axis;

/**
 * Which side of the data an axis is drawn on.
 */
public enum PCAxisPlacement {
    /** The axis is before the data. */
    PRE,

    /** The axis is after the data. */
    POST
}
