package com.bridezo.peacock.core.utils;

import android.content.Context;

/**
 * Screen-unit helpers of the chart library.
 */
public class PCUIUtils {

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dpToPixel(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
