/*
 * Stores a width and height pair, zero by default, that can pass through both Java serialization
 * and an Android Parcel. equals compares both floats exactly, and hashCode truncates each to an
 * int, so equal sizes always hash alike. writeToParcel and readFromParcel must keep the same
 * width-then-height order. CREATOR builds each parceled instance as a zero size, then fills it
 * through readFromParcel.
 */
package com.bridezo.peacock.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A PCSize struct is used to specify the width and height of an object.
 * The default size is zero.
 */
public class PCSize implements Serializable, Parcelable {
    //region Fields
    public float width, height;
    //endregion

    //region Ctor
    public PCSize() {
        this(0.0f, 0.0f);
    }

    public PCSize(float width, float height) {
        set(width, height);
    }

    //endregion

    //region Public: Properties
    public void set(final PCSize value) {
        set(value.getWidth(), value.getHeight());
    }

    /**
     * Width.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Height.
     */
    public void setHeight(float height) {
        this.height = height;
    }

    public void set(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
    //endregion

    //region Public Methods
    public final void offset(float dx, float dy) {
        set((getWidth() + dx), (getHeight() + dy));
    }
    //endregion

    //region Defaults
    public boolean isEmpty() {
        // True only when both sides are zero, so (0, 5) is not empty.
        return width == 0 && height == 0;
    }
    //endregion

    //region Object Overrides
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || PCSize.class != other.getClass()) return false;

        PCSize pcSize = (PCSize) other;

        if (getWidth() != pcSize.getWidth())
            return false;
        return getHeight() == pcSize.getHeight();
    }

    @Override
    public int hashCode() {
        // Truncation makes sizes that differ only in their fractions collide: (2.7, 3.9) and (2.1,
        // 3.0) both give 2 * 31 + 3 = 65.
        return ((int) getWidth()) * 31 + (int) getHeight();
    }

    @Override
    public String toString() {
        // Produces text such as PCSize(2.0, 3.0).
        final StringBuilder sb = new StringBuilder("PCSize(");
        sb.append(getWidth());
        sb.append(", ").append(getHeight());
        sb.append(')');
        return sb.toString();
    }
    //endregion

    //region Parcelable
    public static final Creator<PCSize> CREATOR = new Creator<PCSize>() {
        @Override
        public PCSize createFromParcel(Parcel in) {
            PCSize pcSize = new PCSize();
            pcSize.readFromParcel(in);
            return pcSize;
        }

        @Override
        public PCSize[] newArray(int size) {
            return new PCSize[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(getWidth());
        dest.writeFloat(getHeight());
    }

    /**
     * Reads width first, matching the order in which writeToParcel writes the values.
     */
    public void readFromParcel(Parcel source){
        float pWidth = source.readFloat();
        float pHeight = source.readFloat();
        set(pWidth, pHeight);
    }

    //endregion

}
