/*
 * Caches market quotes, the user's portfolio quote and per-symbol price histories for the
 * signed-in session, all fetched from the getQuotes endpoint, and tells listeners through the
 * REFRESH_QUOTES broadcast when new data is ready. Session start and end broadcasts reset the
 * state and trigger loading. getIndicesData fetches only the latest quotes for the index list.
 * getQuoteData fetches ranged histories and hands the response to ProcessGetQuotesAsyncTask, which
 * rebuilds quotes, portfolioQuote and quoteHistories under the shared lock. dashboardDataDirty
 * records whether the dashboard's 90-day view needs reloading: non-90-day ranges and manual
 * account filters set it, and only a finished unfiltered 90-day query clears it.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.Quote;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.classes.GetQuotesEntity;
import com.bridezo.pcapandroid.core.util.CoroutineAsyncTask;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton Manager that stores the loaded quotes and histories ... passes them to whoever needs it
 */
public class QuoteManager {
    /**
     * Created lazily by getInstance, and every later call returns this same object.
     */
    public static QuoteManager instance;
    /**
     * Holds the application context; the constructor ignores its argument and stores the
     * application context here.
     */
    public static Context context;
    /**
     * When true, refreshData always requests ranged data with histories instead of just the latest
     * index quotes; set only through startMonitoring.
     */
    public boolean isMonitoring = false;
    public List<Quote> quotes;
    public Quote portfolioQuote;
    /**
     * Keyed by quote symbol, by "YOU" for the portfolio, and by the account-filter key when a
     * manual filter was sent; null until the first ranged response has been processed.
     */
    public HashMap<String, PCLineDataSeries> quoteHistories;
    /**
     * Null or empty means the whole portfolio, which getFilteredUserAccountIdsKey reports as
     * "YOU".
     */
    public HashSet<Long> accountFilter;
    /**
     * Changes are published to property listeners under the name "manualQuerying" by
     * setManualQuerying.
     */
    public boolean manualQuerying;
    /**
     * Extra symbol appended to the index symbols in ranged requests, and accepted by
     * quotesQueried(String).
     */
    public String ticker;
    public String selectedIndex;
    /**
     * Only the latest processing task is kept here; cancelAsyncTask cancels and drops it before a
     * new one is stored or the session is cleared.
     */
    public ProcessGetQuotesAsyncTask task = null;
    /**
     * The constructor sets four symbols and session start replaces them with five, adding
     * "^PC_BLENDED". Arrays.asList gives a fixed-size list, so getQuoteData copies it before
     * appending the ticker.
     */
    public List<String> quoteIndices;
    public boolean dashboardDataDirty = false;
    /**
     * Date range of the most recent ranged request, used by queryQuotesManually to skip repeating
     * the same query.
     */
    public Date queriedStartDate;
    public Date queriedEndDate;
    /**
     * Computed by setAccountFilter: true when the filter differs from the valid household
     * investment accounts; only then are account ids sent with a request.
     */
    public boolean accountsFilteredManually = false;

    /**
     * Held while the processing task rebuilds quotes, portfolioQuote and quoteHistories and while
     * indexForId reads them.
     */
    public final ReentrantLock lock = new ReentrantLock();

    public static final String API_GETQUOTES = "api/invest/getQuotes";
    public static final String STARTDATE = "startDate";
    public static final String ENDDATE = "endDate";
    public static final String DATE = "date";
    public static final String USERACCOUNTIDS = "userAccountIds";
    public static final String QUOTESYMBOLS = "quoteSymbols";
    public static final String INCLUDEHISTORY = "includeHistory";
    public static final String INCLUDEYOUHISTORY = "includeYOUHistory";
    /**
     * Broadcast action sent when processed data is ready, or when queryQuotesManually finds the
     * cached data still matches the requested range.
     */
    public static final String REFRESH_QUOTES = "QUOTES_REFRESH";

