/*
 * Keeps in-memory day-by-day balance histories for two selected date ranges, an investment range
 * and a default net worth range, and turns them into per-account investment summaries and chart
 * line series. Both histories are fetched from one getHistories endpoint. Account-refresh
 * broadcasts, session-end broadcasts and "hasChanged" events from the two ranges start queries.
 * Each response is merged into a date-ordered TreeMap under that cache's ReentrantLock, and then a
 * refresh broadcast tells views to read the results through the getters. The earliest start date
 * already fetched is remembered for each cache, so later non-forced requests can ask the server
 * only for the extra span. Two boolean flags report a query in progress through
 * PropertyChangeSupport events.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountDetailHistory;
import com.bridezo.pcapandroid.core.model.AccountSummary;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.NetworthHistory;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.classes.GetAccountDetailHistoriesEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetAccountHistoriesEntity;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements PropertyChangeListener only to receive "hasChanged" events from the selected date
 * ranges; its own flag changes go out through propertyChangeSupport.
 */
public class AccountHistoryManager implements PropertyChangeListener {

    /**
     * Every request built here uses this one path and differs only in its ServerTaskId, its
     * "types" parameter and its date and interval parameters.
     */
    public final static String API_GETHISTORIES = "api/account/getHistories";

    /**
     * Request parameter that carries the account ids as a bracketed list string.
     */
    public static final String USERACCOUNTIDS = "userAccountIds";
    /**
     * Sent as "true" by the net worth query only.
     */
    public static final String INCLUDE_NETWORTH_CATEGORY_DETAILS = "includeNetworthCategoryDetails";
	
	/**
	 * Intent action broadcast whenever the net worth caches are updated or cleared, or when a
	 * date-range change needs no new fetch.
	 */
	public final static String REFRESH_NETWORTHHISTORIES = "NETWORTHHISTORIES_REFRESH";
    /**
     * Intent action broadcast after the investment caches are updated or cleared.
     */
    public final static String REFRESH_INVESTMENTHISTORIES = "ACCOUNTHISTORIES_REFRESH";

	/**
	 * Created lazily by getInstance; the constructor also fills the static context with the
	 * application context.
	 */
	public static AccountHistoryManager instance = null;
	public static Context context;

	/**
	 * JSON array strings sent as the "types" parameter; this one is used when the investment cache
	 * has to gain new balance days.
	 */
	public static final String ACCOUNTHISTORY_TYPES_BALANCES_SUMMARIES = "[\"balances\",\"summaries\"]";
	/**
	 * Used when the cached investment balances already cover the requested start, so the request
	 * asks for summaries only.
	 */
	public static final String ACCOUNTHISTORY_TYPES_SUMMARIES = "[\"summaries\"]";
	/**
	 * Used by queryInvestableCash with a monthly interval.
	 */
	public static final String ACCOUNTHISTORY_TYPES_CASH_BALANCES = "[\"cashBalances\"]";
    /**
     * Used by queryAccountDetailHistories for a single account.
     */
    public static final String ACCOUNTHISTORY_TYPES_CASHFLOWS = "[\"cashflows\"]";

    /**
     * Used by every net worth query, together with the category-details flag.
     */
    public static final String ACCOUNTHISTORY_TYPES_BALANCES_NETWORTH = "[\"balances\",\"networth\"]";

    //Hash of users account ids to balances
    public Date queriedInvestmentStartDate;
	/**
	 * Held by the investment response callback while it merges balances and rebuilds the
	 * summaries.
	 */
	public final ReentrantLock investmentHistoryLock = new ReentrantLock();
	/**
	 * Keys are days with the time stripped. Values map userAccountId to balance, and the key -1
	 * holds the aggregate total. The TreeMap keeps days in ascending order for chart series. Null
	 * means nothing has loaded yet; an empty map means there were no investment accounts to query.
	 */
	public TreeMap<Date, Hashtable<Long, Double>> investmentAccountBalances = null;
    /**
     * Rebuilt in full by translateInvestmentAccountSummaries, sorted by the reverse of
     * AccountSummary.SORT_VALUE, with one color per entry.
     */
    public ArrayList<AccountSummary> investmentAccountSummaries = null;
    /**
     * Count of consecutive failed investment requests. Success sets it to 0, and the fifth failure
     * also sets it to 0 but schedules no retry.
     */
    public int investmentQueryServiceErrors = 0;

    /**
     * Earliest start date requested for net worth. It only moves earlier, except when
     * initializeSession clears it.
     */
    public Date queriedNetworthStartDate;
    /**
     * Held by the net worth response callback while it merges accountBalances and
     * accountHistories.
     */
    public final ReentrantLock networthHistoryLock = new ReentrantLock();
	/**
	 * NetworthHistory entries keyed by their own date(); an entry for a date already present is
	 * overwritten. getNetWorthHistoryForDate looks them up by exact Date equality.
	 */
	public TreeMap<Date, NetworthHistory> accountHistories = null;
    /**
     * Day-keyed balances for all accounts, filled by the net worth query. getAccountBalance uses
     * it as a fallback for investment lookups.
     */
    public TreeMap<Date, Hashtable<Long, Double>> accountBalances = null;

    /**
     * Set true just before a query that a date-range change starts. It is set false when any
     * investment query finishes, fails or returns early.
     */
    public boolean manualInvestmentQuerying = false;
    /**
     * Same life cycle as manualInvestmentQuerying, but for net worth queries.
     */
    public boolean manualNetworthHistoriesQuerying = false;

    //Observable pattern
    public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Lazy singleton; the first call runs the constructor and so registers all of its observers.
     */
    public static AccountHistoryManager getInstance() {
		if (instance == null) {
			instance = new AccountHistoryManager();
		}
		return instance;
	}
	
