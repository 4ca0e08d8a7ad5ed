/*
 * Makes the financial-planning dashboard section also wait on the savings planner manager's
 * emergency-fund and debt-paydown data. Both status sources feed the shared loading observer, so
 * the loading state is re-evaluated whenever either one changes. The takeaway refresh flag comes
 * from the cash flow planner status, and the takeaway text comes from FPUtils.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.main

import androidx.lifecycle.Transformations
import com.bridezo.pcapandroid.core.model.DataStatus
import com.bridezo.pcapandroid.pcfinancialplanning.util.FPUtils
import java.util.EnumSet

class FPDashboardSectionViewModel : PCDashboardSectionViewModel() {
    override fun setupScreenLoadingLiveData() {
        super.setupScreenLoadingLiveData();

        mScreenLoading.addSource(FPUtils.getSavingsPlannerManager().emergencyFundDataStatus, mScreenLoadingObserver)
        mScreenLoading.addSource(FPUtils.getSavingsPlannerManager().debtPaydownDataStatus, mScreenLoadingObserver)
    }

    /**
     * Returns true if the base check does, or if a cash account exists but emergencySavings is
     * still null, or if a debt account exists but debtPaymentHistory is still null; && binds
     * tighter than ||.
     */
    override fun onScreenLoadingChanged(dataStatuses: EnumSet<DataStatus>): Boolean {
        return (super.onScreenLoadingChanged(dataStatuses)
                || FPUtils.hasCashAccount() && FPUtils.getSavingsPlannerManager().emergencySavings == null
                || FPUtils.hasDebtAccount() && FPUtils.getSavingsPlannerManager().debtPaymentHistory == null)
    }

    override fun setupTakeawayLiveData() {
        // A null status set maps to false, so refreshing is reported only when the set is present
        // and contains REFRESHING.
        mTakeawayRefreshing = Transformations.map(FPUtils.getSavingsPlannerManager().cashFlowPlannerStatus) { value: EnumSet<DataStatus?>? -> value != null && value.contains(DataStatus.REFRESHING) }
    }

    public override fun getTakeawayMessage(): String? {
        return FPUtils.getTakeawayMessage();
    }
}
