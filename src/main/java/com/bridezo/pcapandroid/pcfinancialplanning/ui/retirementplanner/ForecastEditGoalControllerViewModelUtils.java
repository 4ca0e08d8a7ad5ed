/*
 * Lets a different account manager be injected. When none is set, getAccountManager falls back to
 * the application-wide AccountManager instance on every call.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseAccountManager;
import com.bridezo.pcapandroid.util.ApplicationUtils;

public class ForecastEditGoalControllerViewModelUtils {
    private static BaseAccountManager mAccountManager;
    public static void setAccountManager(BaseAccountManager value){
        mAccountManager = value;
    }

    public static BaseAccountManager getAccountManager(){
        return mAccountManager != null ? mAccountManager : AccountManager.getInstance(ApplicationUtils.getApplicationContext());
    }

}
