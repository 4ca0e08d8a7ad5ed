package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.UUID;

/**
 * Per-user secrets kept in the app's private storage (SharedPreferences file "KEYCHAIN"), keyed by
 * the user's guid and the secret's name, and random tokens.
 */
public class KeychainUtils {

    public static final String KEYCHAIN_PREFERENCES = "KEYCHAIN";

    /**
     * A new random token (a UUID string).
     */
    public static String createPassword() {
        return UUID.randomUUID().toString();
    }

    /**
     * The secret stored for the account under the key, or null. synchronizable has no effect here.
     */
    public static String dataForAccount(String account, String key, boolean synchronizable) {
        SharedPreferences preferences = getKeychain();
        return preferences == null ? null : preferences.getString(keychainKey(account, key), null);
    }

    public static void removeDataForAccount(String account, String key, boolean synchronizable) {
        SharedPreferences preferences = getKeychain();
        if (preferences != null) {
            preferences.edit().remove(keychainKey(account, key)).apply();
        }
    }

    private static String keychainKey(String account, String key) {
        return account + "|" + key;
    }

    private static SharedPreferences getKeychain() {
        Context context = ApplicationUtils.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(KEYCHAIN_PREFERENCES, Context.MODE_PRIVATE);
    }
}