	/**
	 * The constructor subscribes to the two broadcasts and to "hasChanged" on both selected
	 * ranges; finalize removes the same registrations.
	 */
	public AccountHistoryManager() {
		context = ApplicationUtils.getApplicationContext();
        PCBroadcastUtils.observe("ACCOUNT_REFRESH", mAccountsRefreshMessageObserver);
        PCBroadcastUtils.observe("USER_SESSION_DID_END", mSwitchUserMessageObserver);
        DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT).addPropertyChangeListener("hasChanged", this);
        DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT).addPropertyChangeListener("hasChanged", this);
	}

    /**
     * Runs when the user session ends. Flags go through their setters so that listeners see
     * true-to-false changes, and all four caches return to null, which means not loaded.
     */
    public void initializeSession() {
        investmentQueryServiceErrors = 0;
        setManualInvestmentQuerying(false);
        queriedInvestmentStartDate = null;
        setManualNetworthHistoriesQuerying(false);
        queriedNetworthStartDate = null;
        investmentAccountBalances = null;
        investmentAccountSummaries = null;
        accountHistories = null;
        accountBalances = null;
    }

    /**
     * Exact key lookup: the caller must pass a date with the time already stripped, or the lookup
     * misses.
     */
    public NetworthHistory getNetWorthHistoryForDate(Date ofDate) {
        if (accountHistories == null) {
            return null;
        }
        return accountHistories.get(ofDate);
    }

    /**
     * A null date means today. The time is stripped so that any moment within a day finds that
     * day's key.
     */
    public Hashtable<Long, Double> getAccountHistoryForDate(Date ofDate) {
        if (accountBalances == null) {
            return null;
        }
        if (null == ofDate) {
            ofDate = DateUtils.getTodayDate();
        }
        Date dateToLookup = DateUtils.dateWithoutHMS(ofDate);
        return accountBalances.get(dateToLookup);
    }

    /**
     * Strips the time so it matches the day keys of investmentAccountBalances; returns null before
     * the first investment load.
     */
    public Hashtable<Long, Double> getInvestmentAccountHistoryForDate(Date ofDate) {
        if (investmentAccountBalances == null)
            return null;
        Date dateToLookup = DateUtils.dateWithoutHMS(ofDate);
        return investmentAccountBalances.get(dateToLookup);
    }

    /**
     * For INVESTMENT lookups the investment cache is tried first. If it has no such day or
     * account, the net worth balances for the same day are used. Example: the investment map lacks
     * account 42 on that day and accountBalances holds 1500 for it, so 1500 is returned. A result
     * of null means neither cache has the value.
     */
    public Double getAccountBalance(long userAccountId, Date ofDate, DateRangeType dateRangeType) {
        Double balance = null;
        if (dateRangeType == DateRangeType.INVESTMENT) {
            Hashtable<Long, Double> investmentAccountBalances = getInvestmentAccountHistoryForDate(ofDate);
            if (investmentAccountBalances != null) {
                balance = investmentAccountBalances.get(userAccountId);
            }
        }
        if (balance == null) {
            Hashtable<Long, Double> accountBalances = getAccountHistoryForDate(ofDate);
            if (accountBalances != null) {
                balance = accountBalances.get(userAccountId);
            }
        }
        return balance;
    }

    /**
     * With forceReload, a full reload is requested with no endDate parameter. Without it, the
     * request is incremental: it asks for balances only when the range start is earlier than the
     * cached start, and otherwise only for summaries. A logged-out user clears the flag and sends
     * nothing.
     */
    public void queryInvestmentAccountBalancesAndSummaries(final boolean forceReload) {
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            setManualInvestmentQuerying(false);
            return;
        }
        // Copies the cached start before it is moved below, so that the end date is worked out
        // against the span fetched before this call.
        Date alreadyQueriedStartDate = (queriedInvestmentStartDate != null ? (Date) queriedInvestmentStartDate.clone(): null);
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
        Date startDate = dateRange.getStartDate(true);
        String startDateString = DateUtils.apiFormattedStringFromDate(startDate);

        Date endDate = dateRange.getEndDate(true);
        String endDateString = null;
        // The end date is the later of the old cached start and the range end. Example: cached
        // from Mar 1 and a new range of Jan 1–Jan 31 gives a request from Jan 1 to Mar 1, which
        // fills the gap between the two.
        if (!forceReload && alreadyQueriedStartDate != null) {
            Date newEndDate = alreadyQueriedStartDate.after(endDate) ? alreadyQueriedStartDate: endDate;
            endDateString = DateUtils.apiFormattedStringFromDate(newEndDate);
        }
        ArrayList<Long> investmentUserAccountIds = AccountManager.getInstance(context).getAggregatedInvestmentAccountUserAccountIds(dateRange);
        // With no investment accounts, both caches are set to empty rather than null, so
        // investmentsQueried() returns true and no request is sent.
        if (investmentUserAccountIds == null || investmentUserAccountIds.isEmpty()) {
            investmentAccountBalances = new TreeMap<>();
            investmentAccountSummaries = new ArrayList<>();
            setManualInvestmentQuerying(false);
            return;
        }
        String userAccountIdString = StringUtils.getArrayString(investmentUserAccountIds);
        // Balances are needed when the reload is forced, when nothing has been fetched yet, or
        // when the new start is earlier than the cached start; only then is the cached start moved
        // back to a copy of the new start.
        boolean queryHistories = forceReload || queriedInvestmentStartDate == null || queriedInvestmentStartDate.after(startDate);
        if (queryHistories && queriedInvestmentStartDate == null) {
            queriedInvestmentStartDate = (Date) startDate.clone();
        }
        else if (queryHistories && startDate.before(queriedInvestmentStartDate)) {
            queriedInvestmentStartDate = (Date) startDate.clone();
        }
        if (!investmentUserAccountIds.isEmpty()) {
            WebRequest request = new WebRequest(ServerTaskId.GET_INVESTMENT_HISTORIES.ordinal(), API_GETHISTORIES, GetAccountHistoriesEntity.class);
            request.setParameter("intervalType", "DAY");
            // Asking for summaries only avoids downloading balance days that the cache already
            // holds.
            request.setParameter("types", queryHistories ? ACCOUNTHISTORY_TYPES_BALANCES_SUMMARIES: ACCOUNTHISTORY_TYPES_SUMMARIES);
            request.setParameter("startDate", startDateString);
            if (endDateString != null) {
                request.setParameter("endDate", endDateString);
            }
            request.setParameter(USERACCOUNTIDS, userAccountIdString);
            // Captured as a final copy for use inside the anonymous callback.
            final boolean shouldQueryHistories = queryHistories;

            WebServiceTask task = new WebServiceTask(context, new RemoteCallListener() {
                @Override
                public void onRemoteCallComplete(Object result) {
                    // The session may have ended while the request was in flight; in that case the
                    // response is dropped and nothing is cached.
                    if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                        setManualInvestmentQuerying(false);
                        return;
                    }
                    investmentQueryServiceErrors = 0;            //no errors
                    GetAccountHistoriesEntity entity = (GetAccountHistoriesEntity) result;
                    try {
                        investmentHistoryLock.lock();

                        if (shouldQueryHistories) {
                            try {
                                // Days are merged into the existing map, so spans fetched earlier
                                // stay. Only the queried account ids are translated. A translation
                                // failure is logged, and the summaries are still rebuilt from what
                                // the cache holds.
                                if (investmentAccountBalances == null)
                                    investmentAccountBalances = new TreeMap<>();
                                entity.translateHistories(investmentAccountBalances, investmentUserAccountIds);
                            } catch (Exception e) {
                                Log.e("AccountHistoryManager", "translateInvestmentAccountHistories: " + e.toString(), e.getCause());
                            }
                        }
                        // Summaries are computed from the cached balances at the range end, not
                        // from the response itself.
                        translateInvestmentAccountSummaries(investmentUserAccountIds, startDate, endDate);
                    } finally {
                        investmentHistoryLock.unlock();
                    }
                    // The flag is cleared before the broadcast, so receivers already see the query
                    // as finished.
                    setManualInvestmentQuerying(false);
                    PCBroadcastUtils.sendBroadcast(new Intent(REFRESH_INVESTMENTHISTORIES));
                }

                @Override
                public void onRemoteCallError(int errorType, String message, List<PCError> pcErrors) {
                    setManualInvestmentQuerying(false);
                    if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;
                    //This will prevent infinite querying upon errors.
                    if (++investmentQueryServiceErrors == 5) {
                        investmentQueryServiceErrors = 0;
                    }
                    else if (forceReload) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activeQueryInvestmentAccountBalancesAndSummaries();
                            }
                        }, 2000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                passiveQueryInvestmentAccountBalancesAndSummaries();
                            }
                        }, 2000);
                    }
                }
            });
            // Runs on the shared AsyncTask thread pool, so separate history requests can run at
            // the same time.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
        else {
            translateInvestmentAccountSummaries(investmentUserAccountIds, startDate, endDate);
            setManualInvestmentQuerying(false);
            PCBroadcastUtils.sendBroadcast(new Intent(REFRESH_INVESTMENTHISTORIES));
        }
    }

    /**
     * Forced variant: always requests balances and sends no endDate.
     */
    public void activeQueryInvestmentAccountBalancesAndSummaries() {
        queryInvestmentAccountBalancesAndSummaries(true);
    }

    /**
     * Incremental variant: fetches only what the cached start does not cover.
     */
    public void passiveQueryInvestmentAccountBalancesAndSummaries() {
        queryInvestmentAccountBalancesAndSummaries(false);
    }

    /**
     * Builds one summary for each id whose account is known and was created on or before endDate.
     * Each summary holds the balance on the end day, its share of the portfolio, and value and
     * percent changes over one day and over the whole range. A null id list yields an empty list.
     */
    public void translateInvestmentAccountSummaries(ArrayList<Long> validUserAccountIds, Date startDate, Date endDate) {
        if (validUserAccountIds == null) {
            investmentAccountSummaries = new ArrayList<>();
            return;
        }
        // Because the id set is non-empty, this sums the listed ids rather than reading the -1
        // aggregate. If the end day is missing, the total counts as 0, and every percentOfTotal
        // becomes 0.
        Double portfolioBalance = getInvestmentPortfolioBalance(new HashSet<>(validUserAccountIds), endDate);
        if (portfolioBalance == null) {
            portfolioBalance = 0.0;
        }

        Hashtable<Long, Double> investmentBalances = getInvestmentAccountHistoryForDate(endDate);

        ArrayList<AccountSummary> summaryArrayList = new ArrayList<>(validUserAccountIds.size());

        for (Long userAccountId : validUserAccountIds) {
            Account account = AccountManager.getInstance(context).getAccountWithUserAccountId(userAccountId);
            if (account == null) {
                continue;
            }
            // Accounts with no created date, or created after the range end, are left out.
            Date dateAccountWasCreated = DateUtils.dateWithoutHMS(account.getCreatedDate());
            if (dateAccountWasCreated == null || dateAccountWasCreated.compareTo(endDate) > 0) {
                continue;
            }
            AccountSummary summary = new AccountSummary();
            summary.userAccountId = account.userAccountId;
            summary.accountName = account.name;
            summary.siteName = account.firmName;
            // A missing day or a missing account entry counts as a balance of 0.
            if (investmentBalances != null) {
                Double accountBalance = investmentBalances.get(summary.userAccountId);
                if (accountBalance == null) {
                    accountBalance = 0.0;
                }
                summary.currentBalance = accountBalance;
            }
            else {
                summary.currentBalance = 0.0;
            }
            // Example: a balance of 2500 in a portfolio of 10000 gives 25.0.
            summary.percentOfTotal = (portfolioBalance == 0.0) ? 0.0 : (summary.currentBalance / portfolioBalance) * 100.0;

            HashSet<Long> userAccountIds = new HashSet<>(1);
            userAccountIds.add(userAccountId);

            // Each change is computed for a one-element set, so that account's own entry is used.
            // A null result, meaning one of the two days is not cached, counts as no change.
            Double accountBalanceChange1Day = getInvestmentPortfolioBalanceChange(userAccountIds, endDate, 1);
            if (accountBalanceChange1Day == null) {
                accountBalanceChange1Day = 0.0;
            }
            // The previous balance is worked back from the change. Example: current 1050 and
            // change 50 give a previous balance of 1000 and 5.0 percent. When the previous balance
            // is 0, the percent is set to ±100 rather than dividing by zero.
            double previousBalance1Day = summary.currentBalance - accountBalanceChange1Day;
            summary.oneDayBalanceValueChange = accountBalanceChange1Day;
            if (accountBalanceChange1Day == 0.0) {
                summary.oneDayBalancePercentageChange = 0.0;
            } else if (previousBalance1Day == 0.0) {
                summary.oneDayBalancePercentageChange = accountBalanceChange1Day > 0.0 ? 100.0 : -100.0;
            } else {
                summary.oneDayBalancePercentageChange = (accountBalanceChange1Day/previousBalance1Day) * 100.0;
            }

            // Compares the range end with the day that lies a range length's number of days away,
            // as counted by DateUtils; the percent follows the same rules as the one-day case.
            Double accountBalanceChangeDateRange = getInvestmentPortfolioBalanceChange(userAccountIds, endDate, DateUtils.getNumDaysBetweenDates(startDate, endDate, true));
            if (accountBalanceChangeDateRange == null) {
                accountBalanceChangeDateRange = 0.0;
            }
            double previousBalanceDateRange = summary.currentBalance - accountBalanceChangeDateRange;
            summary.dateRangeBalanceValueChange = accountBalanceChangeDateRange;
            if (accountBalanceChangeDateRange == 0.0) {
                summary.dateRangeBalancePercentageChange = 0.0;
            } else if (previousBalanceDateRange == 0.0) {
                summary.dateRangeBalancePercentageChange = accountBalanceChangeDateRange > 0.0 ? 100.0 : -100.0;
            } else {
                summary.dateRangeBalancePercentageChange = (accountBalanceChangeDateRange/previousBalanceDateRange) * 100.0;
            }

            summaryArrayList.add(summary);
        }

        // Colors are assigned after sorting, so they follow sort order. The modulo reuses colors
        // if getColors returns fewer than requested.
        Collections.sort(summaryArrayList, Collections.reverseOrder(AccountSummary.SORT_VALUE));
        int colors[] = PCColors.ColorGroup.ASSET.getColors(summaryArrayList.size());
        for (int i = 0; i < summaryArrayList.size(); i++) {
            AccountSummary summary = summaryArrayList.get(i);
            summary.color = colors[i % colors.length];
        }
        // The list reference is swapped only once the list is complete.
        investmentAccountSummaries = summaryArrayList;

    }

    /**
     * Linear search of the cached summaries; returns null before the first load or when the id is
     * absent.
     */
    public AccountSummary getAccountSummary(long userAccountId) {
        if (investmentAccountSummaries != null) {
            for (AccountSummary accountSummary: investmentAccountSummaries) {
                if (accountSummary.userAccountId == userAccountId) {
                    return accountSummary;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0.0 when the ids equal the default investment filter and the household set is empty
     * but not null. A null or empty id set reads the -1 aggregate; otherwise the listed ids are
     * summed. Example: day {1:100, 2:50, -1:150} and ids {1,3} gives 100. Returns null when the
     * day is not cached, which is kept distinct from a real 0.
     */
    public Double getInvestmentPortfolioBalance(HashSet<Long> accountIds, Date forDate) {
        boolean showInHousehold = AccountManager.getInstance(context).isDefaultInvestmentAccountFilter(accountIds);
        if (showInHousehold) {
            HashSet<Long> investmentAccountsIncludedInHousehold = AccountManager.getInstance(context).getValidInvestmentUserAccountIdsIncludedInHousehold();
            if (investmentAccountsIncludedInHousehold != null && investmentAccountsIncludedInHousehold.isEmpty()) {
                return 0.0;
            }
        }
        boolean aggregate = (accountIds == null || accountIds.isEmpty());
        Double totalBalance = 0.0;
        // A null date means today.
        Date dateToLookup = (forDate != null ? forDate: DateUtils.dateWithoutHMS(DateUtils.getTodayDate()));
        Hashtable<Long, Double> investmentBalances = getInvestmentAccountHistoryForDate(dateToLookup);
        if (investmentBalances == null) {
            return null;
        }
        if (aggregate) {
            // the aggregated investment balance is stored under -1
            if (investmentBalances.get(-1L) != null) {
                totalBalance = investmentBalances.get(-1L);
            }
        }
        else {
            for (Long userAccountId : accountIds) {
                if (investmentBalances.get(userAccountId) != null) {
                    totalBalance += investmentBalances.get(userAccountId);
                }
            }
        }
        return totalBalance;
    }

    /**
     * The household rule and the aggregate rule match getInvestmentPortfolioBalance. Returns null
     * if either day is not cached. Example: aggregate 1200 on the change day and 1000 on the
     * earlier day gives 200.
     */
    public Double getInvestmentPortfolioBalanceChange(HashSet<Long> accountIds, Date forDate, int numDaysBefore) {
        boolean showInHousehold = AccountManager.getInstance(context).isDefaultInvestmentAccountFilter(accountIds);
        if (showInHousehold) {
            HashSet<Long> investmentAccountsIncludedInHousehold = AccountManager.getInstance(context).getValidInvestmentUserAccountIdsIncludedInHousehold();
            if (investmentAccountsIncludedInHousehold != null && investmentAccountsIncludedInHousehold.isEmpty()) {
                return 0.0;
            }
        }
        Date dateOfChange = DateUtils.dateWithoutHMS(forDate);
        // The earlier day comes from DateUtils applied to the unstripped forDate; the lookup below
        // strips its time.
        Date dateBefore = DateUtils.getDateWithDaysFromDate(forDate, numDaysBefore);
        boolean aggregate = (accountIds == null || accountIds.isEmpty());
        Double balanceChangeInAccounts = 0.0;
        Double totalBalanceForChange = 0.0;
        Double totalBalanceBefore = 0.0;
        Hashtable<Long, Double> investmentBalances = getInvestmentAccountHistoryForDate(dateOfChange);
        if (investmentBalances == null) {
            return null;
        }
        Hashtable<Long, Double> investmentBalancesBefore = getInvestmentAccountHistoryForDate(dateBefore);
        if (investmentBalancesBefore == null) {
            return null;
        }
        if (aggregate) {
            if (investmentBalances.get(-1L) != null) {
                totalBalanceForChange = investmentBalances.get(-1L);
            }
            if (investmentBalancesBefore.get(-1L) != null) {
                totalBalanceBefore = investmentBalancesBefore.get(-1L);
            }
        }
        else {
            for (Long userAccountId : accountIds) {
                if (investmentBalances.get(userAccountId) != null) {
                    totalBalanceForChange += investmentBalances.get(userAccountId);
                }
            }
            for (Long userAccountId : accountIds) {
                if (investmentBalancesBefore.get(userAccountId) != null) {
                    totalBalanceBefore += investmentBalancesBefore.get(userAccountId);
                }
            }
        }
        balanceChangeInAccounts = totalBalanceForChange - totalBalanceBefore;
        return balanceChangeInAccounts;
    }

    /**
     * The request always starts at the earliest start fetched so far, after that start is moved
     * back to the new range start if it is earlier. A non-forced call also gets an end date,
     * worked out as in the investment query. A forced call sends no endDate.
     */
    public void queryNetWorthHistory(final boolean forceQueryAllHistory) {
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            setManualNetworthHistoriesQuerying(false);
            return;
        }
        // Copied before queriedNetworthStartDate may change below, so the end date uses the old
        // coverage.
        Date alreadyQueriedStartDate = (queriedNetworthStartDate != null ? (Date) queriedNetworthStartDate.clone(): null);
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT);
        Date startDate = dateRange.getStartDate(true);
        Date endDate = dateRange.getEndDate(true);
        String endDateString = null;
        if (!forceQueryAllHistory && alreadyQueriedStartDate != null) {
            Date newEndDate = alreadyQueriedStartDate.after(endDate) ? alreadyQueriedStartDate: endDate;
            endDateString = DateUtils.apiFormattedStringFromDate(newEndDate);
        }
        // Example: cached from Mar 1 and a range of Jan 1–Jan 31 without force gives a request
        // from Jan 1 to Mar 1.
        if (queriedNetworthStartDate == null || startDate.before(queriedNetworthStartDate)) {
            queriedNetworthStartDate = startDate;
        }

        WebRequest request = new WebRequest(ServerTaskId.GET_NETWORTH_HISTORIES.ordinal(), API_GETHISTORIES, GetAccountHistoriesEntity.class);
        request.setParameter("intervalType", "DAY");
        request.setParameter("types", ACCOUNTHISTORY_TYPES_BALANCES_NETWORTH);
        request.setParameter(INCLUDE_NETWORTH_CATEGORY_DETAILS, "true");
        request.setParameter("startDate", DateUtils.apiFormattedStringFromDate(queriedNetworthStartDate));
        if (endDateString != null) {
            request.setParameter("endDate", endDateString);
        }

        WebServiceTask task = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object result) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    setManualNetworthHistoriesQuerying(false);
                    return;
                }
                GetAccountHistoriesEntity entity = (GetAccountHistoriesEntity) result;
                try {
                    networthHistoryLock.lock();
                    try {
                        if (accountBalances == null)
                            accountBalances = new TreeMap<>();
                        // Unlike the investment query, no account id list is passed, so every
                        // account returned is translated.
                        entity.translateHistories(accountBalances, null);
                    } catch (Exception e) {
                        Log.e("AccountHistoryManager", "translateInvestmentAccountHistories: " + e.toString(), e.getCause());
                    }
                    if (accountHistories == null)
                        accountHistories = new TreeMap <>();
                    // spData and its list may be absent; then only the balance map is updated, and
                    // accountHistories still becomes non-null, which marks net worth as loaded.
                    List networthHistories = null;
                    if (entity.spData != null) {
                        networthHistories = entity.spData.networthHistories;
                    }
                    if (networthHistories != null) {
                        for (Object networthHistory : networthHistories) {
                            NetworthHistory accountHistory = (NetworthHistory) networthHistory;
                            accountHistories.put(accountHistory.date(), accountHistory);
                        }
                    }
                } finally {
                    networthHistoryLock.unlock();
                }
                setManualNetworthHistoriesQuerying(false);
                PCBroadcastUtils.sendBroadcast(new Intent(REFRESH_NETWORTHHISTORIES));
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> pcErrors) {
                setManualNetworthHistoriesQuerying(false);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * True once any net worth response has arrived, even an empty one.
     */
    public boolean isNetworthHistoriesLoaded() {
        return (accountHistories != null) ? true: false;
    }

    public void queryNetworthHistoriesManuallyForDateRangeChange() {
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT);
        Date startDate = dateRange.getStartDate(true);
        // When the cached span already starts on or before the new start, nothing is fetched and
        // views just redraw from the cache.
        if (queriedNetworthStartDate != null && !queriedNetworthStartDate.after(startDate)) {
            PCBroadcastUtils.sendBroadcast(new Intent(REFRESH_NETWORTHHISTORIES));
            return;
        }
        // Also skips the fetch when the new start falls on the same day as the cached start and
        // differs only in the time.
        if (DateUtils.isSameDay(queriedNetworthStartDate, startDate)) {
            PCBroadcastUtils.sendBroadcast(new Intent(REFRESH_NETWORTHHISTORIES));
            return;
        }
        // queryNetWorthHistory moves the cached start to the new start, and the request runs from
        // there to the later of the old cached start and the range end.
        setManualNetworthHistoriesQuerying(true);
        queryNetWorthHistory(false);
    }

	/**
	 * Read by listeners after a "manualInvestmentQuerying" change event.
	 */
	public boolean getManualInvestmentQuerying() {
        return manualInvestmentQuerying;
    }

    /**
     * PropertyChangeSupport sends a boolean event only when the old and new values differ, so
     * repeated calls that set false notify nobody.
     */
    public void setManualInvestmentQuerying(boolean manualInvestmentQuerying) {
        boolean nValue = manualInvestmentQuerying;
        boolean oValue = this.manualInvestmentQuerying;
        this.manualInvestmentQuerying = manualInvestmentQuerying;
        propertyChangeSupport.firePropertyChange("manualInvestmentQuerying",oValue, nValue);
    }

    public boolean getManualNetworthHistoriesQuerying() {
        return manualNetworthHistoriesQuerying;
    }

    /**
     * Same rule as above, under the property name "manualNetworthHistoriesQuerying".
     */
    public void setManualNetworthHistoriesQuerying(boolean manualNetworthHistoriesQuerying) {
        boolean nValue = manualNetworthHistoriesQuerying;
        boolean oValue = this.manualNetworthHistoriesQuerying;
        this.manualNetworthHistoriesQuerying = manualNetworthHistoriesQuerying;
        propertyChangeSupport.firePropertyChange("manualNetworthHistoriesQuerying", oValue, nValue);
    }

    //Observers
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        // Listeners subscribe by property name, so each flag has its own set of listeners.
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
    /**
     * Identifies the range by comparing object identity with the ranges that are currently
     * selected. Events from any other source, or with another property name, are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("hasChanged")) {
            if (evt.getSource() == DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT)) {
                queryNetworthHistoriesManuallyForDateRangeChange();
            } else if (evt.getSource() == DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT)) {
                PCDateRange dateRange = (PCDateRange)evt.getSource();
                Date startDate = dateRange.getStartDate(true);
                // The flag is raised only when new balance days must be fetched. The passive query
                // always runs, so the summaries are rebuilt for the new range.
                if (queriedInvestmentStartDate == null || queriedInvestmentStartDate.after(startDate)) {
                    setManualInvestmentQuerying(true);
                }
                queryInvestmentAccountBalancesAndSummaries(false);
            }
        }
    }

    //Subscribers
    public PCObserver<Intent> mSwitchUserMessageObserver = new PCObserver<Intent>() {
        // Session end clears every cache and flag, so the next user starts with nothing cached.
        @Override
        public void onChanged(Intent object) {
            initializeSession();
        }
    };
    /**
     * With no accounts, both caches are cleared to null and both refresh broadcasts go out without
     * any request. Otherwise net worth is always reloaded in full, and investments are reloaded
     * only when the intent's "INVESTMENT" extra is true.
     */
    public PCObserver<Intent> mAccountsRefreshMessageObserver = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent object) {
            if (AccountManager.getInstance(context).numberOfAccounts() == 0) {
                investmentAccountSummaries = null;
                investmentAccountBalances = null;
                setManualInvestmentQuerying(false);
                PCBroadcastUtils.sendBroadcast(new Intent(REFRESH_INVESTMENTHISTORIES));
                accountHistories = null;
                accountBalances = null;
                setManualNetworthHistoriesQuerying(false);
                PCBroadcastUtils.sendBroadcast(new Intent(REFRESH_NETWORTHHISTORIES));
                return;
            }
            boolean investmentContentChanged = object.getBooleanExtra("INVESTMENT", false);
            if (investmentContentChanged) {
                queryInvestmentAccountBalancesAndSummaries(true);
            }
            queryNetWorthHistory(true);
        }
    };

    /**
     * Undoes each registration the constructor made; each date range is looked up again and
     * skipped if null.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", mAccountsRefreshMessageObserver);
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", mSwitchUserMessageObserver);
        PCDateRange investmentPerformanceDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
        if (investmentPerformanceDateRange != null) {
            investmentPerformanceDateRange.removePropertyChangeListener("hasChanged", this);
        }
        PCDateRange netWorthDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT);
        if (netWorthDateRange != null) {
            netWorthDateRange.removePropertyChangeListener("hasChanged", this);
        }
    }

    /**
     * Strips the time so that the exact-key lookup can match; 0 means today.
     */
    public NetworthHistory getNetWorthHistoryForNumDaysAgo(int numDaysAgo) {
        Date dateToLookup = DateUtils.dateWithoutHMS(DateUtils.getDateWithDaysFromToday(numDaysAgo));
        return getNetWorthHistoryForDate(dateToLookup);
    }

    /**
     * Same day-normalized lookup as above, for investment balances.
     */
    public Hashtable<Long, Double> getInvestmentAccountHistoryNumDaysAgo(int numDaysAgo) {
        Date dateToLookup = DateUtils.dateWithoutHMS(DateUtils.getDateWithDaysFromToday(numDaysAgo));
        return getInvestmentAccountHistoryForDate(dateToLookup);
    }

    /**
     * For a one-day NETWORTH comparison, the server's oneDayNetworthChange on today's entry is
     * used. Any other case subtracts the valueForType on the compare day from today's, and a
     * missing day counts as 0. Example: today 5000 with nothing cached for 30 days ago gives 5000.
     */
    public double getCurrentNetWorthBalanceChange(NetworthType networthType, int daysAgoToCompare) {
        double changeInValue = 0;
        if (daysAgoToCompare == 1 && networthType == NetworthType.NETWORTH) {
            NetworthHistory accountHistory = getNetWorthHistoryForNumDaysAgo(0);
            if (accountHistory != null) {
                changeInValue = accountHistory.oneDayNetworthChange;
            }
        }
        else {
            NetworthHistory today = getNetWorthHistoryForNumDaysAgo(0);
            NetworthHistory compareDay = getNetWorthHistoryForNumDaysAgo(daysAgoToCompare);
            double valueToday = 0;
            if (today != null) {
                valueToday = today.valueForType(networthType);
            }
            double valueCompare = 0;
            if (compareDay != null) {
                valueCompare = compareDay.valueForType(networthType);
            }
            changeInValue = valueToday - valueCompare;
        }
        return changeInValue;
    }

    /**
     * Returns null before net worth has loaded. The series starts at the later of the range start
     * and dateStartOfDefaultDateRange and ends at the range end, both inclusive. If the default
     * start is null or the start falls after the end, an empty series is returned.
     */
    public PCLineDataSeries getNetWorthHistoryData(NetworthType networthType, Date dateStartOfDefaultDateRange, PCDateRange dateRange, String seriesLabel, int seriesColor) {
        if (accountHistories == null) {
            return null;
        }
        PCLineDataSeries lineDataSeries = new PCLineDataSeries(seriesLabel,
                PCChartUtils.defaultFilledLineSeriesStroke(context, seriesColor),
                new PCFill(seriesColor),
                PCChartUtils.defaultFilledLineSeriesShadow(context, seriesColor));

        if (dateStartOfDefaultDateRange == null) {
            return lineDataSeries;
        }
        SortedSet<Date> dates = new TreeSet<>(accountHistories.keySet());
        Date dateRangeStartDate = dateRange.getStartDate(true);
        if (dateStartOfDefaultDateRange.after(dateRangeStartDate)) {
            dateRangeStartDate = dateStartOfDefaultDateRange;
        }
        Date dateRangeEndDate = dateRange.getEndDate(true);
        if (dateRangeStartDate.compareTo(dateRangeEndDate) > 0) {
            return lineDataSeries;
        }
        for (Date date : dates) {
            if (date.compareTo(dateRangeStartDate) >= 0 &&
                date.compareTo(dateRangeEndDate) <= 0) {
                NetworthHistory accountHistory = accountHistories.get(date);
                // The x value comes from DateUtils.convertDateToLong, while
                // getAccountBalanceDataSeries uses date.getTime().
                long timeValue = DateUtils.convertDateToLong(date);
                double value = accountHistory.valueForType(networthType);
                lineDataSeries.addDataPoint(timeValue, value);
            }
        }
        return lineDataSeries;
    }

    /**
     * Reads the cache chosen by the range type, with no fallback between the two. Days within the
     * range are visited in ascending order and the listed ids are summed, or the -1 aggregate is
     * read when the list is empty. A day with no matching entry gives no point rather than a 0.
     * Example: ids {1,2} and day {1:100} give 100, while day {3:20} gives no point.
     */
    @NonNull
    public PCLineDataSeries getAccountBalanceDataSeries(List<Long> userAccountIds, DateRangeType dateRangeType, PCDateRange dateRange, String seriesLabel, int seriesColor,
                                                        boolean shouldShowAreaShadow) {
        Date startDate = dateRange.getStartDate(true);
        Date endDate = dateRange.getEndDate(true);
        // The day count is only an initial capacity hint.
        List<PCDataPoint> dataPoints = new ArrayList<>(DateUtils.getNumDaysBetweenDates(startDate, endDate, true));
        TreeMap<Date, Hashtable<Long, Double>> accountBalances = null;
        if (dateRangeType == DateRangeType.INVESTMENT) {
            accountBalances = investmentAccountBalances;
        }
        else {
            accountBalances = this.accountBalances;
        }
        if (accountBalances == null) {
            return null;
        }
        boolean aggregate = (userAccountIds == null || userAccountIds.isEmpty());
        for (Date date : accountBalances.keySet()) {
            if (date.compareTo(startDate) >= 0 &&
                date.compareTo(endDate) <= 0) {
                Hashtable<Long,Double> values = accountBalances.get(date);
                boolean valueFound = false;
                Double totalBalance = 0.0;
                if (aggregate) {
                    if (values.get(-1L) != null) {
                        valueFound = true;
                        totalBalance = values.get(-1L);
                    }
                }
                else {
                    for (Long userAccountId : userAccountIds) {
                        if (values.get(userAccountId) != null) {
                            valueFound = true;
                            totalBalance += values.get(userAccountId);
                        }
                    }
                }
                if (valueFound) {
                    dataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, seriesLabel, date.getTime(), totalBalance));
                }
            }
        }

        PCLineDataSeries dataSeries = new PCLineDataSeries(seriesLabel,
                PCChartUtils.defaultFilledLineSeriesStroke(context, seriesColor),
                new PCFill(seriesColor),
                shouldShowAreaShadow ? PCChartUtils.defaultFilledLineSeriesShadow(context, seriesColor) : null);
        dataSeries.setAnnotationColor(seriesColor);
        dataSeries.addDataPoints(dataPoints);
        return dataSeries;
    }

    /**
     * Fetches cashflow histories for one account id, sent as "[id]", with the caller's interval
     * and dates. The listener receives spData.histories, or null when the result is not that
     * entity type. On completion after logout the listener is not called. The started task is
     * returned.
     */
    @NonNull
    public WebServiceTask queryAccountDetailHistories(long userAccountId, Date startDate, Date endDate, String intervalType, final AccountDetailHistory.GetAccountDetailHistoriesListener listener) {
        final WebRequest request = new WebRequest(ServerTaskId.GET_ACCOUNT_DETAIL_HISTORIES.ordinal(), API_GETHISTORIES, GetAccountDetailHistoriesEntity.class);
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        sb.append(Long.toString(userAccountId));
        sb.append(']');
        request.setParameter(USERACCOUNTIDS, sb.toString());
        request.setParameter("intervalType", intervalType);
        request.setParameter("types", ACCOUNTHISTORY_TYPES_CASHFLOWS);
        request.setParameter("startDate", DateUtils.apiFormattedStringFromDate(startDate));
        request.setParameter("endDate", DateUtils.apiFormattedStringFromDate(endDate));

        WebServiceTask task = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object result) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;
                if (listener != null) {
                    List<AccountDetailHistory> accountDetailHistories = null;
                    if (result instanceof GetAccountDetailHistoriesEntity) {
                        GetAccountDetailHistoriesEntity entity = (GetAccountDetailHistoriesEntity) result;
                        accountDetailHistories = entity.spData.histories;
                    }
                    listener.onGetAccountDetailHistoriesComplete(accountDetailHistories);
                }
            }

            @Override
            public void onRemoteCallError(int errorType, String message, List<PCError> pcErrors) {
                if (listener != null) {
                    listener.onGetAccountDetailHistoriesError(errorType, message, pcErrors);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        return task;
    }

    /**
     * Collects every account that is an investment, a bank, or not excluded from the household.
     * The ids go out as the "[a, b]" string from Arrays.toString, with monthly cash balances from
     * one calendar year ago to today. With no such accounts, the listener gets null at once on the
     * calling thread. A result of an unexpected type calls no listener method.
     */
    public synchronized void queryInvestableCash(final AccountDetailHistory.GetAccountDetailHistoriesListener listener) {
        AccountManager accountManager = AccountManager.getInstance(context);
        List<String> userAccountIds = new ArrayList<>();
        for (Account account : accountManager.getAccountsLookup().values()) {
            //If an account is not an Investment or Bank-type and is excluded from Household, skip it.
            if (account.isInvestment() || account.isBank() || !account.isExcludeFromHousehold) {
                userAccountIds.add(String.valueOf(account.userAccountId));
            }
        }
        if (!userAccountIds.isEmpty()) {
            String userAccountIdsStringQuery = Arrays.toString(userAccountIds.toArray(new String[userAccountIds.size()]));
            Date todaysDate = DateUtils.getTodayDate();
            Calendar calendar = DateUtils.getCalendar(false);
            calendar.setTime(todaysDate);
            calendar.add(Calendar.YEAR, -1);
            Date startDate = calendar.getTime();
            final WebRequest request = new WebRequest(ServerTaskId.GET_CASH_BALANCES_HISTORIES.ordinal(), API_GETHISTORIES, GetAccountDetailHistoriesEntity.class);
            request.setParameter(USERACCOUNTIDS, userAccountIdsStringQuery);
            request.setParameter("intervalType", "MONTH");
            request.setParameter("types", ACCOUNTHISTORY_TYPES_CASH_BALANCES);
            request.setParameter("startDate", DateUtils.apiFormattedStringFromDate(startDate));
            request.setParameter("endDate", DateUtils.apiFormattedStringFromDate(todaysDate));

            WebServiceTask task = new WebServiceTask(context, new RemoteCallListener() {
                @Override
                public void onRemoteCallComplete(Object result) {
                    if (result instanceof GetAccountDetailHistoriesEntity) {
                        GetAccountDetailHistoriesEntity cashBalancesEntity = (GetAccountDetailHistoriesEntity) result;
                        if (listener != null) {
                            listener.onGetAccountDetailHistoriesComplete(cashBalancesEntity.spData.histories);
                        }
                    }
                }

                @Override
                public void onRemoteCallError(int errorType, String message, List<PCError> pcErrors) {
                    if (listener != null) {
                        listener.onGetAccountDetailHistoriesError(errorType, message, pcErrors);
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
        else {
            if (listener != null) {
                listener.onGetAccountDetailHistoriesComplete(null);
            }
        }
    }

    /**
     * True only once both investment caches exist, including the empty ones set when there are no
     * accounts.
     */
    public boolean investmentsQueried() {
        return (investmentAccountBalances != null) && (investmentAccountSummaries != null);
    }

    /**
     * Filters the cached summaries, keeping their sorted order, to the given ids; a null or empty
     * set keeps all of them. Returns an empty list when the default filter's household set is
     * empty. Closed accounts are dropped when there is no range start or when they closed before
     * it.
     */
    public ArrayList<AccountSummary> getInvestmentAccountSummaries(HashSet<Long> accountIds, PCDateRange dateRange) {
        if (investmentAccountSummaries == null) {
            return new ArrayList<>();
        }
        ArrayList<AccountSummary> summaryArrayList = new ArrayList<>(investmentAccountSummaries.size());
        boolean showInHousehold = AccountManager.getInstance(context).isDefaultInvestmentAccountFilter(accountIds);
        if (showInHousehold) {
            HashSet<Long> investmentAccountsIncludedInHousehold = AccountManager.getInstance(context).getValidInvestmentUserAccountIdsIncludedInHousehold();
            if (investmentAccountsIncludedInHousehold != null && investmentAccountsIncludedInHousehold.isEmpty()) {
                return summaryArrayList;
            }
        }
        Date startDay = dateRange.getStartDate(true);
        boolean userAccountsEmpty = (accountIds == null || accountIds.isEmpty());
        for (AccountSummary accountSummary : investmentAccountSummaries) {
            if (!userAccountsEmpty && !accountIds.contains(accountSummary.userAccountId)) {
                continue;
            }
            Account account = AccountManager.getInstance(context).getAccountWithUserAccountId(accountSummary.userAccountId);
            if (account.isClosed()) {
                if (startDay == null || account.getDateClosed().before(startDay)) {
                    continue;
                }
            }
            summaryArrayList.add(accountSummary);
        }
        return summaryArrayList;
    }

    /**
     * Walks the summaries from last to first and inserts each series at index 0, so the result
     * follows summary order. When stacking, each new series is offset at matching x values by the
     * series added just before it, so the offsets build up. Example: summaries A 500, B 300, C 100
     * give C offset 0, B offset 100 and A offset 400.
     */
    public ArrayList<PCLineDataSeries> getInvestmentPortfolioDataForAccounts(HashSet<Long> userAccountIds, PCDateRange dateRange, boolean shouldStackValues) {
        ArrayList<AccountSummary> accounts = getInvestmentAccountSummaries(userAccountIds, dateRange);
        ArrayList<PCLineDataSeries> investmentDataSeries = new ArrayList<>(accounts.size());
        for (int i = accounts.size() - 1; i > -1; i--) {
            AccountSummary accountSummary = accounts.get(i);
            PCLineDataSeries dataSeries = getAccountBalanceDataSeries(Arrays.asList(accountSummary.userAccountId), DateRangeType.INVESTMENT, dateRange, accountSummary.accountName,
                    accountSummary.color, false);
            if (dataSeries != null) {
                if (shouldStackValues && !investmentDataSeries.isEmpty()) {
                    PCDataSeries stackedSeries = investmentDataSeries.get(0);
                    for (int j = 0; j < dataSeries.getDataPoints().size(); j++) {
                        PCDataPoint dataPoint = dataSeries.getDataPoints().get(j);
                        for (int s = 0; s < stackedSeries.getDataPoints().size(); s++) {
                            PCDataPoint stackAt = stackedSeries.getDataPoints().get(s);
                            // Points are matched only by exact x; a point with no match in the
                            // lower series gets no offset.
                            if (dataPoint.getX() == stackAt.getX()) {
                                dataPoint.setStackOffsetY(dataPoint.getStackOffsetY() + stackAt.getY() + stackAt.getStackOffsetY());
                                break;
                            }
                        }
                    }
                }
            }
            investmentDataSeries.add(0, dataSeries);
        }
        return investmentDataSeries;
    }
}
