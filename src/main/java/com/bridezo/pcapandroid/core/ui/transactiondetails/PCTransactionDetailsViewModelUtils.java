/*
 * Holds process-wide static overrides for the transaction and account managers. Each getter
 * returns the override when one is set and otherwise the application-context singleton.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseAccountManager;
import com.bridezo.pcapandroid.core.manager.BaseTransactionManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.util.ApplicationUtils;

public class PCTransactionDetailsViewModelUtils {

    // Overrides for the default manager singletons
    private static BaseTransactionManager mTransactionManager;
    private static BaseAccountManager mAccountManager;

    public static BaseTransactionManager getTransactionManager() {
        // Every manager lookup in PCTransactionDetailsViewModel goes through here except
        // cancelTransaction.
        return mTransactionManager == null ? TransactionManager.getInstance(ApplicationUtils.getApplicationContext()) : mTransactionManager;
    }

    /**
     * Passing null clears the override so the default singleton is used again.
     */
    public static void setTransactionManager(BaseTransactionManager transactionManager) {
        mTransactionManager = transactionManager;
    }

    public static BaseAccountManager getAccountManager() {
        return mAccountManager == null ? AccountManager.getInstance(ApplicationUtils.getApplicationContext()) : mAccountManager;
    }

    public static void setAccountManager(BaseAccountManager accountManager) {
        mAccountManager = accountManager;
    }

}
