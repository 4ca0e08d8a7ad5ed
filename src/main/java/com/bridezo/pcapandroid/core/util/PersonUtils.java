/*
 * Returns the personManager override when it is set, otherwise the PersonManager singleton. This
 * field is separate from the one in PCEditPersonViewModelUtils.
 */
package com.bridezo.pcapandroid.core.util;

import com.bridezo.pcapandroid.core.manager.BasePersonManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;

public class PersonUtils {
    // Override for the shared manager instance when set
    public static BasePersonManager personManager;

    public static BasePersonManager getPersonManager() {
        if (personManager != null) {
            return personManager;
        }
        return PersonManager.getInstance();
    }
}
