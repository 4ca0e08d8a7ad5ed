/*
 * Loads and caches savings-planner data from the financial-planner web API and sends sponsor-match
 * and target-saving updates. Three cached results (cash flow planner, emergency savings history,
 * debt payment history) each pair with an EnumSet<DataStatus> status that moves from NEEDS_REFRESH
 * to REFRESHING, then to REFRESHED or back to NEEDS_REFRESH. Session, account-refresh and
 * API-success broadcasts, plus forecast data changes, push statuses back to NEEDS_REFRESH, and the
 * fetch methods start work only from that state. The remaining methods are one-shot requests that
 * hand results straight to caller listeners without caching. Every request runs as a
 * WebServiceTask on the AsyncTask thread pool.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountDetailHistory;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.ParcelableLong;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.AnnualSavingCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.Retirement401kPlannerInput;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerInput;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.TargetSaving;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.CashFlowPlannerEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.CashFlowPlannerInputEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.DebtPaymentEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EmergencySavingsHistoryEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.Retirement401kPlannerInputEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.TargetSavingEntity;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Relies on inherited fields mCashFlowPlanner, mEmergencySavings, mDebtPayment and their status
 * holders, which the methods below reset, fill and update.
 */
public class SavingsPlannerManager extends BaseSavingsPlannerManager {

    /**
     * Relative API paths passed to WebRequest; each is paired with a ServerTaskId ordinal in the
     * methods below.
     */
    public static final String API_GET_401K_PLANNER_INPUT = "api/financialplanner/get401kPlannerInput";
    public static final String API_GET_CASHFLOW_PLANNER = "api/financialplanner/runCashFlowPlanner";
    public static final String API_GET_CASHFLOW_PLANNER_INPUT = "api/financialplanner/getCashFlowPlannerInput";
    public static final String API_GET_DEBT_PAYMENT_HISTORIES = "api/financialplanner/getDebtPaymentHistory";
    public static final String API_GET_EMERGENCY_SAVINGS_HISTORY = "api/financialplanner/getEmergencySavingsHistory";
    public static final String API_GET_TARGET_SAVING = "api/account/getTargetSaving";
    public static final String API_SET_TARGET_SAVING = "api/account/setTargetSaving";
    public static final String API_UPDATE_SPONSOR = "api/financialplanner/updateSponsor";
    public static final String API_UPDATE_SPONSOR_MATCH_INFO = "api/financialplanner/updateSponsorMatchInfo";

    public static SavingsPlannerManager instance;
    /**
     * Lazily creates the shared instance on first call and returns that same object afterwards;
     * creating it registers the broadcast and forecast observers.
     */
    public static SavingsPlannerManager getInstance() {
        if (instance == null) {
            instance = new SavingsPlannerManager();
        }
        return instance;
    }

    public SavingsPlannerManager() {
        // Observers are registered before initializeSession so a session start broadcast is
        // handled by the same reset logic used at construction.
        PCBroadcastUtils.observe("USER_SESSION_DID_START", onUserSessionDidStart);
        PCBroadcastUtils.observe("ACCOUNT_REFRESH", onAccountsRefresh);
        PCBroadcastUtils.observe("QUERY_API_SUCCESS", onQueryAPISuccess);

        // Runs before the forecast observer is attached, so the cash flow status already holds a
        // set when that observer reads it.
        initializeSession();

        // The cash flow planner depends on forecast data, so a forecast NEEDS_REFRESH makes the
        // planner stale too.
        ForecastManager.getInstance().getMyLifeDataStatusLiveData().observeForever(new Observer<EnumSet<DataStatus>>() {
            @Override
            public void onChanged(EnumSet<DataStatus> dataStatuses) {
                if (dataStatuses.contains(DataStatus.NEEDS_REFRESH)) {
                    // While a fetch is running, NEEDS_REFRESH is added into the current set in
                    // place instead of posting a new value, so no status change is emitted now;
                    // fetchCashFlowPlanner sees the flag when its response arrives and reports
                    // NEEDS_REFRESH instead of REFRESHED.
                    if (getCashFlowPlannerStatus().getValue().contains(DataStatus.REFRESHING)) {
                        getCashFlowPlannerStatus().getValue().add(DataStatus.NEEDS_REFRESH);
                    } else {
                        getCashFlowPlannerStatus().postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                    }
                }
            }
        });
    }

