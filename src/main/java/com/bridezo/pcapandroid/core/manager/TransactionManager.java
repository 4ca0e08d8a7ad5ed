/*
 * Caches one user's transactions, categories, tags and target spending in a single process-wide
 * manager, fetches them from web endpoints, and builds cash flow, spending and dashboard summaries
 * from the cached transactions. Each network call runs as a WebServiceTask; its callback merges
 * the result into transactionsLookup, the category or tag vectors, or targetSpendingLookup, then
 * broadcasts an intent so screens can refresh. Four LiveData status sets record whether cash flow,
 * spending and their comparison periods are dirty, refreshing or refreshed, and the summary
 * methods read them to decide whether to rebuild through CashFlowUtils. Date range changes arrive
 * through propertyChange, and session and account broadcasts drive loading and clearing. Between
 * clears, the fetch start dates only move earlier, so each reload requests just the missing older
 * window.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.PCTransactionSplit;
import com.bridezo.pcapandroid.core.model.PCTransactionTag;
import com.bridezo.pcapandroid.core.model.ParcelableLong;
import com.bridezo.pcapandroid.core.model.TargetSpendingInterval;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.model.cashflow.CashFlowDataType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionTypeSummary;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetTransactionCategoriesEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetTransactionCategoryEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetTransactionsEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetUserSpendingEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.PCGetTransactionTagEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.PCGetTransactionTagsEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.UpdateTransactionEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.UpdateTransactionsEntity;
import com.bridezo.pcapandroid.core.util.CashFlowUtils;
import com.bridezo.pcapandroid.core.util.DataStatusUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TransactionUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Acts both as the transaction cache and as a PropertyChangeListener on the selected date ranges
 * (see propertyChange); its own loading flags are republished to other listeners through
 * propertyChangeSupport.
 */
public class TransactionManager extends BaseTransactionManager implements PropertyChangeListener {

    /**
     * Static and assigned in the constructor from ApplicationUtils, not from the ctx argument, so
     * every task and device check uses the application context.
     */
    public static Context context;

