package com.bridezo.peacock.core;

import java.io.Serializable;

/**
 * A mutable chart point in data values. x often holds epoch-millisecond times, so both
 * coordinates are doubles. Long.MAX_VALUE for x or Float.MAX_VALUE for y marks that coordinate
 * as unset (see PCAnnotation.hasDataPoint).
 */
public class PCPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    public double x;
    public double y;

    public PCPoint() {
    }

    public PCPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void set(PCPoint point) {
        this.x = point.x;
        this.y = point.y;
    }
}
