/*
 * Keeps cached savings-planner models (cash-flow plan, emergency savings and debt payments) in
 * public fields that start null, plus three LiveData status channels created empty in the
 * constructor. The access and first-use checks read UI preferences from the profile manager
 * singleton. Access needs the "Personal Savings Strategy" topic to be enabled and the user not to
 * be a client. First use also needs the savings wizard flag to be set. Getters hand back the
 * fields as they stand.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.manager;

import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.UserStage;
import com.bridezo.pcapandroid.pcfinancialplanning.model.financialroadmap.EmergencySavings;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.CashFlowPlanner;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.DebtPayment;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.EnumSet;

public class BaseSavingsPlannerManager {
    /**
     * Nothing shown here assigns these model fields, so their getters return null until some
     * caller fills them.
     */
    public CashFlowPlanner mCashFlowPlanner = null;
    public EmergencySavings mEmergencySavings = null;
    public DebtPayment mDebtPayment = null;
    public MutableLiveData<EnumSet<DataStatus>> mCashFlowPlannerStatus = null;
    public MutableLiveData<EnumSet<DataStatus>> mEmergencyFundStatus = null;
    public MutableLiveData<EnumSet<DataStatus>> mDebtPaydownStatus = null;

    public BaseSavingsPlannerManager() {
        this.mCashFlowPlannerStatus = new MutableLiveData<EnumSet<DataStatus>>();
        this.mEmergencyFundStatus = new MutableLiveData<EnumSet<DataStatus>>();
        this.mDebtPaydownStatus = new MutableLiveData<EnumSet<DataStatus>>();
    }

    /**
     * Each && short-circuits, so a null preferences object or a null topic list gives false before
     * contains is reached. The client check runs last and only when the topic is enabled.
     */
    public boolean isSavingsPlannerAccessEnabled() {
        return BaseProfileManager.getInstance().getUIPreferences() != null
                && BaseProfileManager.getInstance().getUIPreferences().enabledFPTopicsList != null
                && BaseProfileManager.getInstance().getUIPreferences().enabledFPTopicsList.contains("Personal Savings Strategy")
                && !UserStage.userIsClient(ApplicationUtils.getApplicationContext());
    }

    /**
     * Runs the access check first, so first use is never reported for a user without access. The
     * preferences are null-checked again because the nested uiPreferences object may itself be
     * null.
     */
    public boolean isSavingsPlannerFirstUse() {
        return isSavingsPlannerAccessEnabled()
                && BaseProfileManager.getInstance().getUIPreferences() != null
                && BaseProfileManager.getInstance().getUIPreferences().uiPreferences != null
                && BaseProfileManager.getInstance().getUIPreferences().uiPreferences.firstTimePersonalSavingsStrategyWizard;
    }

    public MutableLiveData<EnumSet<DataStatus>> getCashFlowPlannerStatus() {
        return mCashFlowPlannerStatus;
    }

    public MutableLiveData<EnumSet<DataStatus>> getEmergencyFundDataStatus() {
        return mEmergencyFundStatus;
    }

    public MutableLiveData<EnumSet<DataStatus>> getDebtPaydownDataStatus() {
        return mDebtPaydownStatus;
    }

    public CashFlowPlanner getCashFlowPlanner() {
        return mCashFlowPlanner;
    }

    public EmergencySavings getEmergencySavings() {
        return mEmergencySavings;
    }

    public DebtPayment getDebtPaymentHistory() {
        return mDebtPayment;
    }
}
