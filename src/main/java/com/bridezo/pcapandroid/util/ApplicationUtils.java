/*
 * Holds process-wide statics: an application context that callers may set, with the shared
 * application instance as fallback, and a color mode flag where 1 means light and 2 means dark.
 */
package com.bridezo.pcapandroid.util;

import android.content.Context;
import android.content.res.Configuration;

import com.bridezo.pcapandroid.PCBaseApplication;

public class ApplicationUtils {
    
    public static Context applicationContext;
    // 1 = light, 2 = dark
    public static int mSystemColorMode = 1;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        if (applicationContext != null) {
            return applicationContext;
        }
        return PCBaseApplication.sharedInstance().getApplicationContext();
    }

    public static PCBaseApplication getApplication() {
        return PCBaseApplication.sharedInstance();
    }

    public static boolean isLightMode() {
        // Any value other than 2, including an unset or unknown one, counts as light.
        return mSystemColorMode != 2;
    }

    public static int getConfigurationColorMode(Configuration configuration) {
        // Masking uiMode down to its night bits means only UI_MODE_NIGHT_YES gives 2; night-no and
        // undefined both give 1.
        return ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) ?
                2 : 1;
    }

    public static int getSystemColorMode() {
        return mSystemColorMode;
    }

    public static void setSystemColorMode(int colorMode) {
        mSystemColorMode = colorMode;
    }
}
