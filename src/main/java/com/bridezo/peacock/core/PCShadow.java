/*
 * Describes a drop shadow by color, offset and blur, and applies it to a Paint through
 * setShadowLayer. The offset lives in one PointF owned by the instance: setters copy coordinates
 * into it, and getOffset hands out that same object. Because offset is transient, writeObject
 * appends its x and y after the default fields, and readObject rebuilds the PointF from them in
 * the same order.
 */
package com.bridezo.peacock.core;

import android.graphics.Paint;
import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PCShadow implements Serializable {

    //region Fields
    public int color;
    /**
     * Field initializers do not run during deserialization, so readObject must assign a fresh
     * PointF here.
     */
    public transient PointF offset = new PointF();
    public float blur;

    //endregion

    //region Ctor
    public PCShadow(final int color, float dx, float dy, float blur) {
        set(color, dx, dy, blur);
    }

    public PCShadow(final int color, final PointF offset, float blur) {
        this(color, offset.x, offset.y, blur);
    }

    /**
     * Copies the source offset's coordinates into this object's own PointF, so the two shadows
     * never share it.
     */
    public PCShadow(final PCShadow value) {
        this(value.getColor(), value.getOffset(), value.getBlur());
    }
    //endregion

    //region Public: Properties
    public void set(final int color, float dx, float dy, float blur) {
        setColor(color);
        setOffset(dx, dy);
        this.blur = blur;
    }

    public void set(final int color, final PointF offset, float blur) {
        setColor(color);
        setOffset(offset);
        this.blur = blur;
    }

    public void set(final PCShadow value) {
        set(value.getColor(), value.getOffset(), value.getBlur());
    }

    public void setColor(final int value) {
        this.color = value;
    }

    public int getColor() {
        return color;
    }

    /**
     * A null value resets the offset to (0, 0) instead of failing.
     */
    public void setOffset(final PointF value) {
        if (value == null) {
            offset.set(0.0f, 0.0f);
        }
        else {
            offset.set(value);
        }
    }

    public void setOffset(float dx, float dy) {
        offset.set(dx, dy);
    }

    public PointF getOffset() {
        return offset;
    }

    public float getBlur() {
        return blur;
    }
    //endregion

    //region Public Methods
    public void setShadow(final Paint paint) {
        // Blur is passed as the shadow radius; for example, blur 4 with offset (2, 3) draws a
        // shadow shifted 2 right and 3 down.
        paint.setShadowLayer(getBlur(), getOffset().x, getOffset().y, getColor());
    }

    public static void clearShadow(final Paint paint) {
        paint.clearShadowLayer();
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeFloat(offset.x);
        out.writeFloat(offset.y);
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        offset = new PointF(in.readFloat(), in.readFloat());
    }

    //endregion
}
