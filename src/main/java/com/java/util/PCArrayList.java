package com.java.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The chart library's list type (data points of a series, selected points): a plain,
 * serializable ArrayList.
 */
public class PCArrayList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    public PCArrayList() {
        super();
    }

    public PCArrayList(Collection<? extends E> collection) {
        super(collection);
    }
}