    ////////////////////////////////////////////////////
    // listener
    ////////////////////////////////////////////////////
    public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * On session start this rebuilds the index list and the default account filter, re-registers
     * for account refreshes and starts loading data.
     */
    public PCObserver<Intent> handleUserSessionDidStart = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            quoteIndices = Arrays.<String>asList(
                    "^PC_BLENDED",
                    "^INX",
                    "^PC_US_STOCKS",
                    "^PC_INTL_STOCK",
                    "^PC_US_BONDS"
            );
            resetAccountFilterToDefault();

            // Marks the dashboard for reload, so refreshData fetches ranged data whenever no
            // histories are cached yet.
            dashboardDataDirty = true;

            // Removing before observing keeps a repeated session start from registering the same
            // observer twice.
            PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", mAccountRefreshMessageObserver);
            PCBroadcastUtils.observe("ACCOUNT_REFRESH", mAccountRefreshMessageObserver);

            boolean hasInvestments = hasInvestments();
            if (dashboardDataDirty || hasInvestments) {
                refreshData();
            }
            else {
                getIndicesData();
            }
        }
    };

    /**
     * On session end this stops listening for account refreshes, turns monitoring off and clears
     * all cached data and filters.
     */
    public PCObserver<Intent> handleUserSessionDidEnd = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", mAccountRefreshMessageObserver);
            startMonitoring(false);
            initializeSession();
        }
    };

    public PCObserver<Intent> mAccountRefreshMessageObserver = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            // Only account refreshes that aggregated or removed investments reload quotes; other
            // refreshes leave the cache as it is.
            boolean investmentsAggregatedOrRemoved = intent.getBooleanExtra("investmentsAggregatedOrRemoved", false);
            if (investmentsAggregatedOrRemoved) {
                refreshData();
            }
        }
    };

    /**
     * Cancels any pending processing task and unregisters every observer this object registered.
     */
    @Override
    public void finalize() {
        cancelAsyncTask();
        PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", mAccountRefreshMessageObserver);

        PCBroadcastUtils.removeObserver("USER_SESSION_DID_START", handleUserSessionDidStart);
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", handleUserSessionDidEnd);
    }

    /**
     * Clears the session state before registering the session observers, so the first session
     * start works on empty caches.
     */
    public QuoteManager(Context context) {
        QuoteManager.context = ApplicationUtils.getApplicationContext();

        quoteIndices = Arrays.<String>asList(
                "^INX",
                "^PC_US_STOCKS",
                "^PC_INTL_STOCK",
                "^PC_US_BONDS"
        );
        initializeSession();

        PCBroadcastUtils.observe("USER_SESSION_DID_START", handleUserSessionDidStart);
        PCBroadcastUtils.observe("USER_SESSION_DID_END", handleUserSessionDidEnd);
    }

    public static QuoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new QuoteManager(context);
        }
        return instance;
    }

    /**
     * Asks AccountManager whether any investments are tracked.
     */
    public boolean hasInvestments() {
        return AccountManager.getInstance(context).hasTrackedInvestments();
    }

    /**
     * Chooses between a full ranged query and a lightweight index refresh. For example, with
     * monitoring off, a clean dashboard and cached histories, only getIndicesData runs.
     */
    public final void refreshData() {
        //On tablets, always reload the dashboard data
        if (DeviceUtils.isTablet(context)) {
            dashboardDataDirty = true;
        }

        // Unless the user picked accounts, the filter is rebuilt from the current accounts, so
        // newly added investment accounts are included.
        if (!accountsFilteredManually) {
            resetAccountFilterToDefault();
        }

        if (isMonitoring || (dashboardDataDirty && quoteHistories == null)) {
            // Uses the date range currently selected for the investment view.
            getQuoteData(DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT));
        }
        else {
            getIndicesData();
        }
    }

    /**
     * Cancels pending processing first, then returns every cached value, filter and flag to its
     * pre-query state, including clearing manualQuerying for listeners.
     */
    public final void initializeSession() {
        cancelAsyncTask();

        portfolioQuote = null;
        quotes = null;
        quoteHistories = null;

        setManualQuerying(false);

        ticker = null;

        accountFilter = null;
        queriedStartDate = null;
        queriedEndDate = null;

        selectedIndex = null;
    }

    /**
     * Queries only when holdings exist or the dashboard is dirty. A repeat of the last queried
     * range with forceQuery false and a clean dashboard just rebroadcasts REFRESH_QUOTES; that
     * path expects queriedStartDate and queriedEndDate to be already set.
     */
    public void queryQuotesManually(boolean forceQuery, PCDateRange pcDateRange) {
        if (HoldingsManager.getInstance(context).hasHoldings() || dashboardDataDirty) {
            Date startDate = pcDateRange.getStartDate(true);
            Date endDate = pcDateRange.getEndDate(true);
            if (!dashboardDataDirty && !forceQuery && queriedStartDate.equals(startDate) && queriedEndDate.equals(endDate)) {
                PCBroadcastUtils.sendBroadcast(new Intent(REFRESH_QUOTES));
                return;
            }

            // Set before the request; it is cleared on a request error, on cancellation of the
            // processing task or when processing finishes.
            setManualQuerying(true);
            getQuoteData(pcDateRange);
        }
    }

    public boolean quotesQueried() {
        if (quotes != null) {
            return true;
        }
        return false;
    }

    public boolean portfolioQueried() {
        if (portfolioQuote != null) {
            return true;
        }
        return false;
    }

    public boolean historiesQueried() {
        if (quoteHistories != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when no index list is set.
     */
    public int numberOfIndices() {
        return quoteIndices == null ? 0 : quoteIndices.size();
    }

    /**
     * Case-insensitive search of the index list; returns -1 when the id is not found.
     */
    public int positionForId(String linkId) {
        int position = -1;

        for (int i = 0; i < quoteIndices.size(); i++) {
            String id = quoteIndices.get(i);
            if (id.equalsIgnoreCase(linkId)) {
                return i;
            }
        }

        return position;
    }

    /**
     * Reads under the lock so it never sees a half-rebuilt cache. An exact "YOU" returns the
     * portfolio quote itself, while other tickers match case-insensitively and return a copy. Any
     * exception is logged and yields null.
     */
    public Quote indexForId(String linkId) {
        lock.lock();
        try {
            if (!quotesQueried()) {
                return null;
            }

            if (linkId.equals("YOU")) {
                return portfolioQuote;
            }

            for (Quote q : quotes) {
                if (q.ticker.equalsIgnoreCase(linkId)) {
                    return q.copy();
                }
            }
            return null;
        }
        catch (Exception e) {
            Log.e("QuoteManager","indexForId: " + e.toString(), e.getCause());
        }
        finally {
            lock.unlock();
        }
        return null;
    }

    public Quote getPortfolioQuote() {
        return portfolioQuote;
    }

    public List<Quote> getQuotes() {
        return quotes;
    }

    /**
     * Requests latest quotes for the index symbols only, with no dates, account ids or ticker. On
     * success it replaces quotes and portfolioQuote, defaulting to empty values, and leaves
     * quoteHistories untouched. Errors are ignored.
     */
    public final void getIndicesData() {
        WebRequest webRequest = new WebRequest(ServerTaskId.GET_QUOTES.ordinal(), API_GETQUOTES, GetQuotesEntity.class);
        webRequest.setParameter(INCLUDEHISTORY, "true");
        webRequest.setParameter(QUOTESYMBOLS, StringUtils.getArrayString(quoteIndices));

        WebServiceTask webServiceTask = new WebServiceTask(context,
                new RemoteCallListener() {
                    @Override
                    public void onRemoteCallComplete(Object entity) {
                        // Responses arriving after the user is no longer logged in are dropped.
                        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }
                        GetQuotesEntity getQuotesEntity = (GetQuotesEntity)entity;

                        if (getQuotesEntity.spData != null && getQuotesEntity.spData.latestQuotes != null) {
                            quotes = getQuotesEntity.spData.latestQuotes;
                        }
                        else {
                            quotes = new ArrayList<Quote>();
                        }

                        if (getQuotesEntity.spData != null && getQuotesEntity.spData.latestPortfolio != null) {
                            portfolioQuote = getQuotesEntity.spData.latestPortfolio;
                        }
                        else {
                            portfolioQuote = new Quote();
                        }

                        PCBroadcastUtils.sendBroadcast(new Intent(REFRESH_QUOTES));
                    }

                    @Override
                    public void onRemoteCallError(int statusCode, String errorMessage, List<PCError> errors) { }
                });
        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }

    public void setTicker(String newTicker) {
        ticker = newTicker;
    }

    public String getTicker() {
        return ticker;
    }

    /**
     * Returns "YOU" for no filter, otherwise the string StringUtils.getArrayString builds from the
     * filter ids. The same string is sent as the account-ids parameter and used as a history key.
     */
    public String getFilteredUserAccountIdsKey() {
        String filteredUserAccountIdsKey;
        if (accountFilter != null && !accountFilter.isEmpty()) {
            filteredUserAccountIdsKey = StringUtils.getArrayString(new ArrayList<>(accountFilter));
        }
        else {
            filteredUserAccountIdsKey = "YOU";
        }
        return filteredUserAccountIdsKey;
    }

    /**
     * Does nothing unless the user is logged in. Otherwise it sends the ranged request and passes
     * a successful response to a new ProcessGetQuotesAsyncTask.
     */
    public final void getQuoteData(PCDateRange dateRange) {
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }
        Date startDate = dateRange.getStartDate(true);
        Date endDate = dateRange.getEndDate(true);

        // Recorded before sending, so a repeat request for the same range is recognised even while
        // this one is still in flight.
        queriedStartDate = startDate;
        queriedEndDate = endDate;

        WebRequest webRequest = new WebRequest(ServerTaskId.GET_QUOTES.ordinal(), API_GETQUOTES, GetQuotesEntity.class);
        webRequest.setParameter(INCLUDEHISTORY, "true");
        webRequest.setParameter(INCLUDEYOUHISTORY, "true");
        webRequest.setParameter(STARTDATE, DateUtils.apiFormattedStringFromDate(startDate));
        webRequest.setParameter(ENDDATE, DateUtils.apiFormattedStringFromDate(endDate));

        String userAccountIdFilterString = null;
        // Account ids are sent only for a manual filter; the default filter queries the whole
        // portfolio.
        if (accountsFilteredManually && accountFilter != null && !accountFilter.isEmpty()) {
            userAccountIdFilterString = getFilteredUserAccountIdsKey();
            webRequest.setParameter(USERACCOUNTIDS, userAccountIdFilterString);

            //Always update dashboard data if the accounts have been filtered manually
            dashboardDataDirty = true;
        }

        boolean hasTicker = ticker != null && !ticker.isEmpty();
        // The ticker, when set, is appended after the index symbols, so the processing task
        // receives the exact symbol list that was requested.
        ArrayList<String> quoteSymbols = new ArrayList<String>(quoteIndices);
        if (hasTicker) {
            quoteSymbols.add(ticker);
        }
        webRequest.setParameter(QUOTESYMBOLS, StringUtils.getArrayString(quoteSymbols));

        // Example: a one-year query marks the dashboard dirty, while an unfiltered 90-day query
        // sets notifyDashboard, and its completion clears the flag.
        if (dateRange.getDateRangeValue() != PCDateRange.DateRangeValue.DAYS_90) {
            //If we're not currently displaying the 90-day range, make sure to update the dashboard when that range is displayed
            dashboardDataDirty = true;
        }

        boolean notifyDashboard = !accountsFilteredManually && dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.DAYS_90;
        // Copied into a final local so the anonymous listener can capture it.
        final String finalUserAccountIdFilterString = userAccountIdFilterString;
        WebServiceTask webServiceTask = new WebServiceTask(context,
                new RemoteCallListener() {
                    @Override
                    public void onRemoteCallComplete(Object entity) {
                        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                            return;
                        }

                        // Cancels any earlier processing task before this response is processed.
                        cancelAsyncTask();

                        task = new ProcessGetQuotesAsyncTask(quoteSymbols, finalUserAccountIdFilterString, notifyDashboard);
                        task.execute((GetQuotesEntity)entity);
                    }

                    @Override
                    public void onRemoteCallError(int statusCode, String errorMessage, List<PCError> errors) {
                        //Refresh failed
                        setManualQuerying(false);
                    }
                });
        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }

    /**
     * Fills in the queried range if none is recorded yet. Returns null until histories exist or
     * when the id is not "YOU", an index symbol or the ticker.
     */
    public PCLineDataSeries getQuoteChartData(String id, PCDateRange dateRange) {
        if (queriedStartDate == null) {
            queriedStartDate = dateRange.getStartDate(true);
        }
        if (queriedEndDate == null) {
            queriedEndDate = dateRange.getEndDate(true);
        }

        if (!historiesQueried() || !quotesQueried(id)) {
            return null;
        }
        return quoteHistories.get(id);
    }

    public final void cancelAsyncTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * True only when a manual filter is active and contains this account id.
     */
    public boolean userAccountIdQuotesQueried(long userAccountId) {
        if (accountsFilteredManually && accountFilter != null && accountFilter.contains(userAccountId)) {
            return true;
        }
        return false;
    }

    /**
     * "YOU" and the ticker match case-insensitively; index symbols must match exactly.
     */
    public boolean quotesQueried(String id) {
        if (id.equalsIgnoreCase("YOU")) {
            return true;
        }

        if (quoteIndices.contains(id)) {
            return true;
        }

        if (ticker != null && ticker.equalsIgnoreCase(id)) {
            return true;
        }

        return false;
    }

    public void startMonitoring(boolean newValue) {
        isMonitoring = newValue;
    }

    public HashSet<Long> getAccountFilter() {
        return accountFilter;
    }

    /**
     * Example: with valid ids {1,2}, filter {1} makes the filter manual, and {1,2} does not. A
     * null filter counts as manual unless the valid set is also null or empty.
     */
    public void setAccountFilter(HashSet<Long> filter) {
        HashSet<Long> validUserAccountIds = AccountManager.getInstance(context).getValidInvestmentUserAccountIdsIncludedInHousehold();
        accountFilter = filter;
        if ((filter == null || filter.isEmpty()) && (validUserAccountIds == null || validUserAccountIds.isEmpty())) {
            accountsFilteredManually = false;
        }
        else {
            if (accountFilter != null && validUserAccountIds != null) {
                accountsFilteredManually = !accountFilter.equals(validUserAccountIds);
            }
            else {
                accountsFilteredManually = true;
            }
        }
    }

    /**
     * Uses all valid household investment accounts, so accountsFilteredManually ends up false.
     */
    public void resetAccountFilterToDefault() {
        setAccountFilter(AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getValidInvestmentUserAccountIdsIncludedInHousehold());
    }

    public boolean getManualQuerying() {
        return manualQuerying;
    }

    /**
     * PropertyChangeSupport notifies listeners only when the value actually changes.
     */
    public void setManualQuerying(boolean isQuerying) {
        if (isQuerying) {
            Log.d("QuoteManager","setManualQuerying true");
        } else {
            Log.d("QuoteManager","setManualQuerying false");
        }

        boolean oldManualQuerying = manualQuerying;
        manualQuerying = isQuerying;
        propertyChangeSupport.firePropertyChange("manualQuerying", oldManualQuerying, isQuerying);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Turns one getQuotes response into the cached quotes, portfolio quote and per-symbol history
     * series, then notifies listeners on completion.
     */
    public class ProcessGetQuotesAsyncTask extends CoroutineAsyncTask<GetQuotesEntity, Void, Void> {
        public ArrayList<String> quoteSymbols;
        public String userAccountIdFilter = null;
        public boolean notifyDashboard = false;

        public ProcessGetQuotesAsyncTask(ArrayList<String> indices, String userAccountIdFilter, boolean notifyDashboard) {
            quoteSymbols = indices;
            this.userAccountIdFilter = userAccountIdFilter;
            this.notifyDashboard = notifyDashboard;
        }

        @Override
        public Void doInBackground(GetQuotesEntity... params) {

            // A missing response leaves all cached data untouched.
            if (params == null || params[0] == null) {
                return null;
            }

            // The lock is held for the whole rebuild, so indexForId waits rather than reading a
            // partial state.
            lock.lock();
            try {
                GetQuotesEntity getQuotesEntity = params[0];

                // Missing quotes or portfolio data become an empty list or an empty Quote, so the
                // queried checks still report data as loaded.
                if (getQuotesEntity.spData != null && getQuotesEntity.spData.latestQuotes != null) {
                    quotes = getQuotesEntity.spData.latestQuotes;
                }
                else {
                    quotes = new ArrayList<Quote>();
                }

                if (getQuotesEntity.spData != null && getQuotesEntity.spData.latestPortfolio != null) {
                    portfolioQuote = getQuotesEntity.spData.latestPortfolio;
                }
                else {
                    portfolioQuote = new Quote();
                }

                HashMap<String, PCLineDataSeries> histories = new HashMap<String, PCLineDataSeries>();

                // Each history row maps "date" to a date string and each symbol to a value. For
                // example, {date: d, ^INX: 1.2, YOU: 0.8} with filter key k adds (d, 1.2) to ^INX
                // and (d, 0.8) to both YOU and k.
                int historiesCount = getQuotesEntity.spData == null || getQuotesEntity.spData.histories == null ? 0 : getQuotesEntity.spData.histories.size();
                for (int i = 0; i < historiesCount; i++) {
                    HashMap<String, Object> history = getQuotesEntity.spData.histories.get(i);
                    // Rows without a date are skipped, since their points could not be placed on
                    // the time axis.
                    if (history.get(DATE) == null) {
                        continue;
                    }

                    String dateString = (String)history.get(DATE);
                    long date = DateUtils.convertDateToLong(DateUtils.convertDefaultStringFormatToDate(dateString));

                    for (String symbol : history.keySet()) {
                        if (symbol.equals(DATE)) {
                            continue;
                        }

                        PCLineDataSeries data = histories.get(symbol);
                        if (data == null) {
                            data = new PCLineDataSeries(symbol, null, null, null);
                            histories.put(symbol, data);
                        }

                        // The cast expects each value to be a Double. Any exception here is logged
                        // by the catch below, and quoteHistories keeps its previous value.
                        data.addDataPoint(date, (double) history.get(symbol));
                        // The portfolio history is also stored under the account filter key
                        if (symbol.equalsIgnoreCase("YOU") && userAccountIdFilter != null){
                            data = histories.get(userAccountIdFilter);
                            if (data == null) {
                                data = new PCLineDataSeries(userAccountIdFilter, null, null, null);
                                histories.put(userAccountIdFilter, data);
                            }

                            data.addDataPoint(date, (double) history.get(symbol));
                        }
                    }
                }

                // The new map is published only after it is fully built, so readers never see a
                // partial set of series.
                quoteHistories = histories;
            }
            catch (Exception e) {
                Log.e("QuoteManager","ProcessGetQuotesAsyncTask: " + e.toString(), e.getCause());
            }
            finally {
                lock.unlock();
            }

            return null;
        }

        @Override
        public void onCancelled() {
            // Releases the lock only if this thread still holds it, then clears the querying flag.
            if (lock.isLocked() && lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
            setManualQuerying(false);
        }

        @Override
        public void onPostExecute(Void result) {
            // On completion this clears the querying flag, and for an unfiltered 90-day query it
            // also marks the dashboard clean. It then broadcasts REFRESH_QUOTES.
            setManualQuerying(false);
            if (notifyDashboard) {
                dashboardDataDirty = false;
            }
            PCBroadcastUtils.sendBroadcast(new Intent(REFRESH_QUOTES));
        }
    }
}
