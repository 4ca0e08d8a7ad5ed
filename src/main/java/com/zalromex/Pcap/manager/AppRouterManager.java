package com.zalromex.Pcap.manager;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentFragment;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentFragment.Companion.CallingFeature;

/**
 * The app's router, which BaseAppRouterManager.getInstance() loads by name from the app's package
 * ("<package>.manager.AppRouterManager"). Routes it does not override keep the base behaviour.
 */
public class AppRouterManager extends BaseAppRouterManager {

    /**
     * The account switcher of account details: the details shown give way to those of the chosen
     * account, so back still leads to the screen below the details.
     */
    @Override
    public void onAccountDetailsSelected(@Nullable BaseToolbarActivity activity, long userAccountId, boolean isPortfolioChild, boolean submitSupportTicket, boolean isNew) {
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().popBackStack();
        goToAccountDetails(activity, userAccountId, isPortfolioChild, submitSupportTicket);
    }

    /**
     * The checkup's "Edit profile": the investment profile is asked by the enrollment questions,
     * as the checkup's complete-profile path does in this build.
     */
    @Override
    public void viewInvestmentProfile(BaseToolbarActivity activity, Person.PersonUpdateSource fromSource) {
        activity.addFragment(new PCEmpowerMTREnrollmentFragment(), PCEmpowerMTREnrollmentFragment.getFragmentArguments(false, CallingFeature.IC.name()));
    }
}
