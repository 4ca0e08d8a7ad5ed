/*
 * Holds four edge distances (left, top, right and bottom), all zero unless set; every setter path
 * ends in the per-edge setters.
 */
package com.bridezo.peacock.core;

import java.io.Serializable;

public class PCInset implements Serializable {
    public float left = 0.0f;
    public float top = 0.0f;
    public float right = 0.0f;
    public float bottom = 0.0f;
    
    public PCInset() { }

    public PCInset(final float left, final float top, final float right, final float bottom) {
        this();
        set(left, top, right, bottom);
    }

    /**
     * Copies the four values rather than the reference, so later changes to value do not reach
     * this inset.
     */
    public void set(final PCInset value) {
        set(value.getLeft(), value.getTop(), value.getRight(), value.getBottom());
    }

    public void set(final float left, final float top, final float right, final float bottom) {
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getLeft() {
        return left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getTop() {
        return top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getRight() {
        return right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getBottom() {
        return bottom;
    }
}
