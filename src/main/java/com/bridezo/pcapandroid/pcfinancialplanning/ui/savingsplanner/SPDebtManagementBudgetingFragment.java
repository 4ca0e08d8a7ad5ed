/*
 * Ends the debt management budgeting step of the wizard. On submit it closes the hosting activity
 * if there still is one and broadcasts a navigation to the debt paydown screen. It reports its
 * screen view as a debt management review event.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner;

import android.app.Activity;

import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.analytics.SPAnalyticsUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SPWizardType;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.UriUtils;

/**
 * A {@link SPEmergencyFundBudgetingFragment} that handles Debt Management wizard cases.
 */
public final class SPDebtManagementBudgetingFragment extends SPEmergencyFundBudgetingFragment {

    @Override
    public void onSubmitComplete() {
        Activity activity = getActivity();
        if (activity != null) {
            // The activity may already be detached; the navigation below is broadcast regardless,
            // using the application context so it does not depend on the activity.
            activity.finish();
        }
        String deepLink = AppNavigationUtils.deepLinkForAppNavigation(NavigationCode.AppNavigationScreenDebtPaydown, null);
        AppNavigationManager.getInstance().broadcastPendingNavigation(ApplicationUtils.getApplicationContext(), UriUtils.buildNavigationUri(deepLink));
    }

    @Override
    public void sendMixpanelEvent() {
        SPAnalyticsUtils.sendSPWizardViewMixpanelEvent(getContext(), SPWizardType.DEBT_MANAGEMENT_REVIEW, "Confirm Your Monthly Budget", null);
    }

}
