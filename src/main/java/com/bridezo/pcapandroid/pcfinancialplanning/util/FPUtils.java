/*
 * Gives financial-planning code one place to get managers and account data, with public static
 * override fields that take priority over the live values. Each getter returns its override when
 * non-null and otherwise asks the singleton or account store on every call, without caching. The
 * overrides are process-wide mutable state, so setting one affects every caller until it is reset
 * to null. requestData starts the background fetches a screen needs, and getTakeawayMessage builds
 * text from the cash-flow planner result those fetches fill in. Several methods act only when a
 * manager is the concrete singleton type, so an override of another type silently skips that work.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BasePersonManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.UserStage;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.BaseForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.BaseSavingsPlannerManager;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.SavingsPlannerManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendations;
import com.bridezo.pcapandroid.pcfinancialplanning.model.retirementplanner.RetirementCashFlow;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPScreen;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.List;

public class FPUtils {
    // Overrides for the default managers; null means the shared instance is used
    public static BasePersonManager personManager = null;
    public static BaseForecastManager forecastManagerManager = null;
    public static BaseSavingsPlannerManager savingsPlannerManager = null;

    public static BaseForecastManager getForecastManagerManager() {
        if (forecastManagerManager != null) {
            return forecastManagerManager;
        }
        return ForecastManager.getInstance();
    }

    public static BasePersonManager getPersonManager() {
        if (personManager != null) {
            return personManager;
        }
        return PersonManager.getInstance();
    }

    public static BaseSavingsPlannerManager getSavingsPlannerManager() {
        if (savingsPlannerManager != null) {
            return savingsPlannerManager;
        }
        return SavingsPlannerManager.getInstance();
    }

    // Overrides for account data; null means the value is looked up each time
    public static Boolean mIsUserClient = null;
    public static Boolean mIsUserRetired = null;
    public static Boolean mShowFirstTimeForecastExperience = null;
    public static Boolean mHasCashAccount = null;
    public static Boolean mHasDebtAccount = null;
    public static MyLife mMyLife = null;
    public static MyLifeRecommendations mMyLifeRecommendations = null;
    public static RetirementCashFlow mRetirementCashFlowData = null;

    /**
     * Without an override the client stage is read from UserStage with the application context on
     * every call.
     */
    public static Boolean getIsUserClient() {
        if (mIsUserClient == null) {
            return Boolean.valueOf(UserStage.userIsClient(ApplicationUtils.getApplicationContext()));
        }
        return mIsUserClient;
    }

    /**
     * A client always gets the full version; the || short-circuits, so the savings-planner manager
     * is consulted only for non-clients.
     */
    public static Boolean getIsSavingsPlannerFullVersion() {
        return getIsUserClient() || getSavingsPlannerManager().isSavingsPlannerAccessEnabled();
    }

    /**
     * The mIsUserRetired override wins even when personManager is also overridden; a personManager
     * override that is not a PersonManager yields FALSE rather than a lookup.
     */
    public static Boolean getIsUserRetired() {
        if (mIsUserRetired == null) {
            if (getPersonManager() instanceof PersonManager) {
                PersonManager personMgr = (PersonManager) getPersonManager();
                return personMgr.getMainPerson().isRetired;
            }
            return Boolean.FALSE;
        }
        return mIsUserRetired;
    }

    /**
     * Same pattern as getIsUserRetired: an override returns directly, otherwise the concrete
     * ForecastManager decides and any other manager type yields FALSE.
     */
    public static Boolean showFirstTimeForecastExperience() {
        if (mShowFirstTimeForecastExperience == null) {
            if (getForecastManagerManager() instanceof ForecastManager) {
                ForecastManager forecastMgr = (ForecastManager) getForecastManagerManager();
                return forecastMgr.displayFirstTimeForecastExperience();
            }
            return Boolean.FALSE;
        }
        return mShowFirstTimeForecastExperience;
    }

    /**
     * Returns a primitive, so the Boolean override is unboxed; without one the flag is read from
     * the AccountManager singleton.
     */
    public static boolean hasCashAccount() {
        if (mHasCashAccount == null) {
            AccountManager mgr = AccountManager.getInstance(ApplicationUtils.getApplicationContext());
            return mgr.hasCashAccount;
        }
        return mHasCashAccount.booleanValue();
    }

    public static boolean hasDebtAccount() {
        if (mHasDebtAccount == null) {
            AccountManager mgr = AccountManager.getInstance(ApplicationUtils.getApplicationContext());
            return mgr.hasDebtAccount;
        }
        return mHasDebtAccount.booleanValue();
    }

    /**
     * These three getters go straight to ForecastManager.getInstance(), so the
     * forecastManagerManager override does not affect them; only their own m-prefixed overrides
     * do.
     */
    public static MyLife getMyLifeData() {
        if (mMyLife == null) {
            return ForecastManager.getInstance().getMyLifeData();
        }
        return mMyLife;
    }

    public static MyLifeRecommendations getMyLifeRecommendationsData() {
        if (mMyLifeRecommendations == null) {
            return ForecastManager.getInstance().getMyLifeRecommendations();
        }
        return mMyLifeRecommendations;
    }

    public static RetirementCashFlow getRetirementCashFlowData() {
        if (mRetirementCashFlowData == null) {
            return ForecastManager.getInstance().getRetirementCashFlowData();
        }
        return mRetirementCashFlowData;
    }

    /**
     * Starts background fetches for the FPScreen ids MAIN, RETIREMENT_SAVING, EMERGENCY_FUND and
     * DEBT_PAYDOWN; any other value does nothing. A fetch runs only when the manager is the
     * concrete singleton type, so a manager override of another type skips that fetch.
     */
    public static void requestData(int displayType) {
        // Fetches are fire-and-forget; results are read later through the getters above, such as
        // getRetirementCashFlowData or the planner's getCashFlowPlanner.
        switch (displayType) {
            case FPScreen.MAIN:
                if (getSavingsPlannerManager() instanceof SavingsPlannerManager) {
                    SavingsPlannerManager savingsPlannerMgr = (SavingsPlannerManager) getSavingsPlannerManager();
                    // Both MAIN and RETIREMENT_SAVING fetch the cash-flow planner, which
                    // getTakeawayMessage later reads its headline summaries from.
                    savingsPlannerMgr.fetchCashFlowPlanner();
                }
                if (getForecastManagerManager() instanceof ForecastManager) {
                    ForecastManager forecastMgr = (ForecastManager) getForecastManagerManager();
                    forecastMgr.getMyLife(new ForecastManager.GetMyLifeListener() {
                        @Override
                        public void onGetMyLifeComplete(MyLife myLife) {
                            // Recommendations are fetched as a second step only for non-client
                            // users whose MyLife says to show them; the fetch passes no listener,
                            // so its result is read later through getMyLifeRecommendationsData.
                            if (!FPUtils.getIsUserClient() && myLife != null && myLife.shouldDisplayRecommendations()) {
                                ((ForecastManager) FPUtils.getForecastManagerManager()).getMyLifeRecommendations(null);
                            }
                        }

                        @Override
                        public void onGetMyLifeError(int errorCode, String errorMessage, List<PCError> errors) {
                        }
                    });
                    break;
                }
                break;
            case FPScreen.RETIREMENT_SAVING:
                if (getSavingsPlannerManager() instanceof SavingsPlannerManager) {
                    SavingsPlannerManager savingsPlannerMgr = (SavingsPlannerManager) getSavingsPlannerManager();
                    savingsPlannerMgr.fetchCashFlowPlanner();
                }
                if (getForecastManagerManager() instanceof ForecastManager) {
                    ForecastManager forecastMgr = (ForecastManager) getForecastManagerManager();
                    // No listener is given; the cash-flow result is read later through
                    // getRetirementCashFlowData.
                    forecastMgr.queryRetirementCashFlow(null);
                    break;
                }
                break;
            case FPScreen.EMERGENCY_FUND:
                // hasCashAccount is checked first, so users without a cash account never trigger
                // the emergency-savings fetch.
                if (hasCashAccount() && getSavingsPlannerManager() instanceof SavingsPlannerManager) {
                    SavingsPlannerManager savingsPlannerMgr = (SavingsPlannerManager) getSavingsPlannerManager();
                    savingsPlannerMgr.fetchEmergencySavings();
                    break;
                }
                break;
            case FPScreen.DEBT_PAYDOWN:
                // Likewise, debt payment histories are fetched only when a debt account exists and
                // the manager is the concrete type.
                if (hasDebtAccount() && getSavingsPlannerManager() instanceof SavingsPlannerManager) {
                    SavingsPlannerManager savingsPlannerMgr = (SavingsPlannerManager) getSavingsPlannerManager();
                    savingsPlannerMgr.fetchDebtPaymentHistories();
                    break;
                }
                break;
        }
    }

    @Nullable
    public static String getTakeawayMessage() {
        String takeawayMessage = null;
        BaseSavingsPlannerManager savingsPlannerMgr = getSavingsPlannerManager();
        // Each level of result.headline.summaries is null-checked, so the method returns null when
        // the user lacks the full version or the planner data has not arrived.
        if (getIsSavingsPlannerFullVersion() && savingsPlannerMgr.getCashFlowPlanner() != null && savingsPlannerMgr.getCashFlowPlanner().result != null && savingsPlannerMgr.getCashFlowPlanner().result.headline != null && savingsPlannerMgr.getCashFlowPlanner().result.headline.summaries != null) {
            StringBuilder builder = new StringBuilder();
            // Every summary adds a newline even when empty, so empty entries become blank lines
            // between others. For example, ["A", "", "B"] builds "A\n\nB\n", which trim turns into
            // "A\n\nB".
            for (String summary : savingsPlannerMgr.getCashFlowPlanner().result.headline.summaries) {
                if (!TextUtils.isEmpty(summary)) {
                    builder.append(summary);
                }
                builder.append("\n");
            }
            // An empty summaries list or all-empty summaries yield "" rather than null.
            takeawayMessage = builder.toString().trim();
        }
        return takeawayMessage;
    }

}
