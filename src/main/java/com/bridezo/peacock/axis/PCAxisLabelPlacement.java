package com.bridezo.peacock.axis;

/**
 * Where an axis draws its labels relative to its line.
 */
public enum PCAxisLabelPlacement {
    /**
     * The axis does not have labels.
     */
    NONE,

    /**
     * The axis labels will be before the axis
     */
    PRE,

    /**
     * The axis labels will be after the axis
     */
    POST
}
