/*
 * Wraps an Android Bitmap in the shared entity type, so an image result carries the same header
 * and error fields as other responses.
 */
package com.bridezo.pcapandroid.core.net.entity;

import android.graphics.Bitmap;

/**
 * A Bitmap wrapper class
 */
public class BitmapEntity extends BaseWebEntity {
    public Bitmap bitmap;

    public BitmapEntity() {
    }

    public BitmapEntity(boolean containsPayload) {
        super(containsPayload);
    }

    /**
     * Leaves hasPayload at its default of false; the two-argument constructor sets both.
     */
    public BitmapEntity(Bitmap bmp) {
        bitmap = bmp;
    }

    public BitmapEntity(boolean containsPayload, Bitmap bmp) {
        super(containsPayload);
        bitmap = bmp;
    }
}