    /**
     * Each new user session drops the cached results of the previous one and marks all three
     * sections stale.
     */
    public PCObserver<Intent> onUserSessionDidStart = new PCObserver<Intent>() {
        @Override
        public void onChanged(@Nullable Intent intent) {
            initializeSession();
        }
    };

    /**
     * Marks a section stale only when one of the refreshed accounts belongs to it: investment
     * accounts affect the cash flow planner, bank accounts the emergency fund, debt accounts the
     * debt paydown.
     */
    public PCObserver<Intent> onAccountsRefresh = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            ArrayList<ParcelableLong> accountIds = intent.getParcelableArrayListExtra("userAccountIds");
            boolean hasInvestmentAccount = false;
            boolean hasBankAccount = false;
            boolean hasDebtAccount = false;

            // A missing or empty id list leaves all three flags false, so no status changes.
            if (accountIds != null && !accountIds.isEmpty()) {
                for (ParcelableLong accountId : accountIds) {
                    // Ids of -1 or less are skipped without an account lookup, as are ids that the
                    // AccountManager cannot resolve.
                    if (accountId.longValue() > -1L) {
                        Account account = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountWithUserAccountId(accountId.longValue());
                        if (account == null) {
                            continue;
                        }
                        // Each account sets at most one flag per pass; the continue statements
                        // stop after the first category that is newly matched, checked in the
                        // order investment, bank, debt. Example: ids [5, 7] where 5 is investment
                        // and 7 is bank set the first two flags, so the cash flow and emergency
                        // fund statuses are marked stale.
                        if (!hasInvestmentAccount && account.isInvestment()) {
                            hasInvestmentAccount = true;
                            continue;
                        }
                        if (!hasBankAccount && account.isBank()) {
                            hasBankAccount = true;
                            continue;
                        }
                        if (!hasDebtAccount && account.isDebt()) {
                            hasDebtAccount = true;
                        }
                    }
                }
            }

