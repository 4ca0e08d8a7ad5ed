/*
 * Keeps one shared, lazily created copy of the user's Investment Checkup, loading it from the
 * server and broadcasting INVESTMENT_CHECKUP_DID_UPDATE once it is complete.
 * fetchInvestmentCheckup requests the checkup, then getFeeProjections and getHoldings run in
 * parallel to fill its cost.fundFees fields. Every response goes to proceedIfApplicable, which
 * publishes, drops, refetches or shows an error dialog depending on investmentCheckupStatus and
 * alertShown. Observers for session start and end, person refresh and profile query success mark
 * the data stale and refetch while monitoring is on. The status set holds one value at a time,
 * moving from NEEDS_REFRESH to REFRESHING to REFRESHED.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseLoginManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.classes.GetHoldingsEntity;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcinvestmentcheckup.R;
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.FundFeeProjectionItem;
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckup;
import com.bridezo.pcapandroid.pcinvestmentcheckup.net.entity.FeeProjectionDataEntity;
import com.bridezo.pcapandroid.pcinvestmentcheckup.net.entity.InvestmentCheckupEntity;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InvestmentCheckupManager {

    /**
     * Assigned a loaded checkup only in proceedIfApplicable, and reset to null at session start,
     * session end and on a funnel-attributes update.
     */
    public InvestmentCheckup investmentCheckup;
    /**
     * Always replaced with a fresh single-value set rather than changed in place, so a set
     * obtained from getInvestmentCheckupStatus keeps the value it had when read.
     */
    public EnumSet<DataStatus> investmentCheckupStatus;
    /**
     * When true, the session-start, person-refresh and funnel observers trigger a fetch; after
     * construction it changes only through startMonitoring.
     */
    public boolean isMonitored;
    public boolean investmentProfileComplete;
    /**
     * Limits the error dialog to one per fetch cycle; fetchInvestmentCheckup clears it only when a
     * new request actually starts.
     */
    public boolean alertShown;
    /**
     * Optional context for the error dialog; when null, getContext falls back to the application
     * context.
     */
    public Context context;

    public static final String API_GET_INVESTMENT_CHECKUP = "api/invest/getInvestmentCheckup";
    public static final String API_GET_FEE_PROJECTION_DATA = "api/fundfee/getFeeProjectionData";

    public static InvestmentCheckupManager instance = null;

    /**
     * Creates the instance on first call; the constructor registers session observers, so they are
     * registered once as long as instance is not replaced.
     */
    public static InvestmentCheckupManager getInstance() {
        if (instance == null) {
            instance = new InvestmentCheckupManager();
        }
        return instance;
    }

    public InvestmentCheckupManager() {
        investmentCheckup = null;
        investmentCheckupStatus = EnumSet.of(DataStatus.NEEDS_REFRESH);
        alertShown = false;
        investmentProfileComplete = false;
        isMonitored = false;
        context = null;

        // Completeness rule: under PC it comes from the main person's targetPortfolioDetermined,
        // false if no person is loaded; otherwise it is complete once the first-time forecast
        // experience is over.
        if(PCCoreUtils.isPC()){
            Person person = PersonManager.getInstance().getMainPerson();
            if(person != null){
                investmentProfileComplete = person.targetPortfolioDetermined;
            }else{
                investmentProfileComplete = false;
            }
        }else{
            investmentProfileComplete = !BaseProfileManager.getInstance().firstTimeForecastExperience();
        }

        // Field initializers run before this constructor body, so the observer fields passed here
        // are already set.
        PCBroadcastUtils.observe("USER_SESSION_DID_START", sessionStartObserver);

        PCBroadcastUtils.observe("USER_SESSION_DID_END", sessionEndObserver);
    }

    /**
     * Clears stale data, recomputes completeness with the constructor's rule and re-registers the
     * per-session observers that session end removes.
     */
    public PCObserver<Intent> sessionStartObserver = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            investmentCheckupStatus = EnumSet.of(DataStatus.NEEDS_REFRESH);

            if(PCCoreUtils.isPC()){
                Person person = PersonManager.getInstance().getMainPerson();
                if(person != null){
                    investmentProfileComplete = person.targetPortfolioDetermined;
                }else{
                    investmentProfileComplete = false;
                }
            }else{
                investmentProfileComplete = !BaseProfileManager.getInstance().firstTimeForecastExperience();
            }

            investmentCheckup = null;
            // The same remove-then-observe pair appears in fetchInvestmentCheckup, so either path
            // leaves this observer registered after it runs.
            PCBroadcastUtils.removeObserver("PERSON_REFRESH", personUpdatedReceiver);
            PCBroadcastUtils.observe("PERSON_REFRESH", personUpdatedReceiver);

            if(!PCCoreUtils.isPC()){
                // Listen for profile API updates outside PC
                PCBroadcastUtils.removeObserver("QUERY_API_SUCCESS", onQueryAPISuccess);
                PCBroadcastUtils.observe("QUERY_API_SUCCESS", onQueryAPISuccess);
            }

            // Without monitoring the data stays NEEDS_REFRESH until the next
            // fetchInvestmentCheckup or startMonitoring(true).
            if (isMonitored) {
                fetchInvestmentCheckup();
            }
        }
    };

    public PCObserver<Intent> sessionEndObserver = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            PCBroadcastUtils.removeObserver("PERSON_REFRESH", personUpdatedReceiver);
            if(!PCCoreUtils.isPC()){
                PCBroadcastUtils.removeObserver("QUERY_API_SUCCESS", onQueryAPISuccess);
            }
            // The next session therefore starts unmonitored, and a screen must call
            // startMonitoring(true) again to get automatic fetches.
            startMonitoring(false);

            investmentCheckupStatus = EnumSet.of(DataStatus.NEEDS_REFRESH);
            investmentProfileComplete = false;

            investmentCheckup = null;
        }
    };

    // Refresh Monitored Investment Checkup if Person is updated (complete investment profile)
    public PCObserver<Intent> personUpdatedReceiver = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            investmentCheckupStatus = EnumSet.of(DataStatus.NEEDS_REFRESH);
            // Completeness is rechecked only while false, so once true it stays true until a
            // session start or end recomputes it.
            if(!investmentProfileComplete){
                if (PCCoreUtils.isPC()) {
                    Person person = PersonManager.getInstance().getMainPerson();
                    investmentProfileComplete = person != null && person.targetPortfolioDetermined;
                } else {
                    investmentProfileComplete = !BaseProfileManager.getInstance().firstTimeForecastExperience();
                }
            }
            // Unlike the funnel observer, this keeps the cached checkup readable while the refetch
            // runs.
            if (investmentProfileComplete && isMonitored) {
                fetchInvestmentCheckup();
            }
        }
    };

    public PCObserver<Intent> onQueryAPISuccess = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            String queryString = intent.getStringExtra("QUERY_API_SUCCESS");
            // Reacts only to the funnel-attributes endpoint, matched case-insensitively; other
            // successful queries are ignored.
            if (queryString != null && queryString.equalsIgnoreCase("api/profile/getFunnelAttributes")) {
                // Funnel attributes changed, so the cached checkup is stale
                investmentCheckupStatus = EnumSet.of(DataStatus.NEEDS_REFRESH);

                investmentCheckup = null;
                if (investmentProfileComplete && isMonitored) {
                    fetchInvestmentCheckup();
                }
            }
        }
    };

    /**
     * Single sink for every response of a fetch cycle: with showAlert false it drops or publishes
     * the result, and with showAlert true it marks the data stale and shows at most one retry
     * dialog.
     */
    public final void proceedIfApplicable(Context context, boolean showAlert, InvestmentCheckup investmentCheckup) {
        // NEEDS_REFRESH here means an observer invalidated the data while a request was in flight,
        // or a parallel request of this cycle failed; the result is dropped, and a new fetch
        // starts only when no failure was reported for this cycle.
        if (!showAlert && investmentCheckupStatus.contains(DataStatus.NEEDS_REFRESH)) {
            if (!alertShown) {
                fetchInvestmentCheckup();
            }
        } else if (!showAlert && investmentCheckup != null && investmentCheckup.cost.fundFees.fundFeeProjections != null && investmentCheckup.cost.fundFees.holdings != null) {
            // Reached only when both fundFeeProjections and holdings are non-null; when both start
            // null, the first parallel response falls through every branch and the second one
            // publishes.
            this.investmentCheckup = investmentCheckup;
            investmentCheckupStatus = EnumSet.of(DataStatus.REFRESHED);
            PCBroadcastUtils.sendBroadcast(new Intent("INVESTMENT_CHECKUP_DID_UPDATE"));
        } else if (showAlert) {
            // Marking stale here means a later success from the other parallel request lands in
            // the first branch and is dropped.
            investmentCheckupStatus = EnumSet.of(DataStatus.NEEDS_REFRESH);
            if(!alertShown) {
                // Set before the destroyed-activity check, so a failure while the activity is gone
                // suppresses both the dialog and the automatic refetch of this cycle.
                alertShown = true;
                // Do not show alert if activity is destroyed
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    return;
                }

                AlertUtils.displayDialog(context, R.string.investment_checkup_error_message, R.string.retry, android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry starts a full new cycle because the status is
                                // NEEDS_REFRESH; cancel does nothing and leaves the data stale.
                                fetchInvestmentCheckup();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        }
    }

    public void fetchInvestmentCheckup() {
        // Without a successful login nothing happens, not even observer registration.
        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()){
            return;
        }

        PCBroadcastUtils.removeObserver("PERSON_REFRESH", personUpdatedReceiver);
        PCBroadcastUtils.observe("PERSON_REFRESH", personUpdatedReceiver);

        if(!PCCoreUtils.isPC()){
            PCBroadcastUtils.removeObserver("QUERY_API_SUCCESS", onQueryAPISuccess);
            PCBroadcastUtils.observe("QUERY_API_SUCCESS", onQueryAPISuccess);
        }

        // Captured once per fetch, so every callback of this cycle, including the dialog, uses the
        // context current at its start.
        final Context context = getContext();

        // A load already in flight or finished is not requested again; with showAlert false, a
        // complete cached checkup is broadcast again.
        if (!investmentCheckupStatus.contains(DataStatus.NEEDS_REFRESH)) {
            proceedIfApplicable(context, false, investmentCheckup);
            return;
        }

        // A new cycle re-enables the error dialog and the automatic refetch in
        // proceedIfApplicable.
        alertShown = false;

        investmentCheckupStatus = EnumSet.of(DataStatus.REFRESHING);

        WebRequest wr = new WebRequest(ServerTaskId.GET_INVESTMENT_CHECKUP.ordinal(), API_GET_INVESTMENT_CHECKUP, InvestmentCheckupEntity.class);
        // The literal empty list "[]" is sent as userAccountIds here, while getHoldings sends
        // actual account IDs.
        wr.setParameter("userAccountIds", "[]");
        RemoteCallListener investmentCheckupListener = new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object data) {
                if (data instanceof InvestmentCheckupEntity) {
                    InvestmentCheckupEntity entity = (InvestmentCheckupEntity) data;
                    // The response header reaches AccountManager before the status check, so
                    // server changes are handled even when the result is dropped.
                    AccountManager.getInstance(context).checkForServerChanges(entity.spHeader, false);
                    InvestmentCheckup investmentCheckup = entity.spData;

                    // If, say, PERSON_REFRESH arrived while this request ran, the status is
                    // NEEDS_REFRESH and the result is handed over without fee data, then
                    // discarded.
                    if(investmentCheckupStatus.contains(DataStatus.NEEDS_REFRESH)){
                        proceedIfApplicable(context, false, investmentCheckup);
                    }else{
                        if(entity.spData != null && entity.spData.cost != null){
                            // Both requests fill fields of the same ic object, and neither order
                            // is required because publishing waits for both.
                            getFeeProjections(context, investmentCheckup);
                            getHoldings(context, investmentCheckup);
                        }else{
                            // A response lacking spData or cost is treated as a failure.
                            proceedIfApplicable(context, true, entity.spData);
                        }
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                proceedIfApplicable(context, true, null);
            }
        };
        WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(),
                investmentCheckupListener);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
        // the default serial executor.
        serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    public final void getFeeProjections(final Context context, final InvestmentCheckup ic) {
        WebRequest wr = new WebRequest(ServerTaskId.GET_FEE_PROJECTION_DATA.ordinal(), API_GET_FEE_PROJECTION_DATA, FeeProjectionDataEntity.class);

        WebServiceTask serviceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(),
                new RemoteCallListener() {
                    @Override
                    public void onRemoteCallComplete(Object data) {
                        if (data instanceof FeeProjectionDataEntity) {
                            FeeProjectionDataEntity.SpData spData = ((FeeProjectionDataEntity) data).spData;
                            List<FundFeeProjectionItem> feeProjectionData;
                            // A missing spData or list counts as a failure, while an empty list is
                            // accepted as present.
                            if (spData == null || (feeProjectionData = spData.feeProjectionData) == null) {
                                proceedIfApplicable(context, true, ic);
                                return;
                            }

                            ic.cost.fundFees.fundFeeProjections = feeProjectionData;
                            proceedIfApplicable(context, false, ic);
                        }
                    }

                    @Override
                    public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                        proceedIfApplicable(context, true, ic);
                    }
                });
        serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    public final void getHoldings(final Context context, final InvestmentCheckup ic) {
        List<Account> openInvestmentAccounts = AccountManager.getInstance(context).getOpenInvestmentAccounts();
        // A set drops duplicate IDs, e.g. accounts 5, 5 and 7 give {5, 7}; with no open accounts
        // it is empty.
        Set<Long> userAccountIds = new HashSet<>();
        for(Account account: openInvestmentAccounts){
            userAccountIds.add(account.userAccountId);
        }

        WebRequest wr = new WebRequest(ServerTaskId.GET_HOLDINGS.ordinal(), "api/invest/getHoldings", GetHoldingsEntity.class);
        wr.setParameter("userAccountIds", StringUtils.getCollectionAsString(userAccountIds));
        wr.setParameter("consolidateMultipleAccounts", "true");
        // Unlike the other two requests, this task gets the passed context rather than the
        // application context.
        WebServiceTask serviceTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object data) {
                if (data instanceof GetHoldingsEntity) {
                    GetHoldingsEntity entity = (GetHoldingsEntity) data;
                    if (entity.spData == null || entity.spData.holdings == null) {
                        proceedIfApplicable(context, true, ic);
                        return;
                    }

                    List<Holding> holdings = new ArrayList<>();
                    for (Holding holding: entity.spData.holdings) {
                        // Keeps only holdings with an expense ratio and a non-empty ticker, e.g.
                        // three holdings where one lacks a ratio and one has ticker "" leave one.
                        if (holding.hasExpenseRatio() && !holding.ticker.isEmpty()) {
                            holdings.add(holding);
                        }
                    }

                    // An empty filtered list is still non-null, so it passes the publish check in
                    // proceedIfApplicable.
                    ic.cost.fundFees.holdings = holdings;
                    proceedIfApplicable(context, false, ic);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                proceedIfApplicable(context, true, ic);
            }
        });
        serviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     *
     * Public Getters and Setters
     *
     */

    public InvestmentCheckup getInvestmentCheckup() {
        return investmentCheckup;
    }

    public EnumSet<DataStatus> getInvestmentCheckupStatus() {
        return investmentCheckupStatus;
    }

    /**
     * Turning monitoring on always calls fetchInvestmentCheckup, which may only rebroadcast cached
     * data; turning it off just clears the flag, and repeating the current value does nothing.
     */
    public void startMonitoring(boolean monitor) {
        if (isMonitored == monitor) {
            return;
        }

        isMonitored = monitor;
        if (isMonitored) {
            fetchInvestmentCheckup();
        }
    }

    public boolean getIsMonitored() {
        return isMonitored;
    }

    public boolean isInvestmentProfileComplete(){
        return investmentProfileComplete;
    }

    /**
     * Only ever sets true, after which a person refresh skips its recheck until a session start or
     * end recomputes the flag.
     */
    public void setInvestmentProfileComplete(){
        investmentProfileComplete = true;
    }

    public Context getContext() {
        if (context != null) {
            return context;
        }
        return ApplicationUtils.getApplicationContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
