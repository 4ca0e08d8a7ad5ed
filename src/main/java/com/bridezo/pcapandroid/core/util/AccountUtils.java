/*
 * Supplies the account manager: the static accountManager when one has been assigned, otherwise
 * the application-wide AccountManager instance.
 */
package com.bridezo.pcapandroid.core.util;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseAccountManager;
import com.bridezo.pcapandroid.util.ApplicationUtils;

public class AccountUtils {
    public static BaseAccountManager accountManager;

    public static BaseAccountManager getAccountManager() {
        return (accountManager == null) ? AccountManager.getInstance(ApplicationUtils.getApplicationContext()) : accountManager;
    }
}
