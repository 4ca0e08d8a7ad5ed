/*
 * Builds packed ARGB color ints through android.graphics.Color, taking alpha either as a 0–255 int
 * or as a 0–1 float.
 */
package com.bridezo.peacock.core.utils;

import android.graphics.Color;

public class PCColorUtils {

    /**
     * A float alpha is scaled and rounded, so 0.5 becomes Math.round(127.5) = 128.
     */
    public static int colorWithRGBA(int red, int green, int blue, float alpha) {
        return colorWithRGBA(red, green, blue, Math.round(alpha * 255));
    }

    public static int colorWithRGBA(int red, int green, int blue, int alpha) {
        return Color.argb(alpha, red, green, blue);
    }

    public static int colorWithAlpha(int color, float alpha) {
        return colorWithAlpha(color, Math.round(alpha * 255));
    }

    public static int colorWithAlpha(int color, int alpha) {
        return colorWithRGBA(Color.red(color), Color.green(color), Color.blue(color), alpha);
    }

}
