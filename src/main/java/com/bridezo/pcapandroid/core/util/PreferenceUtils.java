/*
 * Wraps the app's single private SharedPreferences file. Typed getters fall back to the caller's
 * default on an empty key or a read error, and setters skip writes that would not change the
 * stored value. Keys are namespaced in layers: environmentKeyName appends the server environment
 * name, and the current-user helpers also append the user guid. That guid is itself stored under
 * an environment-scoped key by setCurrentUsername. Until a guid is stored, per-user keys come out
 * null and per-user reads return their defaults. Writes use commit, so each finishes before the
 * call returns.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.net.PCServerEnvironmentUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.Date;
import java.util.Locale;

public final class PreferenceUtils {
    /*
    Preference Keys.
    */
    private static final String BRIDEZO_PROPS = "login";
    /**
     * These base key names are never used as they stand. They always pass through
     * environmentKeyName or currentUserEnvironmentKeyName first.
     */
    private static final String USER_ID = "user_id";
    private static final String USER_GUID = "user_guid";
    private static final String PCB_NETWORTH_CLOSED_COUNT = "CLOSED_PCC_NETWORTH";
    private static final String PCB_NETWORTH_LOGINS_AFTER_CLOSING = "LOGINS_AFTER_CLOSED_PCC_NETWORTH";

    // ### - Current User Environment
    public static String getCurrentUsername(Context context) {
        // Returns an empty string, not null, when no username is stored for the current
        // environment.
        return getString(context, environmentKeyName(USER_ID), "");
    }

    // ### - Current User Guid Environment
    public static String getCurrentUserGuid(Context context) {
        // Returns null when no guid is stored. Every per-user key is built from this value.
        return getString(context, environmentKeyName(USER_GUID), null);
    }

    /**
     * A null or empty value removes its key instead of storing an empty string. Username and guid
     * are written or removed independently of each other.
     */
    public static void setCurrentUsername(Context context, String currentUsername, String currentUserGuid) {
        String usernameKey = environmentKeyName(USER_ID);
        if (TextUtils.isEmpty(currentUsername)) {
            PreferenceUtils.removePreference(context, usernameKey);
        } else {
            PreferenceUtils.setPreference(context, usernameKey, currentUsername);
        }
        String userGuidKey = environmentKeyName(USER_GUID);
        if (TextUtils.isEmpty(currentUserGuid)) {
            PreferenceUtils.removePreference(context, userGuidKey);
        } else {
            PreferenceUtils.setPreference(context, userGuidKey, currentUserGuid);
        }
    }

    public static String getUserStage(Context context) {
        // Unlike the user keys, "userStage" is read without any environment or user suffix.
        return getString(context, "userStage", "");
    }

    public static SharedPreferences getSharedPreferences(Context app) {
        // Every helper here opens this same MODE_PRIVATE file, named by BRIDEZO_PROPS.
        return app.getSharedPreferences(BRIDEZO_PROPS, Context.MODE_PRIVATE);
    }

    // Returns the key combined with the environment name and the current user's guid,
    // or null when there is no current user guid.
    public static String getKeyForCurrentUser(String keyName) {
        // Returns "K_E_G" for key "K", environment name "E" and guid "G", or null when no guid is
        // stored.
        return currentUserEnvironmentKeyName(keyName);
    }

    // Saves the value under the key for the current user.
    public static boolean setPreferenceForCurrentUser(Context context, String prefName, Object value) {
        // The key is null when no user guid is stored; it is passed on as is.
        return PreferenceUtils.setPreference(context, PreferenceUtils.getKeyForCurrentUser(prefName), value);
    }

    // ### - Set Preference
    public static boolean setPreference(Context app, String prefName, Object value) {
        SharedPreferences sharedPref = getSharedPreferences(app);
        SharedPreferences.Editor ed = sharedPref.edit();
        return setPreference(app, ed, prefName, value);
    }

    /**
     * Returns true only when a value was committed. An unchanged String, Integer, Float or Long is
     * not written and gives false, and so does any other type such as Double. Boolean values skip
     * the comparison and are committed every time.
     */
    public static boolean setPreference(Context app, SharedPreferences.Editor ed, String prefName, Object value) {
        boolean ok = false;
        if (value instanceof Boolean) {
            ed.putBoolean(prefName, (Boolean) value);
            ok = ed.commit();
        } else if (value instanceof String) {
            String stringValue = (String) value;
            // The stored value is read with "" as the default, so writing an empty string to an
            // absent key is skipped and returns false.
            if (!getString(app, prefName, "").equals(stringValue)) {
                ed.putString(prefName, stringValue);
                ok = ed.commit();
            } else {
                ok = false;
            }
        } else if (value instanceof Integer) {
            int intValue = (Integer) value;
            // An absent key reads as Integer.MIN_VALUE here, so writing exactly that value to an
            // absent key is skipped. The Float and Long branches use their own MIN_VALUE the same
            // way.
            if (getInt(app, prefName, Integer.MIN_VALUE) != intValue) {
                ed.putInt(prefName, intValue);
                ok = ed.commit();
            } else {
                ok = false;
            }
        } else if (value instanceof Float) {
            float floatValue = (Float) value;
            if (getFloat(app, prefName, Float.MIN_VALUE) != floatValue) {
                ed.putFloat(prefName, floatValue);
                ok = ed.commit();
            } else {
                ok = false;
            }
        } else if (value instanceof Long) {
            long longValue = (Long) value;
            if (getLong(app, prefName, Long.MIN_VALUE) != longValue) {
                ed.putLong(prefName, longValue);
                ok = ed.commit();
            } else {
                ok = false;
            }
        }
        return ok;
    }

    public static boolean getBooleanForCurrentUser(Context app, String prefName, boolean defaultValue) {
        // Without a stored user guid the key is null, so this returns defaultValue.
        return getBoolean(app, getKeyForCurrentUser(prefName), defaultValue);
    }

    /**
     * Returns defaultValue when the key is null or empty, or when the read throws. One such case
     * is a ClassCastException when the key holds a value of another type.
     */
    public static boolean getBoolean(Context app, String prefName, boolean defaultValue) {
        boolean booleanValue = defaultValue;
        if (!TextUtils.isEmpty(prefName)) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(app);
                booleanValue = sharedPreferences.getBoolean(prefName, defaultValue);
            } catch (Exception e) {
                // No reason to break execution, but is a reason to correct
                booleanValue = defaultValue;
            }
        }
        return booleanValue;
    }

    /**
     * Follows the same fallback rules as getBoolean.
     */
    public static String getString(Context app, String prefName, String defaultValue) {
        String stringValue = defaultValue;
        if (!TextUtils.isEmpty(prefName)) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(app);
                stringValue = sharedPreferences.getString(prefName, defaultValue);
            } catch (Exception e) {
                // No reason to break execution, but is a reason to correct
                stringValue = defaultValue;
            }
        }
        return stringValue;
    }

    public static int getIntForCurrentUser(Context app, String prefName, int defaultValue) {
        // Like getBooleanForCurrentUser, this returns the default when no user guid is stored.
        return getInt(app, getKeyForCurrentUser(prefName), defaultValue);
    }

    public static long getLongForCurrentUser(Context app, String prefName, long defaultValue) {
        return getLong(app, getKeyForCurrentUser(prefName), defaultValue);
    }

    /**
     * Follows the same fallback rules as getBoolean.
     */
    public static int getInt(Context app, String prefName, int defaultValue) {
        int intValue = defaultValue;
        if (!TextUtils.isEmpty(prefName)) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(app);
                intValue = sharedPreferences.getInt(prefName, defaultValue);
            } catch (Exception e) {
                // No reason to break execution, but is a reason to correct
                intValue = defaultValue;
            }
        }
        return intValue;
    }

    /**
     * Follows the same fallback rules as getBoolean.
     */
    public static float getFloat(Context app, String prefName, float defaultValue) {
        float floatValue = defaultValue;
        if (!TextUtils.isEmpty(prefName)) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(app);
                floatValue = sharedPreferences.getFloat(prefName, defaultValue);
            } catch (Exception e) {
                // No reason to break execution, but is a reason to correct
                floatValue = defaultValue;
            }
        }
        return floatValue;
    }

    /**
     * Follows the same fallback rules as getBoolean.
     */
    public static long getLong(Context app, String prefName, long defaultValue) {
        long longValue = defaultValue;
        if (!TextUtils.isEmpty(prefName)) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(app);
                longValue = sharedPreferences.getLong(prefName, defaultValue);
            } catch (Exception e) {
                // No reason to break execution, but is a reason to correct
                longValue = defaultValue;
            }
        }
        return longValue;
    }

    public static void removePreference(Context app, String prefName) {
        removePreference(getSharedPreferences(app).edit(), prefName);
    }

    public static void removePreference(SharedPreferences.Editor editor, String prefName) {
        // Commits synchronously and ignores the boolean result. Removing an absent key simply
        // commits with no change.
        editor.remove(prefName).commit();
    }

    /**
     * Returns null only when no user guid is stored or the stored value is negative. An absent key
     * reads as 0, which gives new Date(0).
     */
    public static Date getUserCompletenessMeterBannerDismissDate() {
        Context app = ApplicationUtils.getApplicationContext();
        String closedTimeKey = PreferenceUtils.getKeyForCurrentUser("TIME_CLOSED_COMPLETENESS_METER_BANNER_KEY");
        if (!TextUtils.isEmpty(closedTimeKey)) {
            long userCompletenessMeterBannerDismissDate = PreferenceUtils.getLong(app, closedTimeKey, 0);
            if (userCompletenessMeterBannerDismissDate >= 0) {
                return new Date(userCompletenessMeterBannerDismissDate);
            }
        }
        return null;
    }

    public static void setUserCompletenessMeterBannerDismissDate(Date date) {
        Context app = ApplicationUtils.getApplicationContext();
        String closedTimeKey = PreferenceUtils.getKeyForCurrentUser("TIME_CLOSED_COMPLETENESS_METER_BANNER_KEY");
        if (!TextUtils.isEmpty(closedTimeKey)) {
            // A null date removes the stored time. Otherwise getTime() is stored as a long in
            // milliseconds. Nothing happens when no user guid is stored.
            boolean removePreference = date == null;
            if (removePreference) {
                PreferenceUtils.removePreference(app, closedTimeKey);
            } else {
                PreferenceUtils.setPreference(app, closedTimeKey, date.getTime());
            }
        }
    }

    public static void setEnvironmentName(Context app, String environmentName) {
        PreferenceUtils.setPreference(app, "ENVIRONMENT_NAME", environmentName);
    }

    public static String getEnvironmentName(Context app) {
        // Falls back to "prod" when nothing is stored. The key helpers below take their
        // environment name from PCServerEnvironmentUtils, not from this preference.
        return PreferenceUtils.getString(app, "ENVIRONMENT_NAME", "prod");
    }

    // ### - Environment
    public static String environmentKeyName(String keyName) {
        Context app = ApplicationUtils.getApplicationContext();
        // For key "K" and environment name "E" this yields "K_E".
        return String.format(Locale.US, "%s_%s", keyName, PCServerEnvironmentUtils.environmentName(app));
    }

    // ### - Current User Environment
    public static String currentUserEnvironmentKeyName(String keyName) {
        return userGuidEnvironmentKeyName(getCurrentUserGuid(ApplicationUtils.getApplicationContext()), keyName);
    }

    // ### - User Guid Environment
    public static String userGuidEnvironmentKeyName(String userGuid, String keyName) {
        Context app = ApplicationUtils.getApplicationContext();
        String name = null;
        // A null or empty guid yields null, which the typed getters treat as "use the default".
        if (!TextUtils.isEmpty(userGuid)) {
            name = String.format(Locale.US, "%s_%s",
                    String.format(Locale.US, "%s_%s", keyName, PCServerEnvironmentUtils.environmentName(app)), userGuid);
        }
        return name;
    }

    // ### - PCB Net Worth
    public static int getUserClosedPCBNetWorthAccessPointCount() {
        // Returns 2 when no user guid is stored, but 0 when a guid exists and no count has been
        // saved yet.
        int numberOfTimes = 2;
        Context app = ApplicationUtils.getApplicationContext();
        if (!TextUtils.isEmpty(PreferenceUtils.getCurrentUserGuid(app))) {
            numberOfTimes = PreferenceUtils.getInt(app, PreferenceUtils.currentUserEnvironmentKeyName(PCB_NETWORTH_CLOSED_COUNT), 0);
        }
        return numberOfTimes;
    }

    public static int getUserLoginsAfterClosedPCBNetWorthAccessPoint() {
        int numberOfTimes = 0;
        Context app = ApplicationUtils.getApplicationContext();
        if (!TextUtils.isEmpty(PreferenceUtils.getCurrentUserGuid(app))) {
            // Returns 0 both with no user and with no stored count.
            numberOfTimes = PreferenceUtils.getInt(app, PreferenceUtils.currentUserEnvironmentKeyName(PCB_NETWORTH_LOGINS_AFTER_CLOSING), 0);
        }
        return numberOfTimes;
    }

    public static void setInvestmentCheckupPromptViewed() {
        Context app = ApplicationUtils.getApplicationContext();
        // The Boolean branch commits on every call, even when the flag is already true.
        PreferenceUtils.setPreferenceForCurrentUser(app, "INVESTMENT_CHECKUP_CONTEXT_PROMPT", true);
    }

}