    /**
     * Created lazily by getInstance; once set, later calls return the same object and their ctx
     * argument has no effect.
     */
    public static TransactionManager instance = null;
    /**
     * Creates the manager on the first call and returns the stored instance afterwards. The
     * constructor ignores ctx and reads the application context itself.
     */
    public static TransactionManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new TransactionManager(ctx);
        }
        return instance;
    }

    //Pending transactions group by
    public static final Date PENDING_TRANSACTION_DATE = DateUtils.getPendingDate();

    //API to set target spending
    public static final String API_SET_USERSPENDING = "api/account/setTargetSpending";

    //Transaction tags
    public Vector<PCTransactionTag> tagsVector = new Vector<>(50, 10);
    /**
     * Set while a tag request is in flight so queryTransactionTags drops overlapping calls; both
     * the success and error callbacks reset it to false.
     */
    public boolean isQueryingTagsVector = false;

    //Transaction categories
    public Vector<TransactionCategory> categoriesVector = new Vector<>(50, 10);
    /**
     * Set while a category request is in flight so queryTransactionCategories drops overlapping
     * calls; both callbacks reset it to false.
     */
    public boolean isQueryingCategoriesVector = false;

    //Transactions
    public LongSparseArray<Transaction> transactionsLookup = null;

    //Core
    public boolean dateRangeObserverAdded = false;
    /**
     * Always built for the current month (MONTH_THIS) over the household account ids, independent
     * of accountFilter and of the selected cash flow range.
     */
    public TransactionSummaries transactionSummariesDashboard = new TransactionSummaries();
    /**
     * Built for the selected CASHFLOW date range and filtered by accountFilter; the fetch
     * callbacks copy new results into this object's fields rather than replacing it.
     */
    public TransactionSummaries transactionSummaries = new TransactionSummaries();
    /**
     * Holds the comparison period derived from the selected cash flow range by
     * DateUtils.getComparisonDateRangeFrom. Nulling a part's startDate and endDate invalidates
     * that part, so the next isDateRangeValid check fails and triggers a rebuild.
     */
    public TransactionSummaries transactionSummariesComparison = new TransactionSummaries();

    /**
     * Earliest date for which transactions across all accounts have been requested. clearData sets
     * it to the default range's start, and updateTransactionFetchStartDate only moves it earlier.
     * A request for an older range therefore fetches only the gap from the new start to this date.
     */
    public Date allTransactionsStartDate = null;
    /**
     * Same role as allTransactionsStartDate, but for the strategy activity range;
     * reloadTransactions compares against it when reloadingStrategyTransactions is true.
     */
    public Date strategyTransactionsStartDate = null;

    /**
     * Raised by fetchTransactions before each request and lowered by each of its callback paths;
     * changes are announced as the transactionsLoading property.
     */
    public boolean transactionsLoading = false;
    /**
     * UI-facing flag raised by propertyChange when a selected range changes, and lowered by
     * reloadTransactions once the data is already cached or the gap fetch ends.
     */
    public boolean manualTransactionsLoading = false;

    /**
     * Raised by propertyChange when the cached income summary does not cover the new cash flow
     * range, and lowered once a rebuilt summary covers it.
     */
    public boolean manualCashFlowLoading = false;
    /**
     * Lowered when the comparison cash flow summary arrives in fetchComparisonCashFlow; the same
     * pattern holds for the spending flags below.
     */
    public boolean manualCashFlowComparisonLoading = false;
    public boolean manualSpendingCashFlowLoading = false;
    public boolean manualSpendingCashFlowComparisonLoading = false;

    //Target monthly spending
    public boolean monthlySpendingDirty = false;
    /**
     * The three dirty flags gate queryTargetUserSpending. A response clears the flag for each
     * interval type it contains. clearData, session start, account changes and a newly set target
     * raise them again.
     */
    public boolean yearlySpendingDirty = false;
    public boolean averageSpendingDirty = false;
    /**
     * Maps date range values to target spending amounts. Null means targets were never loaded,
     * which targetSpendingLoaded reports as false.
     */
    public HashMap<PCDateRange.DateRangeValue, Double> targetSpendingLookup = null;
    /**
     * Filled from the MONTH interval's average, and only when the query asked for averages.
     */
    public Double averageMonthlySpending = null;

    //Account Filter
    public HashSet<Long> accountFilter = null;
    /**
     * True when the filter's size differs from the count of valid household accounts. While true,
     * handleAccountsChanged leaves the filter alone instead of resetting it.
     */
    public boolean accountsFilteredManually = false;


    //Data Status
    public final MutableLiveData<EnumSet<DataStatus>> cashFlowDataStatus =
            new MutableLiveData<>(EnumSet.of(DataStatus.NEEDS_REFRESH));
    /**
     * Each status set starts as NEEDS_REFRESH, so the first transactionSummariesForType call for a
     * type starts a build. DataStatusUtils moves the sets between dirty, refreshing and refreshed.
     */
    public final MutableLiveData<EnumSet<DataStatus>> cashFlowComparisonDataStatus =
            new MutableLiveData<>(EnumSet.of(DataStatus.NEEDS_REFRESH));
    public final MutableLiveData<EnumSet<DataStatus>> spendingDataStatus =
            new MutableLiveData<>(EnumSet.of(DataStatus.NEEDS_REFRESH));
    public final MutableLiveData<EnumSet<DataStatus>> spendingComparisonDataStatus =
            new MutableLiveData<>(EnumSet.of(DataStatus.NEEDS_REFRESH));
    /**
     * A value of {@code true} indicates cash flow is loading and
     * a value of {@code false} indicates cash flow is not loading
     */
    public final MediatorLiveData<Boolean> cashFlowLoadingLiveData = new MediatorLiveData<>();

    /**
     * A value of {@code true} indicates spending cash flow is loading and
     * a value of {@code false} indicates spending cash flow is not loading
     */
    public final MediatorLiveData<Boolean> spendingLoadingLiveData = new MediatorLiveData<>();

    //Categories
    public boolean hasCategoryLongDescription = false;

    /**
     * Carries the loading-flag changes to listeners registered by property name through
     * addPropertyChangeListener or addTransactionLoadingObserver.
     */
    public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Wires the loading mediators, resets all cached state, and subscribes to session start and
     * end broadcasts. The instance is built through getInstance.
     */
    public TransactionManager(Context ctx) {
        // Each mediator has two status sources. When either changes, it posts
        // combinedDataStatusLoading for both, so one observer sees a single loading boolean for a
        // summary and its comparison. postValue delivers the value to observers asynchronously.
        cashFlowLoadingLiveData.addSource(cashFlowDataStatus, status ->
                cashFlowLoadingLiveData.postValue(DataStatusUtils.combinedDataStatusLoading(cashFlowDataStatus, cashFlowComparisonDataStatus)));
        cashFlowLoadingLiveData.addSource(cashFlowComparisonDataStatus, status ->
                cashFlowLoadingLiveData.postValue(DataStatusUtils.combinedDataStatusLoading(cashFlowDataStatus, cashFlowComparisonDataStatus)));
        spendingLoadingLiveData.addSource(spendingDataStatus, status ->
                spendingLoadingLiveData.postValue(DataStatusUtils.combinedDataStatusLoading(spendingDataStatus, spendingComparisonDataStatus)));
        spendingLoadingLiveData.addSource(spendingComparisonDataStatus, status ->
                spendingLoadingLiveData.postValue(DataStatusUtils.combinedDataStatusLoading(spendingDataStatus, spendingComparisonDataStatus)));

        context = ApplicationUtils.getApplicationContext();
        // Runs before anything is loaded so the fetch start dates hold the default-range values
        // instead of null, which later before/after comparisons need.
        clearData();
        CashFlowUtils.getJSTransactionSummaries(context);

        // These observers are registered for the instance's lifetime; session start loads data and
        // session end calls clearData.
        PCBroadcastUtils.observe("USER_SESSION_DID_START", handleUserSessionDidStart);
        PCBroadcastUtils.observe("USER_SESSION_DID_END", handleUserSessionDidEnd);
    }

    /**
     * Exposes the mediator as read-only LiveData so callers can observe it but cannot post values.
     */
    public LiveData<Boolean> getCashFlowLoadingLiveData() {
        return cashFlowLoadingLiveData;
    }

    public LiveData<Boolean> getSpendingLoadingLiveData() {
        return spendingLoadingLiveData;
    }

    /**
     * Clear all data
     */
    public final void clearData() {
        // Each setter fires a property change, and PropertyChangeSupport skips the event when the
        // old and new values are equal, so only flags that were true produce events here.
        setTransactionsLoading(false);
        setManualTransactionsLoading(false);
        setManualCashFlowLoading(false);
        setManualCashFlowComparisonLoading(false);
        setManualSpendingCashFlowLoading(false);
        setManualSpendingCashFlowComparisonLoading(false);
        // A null lookup makes transactionsLoaded false; updateTransaction and updateTransactions
        // recreate it on demand.
        transactionsLookup = null;

        // New objects are assigned rather than cleared in place, so any caller still holding the
        // old summaries keeps its old contents.
        transactionSummariesDashboard = new TransactionSummaries();
        transactionSummaries = new TransactionSummaries();
        transactionSummariesComparison = new TransactionSummaries();

        // All target spending flags become dirty and the lookup is dropped, so the next
        // queryTargetUserSpending call requests every interval again.
        monthlySpendingDirty = true;
        yearlySpendingDirty = true;
        averageSpendingDirty = true;
        targetSpendingLookup = null;
        averageMonthlySpending = null;

        accountsFilteredManually = false;
        accountFilter = null;

        // The fetch window restarts at the default and strategy ranges' start dates; any later
        // request for an earlier start fetches the gap back to these values.
        allTransactionsStartDate = new PCDateRange(DateRangeSelectionManager
                .getDefaultDateRangeValue(DateRangeType.DEFAULT)).getStartDate(true);
        strategyTransactionsStartDate = new PCDateRange(DateRangeSelectionManager
                .getDefaultDateRangeValue(DateRangeType.STRATEGY_ACTIVITY)).getStartDate(true);

        hasCategoryLongDescription = false;
    }

    /**
     * Add date range observers
     */
    public final void addDateRangeObservers() {
        // Registers this manager for "hasChanged" on each selected range that propertyChange
        // handles. The investment range is watched only on tablets, matching the tablet-only check
        // in earliestStartDate.
        DateRangeSelectionManager.getInstance()
                .getSelectedDateRange(DateRangeType.DEFAULT).addPropertyChangeListener("hasChanged", this);
        if (DeviceUtils.isTablet(context)) {
            DateRangeSelectionManager.getInstance()
                    .getSelectedDateRange(DateRangeType.INVESTMENT).addPropertyChangeListener("hasChanged", this);
        }
        DateRangeSelectionManager.getInstance()
                .getSelectedDateRange(DateRangeType.CASHFLOW).addPropertyChangeListener("hasChanged", this);
        DateRangeSelectionManager.getInstance()
                .getSelectedDateRange(DateRangeType.STRATEGY_ACTIVITY).addPropertyChangeListener("hasChanged", this);
        // Prevents the fetchTransactions callback from registering the same observers again on
        // later fetches.
        dateRangeObserverAdded = true;
    }

    /**
     * Update transactions fetch start date if needed.
     *
     * @param newStartDate new start date
     */
    public final void updateTransactionFetchStartDate(Date newStartDate) {
        // Only an earlier date replaces the stored start, and it is cloned so later changes to the
        // caller's Date cannot move the window. For example, a stored 1 Jan and a new 1 Oct of the
        // prior year replace the start; a new 1 Feb leaves it as is. The strategy start is then
        // pulled back by the same rule.
        if(allTransactionsStartDate.after(newStartDate)) {
            allTransactionsStartDate = (Date) newStartDate.clone();

            //Update strategy fetch start date
            updateStrategyTransactionFetchStartDate(newStartDate);
        }
    }

    /**
     * Update strategy transactions fetch start date if needed.
     *
     * @param newStartDate new start date
     */
    public final void updateStrategyTransactionFetchStartDate(Date newStartDate) {
        // Applies the same earlier-only rule to the strategy start, cloning the caller's Date
        // before storing it.
        if(strategyTransactionsStartDate.after(newStartDate)) {
            strategyTransactionsStartDate = (Date) newStartDate.clone();
        }
    }

    /**
     * Returns the earliest start date for various date ranges
     *
     * @return Date the earliest start date
     */
    public final Date earliestStartDate() {
        // Picks the earliest start among the default range, the investment range (tablets only)
        // and the cash flow range. The strategy range is not considered here;
        // loadAllTransactionsWithUserAccountIds adds it separately.
        PCDateRange defaultRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT);
        Date defaultRangeStartDate = defaultRange.getStartDate(true);
        Date earliestStartDate = defaultRangeStartDate;

        if (DeviceUtils.isTablet(context)) {
            PCDateRange investmentDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
            Date investmentRangeStartDate = investmentDateRange.getStartDate(true);
            // before is strict, so on equal dates the date already chosen is kept.
            if (investmentRangeStartDate.before(earliestStartDate)) {
                earliestStartDate = investmentRangeStartDate;
            }
        }

        PCDateRange cashFlowDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
        Date cashFlowRangeStartDate = cashFlowDateRange.getStartDate(true);
        if (cashFlowRangeStartDate.before(earliestStartDate)) {
            earliestStartDate = cashFlowRangeStartDate;
        }

        return earliestStartDate;
    }

    /**
     * Transaction summaries by type for list and charts
     *
     * @param type CashFlowDataType
     * @return TransactionSummaries dependent on type
     */
    public TransactionSummaries transactionSummariesForType(CashFlowDataType type) {
        // The comparison range is derived from the selected cash flow range, so both move together
        // when the user changes the range.
        PCDateRange cashFlowDR = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
        PCDateRange comparisonDR = DateUtils.getComparisonDateRangeFrom(cashFlowDR);

        //Call transaction summaries if needed
        if (type == CashFlowDataType.CASHFLOW) {
            //Check if date range is valid
            if (!TransactionSummaries.isDateRangeValid(transactionSummaries, cashFlowDR, EnumSet.of(CashFlowDataType.CASHFLOW))) {
                // If the cached summaries do not cover the selected range for this type, the
                // status is made dirty so the check below starts a rebuild.
                DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
            }

            if (DataStatusUtils.checkDataStatusNeedsRefresh(cashFlowDataStatus)) {
                // The second argument asks for the comparison accumulation to be reset whenever
                // the comparison status also needs a refresh, keeping the two periods consistent.
                fetchJSCashFlowDataForCashFlowDataTypes(EnumSet.of(CashFlowDataType.CASHFLOW), DataStatusUtils.checkDataStatusNeedsRefresh(cashFlowComparisonDataStatus));
            }
        } else if (type == CashFlowDataType.SPENDING) {
            //Check if date range is valid
            if (!TransactionSummaries.isDateRangeValid(transactionSummaries, cashFlowDR, EnumSet.of(CashFlowDataType.SPENDING))) {
                // Same range check as for cash flow, but it gates the spending status.
                DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
            }

            if (DataStatusUtils.checkDataStatusNeedsRefresh(spendingDataStatus)) {
                fetchJSCashFlowDataForCashFlowDataTypes(EnumSet.of(CashFlowDataType.SPENDING), DataStatusUtils.checkDataStatusNeedsRefresh(spendingComparisonDataStatus));
            }
        } else if (type == CashFlowDataType.CASHFLOW_COMPARISON) {
            //Check if date range is valid
            if (!TransactionSummaries.isDateRangeValid(transactionSummariesComparison, comparisonDR, EnumSet.of(CashFlowDataType.CASHFLOW_COMPARISON))) {
                // Checks the comparison summaries against the comparison range rather than the
                // selected range.
                DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);
            }

            if (DataStatusUtils.checkDataStatusNeedsRefresh(cashFlowComparisonDataStatus)) {
                // Comparison builds go through fetchComparisonCashFlow, which may first fetch
                // older transactions before summarizing.
                fetchComparisonCashFlow(CashFlowDataType.CASHFLOW);
            }
        } else if (type == CashFlowDataType.SPENDING_COMPARISON) {
            //Check if date range is valid
            if (!TransactionSummaries.isDateRangeValid(transactionSummariesComparison, comparisonDR, EnumSet.of(CashFlowDataType.SPENDING_COMPARISON))) {
                DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);
            }

            if (DataStatusUtils.checkDataStatusNeedsRefresh(spendingComparisonDataStatus)) {
                fetchComparisonCashFlow(CashFlowDataType.SPENDING);
            }
        }

        // Returns the cached object at once; any rebuild started above finishes asynchronously and
        // announces itself by broadcast, so callers should re-read on that broadcast. Dashboard
        // types never start a fetch here.
        switch (type) {
            case CASHFLOW_DASHBOARD:
            case SPENDING_DASHBOARD:
                return transactionSummariesDashboard;
            case CASHFLOW_COMPARISON:
            case SPENDING_COMPARISON:
                return transactionSummariesComparison;
            default:
                return transactionSummaries;
        }
    }

    /**
     * Notify that cash flow data has been updated for a specific data type.
     *
     * @param type CashFlowDataType
     */
    public final void sendNotificationForCashFlowDataType(CashFlowDataType type) {
        // Maps each summary type to the broadcast name screens listen for; a type without a case
        // leaves the name null and nothing is sent.
        String notificationName = null;
        switch (type) {
            case CASHFLOW:
                notificationName = "CASHFLOW_DATA_UPDATED";
                break;
            case CASHFLOW_COMPARISON:
                notificationName = "CASHFLOW_COMPARISON_DATA_UPDATED";
                break;
            case SPENDING:
                notificationName = "SPENDING_CASHFLOW_DATA_UPDATED";
                break;
            case SPENDING_COMPARISON:
                notificationName = "SPENDING_CASHFLOW_COMPARISON_DATA_UPDATED";
                break;
            case CASHFLOW_DASHBOARD:
                notificationName = "CASHFLOW_DASHBOARD_DATA_UPDATED";
                break;
            case SPENDING_DASHBOARD:
                notificationName = "SPENDING_CASHFLOW_DASHBOARD_DATA_UPDATED";
                break;
        }

        if (notificationName != null) {
            PCBroadcastUtils.sendBroadcast(new Intent(notificationName));
        }
    }

    /**
     * Notify that transactions have been updated
     */
    public final void sendNotificationForTransactionRefresh() {
        // Sent after the transaction cache changes, whether transactions were fetched, pruned or
        // deleted.
        PCBroadcastUtils.sendBroadcast(new Intent("TRANSACTION_REFRESH"));
    }

    /**
     * Fetch the comparison cash flow data for monthly data.
     *
     * @param type CashFlowDataType
     */
    public void fetchComparisonCashFlow(final CashFlowDataType type) {
        // Only the two base types have a comparison period; any other value returns without doing
        // anything.
        if (type != CashFlowDataType.CASHFLOW && type != CashFlowDataType.SPENDING) {
            //Do nothing
            return;
        }

        PCDateRange cashFlowDR = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
        PCDateRange comparisonDR = DateUtils.getComparisonDateRangeFrom(cashFlowDR);

        // The comparison start comes from DateUtils relative to now, and it decides whether older
        // transactions must be fetched before summarizing.
        Date comparisonStartDate = DateUtils.startDateFromNowForDateRange(comparisonDR);
        // When the comparison period starts before the loaded window, only the missing slice is
        // fetched, and the method calls itself on completion. The second call finds the start
        // already covered and goes on to summarize. Example: loaded from 1 Mar and comparison from
        // 1 Feb, so it fetches 1 Feb to 1 Mar, then recurses.
        if (comparisonStartDate.before(allTransactionsStartDate)) {
            //Fetch transactions to accumulate comparison values
            final Date comparisonEndDate = (Date) allTransactionsStartDate.clone();
            updateTransactionFetchStartDate(comparisonStartDate);

            List<Long> accountIds = null;
            // An empty filter is passed as null so the fetch covers all accounts.
            if (accountFilter != null && !accountFilter.isEmpty()) {
                accountIds = new ArrayList<>(accountFilter);
            }
            fetchTransactions(comparisonStartDate, comparisonEndDate, accountIds, new FetchTransactionsListener() {
                @Override
                public void onFetchTransactionsComplete(LongSparseArray<Transaction> transactionsLookup) {
                    //recall function
                    fetchComparisonCashFlow(type);
                }

                // On error the comparison is not built, and its status is left as it was.
                @Override
                public void onFetchTransactionsError(int errorCode, String errorMessage, List<PCError> errors) {

                }
            });

            return;
        }

        // If a build for this comparison is already running, the status is made dirty and no
        // second build starts; the next status check triggers another build.
        if (type == CashFlowDataType.CASHFLOW) {
            if (DataStatusUtils.checkDataStatusRefreshing(cashFlowComparisonDataStatus)) {
                DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);
                return;
            }
            DataStatusUtils.makeDataStatusRefreshing(cashFlowComparisonDataStatus);
        } else {
            if (DataStatusUtils.checkDataStatusRefreshing(spendingComparisonDataStatus)) {
                DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);
                return;
            }
            DataStatusUtils.makeDataStatusRefreshing(spendingComparisonDataStatus);
        }

        // Summarizes the cached transactions for the comparison range with the current account
        // filter. The callback copies only the parts for this type, so the other type's comparison
        // data stays untouched.
        CashFlowUtils.fetchJSTransactionSummaries(comparisonDR, transactionsLookup, accountFilter, EnumSet.of(type), transactionSummaries -> {
            if (transactionSummaries != null) {
                transactionSummariesComparison.startDate = transactionSummaries.startDate;
                transactionSummariesComparison.endDate = transactionSummaries.endDate;
                transactionSummariesComparison.intervalType = transactionSummaries.intervalType;

                if (type == CashFlowDataType.CASHFLOW) {
                    transactionSummariesComparison.cashflow = transactionSummaries.cashflow;
                    transactionSummariesComparison.income = transactionSummaries.income;
                    transactionSummariesComparison.expense = transactionSummaries.expense;

                    // Marks the comparison refreshed and lowers the matching manual loading flag
                    // before broadcasting.
                    DataStatusUtils.makeDataStatusRefreshed(cashFlowComparisonDataStatus);
                    setManualCashFlowComparisonLoading(false);
                } else {
                    transactionSummariesComparison.budgeting = transactionSummaries.budgeting;

                    DataStatusUtils.makeDataStatusRefreshed(spendingComparisonDataStatus);
                    setManualSpendingCashFlowComparisonLoading(false);
                }

                sendNotificationForCashFlowDataType(type);
            } else {
                // A null result leaves the status dirty so a later check retries the build.
                if (type == CashFlowDataType.CASHFLOW) {
                    DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);
                } else {
                    DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);
                }
            }
        });
    }

    /**
     * Deletes transactions with list of account ids from transactionsLookup
     * and refresh dashboard summaries.
     *
     * @param accountIds list of account ids
     */
    public final void deleteTransactionsWithUserAccountIds(ArrayList<ParcelableLong> accountIds) {
        //If there are no accounts or transactions are not loaded then do nothing
        if (accountIds == null || accountIds.isEmpty() || !transactionsLoaded()) {
            // Returns early when there are no account ids or no loaded cache, so nothing is
            // dirtied or rebuilt.
            return;
        }

        //Delete all transactions in accountIds
        for (ParcelableLong userAccountId : accountIds) {
            // The index advances only when nothing is removed. LongSparseArray compacts removed
            // slots on the next size or valueAt call, which moves the following entry into slot i.
            // Each account id scans the whole cache once.
            int i = 0;
            while (i < transactionsLookup.size()) {
                Transaction transaction = transactionsLookup.valueAt(i);
                if (transaction.userAccountId == userAccountId.longValue()) {
                    transactionsLookup.remove(transaction.userTransactionId);
                } else {
                    ++i;
                }
            }
        }

        //Make spending and spending comparison dirty
        DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
        // The cash flow and spending summaries are only made dirty here; they are rebuilt the next
        // time transactionSummariesForType asks for them.
        DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);

        //Make cash flow and cash flow comparison dirty
        DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
        DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);

        // The dashboard summaries are rebuilt right away, and the comparison accumulation is
        // forced to reset.
        EnumSet<CashFlowDataType> dataTypes = EnumSet.of(CashFlowDataType.CASHFLOW_DASHBOARD, CashFlowDataType.SPENDING_DASHBOARD);
        fetchJSCashFlowDataForCashFlowDataTypes(dataTypes, true);

        sendNotificationForTransactionRefresh();
    }

    /**
     * Listeners for transaction fetch and transaction update.
     */
    public interface FetchTransactionsListener {
        /**
         * Receives the shared cache after a fetch, not just the transactions returned by that
         * fetch.
         */
        void onFetchTransactionsComplete(LongSparseArray<Transaction> transactionsLookup);
        void onFetchTransactionsError(int errorCode, String errorString, List<PCError> errors);
    }

    /**
     * General query of transactions
     *
     * @param startDate startDate
     * @param endDate endDate
     * @param userAccountIds filter by userAccountIds
     * @param listener transaction listener
     */
    public final void fetchTransactions(final Date startDate, final Date endDate, final List<? extends Number> userAccountIds,
                                   final FetchTransactionsListener listener) {
        // When the user is not logged in, no request is made and neither listener method is
        // called.
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        // The request id is the ServerTaskId ordinal, and the response is parsed as
        // GetTransactionsEntity.
        WebRequest wr = new WebRequest(ServerTaskId.GET_TRANSACTIONS.ordinal(), "api/transaction/getUserTransactions",
                GetTransactionsEntity.class);
        // Dates are formatted for the API by DateUtils; a null endDate sends no end, so the fetch
        // covers everything from startDate onward.
        wr.setParameter("startDate", DateUtils.apiFormattedStringFromDate(startDate));
        wr.setParameter("includeCashFlows", "false");
        if (endDate != null) {
            wr.setParameter("endDate", DateUtils.apiFormattedStringFromDate(endDate));
        }
        if (userAccountIds != null && !userAccountIds.isEmpty()) {

            // Account ids are serialized by StringUtils.getArrayString; a null or empty list sends
            // no filter, so all accounts are fetched.
            String accountIds = StringUtils.getArrayString(userAccountIds);
            wr.setParameter("userAccountIds", accountIds);
        }

        // Raised before the task starts; every callback path except the logged-out response lowers
        // it again.
        setTransactionsLoading(true);
        final WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object responseObject) {
                // A response that arrives after the session ended is dropped without touching the
                // cache or calling the listener.
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                Log.d("TransactionManager", "SUCCESS: getTransactions");

                // The first successful fetch registers the date range observers, and
                // dateRangeObserverAdded stops further registrations.
                if (!dateRangeObserverAdded) {
                    addDateRangeObservers();
                }

                if (responseObject instanceof GetTransactionsEntity) {
                    GetTransactionsEntity entity = (GetTransactionsEntity) responseObject;
                    // Merges and prunes the cache for the requested window; if spData is null the
                    // cache is unchanged, but the listener is still told the fetch completed.
                    if(entity.spData != null) {
                        updateTransactions(entity.spData.transactions, startDate, endDate, userAccountIds);
                    }

                    setTransactionsLoading(false);

                    if (listener != null) {
                        listener.onFetchTransactionsComplete(transactionsLookup);
                    }
                } else {
                    // A response of an unexpected type is reported as completion with the cache
                    // unchanged.
                    setTransactionsLoading(false);

                    if (listener != null) {
                        listener.onFetchTransactionsComplete(transactionsLookup);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                setTransactionsLoading(false);

                if (listener != null) {
                    listener.onFetchTransactionsError(errorCode, errorString, errors);
                }
            }
        });
        // Runs on the thread pool executor, so several transaction fetches can be in flight at
        // once.
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Load in all transactions and refresh views
     *
     * @param userAccountIds userAccountIds
     */
    public final void loadAllTransactionsWithUserAccountIds(final ArrayList<? extends Number> userAccountIds) {
        //Calculate earliest start date
        Date earliestStartDate = earliestStartDate();

        // The strategy range is considered only for a fetch across all accounts, on a phone, when
        // the profile shows the personal strategy.
        if (userAccountIds == null || userAccountIds.isEmpty()) {
            boolean isTablet = DeviceUtils.isTablet(context);

            //For personal strategy support
            if (!isTablet && BaseProfileManager.getInstance().isShowPersonalStrategy()) {
                PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.STRATEGY_ACTIVITY);
                Date strategyNeedsStartDate = dateRange.getStartDate(true);
                if (strategyNeedsStartDate.before(earliestStartDate)) {
                    earliestStartDate = strategyNeedsStartDate;
                }
            }
        }

        // The window is extended before the request is sent, so a reload for the same start
        // started in the meantime finds nothing missing.
        updateTransactionFetchStartDate(earliestStartDate);

        //Fetch transactions from earliest date to infinity
        final Date finalStartDate = earliestStartDate;
        // A null end date fetches everything from the earliest start, and updateTransactions then
        // removes cached entries in that window that the server no longer returned.
        fetchTransactions(earliestStartDate, null, userAccountIds, new FetchTransactionsListener() {
            @Override
            public void onFetchTransactionsComplete(LongSparseArray<Transaction> transactionsLookup) {
                PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
                Date finalEndDate = dateRange.getEndDate(true);

                //If data range is originally in the transactions fetch range then make dirty
                if (!finalEndDate.before(finalStartDate)) {
                    DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
                    DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);
                    DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
                    DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);

                    EnumSet<CashFlowDataType> dataTypes = EnumSet.of(CashFlowDataType.CASHFLOW_DASHBOARD, CashFlowDataType.SPENDING_DASHBOARD);
                    fetchJSCashFlowDataForCashFlowDataTypes(dataTypes, true);
                }

                // The refresh broadcast is sent even when the cash flow range did not overlap the
                // fetched window.
                sendNotificationForTransactionRefresh();
            }

            // Errors are ignored here; the window has already been extended, and no broadcast is
            // sent.
            @Override
            public void onFetchTransactionsError(int errorCode, String errorString, List<PCError> errors) {

            }
        });
    }

    /**
     * Reload all transactions and transaction summaries as needed given date range.
     *
     * @param dateRangeType for cash flow or investment date ranges
     * @param userAccountIds for cash flow or investment filters
     */
    public final void reloadTransactions(DateRangeType dateRangeType, List<Long> userAccountIds) {
        // Picks the start date and which fetch window to extend from the kind of range that
        // changed.
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType);
        if (dateRangeType == DateRangeType.STRATEGY_ACTIVITY) {
            // The strategy range is checked against the strategy window and does not dirty the
            // cash flow summaries.
            reloadTransactions(dateRange.getStartDate(true), userAccountIds, true, false);
        } else if (dateRangeType == DateRangeType.CASHFLOW) {
            //Remove manual cash flow loading
            if (TransactionSummaries.isDateRangeValid(transactionSummaries, DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW),
                    EnumSet.of(CashFlowDataType.CASHFLOW))) {
                // If the cached summaries already cover the new range for a type, no rebuild will
                // be needed for it, so its manual loading flag is lowered now.
                setManualCashFlowLoading(false);
            }
            if (TransactionSummaries.isDateRangeValid(transactionSummaries, DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW),
                    EnumSet.of(CashFlowDataType.SPENDING))) {
                setManualSpendingCashFlowLoading(false);
            }

            // Only the cash flow reload passes finalReloadCashFlow, so only it dirties the four
            // summary statuses after its data is in place.
            reloadTransactions(earliestStartDate(), userAccountIds, false, true);
        } else {
            reloadTransactions(earliestStartDate(), userAccountIds, false, false);
        }
    }

    /**
     * Reload transactions and transaction summaries as needed given a particular
     * start date and userAccountIds list.
     *
     * @param startDate calculated start date
     * @param userAccountIds userAccountIds
     * @param reloadingStrategyTransactions to check for strategy spend reloading
     * @param finalReloadCashFlow final call to reload cash flow data
     */
    public final void reloadTransactions(Date startDate, List<Long> userAccountIds,
                                    boolean reloadingStrategyTransactions,
                                    final boolean finalReloadCashFlow) {
        // The window to compare against is the strategy window or the all-transactions window,
        // depending on reloadingStrategyTransactions.
        Date currentStartDate = allTransactionsStartDate;
        if (reloadingStrategyTransactions) {
            currentStartDate = strategyTransactionsStartDate;
        }

        // A start date on or after the loaded start means the data is already cached, so no fetch
        // is made; the statuses are dirtied if requested, the manual flag is lowered and a refresh
        // is broadcast.
        if (!startDate.before(currentStartDate)) {

            if (finalReloadCashFlow) {
                //Make cash flow and spending data status' to refresh
                DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
                DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);
                DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
                DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);
            }

            setManualTransactionsLoading(false);
            sendNotificationForTransactionRefresh();
            return;
        }

        // The window is extended before the fetch; currentStartDate still refers to the old Date,
        // because the update stores a clone of the new one.
        if (reloadingStrategyTransactions) {
            updateStrategyTransactionFetchStartDate(startDate);
        } else {
            updateTransactionFetchStartDate(startDate);
        }

        // Fetches only the missing slice from the new start to the old start. Example: loaded from
        // 1 Apr and asked for 1 Jan, so it fetches 1 Jan to 1 Apr.
        fetchTransactions(startDate, (Date) currentStartDate.clone(), userAccountIds, new FetchTransactionsListener() {
            @Override
            public void onFetchTransactionsComplete(LongSparseArray<Transaction> transactionsLookup) {
                if (finalReloadCashFlow) {
                    //Make cash flow and spending data status' to refresh
                    DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
                    DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);
                    DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
                    DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);
                }
                setManualTransactionsLoading(false);

                sendNotificationForTransactionRefresh();
            }

            @Override
            public void onFetchTransactionsError(int errorCode, String errorString, List<PCError> errors) {
                // On error only the manual loading flag is lowered; no refresh broadcast is sent.
                setManualTransactionsLoading(false);
            }
        });
    }

    /**
     * Listeners for transaction summaries.
     */
    public interface GetCashFlowDataListener {
        void onGetCashFlowDataComplete(TransactionSummaries transactionSummaries);
        void onGetCashFlowDataError(int errorCode, String errorString, List<PCError> errors);
    }

    /**
     * Get the last 12 months transactions and create transaction summaries for target
     * spending
     */
    public void getTargetSpendingCashFlow(GetCashFlowDataListener listener) {
        // The target spending view always uses the one-year range, whatever range the user
        // selected.
        final PCDateRange twelveMonths = new PCDateRange(PCDateRange.DateRangeValue.ONE_YEAR);
        Date twelveMonthsStartDate = twelveMonths.getStartDate(true);
        // If the year starts before the loaded window, the missing slice is fetched first, and the
        // summary is built in the callback.
        if (twelveMonthsStartDate.before(allTransactionsStartDate)) {
            //Fetch transactions to accumulate comparison values
            final Date comparisonEndDate = (Date) allTransactionsStartDate.clone();
            updateTransactionFetchStartDate(twelveMonthsStartDate);

            List<Long> accountIds = null;
            if (accountFilter != null && !accountFilter.isEmpty()) {
                accountIds = new ArrayList<>(accountFilter);
            }
            fetchTransactions(twelveMonthsStartDate, comparisonEndDate, accountIds, new FetchTransactionsListener() {
                @Override
                public void onFetchTransactionsComplete(LongSparseArray<Transaction> transactionsLookup) {
                    // The listener parameter shadows the field, so the field is read explicitly to
                    // summarize the full cache, using the current account filter.
                    CashFlowUtils.fetchJSTransactionSummaries(twelveMonths, TransactionManager.this.transactionsLookup, accountFilter, EnumSet.of(CashFlowDataType.CASHFLOW), transactionSummaries -> {
                        if(listener != null) {
                            listener.onGetCashFlowDataComplete(transactionSummaries);
                        }
                    });
                }

                @Override
                public void onFetchTransactionsError(int errorCode, String errorString, List<PCError> errors) {
                    if(listener != null) {
                        listener.onGetCashFlowDataError(errorCode, errorString, errors);
                    }
                }
            });
        } else {
            // The year is already cached, so the summary is built directly from the cache with no
            // account filter.
            CashFlowUtils.fetchJSTransactionSummaries(twelveMonths, transactionsLookup, null, EnumSet.of(CashFlowDataType.CASHFLOW), transactionSummaries -> {
                if(listener != null) {
                    listener.onGetCashFlowDataComplete(transactionSummaries);
                }
            });
        }
    }

    /**
     * Load transactions for the period given.
     *
     * @param updatedTransactions list of transactions
     * @param startDate Date
     * @param endDate Date
     * @param userAccountIds Array Numbers
     */
    public final void updateTransactions(List<Transaction> updatedTransactions, Date startDate, Date endDate, List<? extends Number> userAccountIds) {
        // Creates an empty cache first so the merge below always has a target.
        if (!transactionsLoaded()) {
            initializeTransactionsLookup();
        }

        // A null list returns before pruning, so cached entries in the window are kept.
        if (updatedTransactions == null)
            return;

        //Generate current time long
        long refreshedTime = DateUtils.convertDateToLong(new Date());

        //Update transaction values and mark transactionsLookup with the current time
        //i.e. then it's most recent version
        for (Transaction transaction : updatedTransactions) {
            // Each incoming transaction gets this round's stamp before it is merged. The pruning
            // below treats cached entries with an older stamp as not returned by the server.
            transaction.lastRefreshed = refreshedTime;

            updateTransaction(transaction);
        }

        // Removes cached entries that lie in the requested window (a null end means open-ended),
        // were not stamped this round, and belong to a requested account (a null list means any
        // account). Account matching compares against a ParcelableLong wrapper of the account id.
        int i = 0;
        while (i < transactionsLookup.size()) {
            Transaction transaction = transactionsLookup.valueAt(i);
            boolean removedTransaction = false;
            if (transaction.date().compareTo(startDate) >= 0
                    && (endDate == null || transaction.date().compareTo(endDate) <= 0)
                    && transaction.lastRefreshed < refreshedTime
                    && (userAccountIds == null || userAccountIds.contains(new ParcelableLong(transaction.userAccountId)))) {
                // Removed by id without advancing the index, because compaction shifts the next
                // entry into slot i.
                transactionsLookup.remove(transaction.userTransactionId);
                removedTransaction = true;
            }

            if (!removedTransaction) {
                ++i;
            }
        }
    }

    /**
     * Update a single, specific transaction.
     *
     * @param updatedTransaction Transaction
     */
    public final void updateTransaction(Transaction updatedTransaction) {
        // The cache is created lazily, so this merge works even before any fetch has run.
        if (!transactionsLoaded()) {
            initializeTransactionsLookup();
        }
        // The category name is resolved from the cached categories; it is an empty string when the
        // category is not cached.
        updatedTransaction.categoryName = getTransactionCategoryName(updatedTransaction);

        // A known id is updated in place through updateValues, so any screen holding that
        // Transaction sees the new values; an unknown id is inserted.
        Transaction cachedTransaction = transactionsLookup.get(updatedTransaction.userTransactionId);
        if (cachedTransaction == null) {
            transactionsLookup.put(updatedTransaction.userTransactionId, updatedTransaction);
        } else {
            cachedTransaction.updateValues(updatedTransaction);
        }
    }

    /**
     * Edit a specific transaction.
     *
     * @param transactionId transaction id to update
     * @param description new transaction description
     * @param categoryId new transaction categoryId
     * @param tags new transaction tags list
     * @param isDuplicate flag to mark transaction is duplicate
     * @param transactionUpdateListener callback for UI updates
     */
    @Override
    public void updateTransaction(long transactionId, String description, long categoryId, List<String> tags, boolean isDuplicate,
                                  final TransactionUpdateListener transactionUpdateListener) {
        // When the user is not logged in, no request is sent and the listener is not called.
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        if (!transactionsLoaded()) {
            initializeTransactionsLookup();
        }

        // The cached copy is the baseline for deciding which fields actually changed, so only
        // those are sent.
        Transaction cachedTransaction = transactionsLookup.get(transactionId);

        //Figure out what needs to be updated
        boolean categoryChanged = (cachedTransaction.categoryId != categoryId);
        // The description is compared with equals on the cached value, so the check depends on the
        // cached description being present.
        boolean descriptionChanged = !cachedTransaction.description.equals(description);
        boolean isDuplicateChanged = (cachedTransaction.isDuplicate != isDuplicate);
        // Tags differ if the counts differ; otherwise each requested id, parsed as a long, must be
        // found among the cached system or user tags. Example: cached {3,7} and requested
        // ["3","9"] have equal size, but 9 is missing, so the tags changed.
        boolean tagsChanged = cachedTransaction.customTags.getAllTags().size() != tags.size();

        if (!tagsChanged) {
            for (String tag : tags) {
                long tagId = Long.parseLong(tag);
                if (!cachedTransaction.customTags.systemTags.contains(tagId) &&
                        !cachedTransaction.customTags.userTags.contains(tagId)) {
                    tagsChanged = true;
                    break;
                }
            }
        }

        // A tag change also sends the category and marks the edit as a category-or-tag update for
        // the summary logic.
        if (!categoryChanged) categoryChanged = tagsChanged;

        // Membership flags are captured before the response overwrites the cached object, so
        // updateTransactionSummaries can tell whether the transaction was counted before the edit.
        final boolean originalIsCashMgr = cachedTransaction.includeInCashManager;
        final boolean originalIsSpending = cachedTransaction.isSpending;

        // Nothing differs, so no request is sent and the listener gets the cached transaction
        // immediately.
        if (!categoryChanged && !descriptionChanged && !isDuplicateChanged) {
            //Short-circuit. Nothing to update.
            Log.d("TRANSACTION_MANAGER", "Nothing to Update");

            if (transactionUpdateListener != null) {
                transactionUpdateListener.onTransactionUpdateComplete(cachedTransaction);
            }

            return;
        }

        // Joins the raw tag strings into a bracketed list; for example ["3","9"] becomes [3,9],
        // and an empty list becomes [].
        StringBuilder tagBuilder = new StringBuilder("[");
        for (int i = 0; i < tags.size(); i++) {
            tagBuilder.append(tags.get(i));
            if (i < tags.size() - 1) {
                tagBuilder.append(",");
            }
        }

        tagBuilder.append("]");

        WebRequest wr = new WebRequest(ServerTaskId.UPDATE_TRANSACTION.ordinal(), "api/transaction/updateUserTransaction2",
                UpdateTransactionEntity.class);
        // Only the id and the changed fields are sent; unchanged fields are left out of the
        // request.
        wr.setParameter("userTransactionId", String.valueOf(transactionId));
        if (descriptionChanged) {
            wr.setParameter("description", description);
        }
        if (categoryChanged) {
            wr.setParameter("transactionCategoryId", String.valueOf(categoryId));
        }
        if (tagsChanged) {
            wr.setParameter("customTags", tagBuilder.toString());
        }
        if (isDuplicateChanged) {
            wr.setParameter("isDuplicate", isDuplicate ? "true" : "false");
        }


        // Final copies for the callback; a tag change counts as a category update there.
        final boolean finalCategoryOrTagsUpdated = categoryChanged || tagsChanged;
        final boolean finalIsDuplicate = isDuplicate;
        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                // A response of another type, or one without spData, completes without calling the
                // listener.
                if (entityObject instanceof UpdateTransactionEntity) {
                    UpdateTransactionEntity entity = (UpdateTransactionEntity)entityObject;
                    if(entity != null && entity.spData != null) {
                        Transaction transaction = entity.spData;

                        //Update transactionsLookup
                        updateTransaction(transaction);

                        //Update transaction summary
                        updateTransactionSummaries(transaction, originalIsCashMgr, originalIsSpending, finalCategoryOrTagsUpdated);

                        // The duplicate broadcast follows the requested flag, so it is also sent
                        // when isDuplicate was already true and another field changed.
                        if (finalIsDuplicate) {
                            PCBroadcastUtils.sendBroadcast(new Intent("USERTRANSACTION_MARKED_DUPLICATE"));
                        }

                        if (transactionUpdateListener != null) {
                            transactionUpdateListener.onTransactionUpdateComplete(transaction);
                        }
                    }
                }

            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if (transactionUpdateListener != null) {
                    transactionUpdateListener.onTransactionUpdateError(errorCode, errorString, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Update the splits of a specific transaction.
     *
     * @param transactionId transaction id to update
     * @param splits new transaction splits, empty to undo the splits
     * @param transactionUpdateListener callback for UI updates
     */
    @Override
    public void updateTransactionSplits(long transactionId, final List<PCTransactionSplit> splits,
                                        final TransactionUpdateListener transactionUpdateListener) {
        // When the user is not logged in, no request is sent and the listener is not called.
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        Transaction cachedTransaction = transactionsLookup.get(transactionId);

        // Both lists are empty, so there is nothing to split or undo and no request is sent.
        if (splits.isEmpty() && cachedTransaction.splits.isEmpty()) {
            //Short-circuit. Nothing to split or undo.
            if (transactionUpdateListener != null) {
                transactionUpdateListener.onTransactionUpdateComplete(cachedTransaction);
            }
            return;
        }

        //Figure out if the categories or tags of the splits changed
        boolean categoryOrTagsChanged = splits.size() != cachedTransaction.splits.size();
        // With equal counts, a new split without an id, or a matching cached split whose category
        // or tags differ, counts as a change. Id matching ignores case.
        if (!categoryOrTagsChanged) {
            for (int i = 0; i < splits.size(); i++) {
                PCTransactionSplit split = splits.get(i);
                if (TextUtils.isEmpty(split.userTransactionId)) {
                    categoryOrTagsChanged = true;
                    break;
                }
                for (PCTransactionSplit cachedSplit : cachedTransaction.splits) {
                    if (cachedSplit.userTransactionId.equalsIgnoreCase(split.userTransactionId)
                            && (cachedSplit.categoryId != split.categoryId
                            || !cachedSplit.customTags.equals(split.customTags))) {
                        categoryOrTagsChanged = true;
                        break;
                    }
                }
                if (categoryOrTagsChanged) {
                    break;
                }
            }
        }

        // An empty list means the splits are being removed, and analytics reports it as an
        // unsplit.
        final boolean hasUndidSplits = splits.isEmpty();
        final boolean originalIsCashMgr = cachedTransaction.includeInCashManager;
        // Pre-edit membership flags for updateTransactionSummaries, captured before the response
        // replaces the cached values.
        final boolean originalIsSpending = cachedTransaction.isSpending;

        WebRequest wr = new WebRequest(ServerTaskId.UPDATE_TRANSACTION_SPLITS.ordinal(), "api/transaction/updateTransactionSplits",
                UpdateTransactionEntity.class);
        wr.setParameter("userTransactionId", String.valueOf(transactionId));

        // Joins each split's JSON into one array; an empty list sends [], which the request uses
        // to undo the splits.
        StringBuilder splitBuilder = new StringBuilder("[");
        for (int i = 0; i < splits.size(); i++) {
            splitBuilder.append(splits.get(i).getJsonString());
            if (i < splits.size() - 1) {
                splitBuilder.append(",");
            }
        }
        splitBuilder.append("]");
        wr.setParameter("splits", splitBuilder.toString());

        final boolean finalCategoryOrTagsUpdated = categoryOrTagsChanged;
        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                // Analytics is posted for every successful response, before its type is checked;
                // the split count is added only when splitting.
                HashMap<String, Object> properties = new HashMap<>();
                if (!hasUndidSplits) {
                    properties.put("number_of_splits", splits.size());
                }
                AnalyticsManager.postEvent(context, hasUndidSplits ? "UnSplit Transaction" : "Split Transaction",
                        "Split Your Transaction", null, null, properties);

                if (entityObject instanceof UpdateTransactionEntity) {
                    Transaction transaction = ((UpdateTransactionEntity) entityObject).spData;
                    if (transaction != null) {
                        //Update transactionsLookup
                        updateTransaction(transaction);

                        //Update transaction summary
                        updateTransactionSummaries(transaction, originalIsCashMgr, originalIsSpending, finalCategoryOrTagsUpdated);

                        if (transactionUpdateListener != null) {
                            transactionUpdateListener.onTransactionUpdateComplete(transaction);
                        }
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                // Failures post a separate analytics event carrying the error string, then pass
                // the error to the listener.
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("errors", errorString);
                AnalyticsManager.postEvent(context, hasUndidSplits ? "UnSplit Transaction Failed" : "Split Transaction Failed",
                        "Split Your Transaction", null, null, properties);

                if (transactionUpdateListener != null) {
                    transactionUpdateListener.onTransactionUpdateError(errorCode, errorString, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Update the transaction summaries affected by a changed transaction
     *
     * @param cashFlow              Transaction
     * @param cashManagerOnly       Flag that the Transaction was in the Cash Manager
     * @param spendingOnly          Flag that the Transaction was Spending
     * @param categoryOrTagUpdated  Flag that the category or tag has been updated
     */
    public final void updateTransactionSummaries(Transaction cashFlow, boolean cashManagerOnly, boolean spendingOnly, boolean categoryOrTagUpdated) {
        // The two flags hold the transaction's pre-edit membership. A summary is affected when the
        // transaction was not counted before, is counted now, or its category or tags changed.
        // Data types within the selected range are dirtied; dashboard types are rebuilt at once.
        EnumSet<CashFlowDataType> typesToUpdate = null;
        boolean comparisonDataIsDirty = false;

        PCDateRange monthThisDateRange = new PCDateRange(PCDateRange.DateRangeValue.MONTH_THIS);
        Date monthThisStart = DateUtils.startDateFromNowForDateRange(monthThisDateRange);
        Date monthThisEnd = DateUtils.endDateSpanningFutureForDateRangeValue(PCDateRange.DateRangeValue.MONTH_THIS);
        // Dashboard types are added only for transactions in the current month, inclusive at both
        // ends. Example: spending before the edit and not after gives !true || false, so
        // SPENDING_DASHBOARD is skipped; not spending before the edit always adds it.
        if (cashFlow.date().compareTo(monthThisStart) >= 0 && cashFlow.date().compareTo(monthThisEnd) <= 0){
            if (!cashManagerOnly || cashFlow.includeInCashManager) {
                typesToUpdate = EnumSet.of(CashFlowDataType.CASHFLOW_DASHBOARD);
            }
            if (!spendingOnly || cashFlow.isSpending) {
                if (typesToUpdate == null) {
                    typesToUpdate = EnumSet.of(CashFlowDataType.SPENDING_DASHBOARD);
                } else {
                    typesToUpdate.add(CashFlowDataType.SPENDING_DASHBOARD);
                }
            }
        }

        PCDateRange cashFlowDR = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
        Date startDate = cashFlowDR.getStartDate(true);
        Date endDate = cashFlowDR.getEndDate(true);
        boolean isMonthlyRange = DateUtils.isMonthly(cashFlowDR);

        // Inside the selected cash flow range, a category or tag change also selects the type,
        // even when membership flags are unchanged.
        if (cashFlow.date().compareTo(startDate) >= 0 && cashFlow.date().compareTo(endDate) <= 0) {
            if (!cashManagerOnly || cashFlow.includeInCashManager || categoryOrTagUpdated) {
                if (typesToUpdate == null) {
                    typesToUpdate = EnumSet.of(CashFlowDataType.CASHFLOW);
                } else {
                    typesToUpdate.add(CashFlowDataType.CASHFLOW);
                }

                // The comparison is dirtied only for monthly ranges, since only those have a
                // comparison period.
                comparisonDataIsDirty = isMonthlyRange;
            }

            if (!spendingOnly || cashFlow.isSpending || categoryOrTagUpdated) {
                if (typesToUpdate == null) {
                    typesToUpdate = EnumSet.of(CashFlowDataType.SPENDING);
                } else {
                    typesToUpdate.add(CashFlowDataType.SPENDING);
                }
                // Any spending change in the selected range re-queries target spending, which
                // makes no request when its dirty flags are clear.
                queryTargetUserSpending();
                comparisonDataIsDirty = isMonthlyRange;
            }
        }

        //check if data range type is monthly and comparison dates
        if (isMonthlyRange) {
            PCDateRange comparisonDR = DateUtils.getComparisonDateRangeFrom(cashFlowDR);
            Date comparisonStartDate = comparisonDR.getStartDate(true);
            Date comparisonEndDate = comparisonDR.getEndDate(true);

            // For a date in the comparison period, nulling the accumulation dates makes the
            // comparison invalid, so the next request rebuilds it. A credit clears income,
            // anything else clears expense.
            if (cashFlow.date().compareTo(comparisonStartDate) >= 0 && cashFlow.date().compareTo(comparisonEndDate) <= 0) {
                //Reset the transaction summaries for this month comparison
                if (!cashManagerOnly || cashFlow.includeInCashManager || categoryOrTagUpdated) {
                    //Dirty accumulation startDate and endDate
                    transactionSummariesComparison.cashflow.startDate = null;
                    transactionSummariesComparison.cashflow.endDate = null;

                    if (cashFlow.isCredit) {
                        transactionSummariesComparison.income.startDate = null;
                        transactionSummariesComparison.income.endDate = null;
                    } else {
                        transactionSummariesComparison.expense.startDate = null;
                        transactionSummariesComparison.expense.endDate = null;
                    }

                    sendNotificationForCashFlowDataType(CashFlowDataType.CASHFLOW_COMPARISON);
                }

                if (!spendingOnly || cashFlow.isSpending || categoryOrTagUpdated) {
                    //Dirty accumulation startDate and endDate
                    transactionSummariesComparison.budgeting.startDate = null;
                    transactionSummariesComparison.budgeting.endDate = null;

                    sendNotificationForCashFlowDataType(CashFlowDataType.SPENDING_COMPARISON);
                }
            }
        }

        // The two data types are taken out of the set and only dirtied; the dashboard types left
        // in the set are rebuilt immediately. An empty set starts no summary build.
        if (typesToUpdate != null) {
            //For any global changes make sure to make any caches dirty
            if (typesToUpdate.contains(CashFlowDataType.SPENDING)) {
                typesToUpdate.remove(CashFlowDataType.SPENDING);
                DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
                if (comparisonDataIsDirty) {
                    DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);
                }
            }

            if (typesToUpdate.contains(CashFlowDataType.CASHFLOW)) {
                typesToUpdate.remove(CashFlowDataType.CASHFLOW);
                DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
                if (comparisonDataIsDirty) {
                    DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);
                }
            }

            fetchJSCashFlowDataForCashFlowDataTypes(typesToUpdate, comparisonDataIsDirty);
        }
    }

    /**
     * Marks the given transactions as viewed on the server and merges the returned copies into the
     * cache; a null or empty list, or no login, sends nothing.
     */
    public void updateTransactionsToViewed(List<Long> transactionIds) {
        if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()
                && transactionIds != null
                && !transactionIds.isEmpty()) {
            WebRequest wr = new WebRequest(ServerTaskId.UPDATE_TRANSACTIONS.ordinal(), "api/transaction/updateUserTransactions",
                    UpdateTransactionsEntity.class);

            // Ids are serialized by StringUtils.getArrayString, the same format fetchTransactions
            // uses for account ids.
            wr.setParameter("userTransactionIds", StringUtils.getArrayString(transactionIds));
            wr.setParameter("hasViewed", Boolean.TRUE.toString());

            WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
                @Override
                public void onRemoteCallComplete(Object responseObject) {
                    if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                        return;
                    }

                    if (responseObject instanceof UpdateTransactionsEntity) {
                        UpdateTransactionsEntity entity = (UpdateTransactionsEntity) responseObject;

                        if(entity != null && entity.getUpdatedTransactions() != null) {
                            for (Transaction transaction : entity.getUpdatedTransactions()) {
                                updateTransaction(transaction);
                            }
                        }
                    }
                }

                @Override
                public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                    Log.d("TRANSACTION_MANAGER", "ERROR: updateTransactionsToViewed");
                }
            });
            wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
        }
    }

    /**
     * Cancel a transaction through api/transaction/cancelTransaction
     *
     * @param referenceId Reference Id of the Transaction
     * @param listener    TransactionUpdateListener callback for UI updates
     */
    public void cancelTransaction(final String referenceId, final TransactionUpdateListener listener) {

        // When the user is not logged in, no request is sent and the listener is not called.
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        // Reuses the UPDATE_TRANSACTIONS task id, and the response is parsed as a transaction
        // list.
        WebRequest wr = new WebRequest(ServerTaskId.UPDATE_TRANSACTIONS.ordinal(), "api/transaction/cancelTransaction",
                GetTransactionsEntity.class);
        wr.setParameter("referenceId", referenceId);

        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object responseObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;

                }

                if (responseObject instanceof GetTransactionsEntity) {
                    GetTransactionsEntity entity = (GetTransactionsEntity) responseObject;
                    if (entity != null && entity.spData != null && entity.spData.transactions != null) {
                        final List<Transaction> transactions = entity.spData.transactions;

                        // Every returned transaction is merged into the cache, and the listener
                        // then receives the first one.
                        for (Transaction transaction : transactions) {
                            updateTransaction(transaction);
                        }

                        if (listener != null) {
                            listener.onTransactionUpdateComplete(transactions.get(0));
                        }
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                Log.d("TRANSACTION_MANAGER", "ERROR: cancelTransaction");
                if (listener != null) {
                    listener.onTransactionUpdateError(errorCode, errorString, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Query the Transaction by TransactionId
     *
     * @param transactionId long TransactionId
     * @return Transaction
     */
    @Override
    public Transaction getTransactionWithTransactionId(long transactionId) {
        // Returns null when the cache has not been created, and also when the id is not cached.
        if(!transactionsLoaded()) {
            return null;
        }

        return transactionsLookup.get(transactionId);
    }

    /**
     * Fetch cash flow data for CashFlowDataTypes
     * @param types EnumSet of CashFlowDataType
     * @param forceComparisonUpdate flag for updating comparisons data
     */
    public final void fetchJSCashFlowDataForCashFlowDataTypes(EnumSet<CashFlowDataType> types, boolean forceComparisonUpdate) {
        // Dashboard summaries always cover the current month over the household account ids. When
        // both dashboard types are requested, one call builds them and copies all four parts.
        if (types.contains(CashFlowDataType.CASHFLOW_DASHBOARD) && types.contains(CashFlowDataType.SPENDING_DASHBOARD)){
            //Need to get both cash flow and spending
            PCDateRange monthThisDateRange = new PCDateRange(PCDateRange.DateRangeValue.MONTH_THIS);

            CashFlowUtils.fetchJSTransactionSummaries(monthThisDateRange, transactionsLookup, AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getValidUserAccountIdsIncludedInHousehold(),
                    EnumSet.of(CashFlowDataType.CASHFLOW_DASHBOARD, CashFlowDataType.SPENDING_DASHBOARD), transactionSummaries -> {
                        if (transactionSummaries != null) {
                            transactionSummariesDashboard.startDate = transactionSummaries.startDate;
                            transactionSummariesDashboard.endDate = transactionSummaries.endDate;
                            transactionSummariesDashboard.intervalType = transactionSummaries.intervalType;

                            //Copy over cash flow and spending data
                            transactionSummariesDashboard.cashflow = transactionSummaries.cashflow;
                            transactionSummariesDashboard.income = transactionSummaries.income;
                            transactionSummariesDashboard.expense = transactionSummaries.expense;
                            transactionSummariesDashboard.budgeting = transactionSummaries.budgeting;

                            sendNotificationForCashFlowDataType(CashFlowDataType.CASHFLOW_DASHBOARD);
                            sendNotificationForCashFlowDataType(CashFlowDataType.SPENDING_DASHBOARD);
                        }
                    });
        } else if (types.contains(CashFlowDataType.CASHFLOW_DASHBOARD)) {
            // Cash flow dashboard only: copies the cash flow, income and expense parts and leaves
            // budgeting untouched.
            PCDateRange monthThisDateRange = new PCDateRange(PCDateRange.DateRangeValue.MONTH_THIS);
            CashFlowUtils.fetchJSTransactionSummaries(monthThisDateRange, transactionsLookup, AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getValidUserAccountIdsIncludedInHousehold(),
                    EnumSet.of(CashFlowDataType.CASHFLOW_DASHBOARD), transactionSummaries -> {
                        if (transactionSummaries != null) {
                            transactionSummariesDashboard.startDate = transactionSummaries.startDate;
                            transactionSummariesDashboard.endDate = transactionSummaries.endDate;
                            transactionSummariesDashboard.intervalType = transactionSummaries.intervalType;

                            //Copy over cash flow data
                            transactionSummariesDashboard.cashflow = transactionSummaries.cashflow;
                            transactionSummariesDashboard.income = transactionSummaries.income;
                            transactionSummariesDashboard.expense = transactionSummaries.expense;

                            sendNotificationForCashFlowDataType(CashFlowDataType.CASHFLOW_DASHBOARD);
                        }
                    });
        } else if (types.contains(CashFlowDataType.SPENDING_DASHBOARD)) {
            // Spending dashboard only: copies just the budgeting part.
            PCDateRange monthThisDateRange = new PCDateRange(PCDateRange.DateRangeValue.MONTH_THIS);
            CashFlowUtils.fetchJSTransactionSummaries(monthThisDateRange, transactionsLookup, AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getValidUserAccountIdsIncludedInHousehold(),
                    EnumSet.of(CashFlowDataType.SPENDING_DASHBOARD), transactionSummaries -> {
                        if (transactionSummaries != null) {
                            transactionSummariesDashboard.startDate = transactionSummaries.startDate;
                            transactionSummariesDashboard.endDate = transactionSummaries.endDate;
                            transactionSummariesDashboard.intervalType = transactionSummaries.intervalType;

                            //Copy over spending data
                            transactionSummariesDashboard.budgeting = transactionSummaries.budgeting;

                            sendNotificationForCashFlowDataType(CashFlowDataType.SPENDING_DASHBOARD);
                        }
                    });
        }

        // The cash flow range is read once, so the builds below and their validity checks use the
        // same range object.
        PCDateRange cashFlowDR = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);

        if (types.contains(CashFlowDataType.CASHFLOW) && types.contains(CashFlowDataType.SPENDING)){
            // One build per status at a time. If either is already refreshing, both are made dirty
            // and no build starts; the next status check starts another.
            if (DataStatusUtils.checkDataStatusRefreshing(cashFlowDataStatus) || DataStatusUtils.checkDataStatusRefreshing(spendingDataStatus)) {
                DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
                DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
                return;
            }

            DataStatusUtils.makeDataStatusRefreshing(cashFlowDataStatus);
            DataStatusUtils.makeDataStatusRefreshing(spendingDataStatus);
            CashFlowUtils.fetchJSTransactionSummaries(cashFlowDR, transactionsLookup, accountFilter,
                    EnumSet.of(CashFlowDataType.CASHFLOW, CashFlowDataType.SPENDING), transactionSummaries -> {
                        //Only reset the comparison data if comparison data is dirty
                        if (forceComparisonUpdate) {
                            if (types.contains(CashFlowDataType.CASHFLOW)) {
                                this.transactionSummariesComparison.cashflow.startDate = null;
                                this.transactionSummariesComparison.cashflow.endDate = null;

                                this.transactionSummariesComparison.income.startDate = null;
                                this.transactionSummariesComparison.income.endDate = null;

                                this.transactionSummariesComparison.expense.startDate = null;
                                this.transactionSummariesComparison.expense.endDate = null;
                            }

                            if (types.contains(CashFlowDataType.SPENDING)) {
                                this.transactionSummariesComparison.budgeting.startDate = null;
                                this.transactionSummariesComparison.budgeting.endDate = null;
                            }
                        }

                        if (transactionSummaries != null) {
                            //Hide manual cash flow loading if needing to refresh the selected date range
                            if (TransactionSummaries.isDateRangeValid(transactionSummaries, cashFlowDR)) {
                                setManualCashFlowLoading(false);
                                setManualSpendingCashFlowLoading(false);
                            }

                            // Fields are copied into the existing object so callers holding
                            // transactionSummaries see the new data.
                            this.transactionSummaries.startDate = transactionSummaries.startDate;
                            this.transactionSummaries.endDate = transactionSummaries.endDate;
                            this.transactionSummaries.intervalType = transactionSummaries.intervalType;

                            this.transactionSummaries.cashflow = transactionSummaries.cashflow;
                            this.transactionSummaries.income = transactionSummaries.income;
                            this.transactionSummaries.expense = transactionSummaries.expense;
                            this.transactionSummaries.budgeting = transactionSummaries.budgeting;

                            DataStatusUtils.makeDataStatusRefreshed(cashFlowDataStatus);
                            DataStatusUtils.makeDataStatusRefreshed(spendingDataStatus);

                            sendNotificationForCashFlowDataType(CashFlowDataType.CASHFLOW);
                            sendNotificationForCashFlowDataType(CashFlowDataType.SPENDING);
                        } else {
                            // A null result leaves both statuses dirty so the next check retries.
                            DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
                            DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
                        }
                    });
        } else if (types.contains(CashFlowDataType.CASHFLOW)) {
            // Cash flow only: a build already running is made dirty and this call returns.
            if (DataStatusUtils.checkDataStatusRefreshing(cashFlowDataStatus)) {
                DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
                return;
            }

            //Only reset the comparison cash flow if comparison data is dirty
            if (forceComparisonUpdate) {
                //Reset the transaction summaries for this month comparison
                this.transactionSummariesComparison.cashflow.startDate = null;
                this.transactionSummariesComparison.cashflow.endDate = null;

                this.transactionSummariesComparison.income.startDate = null;
                this.transactionSummariesComparison.income.endDate = null;

                this.transactionSummariesComparison.expense.startDate = null;
                this.transactionSummariesComparison.expense.endDate = null;
            }

            // Marked refreshing before the asynchronous build, so concurrent calls are turned into
            // dirty marks.
            DataStatusUtils.makeDataStatusRefreshing(cashFlowDataStatus);
            CashFlowUtils.fetchJSTransactionSummaries(cashFlowDR, transactionsLookup, accountFilter, EnumSet.of(CashFlowDataType.CASHFLOW), transactionSummaries -> {
                if (transactionSummaries != null) {
                    //Hide manual cash flow loading if needing to refresh the selected date range
                    if (TransactionSummaries.isDateRangeValid(transactionSummaries, cashFlowDR)) {
                        setManualCashFlowLoading(false);
                    }

                    this.transactionSummaries.startDate = transactionSummaries.startDate;
                    this.transactionSummaries.endDate = transactionSummaries.endDate;
                    this.transactionSummaries.intervalType = transactionSummaries.intervalType;

                    this.transactionSummaries.cashflow = transactionSummaries.cashflow;
                    this.transactionSummaries.income = transactionSummaries.income;
                    this.transactionSummaries.expense = transactionSummaries.expense;

                    DataStatusUtils.makeDataStatusRefreshed(cashFlowDataStatus);

                    sendNotificationForCashFlowDataType(CashFlowDataType.CASHFLOW);
                } else {
                    DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
                }
            });
        } else if (types.contains(CashFlowDataType.SPENDING)) {
            // Spending only: a build already running is made dirty and this call returns.
            if (DataStatusUtils.checkDataStatusRefreshing(spendingDataStatus)) {
                DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
                return;
            }

            // The spending-only path always invalidates the comparison budgeting, whatever
            // forceComparisonUpdate says.
            this.transactionSummariesComparison.budgeting.startDate = null;
            this.transactionSummariesComparison.budgeting.endDate = null;

            DataStatusUtils.makeDataStatusRefreshing(spendingDataStatus);
            CashFlowUtils.fetchJSTransactionSummaries(cashFlowDR, transactionsLookup, accountFilter, EnumSet.of(CashFlowDataType.SPENDING), transactionSummaries -> {
                if (transactionSummaries != null) {
                    //Hide manual cash flow loading if needing to refresh the selected date range
                    if (TransactionSummaries.isDateRangeValid(transactionSummaries, cashFlowDR)) {
                        setManualSpendingCashFlowLoading(false);
                    }

                    this.transactionSummaries.startDate = transactionSummaries.startDate;
                    this.transactionSummaries.endDate = transactionSummaries.endDate;
                    this.transactionSummaries.intervalType = transactionSummaries.intervalType;

                    this.transactionSummaries.budgeting = transactionSummaries.budgeting;

                    DataStatusUtils.makeDataStatusRefreshed(spendingDataStatus);

                    sendNotificationForCashFlowDataType(CashFlowDataType.SPENDING);
                } else {
                    DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
                }
            });
        }
    }

    /**
     * Check for loaded transaction tags
     *
     * @return boolean
     */
    public boolean transactionTagsLoaded() {
        // An empty vector counts as not loaded, so an account with zero tags always reports false.
        return (tagsVector != null && !tagsVector.isEmpty());
    }

    /**
     * List of transaction tags
     *
     * @return Vector PCTransactionTags
     */
    @Override
    public List<PCTransactionTag> getTransactionTags() {
        // Returns the live vector, not a copy, so later sorts and edits are visible to the caller.
        return tagsVector;
    }

    /**
     * Check for loaded transaction categories
     *
     * @return boolean
     */
    public boolean transactionCategoriesLoaded() {
        // An empty vector counts as not loaded, just as for tags.
        return (categoriesVector != null && !categoriesVector.isEmpty());
    }

    /**
     * List of transaction categories
     *
     * @return Vector TransactionCategories
     */
    @Override
    public List<TransactionCategory> getTransactionCategories() {
        return categoriesVector;
    }

    /**
     * Transaction categories with Long Descriptions for rules
     *
     * @return boolean
     */
    public boolean hasCategoryLongDescription() {
        return hasCategoryLongDescription;
    }

    /**
     * Query the transaction categories
     * @param includeLongDescription includes long description for rules
     */
    public void queryTransactionCategories(boolean includeLongDescription, final GetTransactionCategoriesListener listener) {
        // A call made while a query is pending returns at once, and its listener is never called.
        if(isQueryingCategoriesVector) {
            return;
        }
        isQueryingCategoriesVector = true;

        WebRequest wr = new WebRequest(ServerTaskId.GET_TRANSACTION_CATEGORIES.ordinal(),
                "api/transactioncategory/getCategories", GetTransactionCategoriesEntity.class);
        // The long-description flag is set when the request is built, before any response arrives,
        // and stays set even if the request fails.
        if (includeLongDescription) {
            wr.setParameter("includeLongDescription", Boolean.TRUE.toString());
            hasCategoryLongDescription = true;
        }

        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                List<TransactionCategory> resultCategoryList = null;
                if (entityObject instanceof GetTransactionCategoriesEntity) {
                    GetTransactionCategoriesEntity entity = (GetTransactionCategoriesEntity)entityObject;
                    if(entity != null) {
                        resultCategoryList = entity.spData;
                        createTransactionCategories(resultCategoryList);
                    }
                }

                // The guard is cleared before the listener runs, so a listener may start a new
                // query.
                isQueryingCategoriesVector = false;

                if(listener != null) {
                    listener.onGetTransactionCategoriesComplete(resultCategoryList);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                isQueryingCategoriesVector = false;

                if(listener != null) {
                    listener.onGetTransactionCategoriesError(errorCode, errorString, errors);
                }
            }
        });
        wst.execute(wr);
    }

    /**
     * Creates the transaction categories vector from the incoming list
     * @param categories list of new categories
     */
    public final void createTransactionCategories(List<TransactionCategory> categories) {
        // Sorts the incoming list in place by TransactionCategory's natural order, replaces the
        // vector's contents, and hands the vector to CashFlowUtils for summary building.
        Collections.sort(categories);
        categoriesVector.clear();
        categoriesVector.addAll(categories);
        CashFlowUtils.setTransactionCategories(categoriesVector);
    }

    /**
     * Called when transaction category changes or if same category changes
     */
    public final void updateTransactionCategories() {
        // After a category is added or edited, re-sorts and republishes the categories, dirties
        // every summary status, and rebuilds the dashboards, since category names group the
        // summaries.
        Collections.sort(categoriesVector);
        CashFlowUtils.setTransactionCategories(categoriesVector);

        DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
        DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);
        DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
        DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);

        EnumSet<CashFlowDataType> typesToUpdate = EnumSet.of(CashFlowDataType.CASHFLOW_DASHBOARD, CashFlowDataType.SPENDING_DASHBOARD);
        fetchJSCashFlowDataForCashFlowDataTypes(typesToUpdate, true);
    }


    /**
     * Get the transaction category for this transaction
     *
     * @param transaction Transaction
     * @return TransactionCategory
     */
    public TransactionCategory getTransactionCategory(Transaction transaction) {
        // Resolves by the transaction's categoryId, so a category missing from the cache gives
        // null.
        return getTransactionCategory(transaction.categoryId);
    }

    /**
     * Get the transaction category from categoryKey
     *
     * @param transactionCategoryKey transaction category key
     * @return TransactionCategory
     */
    public TransactionCategory getTransactionCategory(String transactionCategoryKey) {
        if (categoriesVector != null) {
            for (TransactionCategory category : categoriesVector) {
                // Each cached key is normalized by TransactionCategory.getTransactionCategoryKey
                // and compared without case; the first match in sorted order wins.
                String categoryName = TransactionCategory.getTransactionCategoryKey(category.transactionCategoryKey);
                if(categoryName.equalsIgnoreCase(transactionCategoryKey)) {
                    return category;
                }
            }
        }

        return null;
    }

    /**
     * Get the transaction category from name
     *
     * @param name transaction category name
     * @return TransactionCategory
     */
    public TransactionCategory getTransactionCategoryByName(String name) {
        if (categoriesVector != null) {
            for (TransactionCategory category : categoriesVector) {
                // Categories with an empty name are skipped, and the match ignores case.
                if (!TextUtils.isEmpty(category.name) && category.name.equalsIgnoreCase(name)) {
                    return category;
                }
            }
        }

        return null;
    }

    /**
     * Get the transaction category from categoryId
     *
     * @param categoryId long transactionCategoryId
     * @return TransactionCategory
     */
    @Override
    public TransactionCategory getTransactionCategory(long categoryId) {
        // A linear scan of the sorted vector; the first category with the id is returned.
        if (categoriesVector != null) {
            for (TransactionCategory category : categoriesVector) {
                if (categoryId == category.transactionCategoryId) {
                    return category;
                }
            }
        }

        return null;
    }

    /**
     * Get transaction tag
     * @param tagId tag id
     * @return PCTransactionTag
     */
    @Nullable
    @Override
    public PCTransactionTag getTransactionTag(long tagId) {
        // A linear scan returning the first tag with the id, or null when it is absent.
        if (tagsVector != null) {
            for (PCTransactionTag tag : tagsVector) {
                if (tagId == tag.tagId) {
                    return tag;
                }
            }
        }

        return null;
    }

    /**
     * Gets transaction category name from the categoryId
     *
     * @param transactionCategoryId long transactionCategoryId
     * @return String transactionCategoryName
     */
    public String getTransactionCategoryName(long transactionCategoryId) {
        // Returns an empty string, never null, when the id is not cached.
        if (categoriesVector != null) {
            for (TransactionCategory category : categoriesVector) {
                if(category.transactionCategoryId == transactionCategoryId) {
                    return category.name;
                }
            }
        }

        return "";
    }

    /**
     * Get name of the transaction category for this transaction
     *
     * @param transaction Transaction
     * @return TransactionCategory name
     */
    public String getTransactionCategoryName(Transaction transaction) {
        // Gives an empty string when the transaction's category is not cached.
        TransactionCategory category = getTransactionCategory(transaction);
        return category == null? "" : category.name;
    }

    /**
     * Query the transaction category from a given categoryId
     *
     * @param categoryId         long transactionCategoryId
     * @param transactionListener GetTransactionCategoryListener callback for UI updates
     */
    public void queryTransactionCategory(final long categoryId, final GetTransactionCategoryListener transactionListener) {
        WebRequest wr = new WebRequest(ServerTaskId.GET_TRANSACTION_CATEGORY.ordinal(),
                "api/transactioncategory/getCategory", GetTransactionCategoryEntity.class);
        wr.setParameter("transactionCategoryId", String.valueOf(categoryId));

        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                TransactionCategory newCategory = null;
                if (entityObject instanceof GetTransactionCategoryEntity) {
                    GetTransactionCategoryEntity entity = (GetTransactionCategoryEntity)entityObject;
                    if(entity != null && entity.spData != null) {
                        newCategory = entity.spData;

                        // The server copy is merged only into an already cached category; an
                        // unknown category is not added, but the listener still receives it.
                        TransactionCategory cachedNonPartnerCategory = getTransactionCategory(newCategory.transactionCategoryId);
                        if (cachedNonPartnerCategory != null) {
                            cachedNonPartnerCategory.updateValues(newCategory);
                            updateTransactionCategories();
                        }
                    }
                }

                if(transactionListener != null) {
                    transactionListener.onGetTransactionCategoryComplete(newCategory);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if(transactionListener != null) {
                    transactionListener.onGetTransactionCategoryError(errorCode, errorString, errors);
                }
            }
        });
        wst.execute(wr);
    }

    /**
     * Add a transaction category for a user
     *
     * @param name        Name of category
     * @param type        Type of category to be added i.e CREDIT, DEBIT, or BOTH
     * @param categoryListener GetTransactionCategoryListener callback for UI updates
     */
    @Override
    public void addTransactionCategory(String name, String type,  final GetTransactionCategoryListener categoryListener) {
        WebRequest wr = new WebRequest(ServerTaskId.ADD_TRANSACTION_CATEGORY.ordinal(),
                "api/transactioncategory/addCategory", GetTransactionCategoryEntity.class);
        wr.setParameter("name", name);
        wr.setParameter("type", type);

        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                TransactionCategory newCategory = null;
                if (entityObject instanceof GetTransactionCategoryEntity) {
                    GetTransactionCategoryEntity entity = (GetTransactionCategoryEntity)entityObject;
                    if(entity != null && entity.spData != null){
                        newCategory = entity.spData;

                        // The new category is appended, then updateTransactionCategories re-sorts
                        // and republishes the list and refreshes the summaries.
                        if (categoriesVector != null) {
                            categoriesVector.add(newCategory);
                            updateTransactionCategories();
                        }
                    }
                }

                if(categoryListener != null) {
                    categoryListener.onGetTransactionCategoryComplete(newCategory);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if(categoryListener != null) {
                    categoryListener.onGetTransactionCategoryError(errorCode, errorString, errors);
                }
            }
        });
        wst.execute(wr);
    }

    /**
     * Update a transaction category for a user
     *
     * @param transactionCategoryId     category id to be updated
     * @param name                      updated category name
     * @param categoryListener          GetTransactionCategoryListener callback for UI updates
     */
    @Override
    public void updateTransactionCategory(final long transactionCategoryId, String name, final GetTransactionCategoryListener categoryListener) {

        WebRequest wr = new WebRequest(ServerTaskId.UPDATE_TRANSACTION_CATEGORY.ordinal(),
                "api/transactioncategory/updateCategory", GetTransactionCategoryEntity.class);
        wr.setParameter("transactionCategoryId", String.valueOf(transactionCategoryId));
        wr.setParameter("name", name);

        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                TransactionCategory newCategory = null;
                if (entityObject instanceof GetTransactionCategoryEntity) {
                    GetTransactionCategoryEntity entity = (GetTransactionCategoryEntity)entityObject;
                    if(entity != null && entity.spData != null) {
                        newCategory = entity.spData;

                        //Update Category
                        TransactionCategory cachedCategory = getTransactionCategory(newCategory.transactionCategoryId);
                        // A category missing from the cache is appended; otherwise its cached
                        // object is updated in place.
                        if(cachedCategory == null) {
                            categoriesVector.add(newCategory);
                        } else {
                            cachedCategory.updateValues(newCategory);
                        }

                        //Map transactions to have the new category name
                        for (int i = 0; i < transactionsLookup.size(); ++i) {
                            // The new name is copied onto every cached transaction in the
                            // category, so summaries grouped by name pick it up.
                            Transaction transaction = transactionsLookup.valueAt(i);
                            if (transaction.categoryId == transactionCategoryId) {
                                transaction.categoryName = newCategory.name;
                            }
                        }

                        updateTransactionCategories();
                    }
                }

                if(categoryListener != null) {
                    categoryListener.onGetTransactionCategoryComplete(newCategory);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if(categoryListener != null) {
                    categoryListener.onGetTransactionCategoryError(errorCode, errorString, errors);
                }
            }
        });
        wst.execute(wr);
    }

    /**
     * Remove a category from the system.
     *
     * @param category              category to be removed
     * @param transactionListener   GetTransactionCategoryListener callback
     */
    @Override
    public void deleteTransactionCategory(final TransactionCategory category, final GetTransactionCategoryListener transactionListener) {
        WebRequest wr = new WebRequest(ServerTaskId.DELETE_TRANSACTION_CATEGORY.ordinal(),
                "api/transactioncategory/removeCategory", GetTransactionCategoryEntity.class);
        wr.setParameter("transactionCategoryId", String.valueOf(category.transactionCategoryId));


        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                TransactionCategory newCategory = null;
                if(entityObject instanceof GetTransactionCategoryEntity) {
                    GetTransactionCategoryEntity entity = (GetTransactionCategoryEntity)entityObject;
                    if(entity != null && entity.spData != null) {
                        newCategory = entity.spData;

                        // newCategory was checked for null just above, so this branch always runs
                        // when the response carries data.
                        if (newCategory != null) {
                            //Possible returned values:
                            //Local Transaction Category override of partners
                            //Local Transaction Category
                            if (!category.isCustom || category.isOverride) {
                                // Deleting a non-custom category or an override reverts it to a
                                // server-side version, so it is re-queried and merged. The inner
                                // listener reports the result, and the return skips the outer
                                // listener call.
                                queryTransactionCategory(category.transactionCategoryId, new GetTransactionCategoryListener() {
                                    @Override
                                    public void onGetTransactionCategoryComplete(TransactionCategory transactionCategory) {
                                        //Update transactionCategoryName used for JSTransactionSummaries
                                        TransactionCategory cachedCategory = getTransactionCategory(category.transactionCategoryId);
                                        if(cachedCategory == null) {
                                            categoriesVector.add(transactionCategory);
                                        } else {
                                            cachedCategory.updateValues(transactionCategory);
                                        }

                                        //Map transactions to have the new category name
                                        for (int i = 0; i < transactionsLookup.size(); ++i) {
                                            Transaction transaction = transactionsLookup.valueAt(i);
                                            if (transaction.categoryId == category.transactionCategoryId) {
                                                transaction.categoryName = transactionCategory.name;
                                            }
                                        }

                                        updateTransactionCategories();

                                        if(transactionListener != null) {
                                            transactionListener.onGetTransactionCategoryComplete(transactionCategory);
                                        }
                                    }

                                    @Override
                                    public void onGetTransactionCategoryError(int errorCode, String errorString, List<PCError> errors) {
                                        if(transactionListener != null) {
                                            transactionListener.onGetTransactionCategoryError(errorCode, errorString, errors);
                                        }
                                    }
                                });

                                return;
                            } else {
                                //Remove the category from categoryLookup
                                //It could be null if the category has already been removed
                                TransactionCategory cachedCategory = getTransactionCategory(newCategory.transactionCategoryId);
                                // A custom category is removed from the cache. Transactions in it
                                // that have a positive originalCategoryId whose name resolves
                                // revert to that category; the rest keep the deleted id.
                                if (cachedCategory != null) {
                                    categoriesVector.remove(cachedCategory);
                                }

                                //Map transactions back to the original category
                                for (int i = 0; i < transactionsLookup.size(); ++i) {
                                    Transaction transaction = transactionsLookup.valueAt(i);
                                    if (transaction.categoryId == category.transactionCategoryId && transaction.originalCategoryId > 0) {
                                        String originalCategoryName = getTransactionCategoryName(transaction.originalCategoryId);
                                        if (originalCategoryName != null && !originalCategoryName.isEmpty()) {
                                            transaction.categoryId = transaction.originalCategoryId;
                                            transaction.categoryName = originalCategoryName;
                                        }
                                    }
                                }

                                updateTransactionCategories();

                                //Check the response header for server changes
                                AccountManager.getInstance(context).checkForServerChanges(entity.spHeader, false);
                            }
                        }
                    }
                }

                if(transactionListener != null) {
                    transactionListener.onGetTransactionCategoryComplete(newCategory);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if(transactionListener != null) {
                    transactionListener.onGetTransactionCategoryError(errorCode, errorString, errors);
                }
            }
        });
        wst.execute(wr);
    }

    /**
     * Query all of a user's transaction tags
     *
     * @param tagsListener  Callback for PCGetTransactionTagsListener
     */
    public void queryTransactionTags(final PCGetTransactionTagsListener tagsListener) {
        // A call made while a query is pending returns at once, and its listener is never called.
        if(isQueryingTagsVector) {
            return;
        }
        isQueryingTagsVector = true;

        WebRequest wr = new WebRequest(ServerTaskId.GET_TRANSACTION_TAGS.ordinal(),
                "api/transactiontag/getTags", PCGetTransactionTagsEntity.class);

        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                List<PCTransactionTag> resultTagList = null;
                if (entityObject instanceof PCGetTransactionTagsEntity) {
                    PCGetTransactionTagsEntity entity = (PCGetTransactionTagsEntity)entityObject;
                    if(entity != null) {
                        resultTagList = entity.spData;

                        createTransactionTags(resultTagList);
                    }
                }

                // The guard is cleared before the listener runs, so a listener may start a new
                // query.
                isQueryingTagsVector = false;

                if(tagsListener != null) {
                    tagsListener.onGetTransactionTagsComplete(resultTagList);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                isQueryingTagsVector = false;

                if(tagsListener != null) {
                    tagsListener.onGetTransactionTagsError(errorCode, errorString, errors);
                }
            }
        });
        wst.execute(wr);
    }

    /**
     * Creates the tags vector from the incoming list
     *
     * @param tags  List PCTransactionTags
     */
    public final void createTransactionTags(List<PCTransactionTag> tags) {
        // Sorts the incoming list in place and replaces the vector's contents; unlike categories,
        // tags are not handed to CashFlowUtils.
        Collections.sort(tags);
        tagsVector.clear();
        tagsVector.addAll(tags);
    }

    /**
     * Called when tag changes or if same tag changes
     */
    public final void updateTransactionTags() {
        // Only re-sorts after an add or rename; the summaries are not rebuilt.
        Collections.sort(tagsVector);
    }

    /**
     * Add a transaction tag for a user
     *
     * @param tagName       Name of tag
     * @param tagListener   PCGetTagListener callback for UI updates
     */
    @Override
    public void addTag(String tagName, final PCGetTagListener tagListener) {
        // When the user is not logged in, no request is sent and the listener is not called.
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        WebRequest wr = new WebRequest(ServerTaskId.ADD_TRANSACTION_TAG.ordinal(),
                "api/transactiontag/addTag", PCGetTransactionTagEntity.class);
        wr.setParameter("tagName", tagName);

        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                PCTransactionTag newTag = null;
                if(entityObject instanceof PCGetTransactionTagEntity) {
                    PCGetTransactionTagEntity entity = (PCGetTransactionTagEntity) entityObject;
                    if(entity != null && entity.spData != null) {
                        newTag = entity.spData;

                        if (tagsVector != null) {
                            //Add Tag
                            tagsVector.add(newTag);
                            
                            updateTransactionTags();
                        }
                    }
                }

                if (tagListener != null) {
                    tagListener.onGetTagComplete(newTag);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if(tagListener != null) {
                    tagListener.onGetTagError(errorCode, errorString, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Update a transaction tag for a user
     *
     * @param tagId         id of the tag to be updated
     * @param tagName       new tag name
     * @param tagListener   PCGetTagListener callback
     */
    @Override
    public void updateTag(final long tagId, String tagName, final PCGetTagListener tagListener) {
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        WebRequest wr = new WebRequest(ServerTaskId.UPDATE_TRANSACTION_TAG.ordinal(),
                "api/transactiontag/updateTag", PCGetTransactionTagEntity.class);
        wr.setParameter("tagName", tagName);
        wr.setParameter("tagId", String.valueOf(tagId));

        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                PCTransactionTag newTag = null;
                if (entityObject instanceof PCGetTransactionTagEntity) {
                    PCGetTransactionTagEntity entity = (PCGetTransactionTagEntity)entityObject;
                    if(entity != null && entity.spData != null) {
                        newTag = entity.spData;

                        //Update Tag
                        PCTransactionTag cachedTag = getTransactionTag(newTag.tagId);
                        if(cachedTag == null) {
                            tagsVector.add(newTag);
                        } else {
                            // Only the name is copied onto the cached tag.
                            cachedTag.tagName = newTag.tagName;
                        }

                        updateTransactionTags();
                    }
                }

                if (tagListener != null) {
                    tagListener.onGetTagComplete(newTag);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if(tagListener != null) {
                    tagListener.onGetTagError(errorCode, errorString, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Remove a transaction tag from the system.
     *
     * @param tagId         tagId of the tag to be removed.
     * @param tagListener   PCGetTagListener callback for UI updates
     */
    @Override
    public void deleteTag(final long tagId, final PCGetTagListener tagListener) {
        // Unlike addTag and updateTag, this request is sent without a login check.
        WebRequest wr = new WebRequest(ServerTaskId.DELETE_TRANSACTION_TAG.ordinal(),
                "api/transactiontag/removeTag", PCGetTransactionTagEntity.class);
        wr.setParameter("tagId", String.valueOf(tagId));

        WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entityObject) {
                PCTransactionTag deletedTag = null;
                if (entityObject instanceof PCGetTransactionTagEntity) {
                    PCGetTransactionTagEntity entity = (PCGetTransactionTagEntity)entityObject;
                    if(entity != null && entity.spData != null) {
                        deletedTag = entity.spData;

                        //Remove from the lookup table
                        if (deletedTag != null) {
                            //It could be null if the tag has already been removed
                            PCTransactionTag cachedTag = getTransactionTag(deletedTag.tagId);
                            // The cached tag is removed only if it is still present.
                            if (cachedTag != null) {
                                tagsVector.remove(cachedTag);
                            }
                            
                            // Remove tag from every existing transaction
                            for (int i = 0; i < transactionsLookup.size(); i++) {
                                Transaction transaction = transactionsLookup.valueAt(i);
                                // The boxed id is removed from each cached transaction's user
                                // tags; system tags are left as they are.
                                transaction.customTags.userTags.remove(Long.valueOf(deletedTag.tagId));
                            }

                            updateTransactionTags();

                            //Check the response header for server changes
                            AccountManager.getInstance(context).checkForServerChanges(entity.spHeader, false);
                            
                            // The listener gets the deleted tag on success, and null for any
                            // response without tag data.
                            if (tagListener != null) {
                                tagListener.onGetTagComplete(deletedTag);
                            }
                        } else {
                            if (tagListener != null) {
                                tagListener.onGetTagComplete(null);
                            }
                        }
                    } else {
                        if (tagListener != null) {
                            tagListener.onGetTagComplete(null);
                        }
                    }
                } else {
                    if (tagListener != null) {
                        tagListener.onGetTagComplete(null);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if(tagListener != null) {
                    tagListener.onGetTagError(errorCode, errorString, errors);
                }
            }
        });
        wst.execute(wr);
    }

    /**
     * Query the Transaction by TransactionId
     *
     * @param transactionId long TransactionId
     * @param queryListener TransactionListener callback for UI updates
     */
    @Override
    public void queryTransaction(long transactionId, final TransactionUpdateListener queryListener) {
        // When the user is not logged in, no request is sent and the listener is not called.
        if(!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        WebRequest wr = new WebRequest(ServerTaskId.GET_TRANSACTIONS.ordinal(), "api/transaction/getUserTransactions",
                GetTransactionsEntity.class);
        wr.setParameter("includeCashFlows", "false");

        // Requests a single transaction through the same endpoint fetchTransactions uses, as a
        // one-element id list.
        String tranIdsString = "["+transactionId+"]";
        wr.setParameter("userTransactionIds", tranIdsString);

        final WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object responseObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                Transaction transaction = null;
                if (responseObject instanceof GetTransactionsEntity) {
                    GetTransactionsEntity entity = (GetTransactionsEntity) responseObject;
                    if (entity != null && entity.spData != null && entity.spData.transactions != null
                            && !entity.spData.transactions.isEmpty()) {
                        // Takes the first returned transaction and merges it into the cache before
                        // refreshing the summaries.
                        transaction = entity.spData.transactions.get(0);

                        //Only update transaction in transactionsLookup if it's not null
                        updateTransaction(transaction);

                        //Update the Summaries based on changes made
                        EnumSet<CashFlowDataType> typesToUpdate = null;
                        boolean comparisonDataIsDirty = false;

                        PCDateRange monthThisDateRange = new PCDateRange(PCDateRange.DateRangeValue.MONTH_THIS);
                        Date monthThisStart = DateUtils.startDateFromNowForDateRange(monthThisDateRange);
                        Date monthThisEnd = DateUtils.endDateSpanningFutureForDateRangeValue(PCDateRange.DateRangeValue.MONTH_THIS);
                        // In the current month both dashboard types are added without checking
                        // cash manager or spending membership, unlike updateTransactionSummaries.
                        if (transaction.date().compareTo(monthThisStart) >= 0 && transaction.date().compareTo(monthThisEnd) <= 0) {
                            typesToUpdate = EnumSet.of(CashFlowDataType.CASHFLOW_DASHBOARD);
                            if (typesToUpdate == null) {
                                typesToUpdate = EnumSet.of(CashFlowDataType.SPENDING_DASHBOARD);
                            } else {
                                typesToUpdate.add(CashFlowDataType.SPENDING_DASHBOARD);
                            }
                        }

                        PCDateRange cashFlowDR = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
                        Date startDate = cashFlowDR.getStartDate(true);
                        Date endDate = cashFlowDR.getEndDate(true);
                        boolean isMonthlyRange = DateUtils.isMonthly(cashFlowDR);

                        // Inside the selected range both data types are selected, and the
                        // comparison is dirtied for monthly ranges.
                        if (transaction.date().compareTo(startDate) >= 0 && transaction.date().compareTo(endDate) <= 0) {
                            if (typesToUpdate == null) {
                                typesToUpdate = EnumSet.of(CashFlowDataType.CASHFLOW);
                            } else {
                                typesToUpdate.add(CashFlowDataType.CASHFLOW);
                            }
                            if (typesToUpdate == null) {
                                typesToUpdate = EnumSet.of(CashFlowDataType.SPENDING);
                            } else {
                                typesToUpdate.add(CashFlowDataType.SPENDING);
                            }
                            comparisonDataIsDirty = isMonthlyRange;
                        } else {
                            //check if data range is Monthly and query the Comparison Spending
                            if (isMonthlyRange) {
                                PCDateRange comparisonDR = DateUtils.getComparisonDateRangeFrom(cashFlowDR);
                                Date comparisonStartDate = comparisonDR.getStartDate(true);
                                Date comparisonEndDate = comparisonDR.getEndDate(true);

                                // Outside the selected range but inside the monthly comparison
                                // period, the comparison accumulation dates are cleared based on
                                // the transaction's current flags, and the base cash flow and
                                // spending broadcasts are sent.
                                if (transaction.date().compareTo(comparisonStartDate) >= 0 && transaction.date().compareTo(comparisonEndDate) <= 0) {
                                    //Reset the transaction summaries for this month comparison
                                    if (transaction.includeInCashManager) {
                                        //Dirty accumulation startDate and endDate
                                        transactionSummariesComparison.cashflow.startDate = null;
                                        transactionSummariesComparison.cashflow.endDate = null;

                                        if (transaction.isCredit) {
                                            transactionSummariesComparison.income.startDate = null;
                                            transactionSummariesComparison.income.endDate = null;
                                        } else {
                                            transactionSummariesComparison.expense.startDate = null;
                                            transactionSummariesComparison.expense.endDate = null;
                                        }
                                    }

                                    if (transaction.isSpending) {
                                        //Dirty accumulation startDate and endDate
                                        transactionSummariesComparison.budgeting.startDate = null;
                                        transactionSummariesComparison.budgeting.endDate = null;
                                    }

                                    sendNotificationForCashFlowDataType(CashFlowDataType.CASHFLOW);
                                    sendNotificationForCashFlowDataType(CashFlowDataType.SPENDING);
                                }
                            }
                        }

                        // As in updateTransactionSummaries, the data types are only dirtied and
                        // the dashboard types are rebuilt now.
                        if (typesToUpdate != null) {
                            //For any global changes make sure to make any caches dirty
                            if (typesToUpdate.contains(CashFlowDataType.SPENDING)) {
                                typesToUpdate.remove(CashFlowDataType.SPENDING);
                                DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
                                if (comparisonDataIsDirty) {
                                    DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);
                                }
                            }

                            if (typesToUpdate.contains(CashFlowDataType.CASHFLOW)) {
                                typesToUpdate.remove(CashFlowDataType.CASHFLOW);
                                DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
                                if (comparisonDataIsDirty) {
                                    DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);
                                }
                            }

                            fetchJSCashFlowDataForCashFlowDataTypes(typesToUpdate, comparisonDataIsDirty);
                        }
                    }
                }

                // The listener runs on every successful response, with null when no transaction
                // came back.
                if (queryListener != null) {
                    queryListener.onTransactionUpdateComplete(transaction);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if (queryListener != null) {
                    queryListener.onTransactionUpdateError(errorCode, errorString, errors);
                }
            }
        });
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }


    /**
     * Get the value of the category id for the given category key
     *
     * @param transactionCategoryKey String transactionCategoryKey
     * @return long transactionCategoryId
     */
    public long getCategoryIdByCategoryKey(String transactionCategoryKey) {
        // Uses the same key normalization as getTransactionCategory(String); returns -1 when no
        // key matches.
        Iterator<TransactionCategory> i = categoriesVector.iterator();
        while(i.hasNext()) {
            TransactionCategory category = i.next();
            String categoryName = TransactionCategory.getTransactionCategoryKey(category.transactionCategoryKey);
            if(transactionCategoryKey.equalsIgnoreCase(categoryName)) {
                return category.transactionCategoryId;
            }
        }

        return -1L;
    }

    /**
     * Set the userAccountIds that are filtered.
     * @param userAccountIds HashSet of userAccountIds
     */
    public void setAccountFilter(HashSet<Long> userAccountIds) {
        // The same set object means nothing to do; a set changed in place and passed again is
        // therefore not detected.
        if(accountFilter == userAccountIds) {
            return;
        }

        // Exactly one null side counts as a change; when both are non-null, set equality decides.
        boolean needsUpdate = accountFilter == null && userAccountIds != null ||
                accountFilter != null && userAccountIds == null;
        if(!needsUpdate) {
            needsUpdate = !accountFilter.equals(userAccountIds);
        }

        if(!needsUpdate) {
            return;
        }

        // The manual flag compares only sizes with the household list, or with all valid accounts
        // when that list is null. Example: 5 household accounts and a filter of 3 is manual; a
        // different set of 5 counts as the default.
        HashSet<Long> includedUserAccountIds = AccountManager.getInstance(context).getValidUserAccountIdsIncludedInHousehold();
        int size = includedUserAccountIds != null ?
                includedUserAccountIds.size() : AccountManager.getInstance(context).getValidUserAccountIds().size();
        if (userAccountIds != null && userAccountIds.size() != size) {
            accountsFilteredManually = true;
        } else {
            accountsFilteredManually = false;
        }

        //Update the account filter
        accountFilter = userAccountIds;

        // The filter is stored even when logged out, but the summary statuses are left untouched.
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            //Don't dirty caches when not authenticated
            return;
        }

        //Set cash flow calculations to be dirty
        DataStatusUtils.makeDataStatusDirty(spendingDataStatus);
        // All four statuses are dirtied and nothing is rebuilt now; the next
        // transactionSummariesForType call rebuilds each.
        DataStatusUtils.makeDataStatusDirty(spendingComparisonDataStatus);
        DataStatusUtils.makeDataStatusDirty(cashFlowDataStatus);
        DataStatusUtils.makeDataStatusDirty(cashFlowComparisonDataStatus);
    }

    /**
     * Reset the accountFilter to default
     */
    public void resetAccountFilterToDefault() {
        // Restores the household account ids; setAccountFilter then sets accountsFilteredManually
        // to false because the sizes match.
        setAccountFilter(AccountManager.getInstance(context).getValidUserAccountIdsIncludedInHousehold());
    }

    /**
     * Map from the array of model Transactions to the hashtable of date -> transactions.
     *
     * @param transactions transactions
     * @param isDescending isDesending
     * @param isMonthly isMonthly
     * @param forceAllPending forceAllPending
     * @return TransactionsByDate
     */
    public TreeMap<Date, List<Transaction>> mapTransactionsByTime(List<Transaction> transactions, boolean isDescending, boolean isMonthly, boolean forceAllPending) {
        // The TreeMap orders and compares keys with TransactionUtils.DATE_TRANSACTION_GROUP,
        // reversed for descending lists, so that comparator, not Date.equals, decides which dates
        // share a group.
        TreeMap<Date, List<Transaction>> transactionsByDate;
        if(isDescending) {
            transactionsByDate = new TreeMap<Date, List<Transaction>>(Collections.reverseOrder(TransactionUtils.DATE_TRANSACTION_GROUP));
        } else {
            transactionsByDate = new TreeMap<Date, List<Transaction>>(TransactionUtils.DATE_TRANSACTION_GROUP);
        }

        if(transactions != null) {
            for (Transaction transaction : transactions) {
                Date date = transaction.date();
                // Example: 17 Mar 14:05 becomes 1 Mar for monthly grouping, and then 1 Mar 00:00
                // once the time is stripped below.
                if (isMonthly) {
                    //Monthly summed transactions
                    date = DateUtils.getFirstDayOfMonthDate(date);
                }
                date = DateUtils.dateWithoutHMS(date);

                // Pending transactions all go under the fixed PENDING_TRANSACTION_DATE key, so
                // they form one group placed by the comparator.
                if (forceAllPending && transaction.isPending()) {
                    date = PENDING_TRANSACTION_DATE;
                }

                // Transactions keep their input order within each date's list; a null input list
                // returns an empty map.
                if (transactionsByDate.containsKey(date)) {
                    transactionsByDate.get(date).add(transaction);
                } else {
                    List<Transaction> transactionsForDate = new ArrayList<>();
                    transactionsForDate.add(transaction);
                    transactionsByDate.put(date, transactionsForDate);
                }
            }
        }

        return transactionsByDate;
    }

    /**
     * Check if target spending has been loaded
     *
     * @return boolean
     */
    public boolean targetSpendingLoaded() {
        // Null means no target spending has been loaded or set yet.
        return targetSpendingLookup != null;
    }

    /**
     * Target spending given for a specific monthly date range
     *
     * @param dateRange Enum for PCDateRange
     * @return Double target monthly spending
     */
    public Double targetSpendingForDateRange(PCDateRange dateRange) {
        if (targetSpendingLoaded()) {
            // Looks the range up directly. Yearly ranges without their own entry fall back to the
            // monthly target times 12; for example a 2000 monthly target gives 24000.
            Double monthlyTotal = targetSpendingLookup.get(dateRange.getDateRangeValue());

            //Support yearly by multiplying the user's monthly target by 12 months
            if (monthlyTotal == null &&
                    (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_THIS
                            || dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_LAST
                            || dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.ONE_YEAR)) {
                monthlyTotal = targetSpendingLookup.get(PCDateRange.DateRangeValue.MONTH_THIS);
                if (monthlyTotal != null) {
                    monthlyTotal *= 12.0;
                }
            }

            // A custom range scales the monthly target by the inclusive month count: if
            // DateUtils.monthsApart returns 2, the result is three times the monthly target.
            if (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.CUSTOM && monthlyTotal != null) {
                Date startDate = dateRange.getStartDate(true);
                Date endDate = dateRange.getEndDate(true);
                int numMonths = DateUtils.monthsApart(startDate, endDate);

                numMonths++;
                return monthlyTotal * numMonths;
            } else {
                return monthlyTotal;
            }
        }

        // Returns null when no targets are loaded; a loaded lookup without a matching entry also
        // gives null.
        return null;
    }

    /**
     * Average Monthly Spending
     *
     * @return Double averageMonthlySpending
     */
    public Double getAverageMonthlySpending() {
        // Null until a query that asks for averages receives a MONTH interval.
        return averageMonthlySpending;
    }

    /**
     * Update target.
     *
     * @param target Target spending value
     * @param listener callback
     */
    public void setTargetMonthlySpending(double target, final SetTargetUserSpendingListener listener) {
        // Formats to two decimals in the US locale so the decimal separator is a period whatever
        // the device locale; 1234.5 becomes 1234.50.
        WebRequest wr = new WebRequest(ServerTaskId.SET_USERSPENDING.ordinal(), API_SET_USERSPENDING, BaseWebEntity.class);
        String param = String.format(Locale.US, "%.2f", target);
        wr.setParameter("target", param);
        wr.setParameter("intervalType", "MONTH");
        final WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object responseObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                // Both target flags are dirtied before re-querying, so the query fetches the new
                // monthly and yearly values.
                monthlySpendingDirty = true;
                yearlySpendingDirty = true;

                //Send API success broadcast
                Intent quertApiSuccess = new Intent("QUERY_API_SUCCESS");
                quertApiSuccess.putExtra("QUERY_API_SUCCESS", API_SET_USERSPENDING);
                PCBroadcastUtils.sendBroadcast(quertApiSuccess);

                queryTargetUserSpending();

                if(listener != null) {
                    listener.onSetTargetUserSpendingComplete();
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if(listener != null) {
                    listener.onSetTargetUserSpendingError(errorCode, errorString, errors);
                }
            }
        });
        wst.setUpdateHeaderLoginStatus(false);
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    public interface SetTargetUserSpendingListener {
        void onSetTargetUserSpendingComplete();
        void onSetTargetUserSpendingError(int errorCode, String errorString, List<PCError> errors);
    }

    /**
     * Update target temporarily
     *
     * @param target Target spending value
     */
    public void setTemporaryTargetMonthlySpending(double target) {
        // Replaces the whole lookup with monthly entries only, so yearly ranges use the monthly
        // times 12 fallback until the next query.
        targetSpendingLookup = createLookupTableForTargetMonthlySpending(target, null);
    }

    /**
     * Query target spending for the current cash flow date range
     */
    public void queryTargetUserSpending() {
        PCDateRange cashFlowDR = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
        // Yearly cash flow ranges also request the yearly interval; other ranges request only the
        // monthly one.
        if (cashFlowDR.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_LAST ||
                cashFlowDR.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_THIS ||
                cashFlowDR.getDateRangeValue() == PCDateRange.DateRangeValue.ONE_YEAR) {
            queryTargetUserSpending(true, true, false, null);
        } else {
            queryTargetUserSpending(true, false, false, null);
        }
    }

    /**
     * Query target spending for all date ranges
     *
     * @param monthly boolean monthly
     * @param yearly boolean yearly
     * @param forceAverageUpdate boolean forceAverageUpdate
     * @param listener {@link GetTargetUserSpendingListener}
     */
    public void queryTargetUserSpending(    boolean monthly,
                                               boolean yearly,
                                               boolean forceAverageUpdate,
                                               final GetTargetUserSpendingListener listener) {
        // The average is fetched only when forced and dirty. Monthly is sent when asked and either
        // forced or dirty; yearly when asked and dirty. Example: monthly asked, not forced, not
        // dirty, so no request is made and the callbacks run at once.
        boolean fetchAverage = forceAverageUpdate && averageSpendingDirty;

        //Reset flags as needed
        monthly = monthly && (forceAverageUpdate || monthlySpendingDirty);
        yearly = yearly && yearlySpendingDirty;

        if(!monthly && !yearly && !fetchAverage) {
            //Don't call call api
            PCBroadcastUtils.sendBroadcast(new Intent("TARGET_SPENDING_UPDATED"));
            if (listener != null) {
                listener.onGetTargetUserSpendingComplete();
            }
            return;
        }

        // A private request; passing fetchAverage as averageData leaves out includeValues when the
        // average is wanted.
        WebRequest wr = createGetUserSpendingRequest(false, monthly, yearly,
                fetchAverage, false, false);
        final WebServiceTask wst = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object responseObject) {
                GetUserSpendingEntity entity = (GetUserSpendingEntity)responseObject;

                // Starts from the current lookup values, so an interval missing from the response
                // keeps its previous target.
                Double monthlySpending = targetSpendingForDateRange(new PCDateRange(PCDateRange.DateRangeValue.MONTH_THIS));
                Double yearlySpending = targetSpendingForDateRange(new PCDateRange(PCDateRange.DateRangeValue.YEAR_THIS));

                for(TargetSpendingInterval interval : entity.spData.intervals) {
                    if (TimeIntervalType.timeIntervalType(interval.type) == TimeIntervalType.MONTH) {
                        if (fetchAverage) {
                            averageSpendingDirty = false;
                            averageMonthlySpending = interval.average;
                        }
                        monthlySpending = interval.target;
                        monthlySpendingDirty = false;
                    } else if (TimeIntervalType.timeIntervalType(interval.type) == TimeIntervalType.YEAR) {
                        yearlySpending = interval.target;
                        yearlySpendingDirty = false;
                    }
                }

                //Save lookup table for monthly target spending
                targetSpendingLookup = createLookupTableForTargetMonthlySpending(monthlySpending, yearlySpending);

                PCBroadcastUtils.sendBroadcast(new Intent("TARGET_SPENDING_UPDATED"));

                if (listener != null) {
                    listener.onGetTargetUserSpendingComplete();
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorString, List<PCError> errors) {
                if(listener != null) {
                    listener.onGetTargetUserSpendingError(errorCode, errorString, errors);
                }
            }
        });
        wst.setUpdateHeaderLoginStatus(false);
        wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Get User Spending Request
     *
     * @param isPublicRequest boolean isPublicRequest
     * @param monthly boolean monthly
     * @param yearly boolean yearly
     * @param averageData boolean averageData, omits the includeValues parameter
     * @param previousData boolean previousData, adds previous values
     * @param includeDetails boolean includeDetails
     * @return WebRequest getUserSpending WebRequest
     */
    public static WebRequest createGetUserSpendingRequest(boolean isPublicRequest,
                                                             boolean monthly,
                                                             boolean yearly,
                                                             boolean averageData,
                                                             boolean previousData,
                                                             boolean includeDetails) {
        // Builds a JSON array of interval names, for example ["MONTH","YEAR"] for both; neither
        // gives [].
        String intervalTypesString = "[";
        if (monthly) {
            intervalTypesString += "\"MONTH\"";
        }
        if (yearly) {
            if (monthly) {
                intervalTypesString += ",\"YEAR\"";
            } else {
                intervalTypesString += "\"YEAR\"";
            }
        }
        intervalTypesString += "]";

        // For average requests the string stays empty, and the check below leaves includeValues
        // out.
        String intervalValuesString = "";
        if (!averageData) {
            if (previousData) {
                intervalValuesString = "[\"CURRENT\", \"TARGET\",\"PREVIOUS\"";
            } else {
                intervalValuesString = "[\"CURRENT\", \"TARGET\"";
            }

            intervalValuesString += "]";
        }

        // The public and account endpoints differ in path and task id but share the same response
        // entity.
        String apiName = isPublicRequest ? "api/public/getUserSpending" : "api/account/getUserSpending";

        WebRequest wr = new WebRequest(isPublicRequest ? ServerTaskId.GET_PUBLIC_USERSPENDING.ordinal() : ServerTaskId.GET_USERSPENDING.ordinal(),
                apiName, GetUserSpendingEntity.class);
        wr.setParameter("includeDetails", (includeDetails ? Boolean.TRUE : Boolean.FALSE).toString());
        wr.setParameter("intervalTypes", intervalTypesString);
        if (!TextUtils.isEmpty(intervalValuesString)) {
            wr.setParameter("includeValues", intervalValuesString);
        }

        return wr;
    }

    /**
     * Create hashtable for date range to dollar spending lookup
     *
     * @param monthlyAverage double monthly average
     * @param yearlyAverage double yearly average
     * @return HashMap DateRangeValue Double
     */
    public static HashMap<PCDateRange.DateRangeValue, Double> createLookupTableForTargetMonthlySpending(Double monthlyAverage, Double yearlyAverage) {
        // A monthly value is stored for MONTH_THIS, CUSTOM and MONTH_LAST, a yearly value for the
        // three yearly ranges; a null argument leaves its keys absent.
        HashMap<PCDateRange.DateRangeValue, Double> currentSpending = new HashMap<>();
        if (monthlyAverage != null) {
            //Mapping special date ranges to this monthly new target number
            currentSpending.put(PCDateRange.DateRangeValue.MONTH_THIS, monthlyAverage);

            //Also map custom and last month ranges
            currentSpending.put(PCDateRange.DateRangeValue.CUSTOM, monthlyAverage);
            currentSpending.put(PCDateRange.DateRangeValue.MONTH_LAST, monthlyAverage);
        }

        if (yearlyAverage != null) {
            currentSpending.put(PCDateRange.DateRangeValue.YEAR_THIS, yearlyAverage);
            currentSpending.put(PCDateRange.DateRangeValue.YEAR_LAST, yearlyAverage);
            currentSpending.put(PCDateRange.DateRangeValue.ONE_YEAR, yearlyAverage);
        }

        return currentSpending;
    }

    /**
     * Check if transactions have been loaded
     *
     * @return boolean
     */
    public boolean transactionsLoaded() {
        // Null means the cache has never been created or was cleared; an empty cache still counts
        // as loaded.
        return transactionsLookup != null;
    }

    /**
     * Create an empty transactions lookup
     */
    public final void initializeTransactionsLookup() {
        // Creates an empty cache with room for 200 entries; any existing contents are dropped.
        transactionsLookup = new LongSparseArray<>(200);
    }

    /**
     * Return the transactions lookup SparseArray
     *
     * @return LongSparseArray transactionsLookup
     */
    public LongSparseArray<Transaction> getTransactionsLookup() {
        // Returns the live cache, which can be null and is changed by every merge and prune.
        return transactionsLookup;
    }

    /**
     * Flag that transactions are loading
     *
     * @return boolean
     */
    public boolean getTransactionsLoading() {
        return transactionsLoading;
    }

    /**
     * Turn on/off the transactions transactionsLoading flag
     *
     * @param loading boolean
     */
    public void setTransactionsLoading(boolean loading) {
        // The property event is sent only when the value actually changes.
        boolean oldValue = this.transactionsLoading;
        this.transactionsLoading = loading;
        propertyChangeSupport.firePropertyChange("transactionsLoading", oldValue, loading);
    }

    /**
     * Flag that transactions are loading for an update in the UI
     *
     * @return boolean
     */
    public boolean getManualTransactionsLoading() {
        return manualTransactionsLoading;
    }

    /**
     * Turn on/off the transactions manualTransactionsLoading flag. Can be used for UI
     * updates when it's fetching for UI reloading of date range, accountIds, and tags
     *
     * @param loading boolean
     */
    public void setManualTransactionsLoading(boolean loading) {
        boolean oldValue = this.manualTransactionsLoading;
        this.manualTransactionsLoading = loading;
        propertyChangeSupport.firePropertyChange("manualTransactionsLoading", oldValue, loading);
    }

    /**
     * Flag that cash flow data is loading for an update in the UI
     *
     * @return boolean
     */
    public boolean getManualCashFlowLoading() {
        return manualCashFlowLoading;
    }

    /**
     * Turn on/off the manualCashFlowLoading flag. Can be used for UI updates when
     * it's fetching for UI reloading of date range, accountIds, and tags
     *
     * @param loading boolean
     */
    public void setManualCashFlowLoading(boolean loading) {
        boolean oldValue = this.manualCashFlowLoading;
        this.manualCashFlowLoading = loading;
        propertyChangeSupport.firePropertyChange("manualCashFlowLoading", oldValue, loading);
    }

    /**
     * Flag that comparison cash flow data is loading for an update in the UI
     *
     * @return boolean
     */
    public boolean getManualCashFlowComparisonLoading() {
        return manualCashFlowComparisonLoading;
    }

    /**
     * Turn on/off the manualCashFlowComparisonLoading flag. Can be used for UI updates when
     * it's fetching for UI reloading of date range, accountIds, and tags
     *
     * @param loading boolean
     */
    public void setManualCashFlowComparisonLoading(boolean loading) {
        boolean oldValue = this.manualCashFlowComparisonLoading;
        this.manualCashFlowComparisonLoading = loading;
        propertyChangeSupport.firePropertyChange("manualCashFlowComparisonLoading", oldValue, loading);
    }

    /**
     * Flag that spending cash flow data is loading for an update in the UI
     *
     * @return boolean
     */
    public boolean getManualSpendingCashFlowLoading() {
        return manualSpendingCashFlowLoading;
    }

    /**
     * Turn on/off the manualSpendingCashFlowLoading flag. Can be used for UI updates when
     * it's fetching for UI reloading of date range, accountIds, and tags
     *
     * @param loading boolean
     */
    public void setManualSpendingCashFlowLoading(boolean loading) {
        boolean oldValue = this.manualSpendingCashFlowLoading;
        this.manualSpendingCashFlowLoading = loading;
        propertyChangeSupport.firePropertyChange("manualSpendingCashFlowLoading", oldValue, loading);
    }

    /**
     * Flag that spending comparison cash flow data is loading for an update in the UI
     *
     * @return boolean
     */
    public boolean getManualSpendingCashFlowComparisonLoading() {
        return manualSpendingCashFlowComparisonLoading;
    }

    /**
     * Turn on/off the manualSpendingCashFlowComparisonLoading flag. Can be used for UI updates when
     * it's fetching for UI reloading of date range, accountIds, and tags
     *
     * @param loading boolean
     */
    public void setManualSpendingCashFlowComparisonLoading(boolean loading) {
        boolean oldValue = this.manualSpendingCashFlowComparisonLoading;
        this.manualSpendingCashFlowComparisonLoading = loading;
        propertyChangeSupport.firePropertyChange("manualSpendingCashFlowComparisonLoading", oldValue, loading);
    }

    /**
     * Add a Property Change Listener for string name
     *
     * @param name property name
     * @param l propertyChangeListener
     */
    public void addPropertyChangeListener(String name,
                                                 PropertyChangeListener l) {
        // Listeners are keyed by property name, matching the names the loading setters fire.
        propertyChangeSupport.addPropertyChangeListener(name, l);
    }

    /**
     * Remove a Property Change Listener for string name
     *
     * @param name property name
     * @param l propertyChangeListener
     */
    public void removePropertyChangeListener(String name,
                                                   PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(name, l);
    }

    /**
     * Add a Transaction Loading Observer
     *
     * @param observer listener for propertyChange
     */
    public void addTransactionLoadingObserver(PropertyChangeListener observer) {
        // One observer is registered under both transaction loading names, so it hears background
        // and manual loading alike.
        addPropertyChangeListener("manualTransactionsLoading", observer);
        addPropertyChangeListener("transactionsLoading", observer);
    }

    /**
     * Remove a Transaction Loading Observer
     *
     * @param observer listener for propertyChange
     */
    public void removeTransactionLoadingObserver(PropertyChangeListener observer) {
        removePropertyChangeListener("manualTransactionsLoading", observer);
        removePropertyChangeListener("transactionsLoading", observer);
    }

    /**
     * For DateRangeSelectionManager Observers
     *
     * @param evt evt
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The source is compared by identity with the currently selected range objects to decide
        // which reload to run.
        if (evt.getPropertyName().equals("hasChanged")) {
            DateRangeSelectionManager drsm = DateRangeSelectionManager.getInstance();
            Object source = evt.getSource();
            if (source == drsm.getSelectedDateRange(DateRangeType.DEFAULT) ||
                    source == drsm.getSelectedDateRange(DateRangeType.INVESTMENT)) {
                // Default or investment range changes reload across all accounts, using the
                // earliest start over every watched range.
                setManualTransactionsLoading(true);
                reloadTransactions(DateRangeType.DEFAULT, null);
            } else if (source == drsm.getSelectedDateRange(DateRangeType.CASHFLOW)) {
                setManualTransactionsLoading(true);

                // The manual flags are raised only for parts whose cached summaries do not cover
                // the new range.
                if (!TransactionTypeSummary.isDateRangeValid(transactionSummaries.income,
                        drsm.getSelectedDateRange(DateRangeType.CASHFLOW))) {
                    setManualCashFlowLoading(true);
                }

                if (!TransactionTypeSummary.isDateRangeValid(transactionSummaries.budgeting,
                        drsm.getSelectedDateRange(DateRangeType.CASHFLOW))) {
                    setManualSpendingCashFlowLoading(true);
                }

                reloadTransactions(DateRangeType.CASHFLOW, null);

                //Reload strategy spending
                queryTargetUserSpending();
            }
            else if (source == drsm.getSelectedDateRange(DateRangeType.STRATEGY_ACTIVITY)) {
                setManualTransactionsLoading(true);
                // Strategy reloads are limited to the on-us account ids from AccountManager.
                reloadTransactions(DateRangeType.STRATEGY_ACTIVITY, AccountManager.getInstance(context).getOnUsUserAccountIds());
            }
        }
    }


    public PCObserver<Intent> handleUserSessionDidStart = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            // Removing before observing keeps a repeated session start from registering the
            // account observer twice.
            PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", handleAccountsChanged);
            PCBroadcastUtils.observe("ACCOUNT_REFRESH", handleAccountsChanged);
            if (!transactionsLoaded()) {
                initializeTransactionsLookup();
            }
            // The filter is reset before loading, and a null id list lets the strategy window
            // widen the first fetch.
            resetAccountFilterToDefault();
            loadAllTransactionsWithUserAccountIds(null);

            //Dirty spending and average monthly values
            monthlySpendingDirty = true;
            yearlySpendingDirty = true;
            averageSpendingDirty = true;

            // The dirty flags are set just before, so this query requests fresh monthly targets.
            queryTargetUserSpending();
        }
    };

    public PCObserver<Intent> handleUserSessionDidEnd = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            //Update account changed observers
            PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", handleAccountsChanged);
            // The account observer is removed before clearData, so account broadcasts after logout
            // are ignored.
            clearData();
        }
    };

    /**
     *  Observer if accountIds or accounts change
     */
    public PCObserver<Intent> handleAccountsChanged = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            // Only broadcasts flagged for aggregated or removed accounts are handled; any other
            // account refresh returns here.
            final boolean accountsChanged = intent.getBooleanExtra("nonManualAggregatedOrRemoved", false);

            if (!accountsChanged) {
                return;
            }

            ArrayList<ParcelableLong> accountIds = intent.getParcelableArrayListExtra("userAccountIds");

            boolean isValidAccount = false;
            if (accountIds != null && !accountIds.isEmpty()) {
                for (ParcelableLong accountId : accountIds) {
                    // At least one id greater than -1 must be present; otherwise nothing is
                    // dirtied or reloaded.
                    if(accountId.longValue() > -1) {
                        isValidAccount = true;
                        break;
                    }
                }
            }

            if(!isValidAccount) {
                return;
            }

            //Dirty spending and average monthly spending values
            monthlySpendingDirty = true;
            yearlySpendingDirty = true;
            averageSpendingDirty = true;

            //Reset account filter
            if (!accountsFilteredManually) {
                // A filter the user narrowed by hand is kept; a default filter is reset to the new
                // household list.
                resetAccountFilterToDefault();
            }

            //If the user removes accounts then delete their transactions, else reload them
            ArrayList<ParcelableLong> removedAccountIds = intent.getParcelableArrayListExtra("ACCOUNTIDS_REMOVED");
            // Removals only delete cached transactions; otherwise the listed accounts are
            // reloaded, and a non-empty id list skips the strategy window.
            if (removedAccountIds != null && !removedAccountIds.isEmpty()) {
                deleteTransactionsWithUserAccountIds(removedAccountIds);
            } else {
                loadAllTransactionsWithUserAccountIds(accountIds);
            }
        }
    };

    /**
     * Callbacks for queryTargetUserSpending; the complete method also runs immediately when no
     * request is needed.
     */
    public interface GetTargetUserSpendingListener {
        void onGetTargetUserSpendingComplete();
        void onGetTargetUserSpendingError(int errorCode, String errorString, List<PCError> errors);
    }

    /**
     * Shared callbacks for edits, split changes, cancellations and single-transaction queries; the
     * transaction passed on completion can be null when a query finds nothing.
     */
    public interface TransactionUpdateListener {
        void onTransactionUpdateComplete(Transaction transaction);
        void onTransactionUpdateError(int errorCode, String errorString, List<PCError> errors);
    }
}
