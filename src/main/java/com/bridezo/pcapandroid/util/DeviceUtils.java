package com.bridezo.pcapandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Device class and screen size checks.
 */
public class DeviceUtils {

    /**
     * Smallest width (dp) from which the device is laid out as a tablet.
     */
    public static final int TABLET_SMALLEST_WIDTH_DP = 600;
    /**
     * Smallest width (dp) from which a tablet counts as a large one.
     */
    public static final int LARGE_TABLET_SMALLEST_WIDTH_DP = 720;
    /**
     * Width (dp) below which a screen counts as narrow.
     */
    public static final int SMALL_SCREEN_WIDTH_DP = 360;

    public static boolean isTablet(Context context) {
        return getConfiguration(context).smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    /**
     * A tablet narrower than a large (10-inch class) one.
     */
    public static boolean isSmallTablet(Context context) {
        int smallestWidth = getConfiguration(context).smallestScreenWidthDp;
        return smallestWidth >= TABLET_SMALLEST_WIDTH_DP && smallestWidth < LARGE_TABLET_SMALLEST_WIDTH_DP;
    }

    public static boolean isSmallWidthScreen(Context context) {
        return getConfiguration(context).screenWidthDp < SMALL_SCREEN_WIDTH_DP;
    }

    /**
     * Height of the activity's display in pixels.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private static Configuration getConfiguration(Context context) {
        return context.getResources().getConfiguration();
    }
}
