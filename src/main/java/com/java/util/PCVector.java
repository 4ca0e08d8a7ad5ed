package com.java.util;

import java.util.Vector;

/**
 * The chart library's synchronized list type (the data series of a chart): a plain Vector.
 */
public class PCVector<E> extends Vector<E> {
    private static final long serialVersionUID = 1L;

    public PCVector() {
        super();
    }
}
