/*
 * Application subclass that publishes itself as a static singleton, tracks the foreground
 * FragmentActivity through lifecycle callbacks, pins the default locale to US and, on Android 9
 * and later, seeds the app's night mode from the system configuration. sharedInstance() returns
 * null until onCreate has run. currentActivity is set on resume and cleared when that same
 * activity pauses, stops or is destroyed.
 */
package com.bridezo.pcapandroid;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.Locale;

public class PCBaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Non-null only between an activity's resume and its own pause, and never set by activities
     * that are not FragmentActivity subclasses, so callers must handle null.
     */
    public FragmentActivity currentActivity = null;
    public static PCBaseApplication instance;

    public static PCBaseApplication sharedInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before anything else so that code running later in startup can reach the
        // application through sharedInstance().
        instance = this;
        registerActivityLifecycleCallbacks(this);

        // Forces US formatting whatever the device locale is; onConfigurationChanged reapplies it
        // whenever the reported locale differs.
        Locale.setDefault(Locale.US);

        // Below API 28 the night mode is left at AppCompat's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int colorMode = getConfigurationColorMode(getResources().getConfiguration());
            ApplicationUtils.setSystemColorMode(colorMode);
            AppCompatDelegate.setDefaultNightMode(colorMode);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (activity instanceof FragmentActivity) {
            currentActivity = (FragmentActivity) activity;
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Reference comparison keeps a callback from a different activity from clearing the
        // tracked one.
        if (currentActivity != null && currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (currentActivity != null && currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (currentActivity != null && currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    public FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Locale currentLocale = newConfig.locale;
        if (!currentLocale.equals(Locale.US)) {
            Locale.setDefault(Locale.US);
        }
    }

    public static int getConfigurationColorMode(@NonNull Configuration configuration) {
        // Only UI_MODE_NIGHT_YES counts as dark; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // yield MODE_NIGHT_NO.
        boolean isDarkTheme = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        return isDarkTheme ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
    }
}
