/*
 * Axis kinds: straight X and Y, plus circular X and Y.
 */
package com.bridezo.peacock.axis;

public enum PCAxisType {
    X,
    Y,
    CIRCLE_X,
    CIRCLE_Y
}
