/*
 * Wraps Firebase Remote Config as a lazily created singleton that loads bundled defaults, fetches
 * and activates values per user, and answers feature questions from them. setUserGuid drives the
 * fetch and sets configFetched when the attempt ends. A USER_SESSION_DID_END observer clears that
 * flag and the reconsider flag. Typed getters pass each key through remoteConfigKey, so ad hoc
 * builds read keys with an _adhoc suffix. The completeness-meter check also reads and seeds a
 * stored banner dismissal date, and during the 14-day snooze it tells a registered delegate to
 * show no banner screen.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FunnelAttributes;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PreferenceUtils;
import com.bridezo.pcapandroid.delegate.PCModuleDelegateManager;
import com.bridezo.pcapandroid.delegate.delegate.PCCompletenessMeterManagerDelegate;
import com.bridezo.pcapandroid.util.AppUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.Calendar;
import java.util.Date;

public class RemoteConfigManager {
    public static RemoteConfigManager instance;

    public FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Set true once any fetch attempt ends, whether it succeeded or not, so callers can tell
     * waiting from done. It is reset by setUserGuid and at session end.
     */
    public boolean configFetched = false;

    /**
     * Set only by setWelcomeQQCloseAppointmentReconsider, and cleared on each new fetch and at
     * session end.
     */
    public boolean welcomeQQCloseAppointmentReconsider;

    /**
     * Registered in the constructor; when the session ends it marks the config as unfetched for
     * the next user.
     */
    public PCObserver<Intent> handleUserSessionDidEnd = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            RemoteConfigManager.this.configFetched = false;
            RemoteConfigManager.this.welcomeQQCloseAppointmentReconsider = false;
        }
    };

    /**
     * Computed once per instance and true only for builds that are neither release nor test
     * builds; it selects the _adhoc key variants.
     */
    public boolean isAdHoc = !AppUtils.isReleaseBuild() && !AppUtils.isTestIOBuild();
    public String userGuid = null;
    public static final int CM_BANNER_SNOOZE_DAYS = 14;

    public RemoteConfigManager() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        PCBroadcastUtils.observe("USER_SESSION_DID_END", handleUserSessionDidEnd);
    }

    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    /**
     * Fetches and activates config, then calls listener with the fetch task, or with null when
     * there is no config object. A null or changed guid forces a fresh fetch, while repeating the
     * current guid allows cached values up to 24 hours old.
     */
    public void setUserGuid(String userGuid, final OnCompleteListener listener) {
        if (firebaseRemoteConfig == null) {
            configFetched = true;
            if (listener != null) {
                listener.onComplete(null);
            }
            return;
        }
        configFetched = false;
        welcomeQQCloseAppointmentReconsider = false;

        // Seconds, as FirebaseRemoteConfig.fetch expects.
        long cacheExpiration = 86400;  // 24 hours

        if (userGuid == null) {
            this.userGuid = null;
            cacheExpiration = 0;
        } else if (this.userGuid == null || !this.userGuid.equals(userGuid)) {
            this.userGuid = new String(userGuid);
            cacheExpiration = 0;
        }

        firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    final Task<Void> fetchTask = task;
                    // Fetched values take effect only after activate; the listener still receives
                    // the fetch task, not the activate result.
                    firebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> activateTask) {
                            RemoteConfigManager.this.configFetched = true;
                            if (listener != null) {
                                listener.onComplete(fetchTask);
                            }
                        }
                    });
                    return;
                }
                // A failed fetch still counts as fetched, so waiters go on with the defaults or
                // the last activated values.
                RemoteConfigManager.this.configFetched = true;
                if (listener != null) {
                    listener.onComplete(task);
                }
            }
        });
    }

    public boolean isConfigFetched() {
        return configFetched;
    }

    /**
     * For example, appointment_delay_house becomes appointment_delay_house_adhoc when isAdHoc is
     * true.
     */
    public final String remoteConfigKey(String key) {
        return isAdHoc ? key + "_adhoc" : key;
    }

    public final long getRemoteConfigLong(String key) {
        if (firebaseRemoteConfig == null) {
            return 0;
        }
        key = remoteConfigKey(key);
        return firebaseRemoteConfig.getLong(key);
    }
    public final double getRemoteConfigDouble(String key) {
        if (firebaseRemoteConfig == null) {
            return 0;
        }
        key = remoteConfigKey(key);
        return firebaseRemoteConfig.getDouble(key);
    }

    public double getWelcomeQQAppointmentInvestableAssetsAmount() {
        return getInstance().getRemoteConfigDouble("welcome_qq_appointment_investableassets");
    }

    public double getWelcomeQQAppointmentInvestableAssetsMaxAmount() {
        return getInstance().getRemoteConfigDouble("welcome_qq_appointment_investableassets_max");
    }

    /**
     * Shows when the amount is at least the minimum and, if a positive maximum is set, not above
     * it. With minimum 100000 and maximum 0, an amount of 600000 shows; with maximum 500000, it
     * does not.
     */
    public boolean shouldDisplayWelcomeQQAppointment(double investableAssetsAmount) {
        double appointmentAmount = getInstance().getWelcomeQQAppointmentInvestableAssetsAmount();
        double maxAmount = getInstance().getWelcomeQQAppointmentInvestableAssetsMaxAmount();

        if (investableAssetsAmount < appointmentAmount) {
            return false;
        }
        if (investableAssetsAmount > maxAmount && maxAmount > 0.0) {
            return false;
        }
        return true;
    }

    /**
     * Returns false for a missing config, missing attributes or an existing client, and true
     * otherwise; the snooze only changes the banner screen given to the delegate.
     */
    public boolean shouldDisplayCompletenessMeter(String priorLoginMarker, FunnelAttributes funnelAttributes) {
        //Check critical exception(s) first:
        if (firebaseRemoteConfig == null) {
            return false;
        }
        if (funnelAttributes == null) {
            return false;
        }
        if (funnelAttributes.isClient) {
            return false;
        }

        //Adjust pseudo-today if necessary:
        if (funnelAttributes.daysSinceRegistration > 0) {
            Calendar pseudoToday = DateUtils.getCalendar(true);
            pseudoToday.add(Calendar.DAY_OF_YEAR, (int) (-funnelAttributes.daysSinceRegistration));
        }

        Date today = DateUtils.getTodayDate();
        Date userCompletenessMeterBannerSnoozeElapsedDate = PreferenceUtils.getUserCompletenessMeterBannerDismissDate();
        // A missing dismissal date is stored as the epoch, whose snooze ended long ago, so users
        // who never dismissed the banner are not snoozed.
        if (userCompletenessMeterBannerSnoozeElapsedDate == null) {
            userCompletenessMeterBannerSnoozeElapsedDate = new Date(0);
            PreferenceUtils.setUserCompletenessMeterBannerDismissDate(userCompletenessMeterBannerSnoozeElapsedDate);
        }
        if (today.before(getCompletenessMeterBannerSnoozeElapsedDate(userCompletenessMeterBannerSnoozeElapsedDate))) {
            PCCompletenessMeterManagerDelegate delegate = PCModuleDelegateManager.getInstance().getDelegate(PCCompletenessMeterManagerDelegate.class);
            if (delegate != null) {
                delegate.setBannerAppNavigationScreen(NavigationCode.AppNavigationScreenNone);
            }
        }

        return true;
    }

    /**
     * Adds 14 days and drops the time of day, so a dismissal at any hour of day D ends at midnight
     * starting day D+14; null is returned unchanged.
     */
    public static Date getCompletenessMeterBannerSnoozeElapsedDate(Date value) {
        if (value != null) {
            Calendar calendar = DateUtils.getCalendar(true);
            calendar.setTime(value);
            calendar.add(Calendar.DAY_OF_YEAR, CM_BANNER_SNOOZE_DAYS);
            value = DateUtils.dateWithoutHMS(calendar.getTime());
        }
        return value;
    }

    public void setWelcomeQQCloseAppointmentReconsider() {
        welcomeQQCloseAppointmentReconsider = true;
    }

    public double getWelcomeQQRepromptSavings() {
        return getInstance().getRemoteConfigLong("welcome_qq_reprompt_savings");
    }

    public int getWelcomeQQRepromptAge() {
        return (int)getInstance().getRemoteConfigLong("welcome_qq_reprompt_age");
    }

    public int getWelcomeQQRepromptRetirement() {
        return (int)getInstance().getRemoteConfigLong("welcome_qq_reprompt_retirement");
    }

    public int getAppointmentDelayHouse() {
        return (int)getInstance().getRemoteConfigLong("appointment_delay_house");
    }
}
