/*
 * Opens the financial-planning area through the app's generic action-context navigation. The
 * one-argument overload passes nulls, and a null action context is replaced by one built from the
 * "financial-planning" path.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.util;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.ui.PCEmpowerNavigationDelegate;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;

public class PCFinancialPlanningUtils {

    public static void launchFinancialPlanning(Context context) {
        launchFinancialPlanning(context, null, null);
    }

    public static void launchFinancialPlanning(Context context, ActionContext actionContext, PCEmpowerNavigationDelegate navigationDelegate) {
        if (actionContext == null) {
            actionContext = AppNavigationUtils.actionContextForPath(AppNavigationUtils.createPath("financial-planning"));
        }
        // The navigation delegate is passed through unchanged, even when null.
        PCCoreUtils.navigateToActionContext(context, actionContext, navigationDelegate);
    }
}