            // A section that is already refreshing is left alone here, unlike the forecast
            // observer, which queues a follow-up refresh for the cash flow planner.
            if (hasInvestmentAccount && !mCashFlowPlannerStatus.getValue().contains(DataStatus.REFRESHING)) {
                mCashFlowPlannerStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            }
            if (hasBankAccount && !mEmergencyFundStatus.getValue().contains(DataStatus.REFRESHING)) {
                mEmergencyFundStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            }
            if (hasDebtAccount && !mDebtPaydownStatus.getValue().contains(DataStatus.REFRESHING)) {
                mDebtPaydownStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            }
        }
    };

    /**
     * A successful setTargetSpending call changes inputs of the emergency fund, so only that
     * section is marked stale; every other API name is ignored.
     */
    public PCObserver<Intent> onQueryAPISuccess = new PCObserver<Intent>() {
        @Override
        public void onChanged(@Nullable Intent intent) {
            String apiCalled = intent.getStringExtra("QUERY_API_SUCCESS");
            if (apiCalled != null && apiCalled.equalsIgnoreCase("api/account/setTargetSpending")) {
                getEmergencyFundDataStatus().setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            }
        }
    };

    /**
     * Clears the three cached results and sets every status to NEEDS_REFRESH so the next fetch
     * call for each section goes to the server.
     */
    public final void initializeSession() {
        mCashFlowPlanner = null;
        mEmergencySavings = null;
        mDebtPayment = null;
        mCashFlowPlannerStatus.setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        mEmergencyFundStatus.setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        mDebtPaydownStatus.setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
    }

    /**
     * One-shot request that hands entity.spData.input to the listener; nothing is cached and no
     * status changes. A response of any other type produces no callback at all.
     */
    public void getSavingsPlannerInput(@Nullable final SavingsPlannerInput.QuerySavingsPlannerInputListener listener) {
        WebRequest wr = new WebRequest(ServerTaskId.GET_CASHFLOW_PLANNER_INPUT.ordinal(), API_GET_CASHFLOW_PLANNER_INPUT,
                CashFlowPlannerInputEntity.class);
        new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if (response instanceof CashFlowPlannerInputEntity) {
                    CashFlowPlannerInputEntity entity = (CashFlowPlannerInputEntity) response;

                    if (listener != null) {
                        listener.onQuerySavingsPlannerInputComplete(entity.spData.input);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int code, String error, List<PCError> errors) {
                if (listener != null) {
                    listener.onFormFieldListenerError(code, error, errors);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Uses the same endpoint as fetchEmergencySavings but a different task id, and neither reads
     * nor writes the cached emergency savings or its status. The listener gets the cash-in-bank
     * histories, or null when spData or its result is missing.
     */
    public void queryEmergencyFund(@Nullable final AccountDetailHistory.GetAccountDetailHistoriesListener listener) {
        WebRequest wr = new WebRequest(ServerTaskId.GET_EMERGENCY_FUND.ordinal(), API_GET_EMERGENCY_SAVINGS_HISTORY,
                EmergencySavingsHistoryEntity.class);
        new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if (response instanceof EmergencySavingsHistoryEntity) {
                    EmergencySavingsHistoryEntity entity = (EmergencySavingsHistoryEntity) response;

                    if (listener != null) {
                        listener.onGetAccountDetailHistoriesComplete(
                                entity.spData != null && entity.spData.result != null ? entity.spData.result.cashInBankAccountsHistories : null);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int code, String error, List<PCError> errors) {
                if (listener != null) {
                    listener.onGetAccountDetailHistoriesError(code, error, errors);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Starts only when the status holds NEEDS_REFRESH and not REFRESHING. The second check matters
     * because the forecast observer can leave both flags in the set, and without it a second
     * request would start while the first runs.
     */
    public void fetchCashFlowPlanner() {
        if (!mCashFlowPlannerStatus.getValue().contains(DataStatus.NEEDS_REFRESH)
                || mCashFlowPlannerStatus.getValue().contains(DataStatus.REFRESHING)) {
            return;
        }
        // Replacing the whole set clears NEEDS_REFRESH, so any NEEDS_REFRESH found in the set when
        // the response arrives was added during this fetch.
        mCashFlowPlannerStatus.setValue(EnumSet.of(DataStatus.REFRESHING));
        WebRequest wr = new WebRequest(ServerTaskId.RUN_CASHFLOW_PLANNER.ordinal(), API_GET_CASHFLOW_PLANNER, CashFlowPlannerEntity.class);
        new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            public void onRemoteCallComplete(Object response) {
                if(response instanceof CashFlowPlannerEntity) {
                    CashFlowPlannerEntity entity = (CashFlowPlannerEntity) response;
                    mCashFlowPlanner = entity.spData;
                    // Example: status {REFRESHING}, forecast data changes to give {REFRESHING,
                    // NEEDS_REFRESH}, and the response then posts {NEEDS_REFRESH} so observers can
                    // start another fetch, while the result just received is still stored in
                    // mCashFlowPlanner.
                    mCashFlowPlannerStatus.postValue(mCashFlowPlannerStatus.getValue().contains(DataStatus.NEEDS_REFRESH)
                            ? EnumSet.of(DataStatus.NEEDS_REFRESH) : EnumSet.of(DataStatus.REFRESHED));
                }
            }
            public void onRemoteCallError(int code, String error, List<PCError> errors) {
                // On failure the status returns to NEEDS_REFRESH so the next fetch call retries;
                // the previously cached planner is kept.
                mCashFlowPlannerStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Checking only NEEDS_REFRESH is enough here because the set is replaced by {REFRESHING}
     * below, which blocks repeat calls until the response or error posts a new status.
     */
    public void fetchEmergencySavings() {
        if (!mEmergencyFundStatus.getValue().contains(DataStatus.NEEDS_REFRESH)) {
            return;
        }
        mEmergencyFundStatus.setValue(EnumSet.of(DataStatus.REFRESHING));
        WebRequest wr = new WebRequest(ServerTaskId.GET_EMERGENCY_SAVINGS_HISTORY.ordinal(), API_GET_EMERGENCY_SAVINGS_HISTORY,
                EmergencySavingsHistoryEntity.class);

        new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if(response instanceof EmergencySavingsHistoryEntity) {
                    EmergencySavingsHistoryEntity entity = (EmergencySavingsHistoryEntity) response;
                    // Stores the whole spData object for later reads, unlike queryEmergencyFund,
                    // which passes only the histories list to its caller.
                    mEmergencySavings = entity.spData;
                    mEmergencyFundStatus.postValue(EnumSet.of(DataStatus.REFRESHED));
                }
            }
            public void onRemoteCallError(int code, String error, List<PCError> errors) {
                mEmergencyFundStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Follows the same guard and status steps as fetchEmergencySavings, for the debt paydown
     * section.
     */
    public void fetchDebtPaymentHistories() {
        if (!mDebtPaydownStatus.getValue().contains(DataStatus.NEEDS_REFRESH)) {
            return;
        }
        mDebtPaydownStatus.setValue(EnumSet.of(DataStatus.REFRESHING));

        WebRequest wr = new WebRequest(ServerTaskId.GET_DEBT_PAYMENT_HISTORIES.ordinal(), API_GET_DEBT_PAYMENT_HISTORIES, DebtPaymentEntity.class);
        new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            public void onRemoteCallComplete(Object response) {
                if(response instanceof DebtPaymentEntity) {
                    DebtPaymentEntity entity = (DebtPaymentEntity) response;
                    mDebtPayment = entity.spData;
                    mDebtPaydownStatus.postValue(EnumSet.of(DataStatus.REFRESHED));
                }
            }

            // A failed request leaves mDebtPayment unchanged and makes the section fetchable
            // again.
            public void onRemoteCallError(int code, String error, List<PCError> errors) {
                mDebtPaydownStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Sends sponsorMatchMaximized as "true" or "false"; hasSponsorMatch is sent as "Y" or "N" only
     * when the caller gives a value, and is left out when it is null.
     */
    public void updateSponsorMatchSelection(boolean hasSponsorMatchSelection, Boolean hasSponsorMatch, final RemoteCallListener listener) {
        WebRequest wr = new WebRequest(ServerTaskId.UPDATE_SPONSOR_MATCH_INFO.ordinal(), API_UPDATE_SPONSOR_MATCH_INFO, BaseWebEntity.class);
        wr.setParameter("sponsorMatchMaximized", String.valueOf(hasSponsorMatchSelection));
        if (hasSponsorMatch != null) {
            wr.setParameter("hasSponsorMatch", hasSponsorMatch.booleanValue() ? "Y" : "N");
        }

        sendRequestWithListener(wr, listener);
    }

    /**
     * Opting out sends a single updateSponsor request with hasCurrent=false. Otherwise required
     * form fields are checked and copied into a match-info request, and updateSponsor runs only
     * after that request succeeds, so the listener hears once: the final success or the first
     * error.
     */
    public void sendUpdateSponsorMatchAPIs(boolean optOutSponsorMatch, final long ownerPersonId, final Long accountId,
                                          List<FormField> fields, final RemoteCallListener listener) {
        if (optOutSponsorMatch) {
            updateSponsorNotApplicable(ownerPersonId, listener);
        } else {
            WebRequest wr = new WebRequest(ServerTaskId.UPDATE_SPONSOR_MATCH_INFO.ordinal(), API_UPDATE_SPONSOR_MATCH_INFO, BaseWebEntity.class);
            FormField f;
            // Only fields marked isRequired are read; optional fields never reach the request.
            for (int ii = 0; ii < fields.size(); ii++) {
                f = fields.get(ii);
                if (f.isRequired) {
                    for (FormFieldPart part : f.parts) {
                        // hasSponsorMatch is copied unchecked, while the three match amounts must
                        // be non-empty and at least the part's minValue before they are added.
                        if (part.id.equalsIgnoreCase("hasSponsorMatch")) {
                            wr.setParameter(part.id, part.value);
                        } else if (part.id.equalsIgnoreCase("matchPercentOfContribution")
                                || part.id.equalsIgnoreCase("maxMatchPercentOfSalary")
                                || part.id.equalsIgnoreCase("maxMatchDollarValue")) {
                            if (!TextUtils.isEmpty(part.value)) {
                                // Example: value "2.5" with minValue 3 reports form_error_min with
                                // the field label and 3.0, using code -1 and a null error list,
                                // and sends nothing. A value that is not a number makes
                                // Double.parseDouble throw NumberFormatException out of this
                                // method.
                                if (Double.parseDouble(part.value) < part.minValue && listener != null) {
                                    listener.onRemoteCallError(-1, StringUtils.getResourceString(R.string.form_error_min, f.label,
                                            part.minValue), null);
                                    return;
                                }
                                wr.setParameter(part.id, part.value);
                            } else {
                                // The empty-value error and its early return happen only when a
                                // listener is given; with a null listener the part is just left
                                // out of the request and the loop continues.
                                if (listener != null) {
                                    listener.onRemoteCallError(-1, StringUtils.getResourceString(R.string.form_error, f.label), null);
                                    return;
                                }
                            }
                        } else if (part.id.equalsIgnoreCase("employerMatchLimitType")) {
                            if (TextUtils.isEmpty(part.value) && listener != null) {
                                listener.onRemoteCallError(-1, StringUtils.getResourceString(R.string.form_error_input_missing,
                                        TextUtils.isEmpty(part.name) ? f.label : part.name), null);
                                return;
                            }
                        }
                    }
                }
            }

            // Chains the two calls: the match info is saved first, then the sponsor record is
            // marked current for the same account and owner.
            updateSponsorMatchInfo(wr, accountId, new RemoteCallListener() {
                @Override
                public void onRemoteCallComplete(Object response) {
                    updateSponsor(ownerPersonId, accountId, listener);
                }

                @Override
                public void onRemoteCallError(int code, String error, List<PCError> errors) {
                    if (listener != null) {
                        listener.onRemoteCallError(code, error, errors);
                    }
                }
            });
        }
    }

    /**
     * Adds the accountId parameter to a request the caller built, so the same WebRequest carries
     * both the form values and the account.
     */
    public final void updateSponsorMatchInfo(WebRequest wr, long accountId, RemoteCallListener listener) {
        wr.setParameter("accountId", String.valueOf(accountId));
        sendRequestWithListener(wr, listener);
    }

    /**
     * Marks the sponsor as current for this account and owner with isCurrent=true.
     */
    public final void updateSponsor(long ownerPersonId, long accountId, RemoteCallListener listener) {
        WebRequest wr = new WebRequest(ServerTaskId.UPDATE_SPONSOR.ordinal(), API_UPDATE_SPONSOR, BaseWebEntity.class);

        wr.setParameter("isCurrent", Boolean.TRUE.toString());
        wr.setParameter("accountId", String.valueOf(accountId));
        wr.setParameter("ownerPersonId", String.valueOf(ownerPersonId));

        sendRequestWithListener(wr, listener);
    }

    /**
     * Sends hasCurrent=false with only the owner id and no account id, which is how
     * sendUpdateSponsorMatchAPIs records an opt-out.
     */
    public void updateSponsorNotApplicable(long personId, RemoteCallListener listener) {
        WebRequest wr = new WebRequest(ServerTaskId.UPDATE_SPONSOR.ordinal(), API_UPDATE_SPONSOR, BaseWebEntity.class);
        wr.setParameter("hasCurrent", Boolean.FALSE.toString());
        wr.setParameter("ownerPersonId", String.valueOf(personId));

        sendRequestWithListener(wr, listener);
    }

    /**
     * Wraps the caller's listener so a null listener is allowed; the result and error arguments
     * are passed through unchanged.
     */
    public void sendRequestWithListener(WebRequest wr, final RemoteCallListener listener) {
        new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object result) {
                if (listener != null) {
                    listener.onRemoteCallComplete(result);
                }
            }

            @Override
            public void onRemoteCallError(int code, String error, List<PCError> errors) {
                if (listener != null) {
                    listener.onRemoteCallError(code, error, errors);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Callback for get401kPlannerInput; errors reach it as the message string only, so the code
     * and error list are dropped.
     */
    public interface Retirement401kPlannerInputListener {
        void onRequestComplete(Retirement401kPlannerInput input);
        void onRequestError(String error);
    }

    /**
     * One-shot request that hands entity.spData.input to the listener and caches nothing; a
     * response of another type produces no callback.
     */
    public void get401kPlannerInput(@Nullable final Retirement401kPlannerInputListener listener) {
        WebRequest wr = new WebRequest(ServerTaskId.GET_401K_PLANNER_INPUT.ordinal(), API_GET_401K_PLANNER_INPUT,
                Retirement401kPlannerInputEntity.class);
        new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if (response instanceof Retirement401kPlannerInputEntity) {
                    Retirement401kPlannerInputEntity entity = (Retirement401kPlannerInputEntity) response;

                    if (listener != null) {
                        listener.onRequestComplete(entity.spData.input);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int code, String error, List<PCError> errors) {
                if (listener != null) {
                    listener.onRequestError(error);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Passes the entity's spData to the caller's onRemoteCallComplete, so the caller must cast the
     * result; nothing is cached here.
     */
    public void getTargetSavings(final RemoteCallListener listener) {
        WebRequest wr = new WebRequest(ServerTaskId.GET_TARGET_SAVING.ordinal(), API_GET_TARGET_SAVING, TargetSavingEntity.class);
        new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if(response instanceof TargetSavingEntity) {
                    TargetSavingEntity entity = (TargetSavingEntity) response;
                    if (listener != null) {
                        listener.onRemoteCallComplete(entity.spData);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int code, String error, List<PCError> errors) {
                if (listener != null) {
                    listener.onRemoteCallError(code, error, errors);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Only the first form field is used. A null or empty list is reported through
     * onRemoteCallComplete with the error message as its result, not through onRemoteCallError.
     */
    public void setTargetSavings(List<FormField> fields, RemoteCallListener listener) {
        FormField f = null;
        if (fields != null && fields.size() > 0) {
            f = fields.get(0);
        }
        if (f == null) {
            if (listener != null) {
                listener.onRemoteCallComplete(AnnualSavingCalculatedOrUserValue.getErrorMessage());
            }
            return;
        }

        WebRequest wr = new WebRequest(ServerTaskId.SET_TARGET_SAVING.ordinal(), API_SET_TARGET_SAVING, BaseWebEntity.class);
        // TargetSaving.updateRequest fills the request from the field and returns false when it
        // cannot, which is reported as error code -1 with the same error message.
        if (TargetSaving.updateRequest(f, wr)) {
            // Read after updateRequest so it reflects the field's value; only "true", in any
            // letter case, turns syncing on.
            String value = wr.getParameter("syncWithRP");
            boolean syncRP = !TextUtils.isEmpty(value) && value.equalsIgnoreCase("true");
            new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
                @Override
                public void onRemoteCallComplete(Object result) {
                    // A new target saving changes the cash flow planner inputs, so that section is
                    // marked stale before the caller is told of success.
                    mCashFlowPlannerStatus.postValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
                    if (syncRP) {
                        // When syncing was requested, person data is reloaded with its first
                        // argument set to true so that values derived from the new target are read
                        // again.
                        PersonManager.getInstance().getPersons(true, null);
                    }
                    if (listener != null) {
                        // The caller receives null on success; the server response itself is not
                        // passed on.
                        listener.onRemoteCallComplete(null);
                    }
                }

                @Override
                public void onRemoteCallError(int code, String error, List<PCError> errors) {
                    if (listener != null) {
                        listener.onRemoteCallError(code, error, errors);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
        } else if (listener != null) {
            listener.onRemoteCallError(-1, AnnualSavingCalculatedOrUserValue.getErrorMessage(), null);
        }
    }
}
