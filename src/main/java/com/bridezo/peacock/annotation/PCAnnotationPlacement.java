/*
 * Placement options, each tagged with a distinct single-bit nativeInt so several can be OR-ed into
 * one int.
 */
package com.bridezo.peacock.annotation;

public enum PCAnnotationPlacement {
    LEFT(1),
    RIGHT(1 << 1),
    TOP(1 << 2),
    BOTTOM(1 << 3),
    TOP_OUTSIDE(1 << 4),
    BOTTOM_OUTSIDE(1 << 5);

    public final int nativeInt;

    PCAnnotationPlacement(int nativeInt) {
        this.nativeInt = nativeInt;
    }
}
