package com.bridezo.pcapandroid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Version and build kind of the installed app.
 */
public class AppUtils {

    /**
     * versionName of the app's package, or null.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * versionCode of the app's package as a decimal string, or null.
     */
    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return null;
        }
        long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        return String.valueOf(versionCode);
    }

    /**
     * A release build is one that is not debuggable.
     */
    public static boolean isReleaseBuild() {
        Context context = ApplicationUtils.getApplicationContext();
        ApplicationInfo applicationInfo = context == null ? null : context.getApplicationInfo();
        return applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /**
     * A build for the outside test team, recognised by its application id ending in ".testio";
     * it talks to the QA server.
     */
    public static boolean isTestIOBuild() {
        Context context = ApplicationUtils.getApplicationContext();
        return context != null && context.getPackageName().endsWith(".testio");
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
