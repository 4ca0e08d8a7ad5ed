/*
 * Opens the investment checkup screen by handing an action context to the shared navigation
 * helper, building a default one for the investment-checkup path when the caller gives none.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.util;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.ui.PCEmpowerNavigationDelegate;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;

public class PCInvestmentCheckupUtils {

    public static void launchInvestmentCheckup(Context activity) {
        // Passing null for both means the default path is used and no navigation delegate is
        // supplied.
        launchInvestmentCheckup(activity, null, null);
    }

    public static void launchInvestmentCheckup(Context activity, ActionContext actionContext, PCEmpowerNavigationDelegate browserListener) {
        if (actionContext == null) {
            actionContext = AppNavigationUtils.actionContextForPath(AppNavigationUtils.createPath("investment-checkup"));
        }
        PCCoreUtils.navigateToActionContext(activity, actionContext, browserListener);
    }
}
