/*
 * Hands out the profile and person managers. A statically assigned override is returned when one
 * is set, otherwise the shared singleton. Setting a field back to null restores the singleton. The
 * person fallback is PersonManager.getInstance(), not a BasePersonManager instance.
 */
package com.bridezo.pcapandroid.core.util;

import com.bridezo.pcapandroid.core.manager.BasePersonManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;

public class PCEditPersonViewModelUtils {
    // Overrides for the shared manager instances when set
    public static BaseProfileManager profileManager;
    public static BasePersonManager personManager;

    public static BaseProfileManager getProfileManager() {
        if (profileManager != null) {
            return profileManager;
        }
        return BaseProfileManager.getInstance();
    }

    public static BasePersonManager getPersonManager() {
        if (personManager != null) {
            return personManager;
        }
        return PersonManager.getInstance();
    }
}
