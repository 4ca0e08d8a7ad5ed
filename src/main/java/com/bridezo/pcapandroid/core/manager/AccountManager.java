/*
 * Keeps one shared cache of the signed-in user's accounts, keyed by accountId in accountsLookup
 * and guarded by accountsLock, plus the totals, error counts, flags and first-creation dates
 * worked out from it. A first getUpdatedAccounts call with isInitial true starts a querySession
 * poll on a one-thread scheduler. Each poll result goes to checkForServerChanges, which turns
 * server change events into broadcasts and into either targeted getAccounts fetches or a full
 * reload, and arms a Handler force refresh when nothing has changed. Create, update, close,
 * refresh and remove responses feed back through updateAccounts or the cache-removal methods,
 * which rebuild the derived state with setAccountAggregationStatus and broadcast REFRESH. The same
 * instance also serves site searches, non-aggregated site prompts, account edit prompts and
 * consent calls, and initializeSession resets all state when the session ends.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountType;
import com.bridezo.pcapandroid.core.model.Consent;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.model.NetworthHistory;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.ParcelableLong;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.model.SPDataChange;
import com.bridezo.pcapandroid.core.model.SPDataChangeDetails;
import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.model.uipreference.UIPreferences;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.classes.AuthorizeConsentEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetAccountTypesEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetAccountsEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetConsentEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetSiteEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.PCHeader;
import com.bridezo.pcapandroid.core.net.entity.classes.QuerySessionEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.SearchSitesEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.SubmitSupportTicketEntity;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Also serves as a Comparator over mixed objects: ProductType values are ordered by getOrder,
 * Account values by firm name and then account name, and any other pairing compares as equal.
 */
public class AccountManager extends BaseAccountManager implements Comparator<Object> {
    /**
     * Value of the refresh "type" parameter that asks for transactions to be fetched again;
     * refreshAccount also clears the account's isRefetchTransactionEligible flag when it sees this
     * value.
     */
    public static final String REFRESH_ACCOUNTS_TYPE_TRANSACIONS = "refetch_transaction";
    /**
     * Extra key on a REFRESH broadcast that carries the user account ids that were dropped from
     * the cache, set only by the removal paths.
     */
    public static final String USERACCOUNTIDS_REMOVED = "ACCOUNTIDS_REMOVED";
    /**
     * Action of the broadcast sent whenever the cached account set changes; the ACCOUNTIDS,
     * USERACCOUNTIDS and flag extras below describe which accounts changed.
     */
    public static final String REFRESH = "ACCOUNT_REFRESH";  // broadcast signal
    public static final String REFRESH_USER_MESSAGES = "REFRESH_USER_MESSAGES";  // broadcast signal
    /**
     * Extra key holding the accountId strings of the accounts a REFRESH broadcast is about.
     */
    public static final String ACCOUNTIDS= "accountIds";
    /**
     * Extra key holding the ParcelableLong user account ids of the accounts a REFRESH broadcast is
     * about; only accounts that pass isValidAccountWithAccountId are put in it.
     */
    public static final String USERACCOUNTIDS= "userAccountIds";
    /**
     * Boolean extra set when an investment account finished aggregating or was removed, as opposed
     * to one that is still aggregating or has an error the client can resolve.
     */
    public static final String INVESTMENTS_AGGREGATED_OR_REMOVED = "investmentsAggregatedOrRemoved";
    /**
     * Boolean extra set when a changed or removed account is not manual.
     */
    public static final String NON_MANUAL_AGGREGATED_OR_REMOVED = "nonManualAggregatedOrRemoved";

    // Service Calls
    public static final String API_QUERYSESSION = "api/login/querySession";
    /**
     * Endpoint used by querySite to load one site by its siteId.
     */
    public static final String API_GET_SITE = "api/site/getSite";
    /**
     * Endpoints for site search, account fetches, consent lookup and consent acknowledgement, and
     * the associated-accounts lookup by userSiteId.
     */
    public static final String API_SEARCH_SITES = "api/search/searchSites",
            API_GET_ACCOUNTS = "api/newaccount/getAccounts2",
            API_GET_CONSENT = "api/oauthaccount/getConsent",
            API_AUTHORIZE_CONSENT = "api/oauthaccount/acknowledgeConsent",
            API_GET_ASSOCIATED_ACCOUNTS= "api/newaccount/getAssociatedAccounts";
    /**
     * Parameter name that carries credentials for manual accounts; aggregated accounts send theirs
     * under "credentials" instead.
     */
    public static final String MANUAL_CREDENTIALS = "manualCredentials";
    /**
     * Aggregated accounts are created and updated through these two endpoints, manual ones through
     * createAccounts2 and updateAccount.
     */
    public static final String API_CREATE_AGGREGATED_ACCOUNT = "api/newaccount/createAggregatedAccount";
    public static final String API_UPDATE_AGGREGATED_ACCOUNT = "api/newaccount/updateAggregatedAccount";
    /**
     * Parameter name that carries the consent id sent by authorizeConsent.
     */
    public static final String CONSENT_ID = "consentId";
    public static final String API_CREATE_ACCOUNT = "api/newaccount/createAccounts2";
    public static final String API_UPDATE_ACCOUNT = "api/newaccount/updateAccount";
    public static final String API_UPDATE_ACCOUNT_CREDENTIALS = "api/newaccount/updateCredentials";
    /**
     * Endpoints for removing, closing and refreshing accounts; each answers with a
     * GetAccountsEntity.
     */
    public static final String API_REMOVEACCOUNTS = "api/newaccount/removeAccounts";
    public static final String API_CLOSE_ACCOUNT = "api/newaccount/closeAccount";
    public static final String API_REFRESHACCOUNT = "api/newaccount/refreshAccounts";

    // Service Parameters
    public static final String FILTER_BY_ACCOUNT_TYPES = "filterByAccountTypes";
    /**
     * Parameter sent with querySession so the server reports only changes newer than the last one
     * seen.
     */
    public static final String LASTSERVERCHANGEID = "lastServerChangeId";
    /**
     * Parameter that carries the free text of a site search.
     */
    public static final String SEARCHSTRING = "searchString";
    /**
     * Parameter sent by updateAccountCredentials as "true" or "false".
     */
    public static final String HAS_UPDATE_CREDENTIALS = "hasUpdateCredentials";

    /**
     * Lowest poll interval accepted from the server: a querySession interval below this value is
     * ignored and the previous interval stays in use.
     */
    public static final int QUERY_UPDATED_ACCOUNTS_DELAY = 5;  // 5 Seconds
    /**
     * Single-thread scheduler that runs the next querySession; it is shut down and replaced each
     * time the poll is restarted, and is null while no poll is scheduled.
     */
    public ScheduledExecutorService scheduledQuerySessionService = null;
    /**
     * Becomes true after the first getUpdatedAccounts with isInitial true succeeds;
     * initializeSession sets it back to false.
     */
    public boolean initialAccountsQueried = false;
    /**
     * Highest server change id seen so far; -1 until the first change arrives, and sent back to
     * the server as lastServerChangeId.
     */
    public long lastServerChangeId = -1;
    /**
     * Seconds to wait before the next querySession; starts at 15 and takes the server's interval
     * when that interval is at least QUERY_UPDATED_ACCOUNTS_DELAY.
     */
    public long querySessionTime = 15;
    /**
     * Number of querySession failures in a row; reset by a successful poll and by
     * initializeSession.
     */
    public int querySessionAttempts = 0;
    /**
     * True while mForceRefreshRunnable is posted on mForceRefreshHandler.
     */
    public boolean forceRefreshTimerSet = false;
    /**
     * Set once a force refresh has run, so startForceRefreshTimer does not arm the timer again
     * until this is cleared by initializeSession or by checkForServerChanges before a full reload.
     */
    public boolean forceRefreshed = false;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built this manager.
     */
    public Handler mForceRefreshHandler = new Handler();
    /**
     * Idle time before the force refresh fires, in milliseconds: 180 * 1000 = 180000 ms, which is
     * three minutes.
     */
    public long forceRefreshTime = 180 * 1000;
    // Accounts
    public int numAccountsInError = 0;
    /**
     * Count of product types the user really has, rebuilt by setAccountAggregationStatus;
     * manual-only categories are not counted.
     */
    public int numProductTypes = 0;
    public double networth = 0;
    public double assets = 0;
    public double liabilities = 0;
    /**
     * Current total per product type, filled from the server by updateTotals; liability types are
     * stored as negative values.
     */
    public Hashtable<ProductType, Double> accountTotals = new Hashtable<ProductType, Double>();
    /**
     * Count of accounts with an error the client can resolve, kept only for Cash, Investment,
     * Credit_Cards, Loan and Mortgage.
     */
    public Hashtable<ProductType, Integer> accountErrors = new Hashtable<ProductType, Integer>();
    /**
     * The account cache. Entries are stored under accountId, and updateAccounts also clears
     * entries found under an account's getNullUserProductIdString and getNullUserAccountIdString
     * keys; read and write it under accountsLock.
     */
    public Hashtable<String, Account> accountsLookup = new Hashtable<String, Account>();
    /**
     * User site ids of accounts created by createAccount that were still in their first
     * aggregation; updateAccounts reports each one to analytics once its outcome is known and then
     * drops it.
     */
    public ArraySet<Long> newlyAggregatedUserSiteIds = new ArraySet<Long>();
    /**
     * User account ids of every cached account that passes isValidAccountWithAccountId, rebuilt by
     * setAccountAggregationStatus.
     */
    public ArrayList<Long> validUserAccountIds;
    /**
     * The subset of valid user account ids that belong to OnUs or OnUs401K accounts.
     */
    public ArrayList<Long> validUserAccountIdsOnUs;
    /**
     * Valid investment user account ids included in the household; null when no account is
     * excluded from the household or the cache is empty.
     */
    @Nullable
    public HashSet<Long> validInvestmentUserAccountIdsIncludedInHousehold;
    /**
     * Valid user account ids included in the household; null when none is excluded or the cache is
     * empty.
     */
    @Nullable
    public HashSet<Long> validUserAccountIdsIncludedInHousehold;
    /**
     * Valid user account ids excluded from the household; null under the same conditions as the
     * two sets above.
     */
    @Nullable
    public HashSet<Long> validUserAccountIdsExcludedFromHousehold;
    // Site
    public Hashtable<String, List<Site>> suggestedPopularSites = new Hashtable<String, List<Site>>();
    /**
     * When true, loadSearchSites ignores suggestedPopularSites and fetches again; set by
     * initializeSession and by a successful non-manual createAccount.
     */
    public boolean reloadPopularSites = true;
    // Account Aggregation
    public boolean isAggregating = false;
    /**
     * True when at least one non-manual, non-OnUs account has an error.
     */
    public boolean isAttentionNeed = false;
    public boolean hasAggregatedAccounts = false;
    public boolean hasOnUs = false;
    public boolean hasOnUsBank = false;
    public boolean hasOnUsBankOpened = false;
    /**
     * Counts non-manual accounts plus manual ESOG and manual portfolio accounts.
     */
    public int numAccountsNotManual = 0;
    public boolean hasTrackedInvestments = false;
    public boolean hasCashAccount = false;
    public boolean hasDebtAccount = false;
    // Account Creation Date
    public Date firstAccountCreatedDate = null;
    /**
     * Earliest creation date per category, kept at day level by setAccountAggregationStatus and
     * read through dateForFirstCreatedAccountForNetWorthType.
     */
    public Date firstCashAccountCreatedDate = null;
    public Date firstCreditCardAccountCreatedDate = null;
    public Date firstInvestmentAccountCreatedDate = null;
    public Date firstLoanAccountCreatedDate = null;
    public Date firstMortgageAccountCreatedDate = null;
    public Date firstOtherAssetAccountCreatedDate = null;
    public Date firstOtherLiabilityAccountCreatedDate = null;
    public Date firstEmpowerAccountCreatedDate = null;
    public Date firstOnUsAccountCreatedDate = null;


    /**
     * Custom sites from getCustomProducts that have prompts and pass the ESOG and crypto filters
     * in queryNonAggregatedSites; the list is replaced as a whole on each successful fetch.
     */
    public ArrayList<Site> nonAggregatedSites = new ArrayList<Site>();
    /**
     * Application context shared by all web tasks and resource lookups; it is static, so it
     * outlives any one instance.
     */
    public static Context context;

    /**
     * Account types keyed by their value string; null until queryAccountTypes succeeds, and
     * initializeSession does not clear it.
     */
    public HashMap<String, AccountType> accountTypeLookup = null;

    /**
     * Lock for accountsLookup and the state derived from it. It is reentrant, so a method that
     * holds it may call another method that locks it again.
     */
    public final ReentrantLock accountsLock = new ReentrantLock();

    /**
     * Result of loadSearchSites: the popular sites for a type, or the server error text.
     */
    public interface GetPopularSitesListener {
        void onGetPopularSitesComplete(List<Site> sitesRecommedanted);
        void onGetPopularSitesError(String errorMsg);
    }
    /**
     * Result of queryAvailableSites: the matching sites, or null when the response has another
     * type.
     */
    public interface SearchSitesListener {
        void onSearchSitesComplete(List<Site> siteList);
        void onSearchSitesError(String errorMsg);
    }
    /**
     * Result of querySite: one site, or null when the response has another type.
     */
    public interface SearchSiteListener {
        void onSearchSiteComplete(Site site);
        void onSearchSiteError(String errorMsg);
    }
    /**
     * Completion only: queryNonAggregatedSites calls it after a success and also after an error
     * while the user is still logged in.
     */
    public interface QueryNonAggregatedSitesListener {
        void onQueryNonAggregatedSitesComplete();
    }
    /**
     * Result of removeAccount, called once the server has removed the account and the cache and
     * totals are updated.
     */
    public interface AccountRemoveListener {
        void onAccountRemoveComplete();
        void onAccountRemoveError(String errorMsg);
    }
    /**
     * Shared result type for account fetches and edits; a complete call with null means no account
     * data came back.
     */
    public interface QueryUserAccountsListener {
        void onQueryUserAccountsComplete(List<Account> accounts);
        void onQueryUserAccountsError(String errorMsg);
    }
    /**
     * Result of submitSupportTicket: the server's success flag and message, or false with the
     * error text.
     */
    public interface SubmitSupportTicketListener {
        void onSubmitSupportTickeComplete(boolean bSuccess, String socMessage);
    }

    /**
     * Result of getConsent: the consent, or an error text when the call fails or the response
     * holds no consent.
     */
    public interface GetConsentListener {
        void onGetConsentComplete(Consent consent);
        void onGetConsentError(String errorMsg);

    }

    /**
     * Result of authorizeConsent: the authorization URL, or an error text when the URL is empty or
     * missing.
     */
    public interface AuthorizeConsentListener {
        void onAuthorizeConsentComplete(String authorizeUrl);
        void onAuthorizeConsentError(String errorMsg);
    }

    /**
     * The ct argument is not used; the application context is stored instead. initializeSession
     * must run before any poll, and the observer resets this manager each time a
     * USER_SESSION_DID_END broadcast arrives.
     */
    public AccountManager(Context ct) {
        super();
        Log.d("AccountManager", "Initialize");
        context = ApplicationUtils.getApplicationContext();
        initializeSession();
        // Register for session change notification
        PCBroadcastUtils.observe("USER_SESSION_DID_END", mSwitchUserMessageObserver);
    }

    /**
     * Lazily created shared instance; every caller reaches the same cache through getInstance.
     */
    public static AccountManager instance;
    /**
     * Builds the instance on the first call; later calls return it whatever context they pass.
     */
    public static AccountManager getInstance(Context ct) {
        if (instance == null) {
            instance = new AccountManager(ct);
        }
        return instance;
    }
    /**
     * Same as getInstance(Context), using the application context.
     */
    public static AccountManager getInstance() {
        return AccountManager.getInstance(ApplicationUtils.getApplicationContext());
    }

    // finalize
    @Override
    public void finalize() {
        // Stops the poll scheduler without rescheduling, drops any pending force refresh and
        // unregisters the session-end observer.
        cancelQuerySessionTimer(false);
        cancelForceRefreshTimer();
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", mSwitchUserMessageObserver);
    }

    // MARK:- Account Manager Initialization
    public final void initializeSession() {
        // Stops the poll and the force refresh first, so no callback from the old session runs
        // against the reset state.
        cancelQuerySessionTimer(false);
        cancelForceRefreshTimer();
        initialAccountsQueried = false;
        lastServerChangeId = -1;
        querySessionTime = 15;
        forceRefreshTimerSet = false;
        forceRefreshed = false;
        querySessionAttempts = 0;
        clearAccountTotals();
        suggestedPopularSites.clear();
        reloadPopularSites = true;
        isAggregating = false;
        isAttentionNeed = false;
        hasAggregatedAccounts = false;
        hasOnUs = false;
        hasOnUsBank = false;
        hasOnUsBankOpened = false;
        numAccountsNotManual = 0;
        hasTrackedInvestments = false;
        hasCashAccount = false;
        hasDebtAccount = false;
        firstAccountCreatedDate = null;
        firstCashAccountCreatedDate = null;
        firstCreditCardAccountCreatedDate = null;
        firstInvestmentAccountCreatedDate = null;
        firstLoanAccountCreatedDate = null;
        firstMortgageAccountCreatedDate = null;
        firstOtherAssetAccountCreatedDate = null;
        firstOtherLiabilityAccountCreatedDate = null;
        firstOnUsAccountCreatedDate = null;
        firstEmpowerAccountCreatedDate = null;
        // Fresh empty collections instead of null, so callers can read the id lists before the
        // first account fetch; setAccountAggregationStatus later replaces them and may set the
        // household sets to null.
        validUserAccountIds = new ArrayList<Long>();
        validUserAccountIdsOnUs = new ArrayList<Long>();
        validInvestmentUserAccountIdsIncludedInHousehold = new HashSet<Long>();
        validUserAccountIdsIncludedInHousehold = new HashSet<Long>();
        validUserAccountIdsExcludedFromHousehold = new HashSet<Long>();
    }

    // MARK:- PCSwitchUserMessage
    public PCObserver<Intent> mSwitchUserMessageObserver = new PCObserver<Intent>() {
        // Resets all session state when the session ends, so the next user starts with an empty
        // cache and a stopped poll.
        @Override
        public void onChanged(Intent intent) {
            initializeSession();
        }
    };

    /**
     * Reports whether the first full account fetch has completed for this session.
     */
    public boolean initialAccountsQueried() {
        return initialAccountsQueried;
    }

    /**
     * Zeroes the totals and error counts, clears the first-creation dates, and empties the account
     * cache and newly-aggregated site set under accountsLock; the derived flags are left for the
     * caller to reset.
     */
    public void clearAccountTotals() {
        networth = assets = liabilities = 0.0;
        numAccountsInError = 0;
        numProductTypes = 0;
        // Puts 0.0 under every product type that getProductTypeBalance and getNetworthTypeBalance
        // read, so their accountTotals.get calls find a value before the first fetch.
        accountTotals.put(ProductType.Cash, 0.0);
        accountTotals.put(ProductType.Investment, 0.0);
        accountTotals.put(ProductType.Credit_Cards, 0.0);
        accountTotals.put(ProductType.Loan, 0.0);
        accountTotals.put(ProductType.Mortgage, 0.0);
        accountTotals.put(ProductType.Other_Assets, 0.0);
        accountTotals.put(ProductType.Other_Liabilities, 0.0);
        accountTotals.put(ProductType.Empower_Account, 0.0);
        // Only these five types get an error count; getProductTypeErrors returns null for the
        // others.
        accountErrors.put(ProductType.Cash, 0);
        accountErrors.put(ProductType.Investment, 0);
        accountErrors.put(ProductType.Credit_Cards, 0);
        accountErrors.put(ProductType.Loan, 0);
        accountErrors.put(ProductType.Mortgage, 0);
        firstAccountCreatedDate = null;
        firstCashAccountCreatedDate = null;
        firstCreditCardAccountCreatedDate = null;
        firstInvestmentAccountCreatedDate = null;
        firstLoanAccountCreatedDate = null;
        firstMortgageAccountCreatedDate = null;
        firstOtherAssetAccountCreatedDate = null;
        firstOtherLiabilityAccountCreatedDate = null;
        firstOnUsAccountCreatedDate = null;
        firstEmpowerAccountCreatedDate = null;
        // The cache is emptied while holding the lock so a scan running at the same time does not
        // see a half-cleared table.
        accountsLock.lock();
        try {
            accountsLookup.clear();
            newlyAggregatedUserSiteIds.clear();
        } catch (Exception e) {
            Log.e("AccountManager", "clearAccountTotals: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }

    }

    /**
     * Returns a negative, zero or positive value like any Comparator; objects of different kinds,
     * or of kinds other than ProductType and Account, compare as equal.
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        // Compare two product types.
        if ((obj1 instanceof ProductType) && (obj2 instanceof ProductType)) {
            ProductType p1 = (ProductType) obj1;
            ProductType p2 = (ProductType) obj2;
            // Difference of the order values; for example getOrder 3 against getOrder 1 gives 2,
            // so the first type sorts after the second.
            return p1.getOrder() - p2.getOrder();
        }

        // Compare two Accounts.
        if ((obj1 instanceof Account) && (obj2 instanceof Account)) {
            Account a1 = (Account) obj1;
            Account a2 = (Account) obj2;

            // Accounts are ordered by firm name, then by account name.
            int firmOrder = StringUtils.compareStrings(a1.firmName, a2.firmName);
            // A non-zero firm comparison decides the order; the account name is compared only when
            // both firm names compare equal.
            if (firmOrder != 0) {
                return firmOrder;
            }
            return StringUtils.compareStrings(a1.name, a2.name);
        }

        // Don't know what to compare, so just return equality.
        return 0;
    }

    /**
     * Loads the account type table once; later calls return at once while accountTypeLookup is
     * non-null, and a failed load leaves it null so the next call tries again.
     */
    public final void queryAccountTypes() {
        if (accountTypeLookup != null) {
            return;
        }
        // The request has no parameters; the whole type list is fetched.
        WebRequest authRequest = new WebRequest(ServerTaskId.GET_ACCOUNT_TYPES.ordinal(), "api/account/getAccountTypes2", GetAccountTypesEntity.class);
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object data) {
                Log.d("AccountManager", "SUCCESS: queryAccountTypes");
                if (data instanceof GetAccountTypesEntity) {
                    GetAccountTypesEntity accountTypesEntity = (GetAccountTypesEntity) data;
                    // The map is filled locally and then assigned in one step, so readers see
                    // either null or the complete table.
                    HashMap<String, AccountType> accountTypes = new HashMap<>();
                    for (AccountType accountType : accountTypesEntity.spData) {
                        accountTypes.put(accountType.value, accountType);
                    }
                    accountTypeLookup = accountTypes;
                }

            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                // A failure is only logged; getUserAccountType keeps returning null until a later
                // call succeeds.
                Log.d("AccountManager", "ERROR: queryAccountTypes");
            }
        });
        // Runs on the shared AsyncTask thread pool, like every other web call in this class.
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authRequest);
    }

    // MARK: - Account Manager QuerySession Status
    public final void cancelQuerySessionTimer(boolean reStart) {
        // Stops any scheduled poll first, so at most one scheduler exists at a time.
        if (scheduledQuerySessionService != null) {
            // shutdown refuses new tasks and shutdownNow interrupts a running querySession; the
            // two bounded waits of 5 seconds each keep this call from blocking for more than about
            // ten seconds.
            scheduledQuerySessionService.shutdown(); // Disable new tasks from being submitted
            // Cancel currently executing tasks
            scheduledQuerySessionService.shutdownNow();
            // If the waiting thread is interrupted, the pool is shut down again and the interrupt
            // flag is restored for the caller.
            try {
                // Wait a while for tasks to respond to being cancelled
                if (!scheduledQuerySessionService.awaitTermination(5, TimeUnit.SECONDS)) {
                    scheduledQuerySessionService.shutdownNow();
                    // Wait a while for tasks to respond to being cancelled
                    if (!scheduledQuerySessionService.awaitTermination(5, TimeUnit.SECONDS)) {
                        System.err.println("Pool did not terminate");
                    }
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                scheduledQuerySessionService.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
            // Cleared so the null check above skips the shutdown on the next call.
            scheduledQuerySessionService = null;
        }
        // With reStart true a new one-thread scheduler runs querySession once, after
        // querySessionTime seconds; the poll repeats only because the querySession callbacks call
        // startQuerySessionTimer again.
        if (reStart) {
            scheduledQuerySessionService = Executors.newScheduledThreadPool(1);
            // Any exception from querySession is printed and swallowed, so the scheduler thread
            // does not end with an uncaught error.
            scheduledQuerySessionService.schedule(new Runnable() {
                public void run() {
                    try {
                        querySession();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, querySessionTime, TimeUnit.SECONDS);
        }
    }

    /**
     * Replaces any scheduled poll with a new one; calling it twice quickly leaves only the second
     * schedule in place.
     */
    public final void startQuerySessionTimer() {
        cancelQuerySessionTimer(true);
    }

    /**
     * Value sent to the server so it reports only changes after this id.
     */
    public long getLastServerChangeId() {
        return lastServerChangeId;
    }

    /**
     * Adds the current lastServerChangeId to a request built elsewhere, in the same way
     * querySession does for its own request.
     */
    public void appendLastServerChangeId(WebRequest request){
        request.setParameter(LASTSERVERCHANGEID, Long.toString(getLastServerChangeId()));
    }

    /**
     * One poll of the server. On success, checkForServerChanges is called with bResetSessionTimer
     * true, so the next poll is scheduled; on failure the retry rule below applies.
     */
    public void querySession() {
        // ensure that we are logged in
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        // Nothing is sent when the user is not logged in, and neither callback reschedules then,
        // so the poll stops until startQuerySessionTimer is called again.
        WebRequest authRequest = new WebRequest(ServerTaskId.QUERY_SESSION.ordinal(), API_QUERYSESSION, QuerySessionEntity.class);
        authRequest.setParameter(LASTSERVERCHANGEID, Long.toString(getLastServerChangeId()));
        Log.d("AccountManager", "querySession: " + Long.toString(getLastServerChangeId()));

        // Both callbacks check the login again, because the user may have signed out while the
        // request was running.
        RemoteCallListener requestListener = new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object data) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                Log.d("AccountManager", "SUCCESS: querySession");
                // A success of any kind clears the failure streak.
                querySessionAttempts = 0;
                if (data instanceof QuerySessionEntity) {
                    QuerySessionEntity qEntity = (QuerySessionEntity) data;
                    if (qEntity.spData != null) {
                        // Example: an interval of 30 makes the next poll run after 30 seconds; an
                        // interval of 3 is below QUERY_UPDATED_ACCOUNTS_DELAY and is ignored, so
                        // the previous wait is kept.
                        int interval = qEntity.spData.interval;
                        if (interval >= QUERY_UPDATED_ACCOUNTS_DELAY) {
                            querySessionTime = interval;
                        }
                    }
                    // The session timer is reset here because this is the poll's own result; other
                    // callers pass false and only reschedule when the change id advanced.
                    checkForServerChanges(qEntity.spHeader, true);
                } else {
                    // A response of an unexpected type still reschedules the poll, so polling
                    // continues.
                    startQuerySessionTimer();
                }
            }
            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                // Failures 1 to 4 in a row reschedule the poll and the 5th signs the user out. A
                // successful poll or initializeSession resets the counter.
                querySessionAttempts += 1;
                // Example: after four failures in a row querySessionAttempts is 4 and a fifth poll
                // is scheduled; if that one fails too the count reaches 5 and signOut(false) runs
                // instead.
                if (querySessionAttempts < 5) {
                    startQuerySessionTimer();
                } else {
                    BaseProfileManager.getInstance().signOut(false);
                }
            }
        };
        WebServiceTask wsTask = new WebServiceTask(context, requestListener);
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authRequest);

    }

    /**
     * Reads the data-change list in a response header, sends the matching broadcasts and analytics
     * calls, stores the newest change id, and chooses between a targeted account fetch, a full
     * reload or arming the idle force refresh. Every account response handled in this class passes
     * through here.
     */
    public void checkForServerChanges(PCHeader pcHeader, boolean bResetSessionTimer) {
        // Running maximum of the change ids in this header; compared with lastServerChangeId after
        // the loop.
        long currentServerChangeId = lastServerChangeId;
        List<Long> userSiteIds = new ArrayList<Long>();
        List<Long> userAccountIds = new ArrayList<Long>();
        ArrayList<String> removedAccountIds = new ArrayList<String>();
        boolean bShouldAppointmentRefresh = false;
        boolean bShouldMessageRefresh = false;
        boolean bShouldTransactionCategory = false;
        boolean bShouldInvestmentIncomePreference = false;
        boolean bShouldTransferStatusRefresh = false;
        boolean bShouldCompletenessMeterRefresh = false;
        boolean bShouldFinancialRoadmapUpdate = false;
        // A missing, failed or empty header skips the loop, so the change id stays the same and
        // the idle branches below run.
        if ((pcHeader != null) && (pcHeader.success) && (pcHeader.SP_DATA_CHANGES != null)) {
            for (SPDataChange change: pcHeader.SP_DATA_CHANGES) {
                // Each change matches at most one branch of this chain; the transfer and
                // enrollment checks after it are tested for every change.
                if (change.userSiteAdded() || change.userSiteUpdated()) {
                    // Ids are de-duplicated, so several events for the same user site lead to one
                    // fetch.
                    if (!userSiteIds.contains(change.getDetailId())) {
                        userSiteIds.add(change.getDetailId());
                    }
                } else if (change.userSiteRemoved()) {
                    // A removed user site is turned into the cached accountIds of all its
                    // accounts, found by a scan under accountsLock.
                    long userSiteId = change.getDetailId();
                    accountsLock.lock();
                    try {
                    for (String key : accountsLookup.keySet()) {
                        Account account = accountsLookup.get(key);
                        if (account.userSiteId == userSiteId) {
                            if (!removedAccountIds.contains(account.accountId)) {
                                removedAccountIds.add(account.accountId);
                            }
                        }
                    }
                    } finally {
                        accountsLock.unlock();
                    }
                } else if (change.userSiteAggregationFailed()) {
                    // The event type itself is the broadcast action, so receivers listen for the
                    // server's own event name.
                    Intent intent = new Intent(change.eventType);
                    PCBroadcastUtils.sendBroadcast(intent);
                } else if (change.userAccountAdded() || change.userAccountUpdated() || change.userHoldingAdded() || change.userHoldingRemoved() || change.userHoldingUpdated()) {
                    // Account and holding changes are all treated the same way: the account is
                    // fetched again by its user account id.
                    if (!userAccountIds.contains(change.getDetailId())) {
                        userAccountIds.add(change.getDetailId());
                    }
                } else if (change.userAccountRemoved()) {
                    // A removed user account is dropped from the cache only if it is cached;
                    // unknown ids are ignored.
                    long detailId = change.getDetailId();
                    Account account = getAccountWithUserAccountId(detailId);
                    if (account != null) {
                        if (!removedAccountIds.contains(account.accountId)) {
                            removedAccountIds.add(account.accountId);
                        }
                    }
                } else if (change.userAccountClosed()) {
                    // A closed account is fetched again rather than removed, so its closed state
                    // appears in the cache.
                    if (!userAccountIds.contains(change.getDetailId())) {
                        userAccountIds.add(change.getDetailId());
                    }
                } else if (change.userAggregated100K()) {
                    // The threshold and qualification events below each call an analytics method
                    // and, except userPAV100K, broadcast the event type with the user GUID as the
                    // "user_guid" extra.
                    GAManager.userAggregated100K();

                    Intent intent = new Intent(change.eventType);
                    intent.putExtra("user_guid", BaseLoginManager.getInstance().getUserGUID());
                    PCBroadcastUtils.sendBroadcast(intent);
                } else if (change.userPAV100K()) {
                    // userPAV100K records analytics only and sends no broadcast.
                    GAManager.userPAV100K();
                } else if (change.userPAV150K()) {
                    // The userPAV150K event is recorded through userAggregated150K.
                    GAManager.userAggregated150K();

                    Intent intent = new Intent(change.eventType);
                    intent.putExtra("user_guid", BaseLoginManager.getInstance().getUserGUID());
                    PCBroadcastUtils.sendBroadcast(intent);
                } else if (change.userAQ() || change.userQQ()) {
                    // AQ and QQ events both record user135K and broadcast their own event type.
                    GAManager.user135K();

                    Intent intent = new Intent(change.eventType);
                    intent.putExtra("user_guid", BaseLoginManager.getInstance().getUserGUID());
                    PCBroadcastUtils.sendBroadcast(intent);
                } else if (change.userQualified()) {
                    // The change details go both to analytics and, as an extra named after
                    // SPDataChangeDetails, to receivers.
                    GAManager.userQualified(change.details);

                    Intent intent = new Intent(change.eventType);
                    intent.putExtra("user_guid", BaseLoginManager.getInstance().getUserGUID());
                    intent.putExtra(SPDataChangeDetails.class.getSimpleName(), change.details);
                    PCBroadcastUtils.sendBroadcast(intent);
                } else if (change.userPAV25K()) {
                    GAManager.userAggregated25K();

                    Intent intent = new Intent(change.eventType);
                    intent.putExtra("user_guid", BaseLoginManager.getInstance().getUserGUID());
                    PCBroadcastUtils.sendBroadcast(intent);
                } else if (change.userAggregatedFirstAccount()) {
                    GAManager.didAggregateFirstAccount();

                    Intent intent = new Intent(change.eventType);
                    intent.putExtra("user_guid", BaseLoginManager.getInstance().getUserGUID());
                    PCBroadcastUtils.sendBroadcast(intent);
                } else if (change.userMessageUpdated() || change.userMessageDeleted()) {
                    // Message and appointment changes only set flags here; their refreshes run
                    // once after the loop, however many such events arrive.
                    bShouldMessageRefresh = true;
                } else if (change.targetPortfolioDetermined()) {
                    // A target portfolio event reloads the persons at once, inside the loop.
                    PersonManager.getInstance().getPersons(true, null);
                } else if ((change.userAppointmentsChanged()) || (change.advisorUpdated())) {
                    // Advisor and appointment changes share one flag that leads to a single
                    // queryAdvisor call.
                    bShouldAppointmentRefresh = true;
                } else if (change.userTransactionCategoryUpdated()) {
                    bShouldTransactionCategory = true;
                } else if (change.completenessMeterUpdated()) {
                    bShouldCompletenessMeterRefresh = true;
                } else if (change.investmentIncomePreferenceUpdated()) {
                    bShouldInvestmentIncomePreference = true;
                } else if (change.isFinancialRoadmapUpdate()) {
                    bShouldFinancialRoadmapUpdate = true;
                }

                // update transfer state when there is any transferStateDate updated to show error state
                if (change.isTransferStatusUpdated()) {
                    // Checked apart from the chain above, so a change that also matched an account
                    // branch can still ask for the transfer state broadcast.
                    bShouldTransferStatusRefresh = true;
                }
                // Notify user the status of open PCB feature.
                if (change.isEnrollmentUpdated()) {
                    // Sent for every enrollment update event, with no extras.
                    Intent intent = new Intent("PCB_ENROLLMENT_UPDATED");
                    PCBroadcastUtils.sendBroadcast(intent);
                }
                // Notify user the retry message.
                if (change.isEnrollmentRetry()) {
                    // Retry, TOTP registration and forced logout form their own chain, so only the
                    // first of them that matches is handled for a change.
                    Intent intent = new Intent("PCB_ENROLLMENT_RETRY");
                    // put details if there is details
                    if (change.details != null) {
                        intent.putExtra(SPDataChangeDetails.class.getSimpleName(), change.details);
                    }
                    PCBroadcastUtils.sendBroadcast(intent);
                } else if (change.deviceRegisteredTotp()) {
                    // Broadcast with no extras.
                    Intent intent = new Intent("DEVICE_REGISTERED_TOTP");
                    PCBroadcastUtils.sendBroadcast(intent);
                } else if (change.forcedLogout()) {
                    // signOut(true) runs inside the loop, so later changes in the same header are
                    // still processed after it.
                    BaseProfileManager.getInstance().signOut(true);
                }

                // Bump the change ID only if the new one is newer.
                if (change.isServerChangeNew(currentServerChangeId)) {
                    currentServerChangeId = change.getServerChangeId();
                }
            }
        }

        // The stored id only moves forward. Example: lastServerChangeId 40 and changes carrying
        // ids 41 and then 43 leave currentServerChangeId at 43, so 43 is stored and sent on the
        // next poll.
        if (lastServerChangeId < currentServerChangeId) {
            // Servers are potentially still updating, so pause and wait.
            lastServerChangeId = currentServerChangeId;
            // New changes mean the server is active, so the idle force refresh is cancelled and
            // the next poll is scheduled even when the caller passed false.
            cancelForceRefreshTimer();
            bResetSessionTimer = true;
        } else {
            // Idle state: trigger a force refresh if nothing has occurred for the time period.
            startForceRefreshTimer();
        }

        // Deferred refreshes run once, after all changes have been read.
        if (bShouldAppointmentRefresh) {
            BaseProfileManager.getInstance().queryAdvisor();
        }

        if (bShouldMessageRefresh) {
            PCBroadcastUtils.sendBroadcast(new Intent(AccountManager.REFRESH_USER_MESSAGES));
        }

        // A transaction category or investment income preference change needs a full reload:
        // removed accounts are dropped first, then forceRefresh fetches every account.
        if (bShouldTransactionCategory || bShouldInvestmentIncomePreference) {
            // Removal runs before the reload so the REFRESH broadcast for removed accounts goes
            // out before any fetched data.
            removeAccountIdsFromLocalCache(removedAccountIds);
            // force refresh so income portfolio will reload with new preference value
            forceRefreshed = false;
            // forceRefreshed was just cleared, so forceRefresh always runs its full fetch here.
            forceRefresh();
        } else {
            // Targeted fetches happen only on this branch. When the full reload
            // above is chosen they are not made here.
            removeAccountIdsFromLocalCache(removedAccountIds);
            // Targeted fetches are skipped when nothing account-related changed; the idle force
            // refresh is armed instead.
            if (!userSiteIds.isEmpty() || !userAccountIds.isEmpty()) {
                // queryUserAccounts looks up the cached accountIds for these user site and user
                // account ids and falls back to a full fetch when none of them is cached.
                queryUserAccounts(userSiteIds, userAccountIds);
                // A fetch is on its way, so the idle timer is cancelled; the fetch's own
                // checkForServerChanges decides whether to arm it again.
                cancelForceRefreshTimer();
            } else {
                // startForceRefreshTimer cancels any pending run first, so calling it again here
                // only restarts the three-minute wait.
                startForceRefreshTimer();
            }
        }

        // Runs after the fetch choice, so a poll restarted here does not overlap the cache changes
        // made above.
        if (bResetSessionTimer) {
            startQuerySessionTimer();
        }

        // Completeness meter and roadmap updates are broadcast after the account handling, with no
        // extras.
        if (bShouldCompletenessMeterRefresh) {
            PCBroadcastUtils.sendBroadcast(new Intent("COMPLETENESS_METER_UPDATED"));
        }

        if (bShouldFinancialRoadmapUpdate) {
            PCBroadcastUtils.sendBroadcast(new Intent("USER_FP_TOPIC_UPDATED"));
        }

        // The extra is true here; updateAccounts sends the same action with false when a refresh
        // changed an account's transfer state.
        if (bShouldTransferStatusRefresh) {
            Intent intent = new Intent("USER_ACCOUNT_TRANSFER_STATE_UPDATED");
            intent.putExtra("USER_ACCOUNT_TRANSFER_STATE_UPDATED", true);
            PCBroadcastUtils.sendBroadcast(intent);

        }
    }

    /**
     * Clears the flag and removes any posted mForceRefreshRunnable; calling it when nothing is
     * posted has no effect.
     */
    public final void cancelForceRefreshTimer() {
        Log.d("AccountManager", "cancelForceRefreshTimer");
        forceRefreshTimerSet = false;
        mForceRefreshHandler.removeCallbacks(mForceRefreshRunnable);
    }

    /**
     * Arms a single delayed full refresh, unless one has already run this session.
     */
    public final void startForceRefreshTimer() {
        // Cancelling first clears forceRefreshTimerSet, so the check below in effect depends only
        // on forceRefreshed and each call restarts the full wait.
        cancelForceRefreshTimer();
        if (!forceRefreshed && !forceRefreshTimerSet) {
            Log.d("AccountManager", "startForceRefreshTimer");
            forceRefreshTimerSet = true;
            // Fires after forceRefreshTime, 180000 ms, unless another cancel comes first.
            mForceRefreshHandler.postDelayed(mForceRefreshRunnable, forceRefreshTime);
        }
    }

    /**
     * Runs forceRefresh on the Handler's thread once the idle time has passed.
     */
    public Runnable mForceRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            forceRefresh();
        }
    };

    /**
     * Fetches every account once; the forceRefreshed guard makes later calls do nothing until the
     * flag is cleared.
     */
    public void forceRefresh() {
        cancelForceRefreshTimer();
        // When forceRefreshed is already true nothing happens, apart from the timer cancel above.
        if (!forceRefreshed) {
            Log.d("AccountManager", "forceRefresh");
            forceRefreshed = true;
            forceRefreshTimerSet = false;
            // Two nulls match no cached account, so queryUserAccounts goes to its full-fetch
            // branch.
            queryUserAccounts(null, null);
        }
    }

    // Query the cached accounts of the changed user sites and user accounts.
    // When none of them is cached, all accounts are queried.
    public void queryUserAccounts(List<Long> userSiteIds, List<Long> userAccountIds) {
        // Null lists are treated as empty, so a call with nulls makes a full fetch.
        if (userSiteIds == null) {
            userSiteIds = new ArrayList<>();
        }
        if (userAccountIds == null) {
            userAccountIds = new ArrayList<>();
        }
        // The matching is done under accountsLock; an exception during the scan is logged and the
        // ids found so far are used.
        ArrayList<String> accountIds = new ArrayList<>();
        accountsLock.lock();
        try {
            for (String key : accountsLookup.keySet()) {
                Account a = accountsLookup.get(key);
                // A user site id match is tested first; an account that matches both lists is
                // added once, because of the else.
                if (userSiteIds.contains(a.userSiteId)) {
                    accountIds.add(a.accountId);
                } else if (userAccountIds.contains(a.userAccountId)) {
                    accountIds.add(a.accountId);
                }
            }
        } catch (Exception e) {
            Log.e("AccountManager", "userAccountIdsFromUserSiteIds: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }

        // No cached match, for example only newly added accounts: every account is fetched without
        // pruning, and the empty listener ignores the result, because updateAccounts and its
        // REFRESH broadcast already update the cache.
        if (accountIds.isEmpty()) {
            getUpdatedAccounts(null, false, new QueryUserAccountsListener() {
                @Override
                public void onQueryUserAccountsComplete(List<Account> accounts) {
                }

                @Override
                public void onQueryUserAccountsError(String errorMsg) {

                }
            });
        } else {
            // At least one cached match: only those accountIds are fetched, and ids in the lists
            // that match no cached account add nothing to this request.
            getAccounts(accountIds);
        }
    }

    /**
     * Fetches the given accounts and merges them into the cache; returns at once if the user is
     * not logged in.
     */
    public final void getAccounts(final List<String> accountIds) {
        // ensure that we are logged in
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        // Same depth and detail flags as getUpdatedAccounts, so both fetches return the same
        // account shape.
        WebRequest authRequest = new WebRequest(ServerTaskId.GET_ACCOUNTS.ordinal(), API_GET_ACCOUNTS, GetAccountsEntity.class);
        authRequest.setParameter("depth", "a");
        authRequest.setParameter("includeAccountDetails", "true");
        authRequest.setParameter("includeTransactionDetails", "false");
        authRequest.setParameter("includeStandingInstructionOnFile", "true");
        // An empty list sends no accountIds parameter, so the server returns every account.
        if (!accountIds.isEmpty()) {
            authRequest.setParameter("accountIds", StringUtils.getArrayString(accountIds));
        }

        RemoteCallListener methodListener = new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object data) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                if (data instanceof GetAccountsEntity) {
                    GetAccountsEntity gaEntity = (GetAccountsEntity) data;
                    if ((gaEntity != null) && (gaEntity.spData != null)) {
                        // bInitial is true, so the REFRESH broadcast is sent whatever changed, and
                        // the requested ids missing from the response are dropped from the cache.
                        updateAccounts(gaEntity.spData, accountIds, true, null);
                    }
                    // Passing true schedules the next poll after merging.
                    checkForServerChanges(gaEntity.spHeader, true);
                } else {
                    // A response of an unexpected type still restarts the poll so polling does not
                    // stop.
                    startQuerySessionTimer();
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                Log.d("AccountManager", "ERROR: GetAcountsInBackground");
            }
        };
        WebServiceTask wsTask = new WebServiceTask(context, methodListener);
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authRequest);
    }

    /**
     * Updates the credentials for the specified account.
     *
     * @param account Account object that needs credentials updated
     * @param manualCredentials account credentials
     * @param hasUpdateCredentials does the account have updateCredentials request available? true/false
     * @param listener notified when the update completes or fails
     */
    @Override
    public void updateAccountCredentials(Account account, String manualCredentials, boolean hasUpdateCredentials,
                                         QueryUserAccountsListener listener) {
        // The request is built first but sent only when credentials are present.
        WebRequest authRequest = new WebRequest(ServerTaskId.UPDATE_ACCOUNT_CREDENTIALS.ordinal(), API_UPDATE_ACCOUNT_CREDENTIALS, GetAccountsEntity.class);
        // Null or empty credentials count as no change: no request is made and the listener gets a
        // null result at once.
        boolean valid = manualCredentials != null && manualCredentials.length() > 0;
        if(valid) {
            authRequest.setParameter("credentials", manualCredentials);
            authRequest.setParameter("accountId", account.accountId);
            authRequest.setParameter(HAS_UPDATE_CREDENTIALS, hasUpdateCredentials? "true" : "false");
        }

        // updateAccount(String, WebRequest, listener) sends the request and merges the returned
        // account.
        if (valid) {
            updateAccount(account.accountId, authRequest, listener);
        } else {
            // The listener's complete callback with null marks "nothing sent".
            listener.onQueryUserAccountsComplete(null);
        }
    }

    /**
     * Update the Account with the updated parameters.
     */
    public void updateAccount(long userAccountId, HashMap<String, String> updatedParams, QueryUserAccountsListener queryListener) {
        // Applies a map of edits in steps, each step removing its key from the map and calling
        // this method again: the manual-portfolio cash holding, then the PRIMARY owner, then the
        // SECONDARY owner, and last a single account update with the remaining keys. The caller's
        // map is changed in place. The account must be in the cache.
        Account a = getAccountWithUserAccountId(userAccountId);
        // Only manual portfolios keep available cash as a holding; for other accounts an
        // "availableCash" key stays in the map and is sent with the final request.
        if (a.isManualPortfolio) {
            String availableCashValue = updatedParams.get("availableCash");
            if (!TextUtils.isEmpty(availableCashValue)) {
                Holding cashHolding = HoldingsManager.getInstance(context).getCashHoldingForUserAccountId(userAccountId);
                double availableCashNumber = FormatNumberUtils.getNumberFromString(availableCashValue);
                // The cash holding's value and quantity are both set to the parsed number, for
                // example "500" makes both 500.
                cashHolding.value = cashHolding.quantity = availableCashNumber;
                // Removed before the holding update so the call below does not handle cash again.
                updatedParams.remove("availableCash");
                // Both holding callbacks go on with the remaining edits, so a failed cash update
                // does not stop the other fields from being saved.
                HoldingsManager.getInstance(context).updateHolding(cashHolding, cashHolding.userAccountId, null, false, new HoldingsManager.UpdateHoldingListener() {
                    @Override
                    public void onUpdateHoldingComplete(Holding holding) {
                        updateAccount(userAccountId, updatedParams, queryListener);

                    }

                    @Override
                    public void onUpdateHoldingError(String errorMsg) {
                        updateAccount(userAccountId, updatedParams, queryListener);
                    }
                });
                return;
            }
        }
        // Example: a map of PRIMARY "12", SECONDARY "34" and name "X" saves the PRIMARY owner,
        // calls again, saves the SECONDARY owner, calls again, and then sends only name "X" with
        // the accountId.
        String primaryValue = updatedParams.get("PRIMARY");
        if (!TextUtils.isEmpty(primaryValue)) {
            // The key is removed only after a successful save; on an error the chain stops and the
            // listener gets the server error.
            PersonManager.getInstance().savePersonAccount(primaryValue, a.userAccountId, "PRIMARY", new RemoteCallListener(){

                @Override
                public void onRemoteCallComplete(Object object) {
                    updatedParams.remove("PRIMARY");
                    updateAccount(userAccountId, updatedParams, queryListener);
                }

                @Override
                public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                    // The owner errors end the chain through the listener's error callback, so
                    // none of the later edits is sent.
                    queryListener.onQueryUserAccountsError(serverError);
                }
            });
            return;
        }
        // Same step for the SECONDARY owner, reached only after PRIMARY is gone from the map.
        String secondaryValue = updatedParams.get("SECONDARY");
        if (!TextUtils.isEmpty(secondaryValue)) {
            PersonManager.getInstance().savePersonAccount(secondaryValue, a.userAccountId, "SECONDARY", new RemoteCallListener(){

                @Override
                public void onRemoteCallComplete(Object object) {
                    updatedParams.remove("SECONDARY");
                    updateAccount(userAccountId, updatedParams, queryListener);
                }

                @Override
                public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                    queryListener.onQueryUserAccountsError(serverError);
                }
            });
            return;
        }

        // Manual accounts use updateAccount and aggregated ones updateAggregatedAccount; both
        // answer with a GetAccountsEntity.
        WebRequest authRequest = new WebRequest(ServerTaskId.UPDATE_ACCOUNT.ordinal(), a.isManual ? API_UPDATE_ACCOUNT :
                API_UPDATE_AGGREGATED_ACCOUNT, GetAccountsEntity.class);
        // Every key left in the map becomes a request parameter unchanged.
        authRequest.parameterMap.putAll(updatedParams);
        // Set after putAll so the account's own id is the one sent, even if the map held an
        // "accountId" key.
        authRequest.setParameter("accountId", a.accountId);
        updateAccount(a.accountId, authRequest, queryListener);
    }

    /**
     * Update the Account with the updated prompts.
     */
    @Override
    public void updateAccount(Account account, List<FormField> updatedPrompt, QueryUserAccountsListener queryListener){
        // Walks the edited prompts; for a manual portfolio the first part with id "availableCash"
        // is saved as the cash holding, its whole field is removed from the list, and the method
        // calls itself with the shorter list. Once no such part is left, account.updateRequest
        // turns the prompts into request parameters.
        final Account accountFinal = account;
        final List<FormField> updatedPromptFinal=updatedPrompt;
        final QueryUserAccountsListener queryListenerFinal = queryListener;
        // Only manual portfolios turn available cash into a holding; for other accounts the field
        // stays in the list for updateRequest.
        if (accountFinal.isManualPortfolio) {
            // The available cash is saved as the cash holding of the portfolio.
            for (FormField field: updatedPromptFinal) {
                // Parts are matched by id only, so an "availableCash" part anywhere in a field
                // takes the whole field out of the list.
                for (FormFieldPart part : field.parts) {
                    if (part.id.equals("availableCash")) {
                        String availableCash = part.value;
                        Holding cashHolding = HoldingsManager.getInstance(context).getCashHoldingForUserAccountId(accountFinal.userAccountId);
                        cashHolding.value = cashHolding.quantity = FormatNumberUtils.getNumberFromString(availableCash);
                        // The list is changed while the loop over it is running; the return right
                        // after the holding call ends the loop, so the iteration does not go on
                        // over the changed list.
                        updatedPromptFinal.remove(field);
                        // Both callbacks call this method again with the shortened list, so the
                        // remaining prompts are sent whether the cash update worked or not.
                        HoldingsManager.getInstance(context).updateHolding(cashHolding, cashHolding.userAccountId, null, false, new HoldingsManager.UpdateHoldingListener() {
                            @Override
                            public void onUpdateHoldingComplete(Holding holding) {
                                updateAccount(accountFinal, updatedPromptFinal, queryListenerFinal);
                            }

                            @Override
                            public void onUpdateHoldingError(String errorMsg) {
                                updateAccount(accountFinal, updatedPromptFinal, queryListenerFinal);
                            }
                        });
                        return;
                    }
                }
            }
        }

        // Manual accounts use updateAccount and aggregated ones updateAggregatedAccount, as in the
        // map-based overload.
        WebRequest authRequest = new WebRequest(ServerTaskId.UPDATE_ACCOUNT.ordinal(), accountFinal.isManual ?
                API_UPDATE_ACCOUNT : API_UPDATE_AGGREGATED_ACCOUNT, GetAccountsEntity.class);
        // updateRequest fills the request from the prompts; when it returns false no request is
        // sent and the listener gets null.
        if (account.updateRequest(updatedPromptFinal, authRequest)) {
            updateAccount(accountFinal.accountId, authRequest, queryListenerFinal);
        } else {
            queryListenerFinal.onQueryUserAccountsComplete(null);
        }
    }

    /**
     * Sends a prepared update request and merges the account it returns; the listener gets exactly
     * one callback.
     */
    public void updateAccount(final String accountId, WebRequest request, final QueryUserAccountsListener listener) {
        // The success callback logs first and then returns early if the user is no longer logged
        // in, so no listener call happens in that case.
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object data) {
                Log.d("AccountManager", "SUCCESS: updateAccount");

                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }

                if (data instanceof GetAccountsEntity) {
                    GetAccountsEntity gaEntity = (GetAccountsEntity) data;
                    if (gaEntity != null) {
                        if (gaEntity.spData != null) {
                            // Only the given accountId is passed as requested, so it is dropped
                            // from the cache if the response leaves it out; updateAccounts reports
                            // to the listener.
                            updateAccounts(gaEntity.spData, Arrays.asList(accountId), false, listener);
                        }
                        // Merged accounts come before change handling, so targeted fetches started
                        // by the header work against the updated cache.
                        checkForServerChanges(gaEntity.spHeader, false);
                        // Returns after a merge because updateAccounts already called the
                        // listener; otherwise the null callback below is the only one.
                        if (gaEntity.spData != null) {
                            return;
                        }
                    }
                }
                // Reached for a response of another type or without data, so the caller still gets
                // a result.
                listener.onQueryUserAccountsComplete(null);
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                Log.d("AccountManager", "ERROR: updateAccount");
                // The server error text is passed on as given.
                listener.onQueryUserAccountsError(serverError);
            }
        });

        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Removes one account on the server and, on success, from the cache, then broadcasts REFRESH
     * with the removal extras.
     */
    public void removeAccount(final String accountId, final AccountRemoveListener arListener) {

        WebRequest request = new WebRequest(ServerTaskId.REMOVE_ACCOUNTS.ordinal(), API_REMOVEACCOUNTS, GetAccountsEntity.class);
        // The single id is sent as an array string, the form removeAccounts expects for
        // accountIds.
        request.setParameter("accountIds", StringUtils.getArrayStringFromString(accountId));

        // The account's flags are read before the request because the cache entry is gone once the
        // removal has succeeded, and the broadcast still has to describe it.
        boolean bInvestment = false;
        boolean bNonManualAggregatedOrRemoved = false;
        boolean bInvestmentAggregatedOrRemoved = false;
        boolean isOnUs = false;
        ParcelableLong userAccountId = null;
        // Read under the lock; an exception during the lookup is logged and treated as if the
        // account were not cached, which leaves all flags false.
        accountsLock.lock();
        Account account;
        try {
            account = accountsLookup.get(accountId);
        } catch (Exception e) {
            account = null;
            Log.e("AccountManager", "removeAccount: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }
        if (account != null) {
            bInvestment = account.isInvestment();
            bInvestmentAggregatedOrRemoved = account.isInvestment();
            bNonManualAggregatedOrRemoved = !account.isManual;
            // The user account id is sent only for accounts that pass isValidAccountWithAccountId.
            userAccountId = account.isValidAccountWithAccountId() ? new ParcelableLong(account.userAccountId) : null;
            isOnUs = account.isOnUs;
        }
        final boolean bInvestmentsUpdatedFinal = bInvestment;
        final boolean bInvestmentAggregatedOrRemovedFinal = bInvestmentAggregatedOrRemoved;
        final boolean bNonManualAggregatedOrRemovedFinal = bNonManualAggregatedOrRemoved;
        final ParcelableLong userAccountIdFinal = userAccountId;
        final boolean isOnUsFinal = isOnUs;
        // Local copies are final so the anonymous callback can read them.
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object data) {
                Log.d("AccountManager", "SUCCESS: removeAccount");
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (data instanceof GetAccountsEntity) {
                    GetAccountsEntity gaEntity = (GetAccountsEntity) data;
                    // The response carries new totals for the remaining accounts; they are applied
                    // before the cache entry is removed.
                    updateTotals(gaEntity.spData);
                    // removeAccountId also calls setAccountAggregationStatus, so the derived flags
                    // match the smaller cache before anyone is told.
                    removeAccountId(accountId);
                    // Passing false reschedules the poll only if the header advances the change
                    // id.
                    checkForServerChanges(gaEntity.spHeader, false);
                    // The listener runs before the REFRESH broadcast is sent.
                    arListener.onAccountRemoveComplete();

                    // Broadcast the event
                    ArrayList<String> accountIds = new ArrayList<String>(1);
                    // The broadcast names the removed account by accountId, and by user account id
                    // under both USERACCOUNTIDS and USERACCOUNTIDS_REMOVED when one was known.
                    accountIds.add(accountId);
                    Intent intent = new Intent(REFRESH);
                    intent.putStringArrayListExtra(ACCOUNTIDS, accountIds);
                    // Accounts without a valid user account id give a broadcast with no user
                    // account id extras.
                    if (userAccountIdFinal != null) {
                        final ArrayList<ParcelableLong> userAccountIds = new ArrayList<>(1);
                        userAccountIds.add(userAccountIdFinal);
                        intent.putParcelableArrayListExtra(USERACCOUNTIDS, userAccountIds);
                        intent.putParcelableArrayListExtra(USERACCOUNTIDS_REMOVED, userAccountIds);
                    }
                    // put flag to show it is investment
                    intent.putExtra("INVESTMENT", bInvestmentsUpdatedFinal);
                    intent.putExtra(INVESTMENTS_AGGREGATED_OR_REMOVED, bInvestmentAggregatedOrRemovedFinal);
                    intent.putExtra(NON_MANUAL_AGGREGATED_OR_REMOVED, bNonManualAggregatedOrRemovedFinal);
                    intent.putExtra("isOnUs", isOnUsFinal);
                    PCBroadcastUtils.sendBroadcast(intent);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                Log.d("AccountManager", "ERROR: removeAccount");
                // The cache is left as it was when the server call fails.
                arListener.onAccountRemoveError(serverError);
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Closes an account as of closeDate, with an optional comment, and merges the returned
     * account.
     */
    public void closeAccount(final String accountId, Date closeDate, String comment, final QueryUserAccountsListener queryListener){

        WebRequest request = new WebRequest(ServerTaskId.CLOSE_ACCOUNT.ordinal(), API_CLOSE_ACCOUNT, GetAccountsEntity.class);
        request.setParameter("accountId", accountId);
        // The date is sent in the API date format made by DateUtils.apiFormattedStringFromDate.
        request.setParameter("closedDate", DateUtils.apiFormattedStringFromDate(closeDate));
        // An empty comment is treated like null and no closedComment is sent.
        if (comment != null && !comment.isEmpty()) {
            request.setParameter("closedComment", comment);
        }
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object data) {
                Log.d("AccountManager", "SUCCESS: closeAccount");
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                // Makes sure the listener gets exactly one callback: from updateAccounts when data
                // came back, otherwise the null callback below.
                boolean didUpdate = false;
                if (data instanceof GetAccountsEntity) {
                    GetAccountsEntity gaEntity = (GetAccountsEntity) data;
                    if (gaEntity != null && gaEntity.spData != null) {
                        // The closed account is passed as requested, so it is removed from the
                        // cache if the response leaves it out.
                        updateAccounts(gaEntity.spData, Arrays.asList(accountId), false, queryListener);
                        didUpdate = true;
                    }
                    // Change handling runs after the merge.
                    checkForServerChanges(gaEntity.spHeader, false);
                }
                // The listener may be null here; each callback on it is guarded.
                if (!didUpdate && queryListener != null) {
                    queryListener.onQueryUserAccountsComplete(null);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                Log.d("AccountManager", "ERROR: closeAccount");
                // Errors are passed to the listener only when one was given.
                if (queryListener != null) {
                    queryListener.onQueryUserAccountsError(serverError);
                }
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }

    /**
     * Asks the server to refresh one account, optionally with a refresh type, and merges the
     * account it returns.
     */
    public void refreshAccount(final String accountId, String type, final QueryUserAccountsListener queryListener){
        WebRequest refreshRequest = new WebRequest(ServerTaskId.REFRESH_ACCOUNT.ordinal(), API_REFRESHACCOUNT, GetAccountsEntity.class);
        refreshRequest.setParameter("accountId", accountId);
        // A null or empty type sends no type parameter.
        if (!TextUtils.isEmpty(type)) {
            refreshRequest.setParameter("type", type);
            // For the transaction refetch type the cached account is marked ineligible before the
            // request is sent, so the flag is set even if the call then fails; the account must be
            // cached.
            if (type.equals(REFRESH_ACCOUNTS_TYPE_TRANSACIONS)) {
                // Mark the account so that the refetch cannot be triggered again.
                getAccountWithAccountId(accountId).isRefetchTransactionEligible = false;
            }
        }
        // Unlike closeAccount, this callback does not call checkForServerChanges, so the poll and
        // change id are not touched by a refresh response.
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object object) {
                Log.d("AccountManager", "SUCCESS: refreshAccountProduct");
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                // Same one-callback rule as closeAccount: the null callback is made only when no
                // merge reported to the listener.
                boolean didUpdate = false;
                if (object instanceof GetAccountsEntity) {
                    GetAccountsEntity gaEntity = (GetAccountsEntity) object;
                    if (gaEntity != null && gaEntity.spData != null) {
                        // The refreshed account is passed as requested, so it is dropped from the
                        // cache if the response leaves it out.
                        updateAccounts(gaEntity.spData, Arrays.asList(accountId), false, queryListener);
                        didUpdate = true;
                    }
                }
                // Reached for a response of another type or without data.
                if (!didUpdate && queryListener != null) {
                    queryListener.onQueryUserAccountsComplete(null);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                Log.d("AccountManager", "ERROR: refreshAccountProduct");
                if (queryListener != null) {
                    queryListener.onQueryUserAccountsError(serverError);
                }
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refreshRequest);
    }

    /**
     * Fetches the given accounts, or every account when accounts is null, and merges them. With
     * isInitial true this is the call that starts the session: it sets initialAccountsQueried,
     * starts polling and loads account types and non-aggregated sites.
     */
    public void getUpdatedAccounts(final List<Account> accounts, final boolean isInitial,
                                   final QueryUserAccountsListener queryListener) {
        // ensure that we are logged in
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        // Same endpoint and flags as getAccounts, but tagged GET_UPDATED_ACCOUNTS.
        WebRequest authRequest = new WebRequest(ServerTaskId.GET_UPDATED_ACCOUNTS.ordinal(), API_GET_ACCOUNTS, GetAccountsEntity.class);
        authRequest.setParameter("depth", "a");
        authRequest.setParameter("includeAccountDetails", "true");
        authRequest.setParameter("includeTransactionDetails", "false");
        authRequest.setParameter("includeStandingInstructionOnFile", "true");
        // A null list sends no accountIds, so the server returns all accounts; an empty list
        // passes an empty string from getAccountIdsStringFromAccounts.
        if (accounts != null) {
            authRequest.setParameter("accountIds", getAccountIdsStringFromAccounts(accounts));
        }

        RemoteCallListener requestListener = new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object object) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                // The start-of-session steps run as soon as any success arrives, before the
                // response type is checked.
                if (isInitial) {
                    initialAccountsQueried = true;
                    // The first poll is scheduled here; before this call no querySession runs.
                    startQuerySessionTimer();
                    // queryAccountTypes does nothing if the types are already loaded.
                    queryAccountTypes();
                    //get non aggregate site
                    queryNonAggregatedSites(null);
                }
                if (object instanceof GetAccountsEntity) {
                    GetAccountsEntity gaEntity = (GetAccountsEntity) object;
                    if (gaEntity != null) {
                        // Stays null for a full fetch, so updateAccounts does not prune cached
                        // accounts missing from the response.
                        List<String> accountIds = null;
                        // Example: requesting accounts A and B gives accountIds [A, B]; if only A
                        // comes back, B is removed from the cache.
                        if (accounts != null && !accounts.isEmpty()) {
                            accountIds = new ArrayList<String>();
                            for (int i = 0; i < accounts.size(); i++) {
                                accountIds.add(accounts.get(i).accountId);
                            }
                        }
                        // bInitial decides whether updateAccounts broadcasts REFRESH whatever
                        // changed.
                        updateAccounts(gaEntity.spData, accountIds, isInitial, queryListener);
                        // Passing false lets checkForServerChanges reschedule the poll only when
                        // the change id advances; the initial call already started it above.
                        checkForServerChanges(gaEntity.spHeader, false);
                        return;
                    }
                }
                // Reached when the response is of another type.
                queryListener.onQueryUserAccountsComplete(null);
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                Log.d("AccountManager", "ERROR: getUpdatedAccounts");
                // Called only while the user is still logged in, like the success path.
                queryListener.onQueryUserAccountsError(serverError);
            }
        };
        WebServiceTask wsTask = new WebServiceTask(context, requestListener);
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authRequest);
    }

    /**
     * Searches sites by free text and returns the running task to the caller; no login check is
     * made before or after the call.
     */
    public WebServiceTask queryAvailableSites(final String searchString, final SearchSitesListener listener) {
        WebRequest searchRequest = new WebRequest(ServerTaskId.SEARCH_SITES.ordinal(), API_SEARCH_SITES, SearchSitesEntity.class);
        searchRequest.setParameter(SEARCHSTRING, searchString);
        // Listener callbacks are not guarded, so a listener must be given.
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object object) {
                if (object instanceof SearchSitesEntity) {
                    SearchSitesEntity ssEntity = (SearchSitesEntity) object;
                    if (ssEntity != null) {
                        listener.onSearchSitesComplete(ssEntity.spData);
                        return;
                    }
                }
                listener.onSearchSitesComplete(null);
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                listener.onSearchSitesError(serverError);
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchRequest);
        // Returned after it has been started.
        return wsTask;
    }

    /**
     * Loads one site by siteId; the success path does nothing once the user is logged out, while
     * errors are still passed on.
     */
    public void querySite(final long siteId, final SearchSiteListener listener) {
        WebRequest searchRequest = new WebRequest(ServerTaskId.GET_SITE.ordinal(), API_GET_SITE, GetSiteEntity.class);
        searchRequest.setParameter("siteId", Long.toString(siteId));
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object object) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (object instanceof GetSiteEntity) {
                    GetSiteEntity gsEntity = (GetSiteEntity) object;
                    if (gsEntity != null) {
                        listener.onSearchSiteComplete(gsEntity.spData);
                        return;
                    }
                }
                // A response of another type gives null.
                listener.onSearchSiteComplete(null);
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                listener.onSearchSiteError(serverError);
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchRequest);
    }

    /**
     * Creates a manual account from a product, or an aggregated account from a site with
     * credentials, then merges the result and reports aggregation analytics.
     */
    @Override
    public void createAccount(final Site site, final String credentials, final QueryUserAccountsListener queryListener) {
        // isManual on the site decides the endpoint, the id parameter and the credentials
        // parameter name.
        final boolean bManual = site.isManual;
        // Manual sites are created with createAccounts2 and their productId; aggregated ones with
        // createAggregatedAccount and their siteId.
        WebRequest request = new WebRequest(ServerTaskId.CREATE_ACCOUNT.ordinal(), bManual ? API_CREATE_ACCOUNT : API_CREATE_AGGREGATED_ACCOUNT, GetAccountsEntity.class);
        if (bManual) {
            request.setParameter("productId", Long.toString(site.productId));
        } else {
            request.setParameter("siteId", Long.toString(site.siteId));
        }
        // Manual credentials go under MANUAL_CREDENTIALS, aggregated ones under "credentials".
        request.setParameter(bManual ? MANUAL_CREDENTIALS : "credentials", credentials);
        // The portfolio and manual flags are sent only when true.
        if (site.isManualPortfolio) {
            request.setParameter("isManualPortfolio", "true");
        }
        if (bManual) {
            request.setParameter("isManual", "true");
        }

        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object dataObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (dataObject instanceof GetAccountsEntity) {
                    GetAccountsEntity gaEntity = (GetAccountsEntity) dataObject;
                    if ((gaEntity != null) && (gaEntity.spData != null)) {
                        Log.d("AccountManager", "createAccount entity exists");
                        // A new aggregated account makes the cached popular sites stale, so the
                        // next loadSearchSites fetches them again.
                        if (!bManual) {
                            reloadPopularSites = true;
                        }
                        // accountIds is null, so nothing is pruned; bInitial true makes
                        // updateAccounts broadcast REFRESH and report the new accounts to the
                        // listener.
                        updateAccounts(gaEntity.spData, null, true, queryListener);
                        // Change handling after the merge, as in the other account calls.
                        checkForServerChanges(gaEntity.spHeader, false);
                        // Analytics are only reported for aggregated accounts; this runs after the
                        // merge, so site ids added here are checked only from the next
                        // updateAccounts on.
                        if (!bManual) {
                            List<Account> accounts = gaEntity.spData.accounts;
                            if (accounts != null) {
                                for (Account account : accounts) {
                                    // Accounts still in their first aggregation are reported
                                    // later, unless they already have an error.
                                    if (account.neverAggregated() || account.initialAggregation()) {
                                        // An error during the first aggregation is reported as a
                                        // failure now, with the next action and the current cache
                                        // size.
                                        if (account.hasError()) {
                                            AnalyticsManager.getInstance().addAccountAggregationFail(context, account.firmName, account.siteId, account.userProductId,
                                                    account.nextAction.action, accountsLookup.size());
                                        } else {
                                            // Kept so that updateAccounts reports success or
                                            // failure once the first aggregation ends.
                                            newlyAggregatedUserSiteIds.add(account.userSiteId);
                                        }
                                    } else {
                                        // An account that is already past its first aggregation is
                                        // reported as a success at once, with its lastRefreshed
                                        // time.
                                        AnalyticsManager.getInstance().addAccountAggregationSuccess(context, account.firmName, account.siteId, account.userProductId,
                                                account.lastRefreshed, accountsLookup.size());
                                    }
                                }
                            }
                        }
                        return;
                    } else {
                        Log.d("AccountManager", "createAccount entity doesn't exist");
                        // Without data the header is still handled, and the listener gets null
                        // below.
                        checkForServerChanges(gaEntity.spHeader, false);
                    }
                }
                // Reached when there is no data or the response is of another type.
                queryListener.onQueryUserAccountsComplete(null);
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors){
                queryListener.onQueryUserAccountsError(serverError);
            }

        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Creates a manual ESOG account for a product, with a name and the trackVestedOptions choice,
     * then merges it like createAccount.
     */
    public void createESOGAccount(final Site site, final String credentials, final String accountName, boolean shouldTrack,
                                  final QueryUserAccountsListener queryListener) {
        WebRequest request = new WebRequest(ServerTaskId.CREATE_ACCOUNT.ordinal(), API_CREATE_ACCOUNT, GetAccountsEntity.class);
        request.setParameter("productId", Long.toString(site.productId));
        request.setParameter(MANUAL_CREDENTIALS, credentials);
        // The same name is sent as both name and userAccountName.
        request.setParameter("name", accountName);
        request.setParameter("userAccountName", accountName);
        // The flag is sent as "true" or "false".
        request.setParameter("trackVestedOptions", shouldTrack ? "true": "false");
        request.setParameter("isEsog", "true");
        // Always created as manual through createAccounts2, with the isEsog flag set.
        request.setParameter("isManual", "true");

        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object dataObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (dataObject instanceof GetAccountsEntity) {
                    GetAccountsEntity gaEntity = (GetAccountsEntity) dataObject;
                    if ((gaEntity != null) && (gaEntity.spData != null)) {
                        Log.d("AccountManager", "createAccount entity exists");
                        // Merged with bInitial true, so REFRESH is broadcast for the new account;
                        // no aggregation analytics are sent for it.
                        updateAccounts(gaEntity.spData, null, true, queryListener);
                        checkForServerChanges(gaEntity.spHeader, false);
                        return;
                    } else {
                        Log.d("AccountManager", "createAccount entity doesn't exist");
                        checkForServerChanges(gaEntity.spHeader, false);
                    }
                }
                queryListener.onQueryUserAccountsComplete(null);
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors){
                queryListener.onQueryUserAccountsError(serverError);
            }

        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Merges a server account list into the cache and works out what changed: it updates the
     * totals, replaces each returned account under its accountId, drops requested ids that did not
     * come back, rebuilds the derived state, broadcasts REFRESH when something changed, reports to
     * the listener and may broadcast a transfer-state update. A null entity or account list does
     * nothing except log, and the listener is then not called.
     */
    public void updateAccounts(GetAccountsEntity.SpData entity, List<String> accountIds, boolean bInitial,
                               QueryUserAccountsListener queryListener) {
        // An initial update always broadcasts the refresh.
        boolean bShouldNotify = bInitial;
        // User account ids of the returned accounts that pass isValidAccountWithAccountId, sent
        // with the REFRESH broadcast.
        ArrayList<ParcelableLong> userAccountIds;
        // Set for any returned investment account, even one that is still aggregating.
        boolean bInvestmentsUpdated = false;
        boolean bInvestmentAggregatedOrRemoved = false;
        boolean bNonManualAggregatedOrRemoved = false;
        boolean bIsOnUs = false;
        // Set when an account that is not aggregating has a refresh time and either is new, was
        // never refreshed before, or left an aggregating or error state.
        boolean transferStateUpdated = false; // clicking refresh or add account which updates lastRefreshed
        if ((null != entity) && (null != entity.accounts)) {
            // Sized for the number of returned accounts, which is the most it can hold.
            userAccountIds = new ArrayList<ParcelableLong>(entity.accounts.size());
            // Totals come from the response as a whole, even for a partial fetch.
            updateTotals(entity);
            Log.d("AccountManager", "updateAccounts");
            // All cache changes below are made under accountsLock; an exception is logged and the
            // rest of the loop is skipped, but the status rebuild and broadcasts after the lock
            // still run.
            accountsLock.lock();
            try {
                // A copy of the requested ids; each returned account is removed from it, and what
                // is left at the end was requested but not returned.
                ArrayList<String> updateAccountIds = new ArrayList<>();
                // Add accountIds to updateAccountIds
                if (accountIds != null) {
                    for (String accountId: accountIds) {
                        updateAccountIds.add(accountId);
                    }
                }
                // Each returned account ca replaces whatever the cache held for it.
                for (Account ca: entity.accounts) {
                    // Only sites recorded by createAccount are tracked here.
                    if (newlyAggregatedUserSiteIds.contains(ca.userSiteId)) {
                        // While the first aggregation is still running, only an error ends the
                        // tracking (as a failure); an account with no error stays tracked for the
                        // next update.
                        if (ca.neverAggregated() || ca.initialAggregation()) {
                            if (ca.hasError()) {
                                AnalyticsManager.getInstance().addAccountAggregationFail(context, ca.firmName, ca.siteId,
                                        ca.userProductId, ca.nextAction.action, accountsLookup.size());
                                // Removing the site id means each tracked site is reported once.
                                newlyAggregatedUserSiteIds.remove(ca.userSiteId);
                            }
                        } else {
                            // The first aggregation has ended, so success is reported with
                            // lastRefreshed and the site stops being tracked.
                            AnalyticsManager.getInstance().addAccountAggregationSuccess(context, ca.firmName, ca.siteId,
                                    ca.userProductId, ca.lastRefreshed, accountsLookup.size());
                            newlyAggregatedUserSiteIds.remove(ca.userSiteId);
                        }
                    }

                    // Marks this requested id as returned so it is not pruned below.
                    if (updateAccountIds.contains(ca.accountId)) {
                        updateAccountIds.remove(ca.accountId);
                    }

                    // Get the current and new unique ids
                    String uniqueId = ca.getNullUserProductIdString();
                    // Drops any entry kept under the getNullUserProductIdString key; when one
                    // existed, a valid user account id or a changed next action on ca makes the
                    // update worth broadcasting.
                    Account a = accountsLookup.get(uniqueId);
                    if (a != null) {
                        // Without a user account ID and with an unchanged error state there is nothing to notify.
                        if (ca.isValidAccountWithAccountId() || !a.isNextActionEqual(ca.nextAction)) {
                            bShouldNotify = true;
                        }
                        // we have an existing account, so remove it..
                        accountsLookup.remove(uniqueId);
                    }

                    // Same check for an entry kept under the getNullUserAccountIdString key, so
                    // after this step the account is cached only under its accountId.
                    uniqueId = ca.getNullUserAccountIdString();
                    a = accountsLookup.get(uniqueId);
                    if (a != null) {
                        if (ca.isValidAccountWithAccountId() ||
                                !a.isNextActionEqual(ca.nextAction)) {
                            bShouldNotify = true;
                        }
                        // we have an existing account, so remove it..
                        accountsLookup.remove(uniqueId);
                    }

                    // If another cached entry has the same user account id but a different user
                    // site or user product, that entry is removed so the account does not appear
                    // twice.
                    if (ca.isValidAccountWithAccountId()) {
                        Account account = getAccountWithUserAccountId(ca.userAccountId);
                        if (account != null) {
                            // The user account moved to another user site or product, so drop the old entry.
                            if (account.userSiteId != ca.userSiteId || account.userProductId != ca.userProductId) {
                                accountsLookup.remove(account.accountId);
                                bShouldNotify = true;
                            }
                        }
                    }

                    // Investment updates always set the INVESTMENT flag;
                    // INVESTMENTS_AGGREGATED_OR_REMOVED is set only when the account is neither
                    // aggregating nor in an error the client can resolve.
                    if (ca.isInvestment()) {
                        bInvestmentsUpdated = true;
                        if (ca.aggregating() || ca.hasErrorClientCanResolve()) {
                            //just update, not aggregate
                        } else {
                            bInvestmentAggregatedOrRemoved = true;
                        }
                    }

                    // The previous entry under the same accountId is kept for the state
                    // comparisons below, before it is replaced.
                    Account existingAccount = accountsLookup.get(ca.accountId);
                    // Check for state change.
                    if ((existingAccount != null) &&
                            (!existingAccount.isNextActionEqual(ca.nextAction) ||
                            (existingAccount.lastRefreshed != ca.lastRefreshed) ||
                            ca.isManual)) {
                        bShouldNotify = true;
                    }

                    // Only accounts with a valid user account id count toward the non-manual and
                    // OnUs flags and the USERACCOUNTIDS extra.
                    if (ca.isValidAccountWithAccountId()) {
                        if (!ca.isManual) {
                            bNonManualAggregatedOrRemoved = true;
                        }
                        if (ca.isOnUs) {
                            bIsOnUs = true;
                        }
                        userAccountIds.add(new ParcelableLong(ca.userAccountId));
                    }
                    // Puts the returned object itself into the cache, replacing any earlier entry
                    // for the accountId.
                    accountsLookup.put(ca.accountId, ca);
                    // A refreshed account that is not aggregating updates the transfer state when it is new,
                    // was never refreshed, or recovers from an aggregating or error state.
                    if ((ca.lastRefreshed > 0) && !ca.aggregating()) {
                        // Example: an existing account with lastRefreshed 0 now arrives with
                        // lastRefreshed 100 and not aggregating, so transferStateUpdated becomes
                        // true; an account already refreshed at 100 and arriving again at 200 with
                        // no error history does not set it.
                        if (existingAccount == null || existingAccount.lastRefreshed <= 0 ||
                                (!ca.noActionRequired() && (existingAccount.aggregating() || existingAccount.hasError()))) {
                            transferStateUpdated = true;
                        }
                    }
                }

                // Remove the requested accounts that are not in the current call.
                if (!updateAccountIds.isEmpty()) {
                    // Example: requested [A, B] with only A returned leaves [B] here, so B is
                    // dropped from the cache; B is not named in the broadcast, which lists only
                    // returned accounts.
                    for (String accountId : updateAccountIds) {
                        Account ca = accountsLookup.get(accountId);
                        if (ca != null) {
                            accountsLookup.remove(ca.accountId);
                        }
                    }
                }
            } catch (Exception e) {
                // Logged with the exception's cause; the lock is still released in finally.
                Log.e("AccountManager", "updateAccounts: " + e.toString(), e.getCause());
            } finally {
                accountsLock.unlock();
            }

            // Run after the lock is released; it takes the lock again itself and rebuilds every
            // derived field from the updated cache.
            setAccountAggregationStatus();

            // Nothing is broadcast when no state change was found and bInitial was false.
            if (bShouldNotify) {
                Log.d("AccountManager", "updateAccounts: broadcast");
                Intent intent = new Intent(REFRESH);
                // ACCOUNTIDS lists every returned account, changed or not.
                intent.putStringArrayListExtra(ACCOUNTIDS, getAccountIdsFromAccounts(entity.accounts));
                intent.putParcelableArrayListExtra(USERACCOUNTIDS, userAccountIds);
                // put flag to show it is investment
                intent.putExtra("INVESTMENT", bInvestmentsUpdated);
                intent.putExtra(INVESTMENTS_AGGREGATED_OR_REMOVED, bInvestmentAggregatedOrRemoved);
                intent.putExtra(NON_MANUAL_AGGREGATED_OR_REMOVED, bNonManualAggregatedOrRemoved);
                intent.putExtra("isOnUs", bIsOnUs);
                PCBroadcastUtils.sendBroadcast(intent);
            }

            // The listener receives the accounts exactly as returned by the server.
            if (queryListener != null) {
                Log.d("AccountManager", "updateAccounts: report to listener");
                queryListener.onQueryUserAccountsComplete(entity.accounts);
            }

            // If the transfer state changed, notify the listeners of the transfer state.
            if(transferStateUpdated && BaseProfileManager.getInstance().isOpenPCBAccountEnabled()) {
                // Sent only when isOpenPCBAccountEnabled is true; the extra value false tells it
                // apart from the header-driven broadcast in checkForServerChanges, which sends
                // true.
                Intent intent = new Intent("USER_ACCOUNT_TRANSFER_STATE_UPDATED");
                intent.putExtra("USER_ACCOUNT_TRANSFER_STATE_UPDATED", false);
                PCBroadcastUtils.sendBroadcast(intent);
            }
        } else {
            // Nothing in the cache changes and no listener is called.
            Log.d("AccountManager", "updateAccounts with no accounts");
        }
    }

    /**
     * Tells whether a selection of investment user account ids is the same as the household's
     * default. Example: with a household set of {1, 2}, the selection {1, 2} gives true and {1}
     * gives false; with no household set, because no account is excluded, an empty or null
     * selection gives true.
     */
    public boolean isDefaultInvestmentAccountFilter(HashSet<Long> userAccountIds) {
        HashSet<Long> householdFilter = getValidInvestmentUserAccountIdsIncludedInHousehold();
        // Both empty or null counts as the default selection.
        if ((userAccountIds == null || userAccountIds.isEmpty()) && (householdFilter == null || householdFilter.isEmpty())) {
            return true;
        }
        // Only one of the two is null here and the other is not empty, so they cannot match.
        if ((userAccountIds == null || householdFilter == null)) {
            return false;
        }
        // Set equality, so the order of the ids does not matter.
        return userAccountIds.equals(householdFilter);
    }

    /**
     * Copies the server totals into the fields and into accountTotals; the entity must not be
     * null.
     */
    public void updateTotals(GetAccountsEntity.SpData target) {
        networth = target.networth;
        assets = target.assets;
        liabilities = target.liabilities;
        accountTotals.put(ProductType.Cash, target.cashAccountsTotal);
        accountTotals.put(ProductType.Investment, target.investmentAccountsTotal);
        // Liability totals are stored negative. Example: a creditCardAccountsTotal of 250 is
        // stored as -250.0. Zero is stored as 0.0 rather than negated, because negating 0.0 gives
        // -0.0 in Java.
        accountTotals.put(ProductType.Credit_Cards, ((target.creditCardAccountsTotal == 0) ? 0.0 : -target.creditCardAccountsTotal));
        accountTotals.put(ProductType.Loan, ((target.loanAccountsTotal == 0) ? 0.0 : -target.loanAccountsTotal));
        accountTotals.put(ProductType.Mortgage, ((target.mortgageAccountsTotal == 0) ? 0.0 : -target.mortgageAccountsTotal));
        // Asset totals are stored as received.
        accountTotals.put(ProductType.Other_Assets, target.otherAssetAccountsTotal);
        accountTotals.put(ProductType.Other_Liabilities, ((target.otherLiabilitiesAccountsTotal == 0) ? 0.0 : -target.otherLiabilitiesAccountsTotal));
        accountTotals.put(ProductType.Empower_Account, target.empowerAccountsTotal);
    }

    // MARK:- Account Manager Accounts
    public int numberOfAccountsInError() {
        // Count of accounts with any error, rebuilt by setAccountAggregationStatus.
        return numAccountsInError;
    }

    /**
     * Count of product types with at least one real account; see setAccountAggregationStatus.
     */
    public int numProductTypes() {
        return numProductTypes;
    }

    /*
        Get the balance for a given account at a given date range.
     */
    public Double getAccountBalance(final long userAccountId, final Date atDate, DateRangeType dateRangeType) {
        // Balance from the account history for that date comes first.
        final Double balanceAtDate = AccountHistoryManager.getInstance().getAccountBalance(userAccountId, atDate, dateRangeType);
        if (balanceAtDate != null) {
            return balanceAtDate;
        }
        // Without a history value, today's date falls back to the cached current balance; any
        // other date, or an account that is not cached, gives null.
        if (DateUtils.isToday(atDate)) {
            final Account a = getAccountWithUserAccountId(userAccountId);
            if (a != null) {
                return a.balance;
            }
        }
        return null;
    }

    /**
     * Net worth history for a type, starting from the earliest creation date recorded for that
     * type.
     */
    public PCLineDataSeries getNetWorthHistoryData(NetworthType nwType,
                                                   PCDateRange dateRange,
                                                   String currency,
                                                   int processFlags) {
        // May be null when no account of the type passed the checks in
        // setAccountAggregationStatus; the null is passed on unchanged.
        Date startDate = dateForFirstCreatedAccountForNetWorthType(nwType);
        return AccountHistoryManager.getInstance().getNetWorthHistoryData(nwType, startDate, dateRange, currency,
                processFlags);
    }

    /**
     * Counts cache entries, read without taking accountsLock.
     */
    public int numberOfAccounts() {
        return accountsLookup.size();
    }

    /**
     * Builds a bracketed, comma-separated list of user account ids for accounts that count within
     * the date range. Example: two such accounts with ids 5 and 9 give "[5,9]" (in cache order),
     * and none gives "".
     */
    public String getUserAccountIdsForDateRangeValue(PCDateRange pcDateRange) {
        boolean first = true;
        // The range start decides which closed accounts are left out.
        Date startDate = pcDateRange.getStartDate(true);
        StringBuilder list = new StringBuilder();
        accountsLock.lock();
        try {
            if (!accountsLookup.isEmpty()) {
                for (String key : accountsLookup.keySet()) {
                    Account a = accountsLookup.get(key);
                    // Skipped: accounts never aggregated or in their first aggregation, and closed
                    // accounts that closed before the start date, or any closed account when the
                    // range has no start.
                    if (a.neverAggregated() || a.initialAggregation() || a.isClosed() && ((startDate == null) || a.getDateClosed().compareTo(startDate) < 0)) {
                        continue;
                    }
                    // The first id opens the bracket and later ones are prefixed with a comma.
                    if (first) {
                        list.append("[" + a.userAccountId);
                        first = false;
                    } else {
                        list.append("," + a.userAccountId);
                    }
                }
                // The closing bracket is added only if at least one id was written, so an empty
                // result stays "".
                if (!first) {
                    list.append("]");
                }
            }
        } catch (Exception e) {
            Log.e("AccountManager", "getAccountsByType: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }
        // An exception during the scan is logged and the text built so far is returned.
        return list.toString();
    }


    /**
     * The live cache table itself is returned; callers that scan it should hold accountsLock.
     */
    @Override
    public Hashtable<String, Account> getAccountsLookup() {
        return accountsLookup;
    }

    /**
     * Same as the full overload with filterManualNonPortfolio set to false.
     */
    public TreeMap<ProductType,List<Account>> getAccountsByType(EnumSet<ProductType> includedTypes, boolean
            filterManual, boolean filterClosed, PCDateRange dateRange) {
        return getAccountsByType(includedTypes, filterManual, false, filterClosed, dateRange);
    }

    /**
     * Groups accounts by product type for a date range. Each account in the result is a clone()
     * with the balance from the history at the range end, and the lists are sorted by name.
     */
    public TreeMap<ProductType,List<Account>> getAccountsByType(EnumSet<ProductType> includedTypes, boolean
            filterManual, boolean filterManualNonPortfolio, boolean filterClosed, PCDateRange dateRange) {
        // A null range means "now": no start, no end, and current balances.
        Date startDate = (dateRange == null) ? null : dateRange.getStartDate(true);
        Date endDate = (dateRange == null) ? null : dateRange.getEndDate(true);
        // A range that ends today also counts as current, so accounts without a history value keep
        // their cached balance and are still marked validated.
        boolean isCurrent = (dateRange == null) ? true : (DateUtils.isToday(endDate) ? true : false);
        // A TreeMap with no comparator, so the keys follow the ProductType enum's own order, not
        // the getOrder order used by compare.
        TreeMap<ProductType, List<Account>> accounts = new TreeMap<ProductType, List<Account>>();
        // Looked up once, before the lock, for the range end date.
        Hashtable<Long, Double> accountHistory = AccountHistoryManager.getInstance().getAccountHistoryForDate(endDate);
        accountsLock.lock();
        try {
            if (!accountsLookup.isEmpty()) {
                for (String key : accountsLookup.keySet()) {
                    Account a = accountsLookup.get(key);
                    // Left out: manual accounts when filterManual is set; manual accounts that are
                    // not manual portfolios, not ESOG and either not isZestimate or in error when
                    // filterManualNonPortfolio is set; closed accounts that closed before the
                    // start, or any closed account when there is no start, when filterClosed is
                    // set.
                    if ((filterManual && a.isManual) || (filterManualNonPortfolio && a.isManual && !a.isManualPortfolio && !a.isEsog && (!a.isZestimate() || a.hasError())) ||
                            (filterClosed && a.isClosed() &&
                                    ((startDate == null) || a.getDateClosed().compareTo(startDate) < 0))) {
                        continue;
                    }
                    // Accounts with no product type are never added.
                    ProductType prodType = ProductType.getProductType(a);
                    // A null or empty includedTypes set means every type is included.
                    if ((prodType != null) && ((includedTypes == null) || (includedTypes.isEmpty()) || (includedTypes.contains((prodType))))) {
                        if (!accounts.containsKey(prodType)) {
                            accounts.put(prodType, new ArrayList<Account>());
                        }
                        Account newa;
                        // The dated balance is written on the clone() result, not on the cached
                        // account.
                        newa = (Account) a.clone();
                        newa.balanceValidatedForDate = false;
                        // A history value for the end date replaces the balance and marks it
                        // validated.
                        if (accountHistory != null) {
                            Double newBalance;
                            newBalance = accountHistory.get(newa.userAccountId);
                            if (newBalance != null) {
                                newa.balance = newBalance;
                                newa.balanceValidatedForDate = true;
                            }
                        }
                        // For a current range the cached balance is taken as correct even without
                        // history.
                        if (!newa.balanceValidatedForDate && isCurrent) {
                            newa.balanceValidatedForDate = true;
                        }
                        accounts.get(prodType).add(newa);
                    }
                }
                // Each group is sorted with Account.SORT_ALPHABETICAL after all groups are filled.
                for (ProductType key : accounts.keySet()) {
                    Collections.sort(accounts.get(key), Account.SORT_ALPHABETICAL);
                }
            }
        } catch (Exception e) {
            Log.e("AccountManager", "getAccountsByType: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }
        return accounts;
    }

    /**
     * Returns the cached account objects themselves, sorted with Account.SORT_FUND_FEES, for open
     * aggregated investment accounts whose fundFees are strictly above the threshold.
     */
    public ArrayList<Account> getAccountsWithFeesOver(double fundFees) {
        ArrayList<Account> accounts = new ArrayList<>();
        accountsLock.lock();
        try {
            if (!accountsLookup.isEmpty()) {
                for (String key : accountsLookup.keySet()) {
                    Account a = accountsLookup.get(key);
                    // Taken together, the aggregation checks keep accounts that were aggregated at
                    // least once and are not in a first aggregation without error; OnUs accounts
                    // are always left out.
                    if (a.isInvestment() && !a.isClosed() && (!a.initialAggregation() || a.hasError()) &&
                            (!a.hasError() || !a.neverAggregated()) && !a.neverAggregated() &&
                            (a.fundFees > fundFees) && !a.isOnUs) {
                        // Added as is, not cloned, so changes made by the caller reach the cache.
                        accounts.add(a);
                    }
                }
                // Sorted only when the cache is not empty.
                Collections.sort(accounts, Account.SORT_FUND_FEES);
            }
        } catch (Exception e) {
            Log.e("AccountManager", "getAccountsByType: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }
        return accounts;
    }

    /**
     * Makes a JSON-style array of quoted accountIds. Example: accounts A and B give ["A","B"]; an
     * empty list gives "" rather than [].
     */
    public String getAccountIdsStringFromAccounts(List<Account> accounts) {
        int numAccounts = accounts.size();
        if (numAccounts > 0) {
            StringBuilder accountIdsStr = new StringBuilder(numAccounts);
            accountIdsStr.append("[");
            for (int i = 0; i < numAccounts; i++) {
                // Every id is followed by a comma; the last one is removed below.
                accountIdsStr.append("\"" + accounts.get(i).accountId + "\",");
            }
            // Removes the trailing comma left by the loop.
            accountIdsStr.deleteCharAt(accountIdsStr.length() - 1);
            accountIdsStr.append("]");
            return accountIdsStr.toString();
        } else {
            return "";
        }
    }

    /**
     * accountIds in list order; the list must not be null.
     */
    public ArrayList<String> getAccountIdsFromAccounts(List<Account> accounts) {
        ArrayList<String> accountIds = new ArrayList<String>(accounts.size());
        for (Account a : accounts) {
            accountIds.add(a.accountId);
        }
        return accountIds;
    }

    /**
     * A direct table lookup without accountsLock; it returns null for an id that is not cached.
     */
    public Account getAccountWithAccountId(String accountId) {
        if (accountsLookup != null) {
            return accountsLookup.get(accountId);
        }
        return null;
    }

    /**
     * Linear search of the cache for a user account id; returns the first match, or null.
     */
    @Override
    public Account getAccountWithUserAccountId(final long userAccountId) {
        // Ids of zero or below never match, so the scan is skipped.
        if (userAccountId <= 0)
            return null;
        Account result = null;
        accountsLock.lock();
        try {
            if (accountsLookup != null) {
                // Runs under accountsLock; if more than one entry has the id, the first one
                // reached in the table's order is returned.
                for (String key : accountsLookup.keySet()) {
                    Account a = accountsLookup.get(key);
                    if (a.userAccountId == userAccountId) {
                        result = a;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AccountManager", "getAccountWithUserAccountId: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }
        return result;
    }

    /**
     * Removes one account and rebuilds the derived state; it sends no broadcast, so callers such
     * as removeAccount send their own.
     */
    public final void removeAccountId(String accountId) {
        accountsLock.lock();
        try {
            if (accountsLookup != null) {
                //remove account ids
                accountsLookup.remove(accountId);
            }
        } catch (Exception e) {
            Log.e("AccountManager", "removeAccountId: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }
        // Run after the lock is released; it locks again itself.
        setAccountAggregationStatus();
    }

    /**
     * Drops the given accounts from the cache, rebuilds the derived state and broadcasts REFRESH
     * with removal extras. A null or empty list does nothing, and ids that are not cached are
     * skipped.
     */
    public final void removeAccountIdsFromLocalCache(ArrayList<String> removedAccountIds) {
        if ((removedAccountIds == null) || (removedAccountIds.isEmpty())) {
            return;
        }

        boolean bNeedsUpdate = false;
        boolean bInvestmentsUpdated = false;
        boolean bInvestmentAggregatedOrRemoved = false;
        boolean bNonManualAggregatedOrRemoved = false;
        boolean bIsOnUs = false;
        // Collects the user account ids of the removed accounts that pass
        // isValidAccountWithAccountId.
        ArrayList<ParcelableLong> userAccountIds = new ArrayList<ParcelableLong>(removedAccountIds.size());
        accountsLock.lock();
        try {
            for (String accountId : removedAccountIds) {
                // Only ids that are cached count; if none is, nothing is broadcast.
                if (accountsLookup.containsKey(accountId)) {
                    Account a = accountsLookup.get(accountId);
                    bNeedsUpdate = true;
                    if (a.isValidAccountWithAccountId()) {
                        userAccountIds.add(new ParcelableLong(a.userAccountId));
                    }
                    if (a.isInvestment()) {
                        bInvestmentsUpdated = true;
                        bInvestmentAggregatedOrRemoved = true;
                    }
                    if (!a.isManual) {
                        bNonManualAggregatedOrRemoved = true;
                    }
                    if (a.isOnUs) {
                        bIsOnUs = true;
                    }
                    accountsLookup.remove(accountId);
                }
            }
        } catch (Exception e) {
            Log.e("AccountManager", "removeAccountIdsFromLocalCache: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }

        // Rebuilt whether or not anything was removed.
        setAccountAggregationStatus();

        // The broadcast goes out only if at least one cached account was removed.
        if (bNeedsUpdate) {
            // Broadcast the event
            Intent intent = new Intent(REFRESH);
            // ACCOUNTIDS carries the full input list, including ids that were not cached.
            intent.putStringArrayListExtra(ACCOUNTIDS, removedAccountIds);
            // The user account id extras are left out when no removed account had a valid id.
            if (!userAccountIds.isEmpty()) {
                intent.putParcelableArrayListExtra(USERACCOUNTIDS, userAccountIds);
                intent.putParcelableArrayListExtra(USERACCOUNTIDS_REMOVED, userAccountIds);
            }
            // set flag when investments are updated
            intent.putExtra("INVESTMENT", bInvestmentsUpdated);
            intent.putExtra(INVESTMENTS_AGGREGATED_OR_REMOVED, bInvestmentAggregatedOrRemoved);
            intent.putExtra(NON_MANUAL_AGGREGATED_OR_REMOVED, bNonManualAggregatedOrRemoved);
            intent.putExtra("isOnUs", bIsOnUs);
            PCBroadcastUtils.sendBroadcast(intent);
        }

    }

    /**
     * Rebuilds every value derived from the cache: the aggregating and attention flags, OnUs and
     * category flags, error counts per type, the product type count, the first-creation dates and
     * the valid and household user account id sets. Everything runs under accountsLock and is
     * written back to the fields at the end.
     */
    public final void setAccountAggregationStatus() {
        accountsLock.lock();
        try {
            // Local lists are filled and then assigned to the fields, so the old lists stay
            // unchanged while the rebuild runs.
            ArrayList<Long> userAccountIds = new ArrayList<Long>(accountsLookup.size());
            ArrayList<Long> validUserAccountIdsOnUs = new ArrayList<Long>(accountsLookup.size());
            // Every flag and counter starts from false or zero; only the loop below can turn them
            // on.
            isAggregating = false;
            isAttentionNeed = false;
            hasAggregatedAccounts = false;
            hasOnUs = false;
            hasOnUsBank = false;
            hasOnUsBankOpened = false;
            hasTrackedInvestments = false;
            hasCashAccount = false;
            hasDebtAccount = false;
            numAccountsInError = 0;
            numProductTypes = 0;
            numAccountsNotManual = 0;
            // An empty cache clears every date, sets empty id lists, sets the household sets to
            // null and sets all five error counts to zero.
            if (accountsLookup.isEmpty()) {
                firstAccountCreatedDate = null;
                firstCashAccountCreatedDate = null;
                firstCreditCardAccountCreatedDate = null;
                firstInvestmentAccountCreatedDate = null;
                firstLoanAccountCreatedDate = null;
                firstMortgageAccountCreatedDate = null;
                firstOtherAssetAccountCreatedDate = null;
                firstOtherLiabilityAccountCreatedDate = null;
                firstOnUsAccountCreatedDate = null;
                firstEmpowerAccountCreatedDate = null;
                // Lists are set to the new empty ones rather than to null.
                validUserAccountIds = userAccountIds;
                this.validUserAccountIdsOnUs = validUserAccountIdsOnUs;
                // Null household sets mean "no household filter", as in the all-included case
                // below.
                validInvestmentUserAccountIdsIncludedInHousehold = null;
                validUserAccountIdsIncludedInHousehold = null;
                validUserAccountIdsExcludedFromHousehold = null;
                accountErrors.put(ProductType.Cash, 0);
                accountErrors.put(ProductType.Investment, 0);
                accountErrors.put(ProductType.Credit_Cards, 0);
                accountErrors.put(ProductType.Loan, 0);
                accountErrors.put(ProductType.Mortgage, 0);
            } else {
                // Household sets are built locally and are assigned only if some account is
                // excluded.
                HashSet<Long> validUserAccountIdsIncludedInHousehold = new HashSet<>(accountsLookup.size());
                HashSet<Long> validUserAccountIdsExcludedFromHousehold = new HashSet<>(accountsLookup.size());
                HashSet<Long> validInvestmentUserAccountIdsIncludedInHousehold = new HashSet<>(accountsLookup.size());
                firstAccountCreatedDate = null;
                firstCashAccountCreatedDate = null;
                firstCreditCardAccountCreatedDate = null;
                firstInvestmentAccountCreatedDate = null;
                firstLoanAccountCreatedDate = null;
                firstMortgageAccountCreatedDate = null;
                firstOtherAssetAccountCreatedDate = null;
                firstOtherLiabilityAccountCreatedDate = null;
                firstOnUsAccountCreatedDate = null;
                firstEmpowerAccountCreatedDate = null;
                // Counters and dates are locals with the same names as the fields; the fields are
                // assigned from them after the loop.
                int numAccountsAttentionNeeded = 0;
                int numAccountsAggregating = 0;
                int numcashAccountsInError = 0;
                int numinvestmentAccountsInError = 0;
                int numcreditCardsAccountsInError = 0;
                int numloanAccountsInError = 0;
                int nummortgageAccountsInError = 0;
                // These local dates shadow the fields that were cleared just above; the fields get
                // the final values after the loop.
                Date firstAccountCreatedDate = null,
                        firstCashAccountCreatedDate = null,
                        firstCreditCardAccountCreatedDate = null,
                        firstInvestmentAccountCreatedDate = null,
                        firstLoanAccountCreatedDate = null,
                        firstMortgageAccountCreatedDate = null,
                        firstOtherAssetAccountCreatedDate = null,
                        firstOtherLiabilityAccountCreatedDate = null,
                        firstOnUsAccountCreatedDate = null,
                        firstEmpowerAccountCreatedDate = null;
                // Earliest lastRefreshed among non-manual accounts, where 0 means nothing set yet.
                long lastRefreshed = 0;
                // One pass over the cache sets all flags, counters and dates.
                for (String key : accountsLookup.keySet()) {
                    Account account = accountsLookup.get(key);
                    // Any error counts toward numAccountsInError, manual or not.
                    boolean bError = account.hasError();
                    // Exclude the OnUs accounts from the check.
                    if (!account.isManual) {
                        // Only non-manual, non-OnUs accounts can set isAttentionNeed or
                        // isAggregating; an account with an error counts as needing attention even
                        // while aggregating.
                        if (!account.isOnUs && bError) {
                            numAccountsAttentionNeeded += 1;
                        } else if (!account.isOnUs && account.aggregating()) {
                            numAccountsAggregating += 1;
                        }

                        if (lastRefreshed == 0 || account.lastRefreshed < lastRefreshed) {
                            lastRefreshed = account.lastRefreshed;
                        }
                    }
                    // hasOnUs covers OnUs, OnUs401K and partner accounts.
                    if (account.isOnUs || account.isOnUs401K || account.isPartner) {
                        hasOnUs = true;
                    }
                    // hasOnUsBankOpened needs an open OnUs bank account that is a PCB fund account
                    // or has no error.
                    if (account.isOnUsBank) {
                        hasOnUsBank = true;
                        // The closed check comes first, so a closed OnUs bank sets hasOnUsBank but
                        // never hasOnUsBankOpened.
                        if (!account.isClosed() && (account.isPCBFundAccount() || !account.hasError())) {
                            hasOnUsBankOpened = true;
                        }
                    }
                    // OnUs accounts are never treated as never aggregated or as in their first
                    // aggregation, so they count as aggregated from the start.
                    boolean neverAggregated = account.isOnUs ? false : account.neverAggregated();
                    boolean initialAggregation = account.isOnUs ? false : account.initialAggregation();
                    // Only errors the client can resolve count toward the per-type error counts.
                    boolean attentionNeeded = account.hasErrorClientCanResolve();
                    ProductType prodType = ProductType.getProductType(account);
                    // A non-manual account past its first aggregation with a resolvable error adds
                    // one to the first type that matches, in the order bank, credit card,
                    // investment, loan, mortgage.
                    if (!neverAggregated && !account.isManual && !initialAggregation && attentionNeeded) {
                        if (account.isBank()) {
                            numcashAccountsInError++;
                        } else if (prodType == ProductType.Credit_Cards) {
                            numcreditCardsAccountsInError++;
                        } else if (account.isInvestment()) {
                            numinvestmentAccountsInError++;
                        } else if (prodType == ProductType.Loan) {
                            numloanAccountsInError++;
                        } else if (prodType == ProductType.Mortgage) {
                            nummortgageAccountsInError++;
                        }
                    }
                    // The category flags need an account past its first aggregation;
                    // hasAggregatedAccounts also needs it not to be manual.
                    if (!neverAggregated && !initialAggregation) {
                        if (!account.isManual) {
                            hasAggregatedAccounts = true;
                        }

                        if (!hasTrackedInvestments && account.isInvestment()) {
                            hasTrackedInvestments = true;
                        }

                        if (account.isBank()) {
                            hasCashAccount = true;
                        }

                        if (account.isDebt()) {
                            hasDebtAccount = true;
                        }
                    }
                    // Counts non-manual accounts, plus manual ESOG and manual portfolio accounts.
                    if (!account.isManual || (account.isEsog || account.isManualPortfolio)) {
                        numAccountsNotManual++;
                    }
                    // Creation dates are compared after DateUtils.dateWithoutHMS; an account with
                    // no creation date adds no dates.
                    Date accountCreatedDate = DateUtils.dateWithoutHMS(account.getCreatedDate());
                    // Per-type dates and product type counts use only accounts with a valid user
                    // account id that are past their first aggregation; the first branch that
                    // matches (isEmpower, Cash, Credit_Cards, investment, Loan, Mortgage,
                    // Other_Assets, Other_Liabilities) handles the account.
                    if (account.isValidAccountWithAccountId() && !neverAggregated && !initialAggregation) {
                        // Accounts flagged isEmpower are handled before the product type checks,
                        // so they never count toward the Cash or investment dates.
                        if (account.isEmpower) {
                            // A product type is counted when a non-manual account finds the type's
                            // date still unset. Example: two non-manual accounts of one type with
                            // creation dates add 1, because the first sets the date and the second
                            // finds it set.
                            if (!account.isManual && (firstEmpowerAccountCreatedDate == null)) {
                                // Only include the Empower product type if there is a real account.
                                numProductTypes += 1;
                            }
                            if (accountCreatedDate != null) {
                                // The type date moves to an earlier account date; the overall date
                                // moves too when this account is also the earliest overall.
                                if ((firstEmpowerAccountCreatedDate == null) || accountCreatedDate.before(firstEmpowerAccountCreatedDate)) {
                                    if ((firstAccountCreatedDate == null) || accountCreatedDate.before(firstAccountCreatedDate)) {
                                        firstAccountCreatedDate = accountCreatedDate;
                                        firstEmpowerAccountCreatedDate = firstAccountCreatedDate;
                                    } else {
                                        firstEmpowerAccountCreatedDate = accountCreatedDate;
                                    }
                                }
                            }

                        } else if (prodType == ProductType.Cash) {
                            // Same counting and date rule for Cash; isBank accounts fall here only
                            // if their product type is Cash.
                            if (!account.isManual && (firstCashAccountCreatedDate == null)) {
                                // Only include the Cash product type if there is a real account.
                                numProductTypes += 1;
                            }
                            if (accountCreatedDate != null) {
                                if ((firstCashAccountCreatedDate == null) || accountCreatedDate.before(firstCashAccountCreatedDate)) {
                                    if ((firstAccountCreatedDate == null) || accountCreatedDate.before(firstAccountCreatedDate)) {
                                        firstAccountCreatedDate = accountCreatedDate;
                                        firstCashAccountCreatedDate = firstAccountCreatedDate;
                                    } else {
                                        firstCashAccountCreatedDate = accountCreatedDate;
                                    }
                                }
                            }
                        } else if (prodType == ProductType.Credit_Cards) {
                            if (!account.isManual && (firstCreditCardAccountCreatedDate == null)) {
                                // Only include the Credit Card product type if there is a real account.
                                numProductTypes += 1;
                            }
                            if (accountCreatedDate != null) {
                                if ((firstCreditCardAccountCreatedDate == null) || accountCreatedDate.before(firstCreditCardAccountCreatedDate)) {
                                    if ((firstAccountCreatedDate == null) || accountCreatedDate.before(firstAccountCreatedDate)) {
                                        firstAccountCreatedDate = accountCreatedDate;
                                        firstCreditCardAccountCreatedDate = firstAccountCreatedDate;
                                    } else {
                                        firstCreditCardAccountCreatedDate = accountCreatedDate;
                                    }
                                }
                            }
                        } else if (account.isInvestment()) {
                            if (!account.isManual && (firstInvestmentAccountCreatedDate == null)) {
                                // Only include the Investment product type if there is a real investment account.
                                numProductTypes += 1;
                            }
                            if (accountCreatedDate != null) {
                                if ((firstInvestmentAccountCreatedDate == null) || accountCreatedDate.before(firstInvestmentAccountCreatedDate)) {
                                    if ((firstAccountCreatedDate == null) || accountCreatedDate.before(firstAccountCreatedDate)) {
                                        firstAccountCreatedDate = accountCreatedDate;
                                        firstInvestmentAccountCreatedDate = firstAccountCreatedDate;
                                    } else {
                                        firstInvestmentAccountCreatedDate = accountCreatedDate;
                                    }
                                }
                            }
                        } else if (prodType == ProductType.Loan) {
                            if (!account.isManual && (firstLoanAccountCreatedDate == null)) {
                                // Only include the Loan product type if there is a real loan account.
                                numProductTypes += 1;
                            }
                            if (accountCreatedDate != null) {
                                if ((firstLoanAccountCreatedDate == null) || accountCreatedDate.before(firstLoanAccountCreatedDate)) {
                                    if ((firstAccountCreatedDate == null) || accountCreatedDate.before(firstAccountCreatedDate)) {
                                        firstAccountCreatedDate = accountCreatedDate;
                                        firstLoanAccountCreatedDate = accountCreatedDate;
                                    } else {
                                        firstLoanAccountCreatedDate = accountCreatedDate;
                                    }
                                }
                            }
                        } else if (prodType == ProductType.Mortgage) {
                            if (!account.isManual && firstMortgageAccountCreatedDate == null) {
                                // Only include the Mortgage product type if there is a real mortgage account.
                                numProductTypes += 1;
                            }
                            // Mortgage, Other_Assets and Other_Liabilities use the same
                            // earliest-date rule; the last two never add to numProductTypes.
                            if ((accountCreatedDate != null) && ((firstMortgageAccountCreatedDate == null) || accountCreatedDate.before(firstMortgageAccountCreatedDate))) {
                                if ((firstAccountCreatedDate == null) || accountCreatedDate.before(firstAccountCreatedDate)) {
                                    firstAccountCreatedDate = accountCreatedDate;
                                    firstMortgageAccountCreatedDate = accountCreatedDate;
                                } else {
                                    firstMortgageAccountCreatedDate = accountCreatedDate;
                                }
                            }
                        } else if (prodType == ProductType.Other_Assets) {
                            // Other asset and liability accounts track dates only and do not count
                            // as product types.
                            if ((accountCreatedDate != null) && ((firstOtherAssetAccountCreatedDate == null) || accountCreatedDate.before(firstOtherAssetAccountCreatedDate))) {
                                if ((firstAccountCreatedDate == null) || accountCreatedDate.before(firstAccountCreatedDate)) {
                                    firstAccountCreatedDate = accountCreatedDate;
                                    firstOtherAssetAccountCreatedDate = firstAccountCreatedDate;
                                } else {
                                    firstOtherAssetAccountCreatedDate = accountCreatedDate;
                                }
                            }
                        } else if (prodType == ProductType.Other_Liabilities) {
                            if ((accountCreatedDate != null) && ((firstOtherLiabilityAccountCreatedDate == null) || accountCreatedDate.before(firstOtherLiabilityAccountCreatedDate))) {
                                if ((firstAccountCreatedDate == null) || accountCreatedDate.before(firstAccountCreatedDate)) {
                                    firstAccountCreatedDate = accountCreatedDate;
                                    firstOtherLiabilityAccountCreatedDate = firstAccountCreatedDate;
                                } else {
                                    firstOtherLiabilityAccountCreatedDate = accountCreatedDate;
                                }
                            }
                        }
                        // Update the first On Us account created date.
                        if (account.isOnUs) {
                            // The earliest OnUs date is tracked apart from the category chain, so
                            // an OnUs account can set both.
                            if ((accountCreatedDate != null) && ((firstOnUsAccountCreatedDate == null) || accountCreatedDate.before(firstOnUsAccountCreatedDate))) {
                                firstOnUsAccountCreatedDate = accountCreatedDate;
                            }
                        }
                    }
                    // Counted for every cached account with an error, whatever its state.
                    if (bError) {
                        numAccountsInError += 1;
                    }
                    // Update creation date.
                    if ((accountCreatedDate != null) && ((firstAccountCreatedDate == null) || (firstAccountCreatedDate.after(accountCreatedDate)))) {
                        // The overall date also moves for accounts that the per-type rules skip,
                        // such as manual, never-aggregated or invalid-id accounts.
                        firstAccountCreatedDate = accountCreatedDate;
                    }
                    // Build lookup table of valid user_account_ids
                    if (account.isValidAccountWithAccountId()) {
                        // Only valid user account ids go into the lookup lists and household sets.
                        Long userAccountId = account.userAccountId;
                        userAccountIds.add(userAccountId);
                        // OnUs and OnUs401K ids are also listed separately.
                        if (account.isOnUs || account.isOnUs401K) {
                            validUserAccountIdsOnUs.add(userAccountId);
                        }
                        // Each valid account is in exactly one of the included and excluded sets;
                        // included investment ids also go into the investment set.
                        if (account.isExcludeFromHousehold) {
                            validUserAccountIdsExcludedFromHousehold.add(userAccountId);
                        } else {
                            validUserAccountIdsIncludedInHousehold.add(userAccountId);
                            if (account.isInvestment()) {
                                validInvestmentUserAccountIdsIncludedInHousehold.add(userAccountId);
                            }
                        }
                    }
                }
                // The new lists replace the old ones in one assignment each.
                validUserAccountIds = userAccountIds;
                this.validUserAccountIdsOnUs = validUserAccountIdsOnUs;
                // If all the accounts are included in household, clear the filters.
                if (validUserAccountIdsIncludedInHousehold.size() == userAccountIds.size()) {
                    // Example: 3 valid accounts all included gives 3 == 3, so all three sets
                    // become null; with one excluded, 2 != 3 and the sets are kept.
                    this.validInvestmentUserAccountIdsIncludedInHousehold = null;
                    this.validUserAccountIdsIncludedInHousehold = null;
                    this.validUserAccountIdsExcludedFromHousehold = null;
                } else {
                    // Some account is excluded from the household, so the built sets are
                    // published.
                    this.validInvestmentUserAccountIdsIncludedInHousehold = validInvestmentUserAccountIdsIncludedInHousehold;
                    this.validUserAccountIdsIncludedInHousehold = validUserAccountIdsIncludedInHousehold;
                    this.validUserAccountIdsExcludedFromHousehold = validUserAccountIdsExcludedFromHousehold;
                }
                // The local first-dates are copied to the fields only now, after the full pass.
                this.firstAccountCreatedDate = firstAccountCreatedDate;
                this.firstCashAccountCreatedDate = firstCashAccountCreatedDate;
                this.firstCreditCardAccountCreatedDate = firstCreditCardAccountCreatedDate;
                this.firstInvestmentAccountCreatedDate = firstInvestmentAccountCreatedDate;
                this.firstLoanAccountCreatedDate = firstLoanAccountCreatedDate;
                this.firstMortgageAccountCreatedDate = firstMortgageAccountCreatedDate;
                this.firstOtherAssetAccountCreatedDate = firstOtherAssetAccountCreatedDate;
                this.firstOtherLiabilityAccountCreatedDate = firstOtherLiabilityAccountCreatedDate;
                this.firstOnUsAccountCreatedDate = firstOnUsAccountCreatedDate;
                this.firstEmpowerAccountCreatedDate = firstEmpowerAccountCreatedDate;
                // Any aggregating or attention-needing account among those counted sets the flag.
                isAggregating = numAccountsAggregating > 0;
                isAttentionNeed = numAccountsAttentionNeeded > 0;
                // Error counts are written for the same five types that clearAccountTotals sets
                // up.
                accountErrors.put(ProductType.Cash, numcashAccountsInError);
                accountErrors.put(ProductType.Investment, numinvestmentAccountsInError);
                accountErrors.put(ProductType.Credit_Cards, numcreditCardsAccountsInError);
                accountErrors.put(ProductType.Loan, numloanAccountsInError);
                accountErrors.put(ProductType.Mortgage, nummortgageAccountsInError);
            }
        } catch (Exception e) {
            // An exception leaves whatever fields were already set and is only logged; the lock is
            // released in finally.
            Log.e("AccountManager", "setAccountAggregationStatus: " + e.toString(), e.getCause());
        } finally{
            accountsLock.unlock();
        }
    }

    /**
     * Maps a net worth type to the matching first-creation date from setAccountAggregationStatus.
     */
    public Date dateForFirstCreatedAccountForNetWorthType(NetworthType nwType) {
        switch(nwType) {
            case NETWORTH:
                return firstAccountCreatedDate;
            case CASH:
                return firstCashAccountCreatedDate;
            case CREDIT:
                return firstCreditCardAccountCreatedDate;
            case INVESTMENT:
                return firstInvestmentAccountCreatedDate;
            case LOAN:
                return firstLoanAccountCreatedDate;
            case MORTGAGE:
                return firstMortgageAccountCreatedDate;
            case OTHER_ASSETS:
                return firstOtherAssetAccountCreatedDate;
            case OTHER_LIABILITIES:
                return firstOtherLiabilityAccountCreatedDate;
            case EMPOWER:
                return firstEmpowerAccountCreatedDate;
            // Types with no matching date field, such as ASSETS and LIABILITIES, give null.
            default:
                return null;
        }
    }

    /**
     * Earliest creation date among OnUs accounts that passed the checks in
     * setAccountAggregationStatus.
     */
    public Date dateForFirstCreatedOnUsAccount() {
        return firstOnUsAccountCreatedDate;
    }

    /**
     * True when a non-manual account is past its first aggregation.
     */
    public boolean hasAggregatedAccounts() {
        return hasAggregatedAccounts;
    }

    /**
     * True when an investment account is past its first aggregation.
     */
    public boolean hasTrackedInvestments() {
        return hasTrackedInvestments;
    }

    /**
     * See setAccountAggregationStatus for which accounts count.
     */
    public int numAccountsNotManual() {
        return numAccountsNotManual;
    }

    /**
     * Net worth for a range: a null range gives the current value; otherwise the history at the
     * range end date; otherwise the current value only if the range is current, else null.
     */
    public Double getNetWorth(PCDateRange pcDateRange) {
        Double nwValue = null;
        // A null range always means the current cached value.
        if (pcDateRange == null) {
            nwValue = networth;
        } else {
            // History is looked up for the range end date.
            NetworthHistory nwHistory = AccountHistoryManager.getInstance().getNetWorthHistoryForDate(pcDateRange.getEndDate(true));
            if (nwHistory == null) {
                // Without history, a past range gives null rather than today's value.
                if (pcDateRange.isCurrent()) {
                    nwValue = networth;
                }
            } else {
                // History wins over the cached value whenever it exists.
                nwValue = nwHistory.valueForType(NetworthType.NETWORTH);
            }
        }
        return nwValue;
    }

    /**
     * Assets for a range, with the same fallback order as getNetWorth.
     */
    public Double getAssets(PCDateRange pcDateRange) {
        Double nwValue = null;
        if (pcDateRange == null) {
            nwValue = assets;
        } else {
            NetworthHistory nwHistory = AccountHistoryManager.getInstance().getNetWorthHistoryForDate(pcDateRange.getEndDate(true));
            if (nwHistory == null) {
                if (pcDateRange.isCurrent()) {
                    nwValue = assets;
                }
            } else {
                nwValue = nwHistory.valueForType(NetworthType.ASSETS);
            }
        }
        return nwValue;
    }

    /**
     * Liabilities for a range, with the same fallback order as getNetWorth.
     */
    public Double getLiabilities(PCDateRange pcDateRange) {
        Double nwValue = null;
        if (pcDateRange == null) {
            nwValue = liabilities;
        } else {
            NetworthHistory nwHistory = AccountHistoryManager.getInstance().getNetWorthHistoryForDate(pcDateRange.getEndDate(true));
            if (nwHistory == null) {
                if (pcDateRange.isCurrent()) {
                    nwValue = liabilities;
                }
            } else {
                nwValue = nwHistory.valueForType(NetworthType.LIABILITIES);
            }
        }
        return nwValue;
    }

    /**
     * Total for one product type, with the same fallback order; the current value is read from
     * accountTotals.
     */
    public Double getProductTypeBalance(ProductType pType, PCDateRange pcDateRange) {
        Double nwValue = null;
        if (pcDateRange == null) {
            // Reads the value put by clearAccountTotals or updateTotals for the type.
            nwValue = accountTotals.get(pType).doubleValue();
        } else {
            NetworthHistory nwHistory = AccountHistoryManager.getInstance().getNetWorthHistoryForDate(pcDateRange.getEndDate(true));
            if (nwHistory == null) {
                if (pcDateRange.isCurrent()) {
                    nwValue = accountTotals.get(pType).doubleValue();
                }
            } else {
                // History values are read per product type.
                nwValue = nwHistory.valueForProductType(pType);
            }
        }
        return nwValue;
    }


    /**
     * NETWORTH, ASSETS and LIABILITIES go to their own getters; other types use history first and,
     * for a null or current range, the matching accountTotals entry.
     */
    public Double getNetworthTypeBalance(NetworthType nwType, PCDateRange pcDateRange) {
        if (nwType == NetworthType.NETWORTH) {
            return getNetWorth(pcDateRange);
        } else if (nwType == NetworthType.ASSETS) {
            return getAssets(pcDateRange);
        } else if (nwType == NetworthType.LIABILITIES) {
            return getLiabilities(pcDateRange);
        }
        // A null range skips the history lookup.
        NetworthHistory nwHistory = (pcDateRange == null) ? null : AccountHistoryManager.getInstance().getNetWorthHistoryForDate(pcDateRange.getEndDate(true));
        if (nwHistory == null) {
            // Example: CREDIT with no history and a current range returns the negative credit card
            // total stored by updateTotals.
            if ((pcDateRange == null) || (pcDateRange.isCurrent())) {
                switch (nwType) {
                    case CASH:
                        return accountTotals.get(ProductType.Cash).doubleValue();
                    case CREDIT:
                        return accountTotals.get(ProductType.Credit_Cards).doubleValue();
                    case INVESTMENT:
                        return accountTotals.get(ProductType.Investment).doubleValue();
                    case LOAN:
                        return accountTotals.get(ProductType.Loan).doubleValue();
                    case MORTGAGE:
                        return accountTotals.get(ProductType.Mortgage).doubleValue();
                    case OTHER_ASSETS:
                        return accountTotals.get(ProductType.Other_Assets).doubleValue();
                    case OTHER_LIABILITIES:
                        return accountTotals.get(ProductType.Other_Liabilities).doubleValue();
                    case EMPOWER:
                        return accountTotals.get(ProductType.Empower_Account).doubleValue();
                    default:
                        return null;
                }
            }
        } else {
            // History exists, so its value for the type is returned even for a current range.
            return nwHistory.valueForType(nwType);
        }
        // Reached for a past range with no history.
        return null;
    }

    /*
        Get the number of errored accounts for a specified group.
     */
    public Integer getProductTypeErrors(ProductType pType) {
        // Null for product types other than the five that get counts.
        return accountErrors.get(pType);
    }

    // MARK:- Account Manager Account Actions
    /*
        Determine if the user group is eligible for the funding, and they have at least one fundable OnUs account.
     */
    public boolean isFundingEnabled() {
        // Requires UI preferences that allow adding funds, at least one OnUs user account id, and
        // either an OnUs-type account or an opened OnUs bank account.
        final UIPreferences uiPrefs = BaseProfileManager.getInstance().getUIPreferences();
        // getOnUsUserAccountIds scans the cache under accountsLock on each call.
        return ((uiPrefs != null) && uiPrefs.isAddFundsEligible() && !getOnUsUserAccountIds().isEmpty() && (hasOnUs || hasOnUsBankOpened));
    }

    /*
        Determine if the user group is eligible for the funding, and they have specified fundable account.
     */
    public boolean isFundingEnabledForUserAccountId(final long userAccountId) {
        // The account-level check runs only when funding is enabled overall; the account must be
        // cached.
        if (isFundingEnabled()) {
            final Account a = getAccountWithUserAccountId(userAccountId);
            // Open investment accounts that are not ESOG, or open bank accounts, can be funded.
            if (!a.isClosed() && (((a.isInvestment() && !a.isEsog)) || (a.isBank()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the flag from the profile manager; getDefaultUserAccountEditPrompts uses it to add the
     * loan and mortgage product type prompt.
     */
    public boolean isMoveLoanMortgageEnabled() {
        return BaseProfileManager.getInstance().isMoveLoanMortgageEnabled();
    }

    /**
     * Looks up by the account's product type string; null until queryAccountTypes has loaded the
     * table.
     */
    public AccountType getUserAccountType(final String productType) {
        if (accountTypeLookup != null) {
            return accountTypeLookup.get(productType);
        }
        return null;
    }

    /*
        Get a list of all prompts for editing the existing account.
     */
    public void getUserAccountEditPrompts(final Account userAccount, final FormField.GetFormFieldsListener formFieldsListener) {
        // Builds the edit form for an account and returns it through the listener. ESOG accounts
        // get fixed fields; other manual, non-portfolio accounts of bank, investment, credit card,
        // mortgage or loan type get the default prompts; other such manual accounts get their
        // site's prompts filled from the account; everything else gets the default prompts.
        final ArrayList<FormField> formFields = new ArrayList<>();
        // Manual portfolios that are not ESOG skip this block and get the default prompts at the
        // end.
        if (userAccount.isManual && (!userAccount.isManualPortfolio || userAccount.isEsog)) {
            // The ESOG form is built and returned synchronously: name, an optional ticker, the
            // unvested-only checkbox, the stop-vesting checkbox and the additional prompts.
            if (userAccount.isEsog) {
                FormField firmNameField = new FormField();
                firmNameField.isRequired = true;
                firmNameField.label = StringUtils.getResourceString(R.string.company_name);

                FormFieldPart part = new FormFieldPart();
                part.id = "name";
                part.type = "TEXT";
                // A null name is shown as an empty field.
                part.value = (userAccount.name != null) ? userAccount.name : "";

                firmNameField.parts = new ArrayList<FormFieldPart>();
                firmNameField.parts.add(part);
                formFields.add(firmNameField);

                // The ticker field is offered only while the account has no ticker; once set it is
                // not shown.
                if (TextUtils.isEmpty(userAccount.ticker)) {
                    FormField accountNameField = new FormField();
                    accountNameField.label = StringUtils.getResourceString(R.string.symbol);

                    part = new FormFieldPart();
                    part.id = "ticker";
                    part.isOptional = true;
                    part.type = "TEXT";
                    part.value = "";

                    accountNameField.parts = new ArrayList<FormFieldPart>();
                    accountNameField.parts.add(part);
                    formFields.add(accountNameField);
                }

                FormField trackSharesField = new FormField();
                trackSharesField.label = StringUtils.getResourceString(R.string.only_track_unvested);

                part = new FormFieldPart();
                part.id = "trackVestedOptions";
                part.isOptional = true;
                part.type = "CHECKBOX";
                // The checkbox value is the inverse of trackVestedOptions: "true" when the account
                // does not track vested options.
                part.value = (userAccount.trackVestedOptions ? Boolean.FALSE : Boolean.TRUE).toString();

                trackSharesField.parts = new ArrayList<FormFieldPart>();
                trackSharesField.parts.add(part);
                formFields.add(trackSharesField);

                FormField stopVestingField = new FormField();
                stopVestingField.label = StringUtils.getResourceString(R.string.stop_vesting);

                part = new FormFieldPart();
                part.id = "stopVestingDate";
                part.isOptional = true;
                part.type = "CHECKBOX";
                // Checked when a stop vesting date exists.
                part.value = (TextUtils.isEmpty(userAccount.stopVestingDate) ? Boolean.FALSE : Boolean.TRUE).toString();

                stopVestingField.parts = new ArrayList<FormFieldPart>();
                stopVestingField.parts.add(part);
                formFields.add(stopVestingField);
                // The additional edit prompts are added last on every path.
                formFields.addAll(Account.getAdditionalEditPrompts(userAccount));
                formFieldsListener.onFormFieldListenerComplete(formFields);
                return;
            } else if (userAccount.isProductType("BANK") || userAccount.isInvestment() || userAccount.isProductType("CREDIT_CARD") ||
                        userAccount.isProductType("MORTGAGE") || userAccount.isProductType("LOAN")) {
                    // These manual types use the default prompts, which may finish asynchronously
                    // after the ownership prompts load.
                    getDefaultUserAccountEditPrompts(userAccount, new FormField.GetFormFieldsListener() {
                        @Override
                        public void onFormFieldListenerComplete(ArrayList<FormField> defaultFormFields) {
                            formFields.addAll(defaultFormFields);
                            formFields.addAll(Account.getAdditionalEditPrompts(userAccount));
                            formFieldsListener.onFormFieldListenerComplete(formFields);
                            return;
                        }

                        @Override
                        public void onFormFieldListenerError(int errorCode, String serverError, List<PCError> errors){
                            formFieldsListener.onFormFieldListenerError(errorCode, serverError, errors);
                        }
                    });
                    return;
            }

            // Other manual accounts use the prompts of their non-aggregated site, found by siteId.
            final long siteId = userAccount.siteId;
            // queryNonAggregatedSites must have filled the site list first; if the site is not
            // found, the default prompts at the end are used.
            final Site nonAggregateSite = getNonAggregateSiteWithSiteId(siteId);
            // Values are copied from Account fields whose names match the part ids, read by
            // reflection.
            Class clazz = Account.class;

            // Each prompt is cloned before its values are set, so the site's own prompts are not
            // filled with this account's values.
            if (nonAggregateSite != null) {
                for (FormField displayField : nonAggregateSite.prompts) {
                    FormField formField = (FormField) displayField.clone();

                    for (FormFieldPart part: formField.parts) {
                        Field field = null;
                        try {
                            // getDeclaredField finds only fields declared on Account itself; a
                            // part id that names no such field keeps the prompt's own value.
                            field = clazz.getDeclaredField(part.id);
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                        if (field != null) {
                            // String fields are copied as is; a field that cannot be read leaves
                            // the value unchanged.
                            if (field.getType().isAssignableFrom(String.class)) {
                                try {
                                    part.value = (String) field.get(userAccount);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            } else if (field.getType().isAssignableFrom(double.class)) {
                                try {
                                    double value = field.getDouble(userAccount);
                                    // Doubles are shown as currency: currentBalance with 2
                                    // decimals, any other double with 0.
                                    if (part.id.equalsIgnoreCase("currentBalance")) {
                                        part.value = FormatNumberUtils.formatCurrency(value, false, false, false, 2);
                                    } else {
                                        part.value = FormatNumberUtils.formatCurrency(value, false, false, false, 0);
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            } else if (field.getType().isAssignableFrom(boolean.class)) {
                                // Booleans are shown as "true" or "false".
                                try {
                                    part.value = field.getBoolean(userAccount) ? "true" : "false";
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    formFields.add(formField);
                }
                // The additional prompts come after the site prompts.
                formFields.addAll(Account.getAdditionalEditPrompts(userAccount));
                formFieldsListener.onFormFieldListenerComplete(formFields);
                return;
            }
        }
        // Default prompts for non-manual accounts, manual portfolios that are not ESOG, and manual
        // accounts whose site was not found.
        getDefaultUserAccountEditPrompts(userAccount, new FormField.GetFormFieldsListener() {
            @Override
            public void onFormFieldListenerComplete(ArrayList<FormField> defaultFormFields) {
                formFields.addAll(defaultFormFields);
                formFields.addAll(Account.getAdditionalEditPrompts(userAccount));
                formFieldsListener.onFormFieldListenerComplete(formFields);
                return;
            }

            @Override
            public void onFormFieldListenerError(int errorCode, String serverError, List<PCError> errors){
                formFieldsListener.onFormFieldListenerError(errorCode, serverError, errors);
            }
        });
    }

    /**
     * Builds the common edit fields (firm name, account name, and for manual accounts the account
     * number plus a balance or available cash field), then adds the account type and ownership
     * prompts when the account type is known. The listener gets exactly one callback.
     */
    public final void getDefaultUserAccountEditPrompts(final Account userAccount, final FormField.GetFormFieldsListener formFieldsListener) {
        // Labels come from the application resources.
        Resources resources = context.getResources();
        ArrayList<FormField> formFields = new ArrayList<>();
        FormField field;
        FormFieldPart part;
        final boolean isLoanMortgageProducts;


        FormField firmNameField = new FormField();
        firmNameField.isRequired = true;
        firmNameField.label = resources.getString(R.string.firm_name);

        part = new FormFieldPart();
        part.id = "firmName";
        part.type = "TEXT";
        part.value = userAccount.firmName;

        firmNameField.parts = new ArrayList<FormFieldPart>();
        firmNameField.parts.add(part);
        formFields.add(firmNameField);

        field = new FormField();
        field.isRequired = true;
        field.label = resources.getString(R.string.account_name);

        part = new FormFieldPart();
        part.id = "name";
        part.type = "TEXT";
        part.value = userAccount.name;

        field.parts = new ArrayList<FormFieldPart>();
        field.parts.add(part);
        formFields.add(field);

        // Account number and balance fields are offered only for manual accounts.
        if (userAccount.isManual) {
            field = new FormField();
            field.label = resources.getString(R.string.account_number);

            part = new FormFieldPart();
            part.id = "accountNumber";
            part.isOptional = true;
            part.type = "TEXT";
            part.value = userAccount.accountNumber;

            field.parts = new ArrayList<FormFieldPart>();
            field.parts.add(part);
            formFields.add(field);

            // Crypto accounts and manual portfolios get an optional available cash field instead
            // of a required current balance.
            if (!userAccount.isCrypto && !userAccount.isManualPortfolio) {
                field = new FormField();
                field.isRequired = true;
                field.label = resources.getString(R.string.current_balance);

                part = new FormFieldPart();
                part.id = "currentBalance";

                part.type = "TEXT";
                part.characterSet = "NUMERIC";
                part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
                part.formatPrecision = 2;
                // Use the balance rather than the unformatted balance.
                part.value = FormatNumberUtils.formatCurrency(userAccount.balance, false, false, false, 2);

                // The returned value is not used; the field value above comes from the balance.
                userAccount.getUnformattedBalance();
                field.parts = new ArrayList<FormFieldPart>();
                field.parts.add(part);
                formFields.add(field);
            } else {
                // The available cash field's part id "availableCash" is the one the updateAccount
                // methods turn into a cash holding update.
                field = new FormField();
                field.label = resources.getString(R.string.available_cash);

                part = new FormFieldPart();
                part.id = "availableCash";
                part.isOptional = true;
                part.type = "TEXT";
                part.characterSet = "NUMERIC";
                part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
                part.formatPrecision = 2;

                // Filled from the unformatted available cash value of the account.
                part.value = userAccount.getUnformattedAvailableCash();
                field.parts = new ArrayList<FormFieldPart>();
                field.parts.add(part);
                formFields.add(field);
            }
        }
        // Null until queryAccountTypes has loaded the table, or if the product type is not in it.
        final AccountType accountType = getUserAccountType(userAccount.productType);

        // True only when the move feature is enabled and the account is a mortgage or loan.
        isLoanMortgageProducts = isMoveLoanMortgageEnabled() && (userAccount.isProductType("MORTGAGE") || userAccount.isProductType("LOAN")) ? true : false;

        // Adds the product type selector for loans and mortgages so the user can move the account
        // between the two.
        if (isLoanMortgageProducts) {
            formFields.add(AccountType.getAccountTypeProductType(userAccount.productType));
        }

        // Without an account type the form ends here, synchronously.
        if (accountType != null) {
            // the account type values are needed for the account type form prompts
            final HashMap<String, String> accountTypeValues = new HashMap<>();
            if (userAccount.accountTypeGroup != null) {
                accountTypeValues.put("accountTypeGroup", userAccount.accountTypeGroup);
            }
            if (userAccount.accountTypeNew != null) {
                accountTypeValues.put("accountTypeNew", userAccount.accountTypeNew);
            }
            if (userAccount.accountTypeSubtype != null) {
                accountTypeValues.put("accountTypeSubtype", userAccount.accountTypeSubtype);
            }

            // Ownership prompts are loaded asynchronously; the account type prompts, built from
            // the current type values, ownership type and joint and trust attributes, are added
            // once they arrive.
            PersonManager.getInstance().getPersonOwnershipPrompts(userAccount.userAccountId, new FormField.GetFormFieldsListener() {
                @Override
                public void onFormFieldListenerComplete(ArrayList<FormField> ownershipFields) {
                    // The additional attributes may be null, in which case the joint account type
                    // and trust are passed as null.
                    formFields.addAll(Account.getAccountTypeFormPrompts(accountType, accountTypeValues, isLoanMortgageProducts, userAccount.ownershipType, (userAccount.additionalAttributes != null) ? userAccount.additionalAttributes.jointAccountType : null,
                            (userAccount.additionalAttributes != null) ? userAccount.additionalAttributes.trust : null, ownershipFields));
                    formFieldsListener.onFormFieldListenerComplete(formFields);
                }
                @Override
                public void onFormFieldListenerError(int errorCode, String serverError, List<PCError> errors){
                    formFieldsListener.onFormFieldListenerError(errorCode, serverError, errors);
                }
            });
        } else {
            // without the account type the ownership attribute fields cannot be displayed
            formFieldsListener.onFormFieldListenerComplete(formFields);
        }
    }

    // MARK:- Account Manager Site Actions
    public void loadSearchSites(final String type, final GetPopularSitesListener listener) {
        // A null or empty type means all sites and uses the "ALL" cache key.
        final boolean bAll = ((type == null) || (type.isEmpty()) ? true : false);
        // While reloadPopularSites is false, a non-empty cached list for the key is returned at
        // once with no request.
        if (!reloadPopularSites) {
            List<Site> sites = suggestedPopularSites.get(bAll ? "ALL" : type);
            // An empty or missing cached list is fetched again even when no reload is requested.
            if ((sites != null) && !sites.isEmpty()) {
                if (listener != null) {
                    listener.onGetPopularSitesComplete(sites);
                }
                return;
            }
        }
        // Popular sites are fetched when there is no usable cached list.
        WebRequest request = new WebRequest(ServerTaskId.GET_POPULAR_SITES.ordinal(), "api/search/getPopularSites", SearchSitesEntity.class);
        if (!bAll) {
            // Types joined with "+" are split into a list; Pattern.quote is needed because "+" is
            // a regex operator. Example: "BANK+CREDIT_CARD" sends a list of "BANK" and
            // "CREDIT_CARD".
            request.setParameter(FILTER_BY_ACCOUNT_TYPES, StringUtils.getArrayString(Arrays.asList(type.split(Pattern.quote("+")))));
        }
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object object) {
                if (object instanceof SearchSitesEntity) {
                    SearchSitesEntity ssEntity = (SearchSitesEntity) object;
                    // Any success clears the reload flag, so later calls for any key use its cache
                    // if it is non-empty.
                    reloadPopularSites = false;
                    // The result is cached under the same key that was checked above.
                    if (bAll) {
                        suggestedPopularSites.put("ALL", ssEntity.spData);
                    } else {
                        suggestedPopularSites.put(type, ssEntity.spData);
                    }
                    if (listener != null) {
                        listener.onGetPopularSitesComplete(ssEntity.spData);
                    }
                }
            }
            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                // Errors are reported only while the user is logged in and a listener was given.
                if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess() && listener != null) {
                    listener.onGetPopularSitesError(serverError);
                }
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Fetches the custom products, keeps those that can be shown here, and replaces
     * nonAggregatedSites; the listener is told when the call ends. Nothing is sent when the user
     * is not logged in.
     */
    public void queryNonAggregatedSites(final QueryNonAggregatedSitesListener listener) {
        // ensure that we are logged in
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        WebRequest request = new WebRequest(ServerTaskId.GET_CUSTOM_SITES.ordinal(), "api/search/getCustomProducts", SearchSitesEntity.class);
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object dataObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                Log.d("AccountManager", "SUCCESS: queryNonAggregatedProducts");
                if (dataObject instanceof SearchSitesEntity) {
                    SearchSitesEntity ssEntity = (SearchSitesEntity) dataObject;
                    if ((ssEntity != null) && (ssEntity.spData != null)) {
                        // A new list is built and assigned in one step, so readers never see it
                        // half filled.
                        ArrayList<Site> nonAggregatedSites = new ArrayList<Site>(ssEntity.spData.size());
                        // ESOG sites are kept only on tablets.
                        boolean tablet = DeviceUtils.isTablet(context);
                        // crypto sites are only listed when cryptocurrency is enabled
                        boolean bIsCryptoEnabled = BaseProfileManager.getInstance().cryptocurrencyEnabled();
                        for (Site ncs : ssEntity.spData) {
                            // A site is kept if it has prompts, and it is not ESOG unless on a
                            // tablet, and it is not crypto unless cryptocurrency is enabled.
                            if ((ncs.prompts != null) && !ncs.prompts.isEmpty() && (!ncs.isEsog || tablet) &&
                                    (!ncs.isCrypto || bIsCryptoEnabled)) {
                                nonAggregatedSites.add(ncs);
                            }
                        }
                        // Replaces the whole list; a response without data leaves the old list in
                        // place.
                        AccountManager.this.nonAggregatedSites = nonAggregatedSites;
                    }
                }
                // Called for every success while logged in, whatever the response held.
                if (listener != null) {
                    listener.onQueryNonAggregatedSitesComplete();
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors) {
                // The listener is told on error as well, since the interface has no error
                // callback; nothing is called once the user is logged out.
                if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    if (listener != null) {
                        listener.onQueryNonAggregatedSitesComplete();
                    }
                    Log.d("AccountManager", "ERROR: queryNonAggregatedProducts");

                }
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Size of the filtered custom site list.
     */
    public int numberNonAggregatedSites() {
        return nonAggregatedSites.size();
    }

    /**
     * First site in the list flagged isHome, or null.
     */
    public Site getNonAggregatedHome() {
        final int numNAS = numberNonAggregatedSites();
        if (numNAS == 0)
            return null;
        for (final Site site : nonAggregatedSites) {
            if (site.isHome) {
                return site;
            }
        }
        return null;
    }

    // Returns the first manual portfolio site that is not crypto
    public Site getManualPortfolio() {
        // Goes through the list in order and returns the first match.
        final int numNAS = numberNonAggregatedSites();
        if (numNAS == 0)
            return null;
        for (final Site site : nonAggregatedSites) {
            if (site.isManualPortfolio && !site.isCrypto) {
                return site;
            }
        }
        return null;
    }

    /**
     * Returns null for an empty list or an index at or past the end.
     */
    public Site getNonAggregatedSiteAtIndex(int index) {
        int numNAS = numberNonAggregatedSites();
        // Example: with 3 sites, index 3 gives null and index 2 gives the last site.
        if ((numNAS == 0) || (index >= numNAS)) {
            return null;
        }
        return nonAggregatedSites.get(index);
    }


    /**
     * Finds a site by siteId among the filtered custom sites only.
     */
    public Site getNonAggregateSiteWithSiteId(final long siteId) {
        int numNAS = numberNonAggregatedSites();
        if (numNAS == 0)
            return null;
        for (final Site site : nonAggregatedSites) {
            if (site.siteId == siteId) {
                return site;
            }
        }
        return null;
    }

    /**
     * Matches the site name against the given text, ignoring case.
     */
    public Site getNonAggregateSiteWithSiteName(String type) {
        int numNAS = numberNonAggregatedSites();
        if (numNAS == 0)
            return null;
        for (final Site site : nonAggregatedSites) {
            if (site.name.equalsIgnoreCase(type)) {
                return site;
            }
        }
        return null;
    }

    /**
     * List rebuilt by setAccountAggregationStatus; the field is returned, not a copy.
     */
    @Override
    public ArrayList<Long> getValidUserAccountIds() {
        return validUserAccountIds;
    }

    /**
     * OnUs and OnUs401K user account ids from the last rebuild.
     */
    public ArrayList<Long> getValidUserAccountIdsOnUs() {
        return validUserAccountIdsOnUs;
    }

    /**
     * Null means no account is excluded from the household, or the cache is empty.
     */
    @Nullable
    public HashSet<Long> getValidInvestmentUserAccountIdsIncludedInHousehold() {
        return validInvestmentUserAccountIdsIncludedInHousehold;
    }

    @Nullable
    public HashSet<Long> getValidUserAccountIdsIncludedInHousehold() {
        return validUserAccountIdsIncludedInHousehold;
    }

    @Nullable
    public HashSet<Long> getValidUserAccountIdsExcludedFromHousehold() {
        return validUserAccountIdsExcludedFromHousehold;
    }

    /**
     * User account ids of investment accounts that were aggregated at least once and are open, or
     * that closed on or after the start of the range.
     */
    public ArrayList<Long> getAggregatedInvestmentAccountUserAccountIds(final PCDateRange dateRange) {
        // The range must not be null.
        Date startDate = dateRange.getStartDate(true);
        ArrayList<Long> userAccountIds = new ArrayList<Long>();
        accountsLock.lock();
        try {
            for (String key : accountsLookup.keySet()) {
                Account a = accountsLookup.get(key);
                // hasAggregatedOnce decides which accounts count, instead of the
                // never/first-aggregation pair used elsewhere.
                if (a.hasAggregatedOnce() && a.isInvestment()) {
                    // Closed accounts count only when the range has a start and the close date is
                    // not before it.
                    if (!a.isClosed() || (startDate != null) && (a.getDateClosed().compareTo(startDate) >= 0)) {
                        userAccountIds.add(a.userAccountId);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AccountManager", "getAggregatedInvestmentAccountUserAccountIds: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }

        return userAccountIds;
    }

    /*
       Get the array of open, aggregated investment accounts.
    */
    public ArrayList<Account> getOpenInvestmentAccounts() {
        // Returns clone() results of open investment accounts that are past their first
        // aggregation or had an error during it.
        ArrayList<Account> accounts = new ArrayList<Account>();
        accountsLock.lock();
        try {
            for (String key : accountsLookup.keySet()) {
                Account a = accountsLookup.get(key);
                // Anything that is not an investment, or is closed, is skipped first.
                if (!a.isInvestment() || a.isClosed())
                    continue;
                boolean initialAgg = a.initialAggregation();
                boolean hasError = a.hasError();
                boolean neverAggregated = a.neverAggregated();
                // Skips accounts in a first aggregation with no error and any account never
                // aggregated; an account in its first aggregation with an error is kept.
                if (((initialAgg && !hasError) || (hasError && neverAggregated) || neverAggregated)) continue;
                // Added as clone() results, so callers get objects other than the cached entries.
                accounts.add((Account)a.clone());
            }
        } catch (Exception e) {
            Log.e("AccountManager", "getAggregatedInvestmentAccountUserAccountIds: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }

        return accounts;
    }

    /**
     * Returns true as soon as any cached account, of any type, reports aggregating.
     */
    public boolean investmentAccountsAggregating() {
        accountsLock.lock();
        try {
            for (String key : accountsLookup.keySet()) {
                Account a = accountsLookup.get(key);
                // The first aggregating account ends the scan.
                if (a.aggregating()) return true;
            }
        } catch (Exception e) {
            Log.e("AccountManager", "getAggregatedInvestmentAccountUserAccountIds: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }
        return false;
    }

    /**
     * The same ids as getOnUsUserAccountIds, as decimal strings.
     */
    public List<String> getOnUsUserAccountIdStrings() {
        List<String> userAccountIds = new ArrayList<>();
        List<Long> longIds = getOnUsUserAccountIds();
        for (long longId : longIds) {
            userAccountIds.add(String.valueOf(longId));
        }
        return userAccountIds;
    }

    /*
        Get a list of userAccountIds of the valid OnUs accounts and the OnUs 401K accounts.
     */
    public List<Long> getOnUsUserAccountIds() {
        // Scans the cache under accountsLock on each call.
        List<Long> userAccountIds = new ArrayList<>();
        accountsLock.lock();
        try {
            for (String key : accountsLookup.keySet()) {
                Account a = accountsLookup.get(key);
                // OnUs accounts need a valid user account id, but any OnUs401K account is added,
                // valid id or not.
                if ((a.isValidAccountWithAccountId() && a.isOnUs) || a.isOnUs401K) {
                    userAccountIds.add(a.userAccountId);
                }
            }
        } catch (Exception e) {
            Log.e("AccountManager", "getOnUsUserAccountIds: " + e.toString(), e.getCause());
        } finally {
            accountsLock.unlock();
        }
        return userAccountIds;
    }

    /**
     * Files a support ticket for one account and records the outcome in analytics; the component
     * is used only for analytics and is not sent to the server.
     */
    public void submitSupportTicket(final String component, final String accountId, final SubmitSupportTicketListener listener) {
        WebRequest webRequest = new WebRequest(ServerTaskId.SUBMIT_SUPPORT_TICKET.ordinal(), "api/profile/submitSupportTicket", SubmitSupportTicketEntity.class);
        // Only the accountId is sent.
        webRequest.setParameter("accountId", accountId);
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object dataObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                boolean bSuccess = false;
                String socMessage = null;
                if (dataObject instanceof SubmitSupportTicketEntity) {
                    SubmitSupportTicketEntity ssEntity = (SubmitSupportTicketEntity) dataObject;
                    if (ssEntity != null) {
                        // A header in the response is passed to checkForServerChanges before the
                        // result is read.
                        if (ssEntity.spHeader != null) {
                            checkForServerChanges(ssEntity.spHeader, false);
                        }
                        // Without data the result stays false with no message.
                        if (ssEntity.spData != null) {
                            bSuccess = ssEntity.spData.isSuccess;
                            socMessage = ssEntity.spData.message;
                        }
                    }
                }
                // Analytics are recorded for every success while logged in, whatever the server's
                // result.
                AnalyticsManager.getInstance().submitSupportTicket(context, component, accountId,  bSuccess);
                if (listener != null) {
                    listener.onSubmitSupportTickeComplete(bSuccess, socMessage);
                }
            }
            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors){
                // The failure is recorded in analytics even when the user has been logged out.
                AnalyticsManager.getInstance().submitSupportTicket(context, component, accountId,  false);
                // The listener hears about the error only while the user is logged in.
                if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    if (listener != null) {
                        listener.onSubmitSupportTickeComplete(false, serverError);
                    }
                }
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);

    }

    /**
     * Looks up a consent for a site, a user site, or both; each id is sent only when not null.
     */
    public void getConsent(final Long siteId, final Long userSiteId, final GetConsentListener listener) {
        WebRequest webRequest = new WebRequest(ServerTaskId.GET_CONSENT.ordinal(), API_GET_CONSENT, GetConsentEntity.class);
        // Both ids are optional and independent.
        if (siteId != null) {
            webRequest.setParameter("siteId", Long.toString(siteId));
        }
        if (userSiteId != null) {
            webRequest.setParameter("userSiteId", Long.toString(userSiteId));
        }

        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object dataObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (dataObject instanceof GetConsentEntity) {
                    GetConsentEntity gsEntity = (GetConsentEntity) dataObject;
                    if (listener != null) {
                        // A response without consent data is reported as the generic network
                        // request error text.
                        if (gsEntity.spData != null && gsEntity.spData.consent != null) {
                            listener.onGetConsentComplete(gsEntity.spData.consent);
                        } else {
                            // The error text is read from the app's string resources.
                            listener.onGetConsentError(StringUtils.getResourceString(R.string.dialog_message_network_request_error));
                        }
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors){
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (listener != null) {
                    listener.onGetConsentError(serverError);
                }
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);

    }

    /**
     * Acknowledges a consent by its id and hands back the authorization URL the server returns.
     */
    public void authorizeConsent(final long consentId, AuthorizeConsentListener listener) {
        WebRequest webRequest = new WebRequest(ServerTaskId.AUTHORIZE_CONSENT.ordinal(), API_AUTHORIZE_CONSENT, AuthorizeConsentEntity.class);
        webRequest.setParameter(CONSENT_ID, Long.toString(consentId));

        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object dataObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (dataObject instanceof AuthorizeConsentEntity) {
                    AuthorizeConsentEntity authorizeConsentEntity = (AuthorizeConsentEntity) dataObject;
                    if (listener != null) {
                        // A missing or empty URL is reported as the generic network request error
                        // text.
                        if (authorizeConsentEntity.spData != null && !TextUtils.isEmpty(authorizeConsentEntity.spData.authorizationUrl)) {
                            listener.onAuthorizeConsentComplete(authorizeConsentEntity.spData.authorizationUrl);
                        } else {
                            listener.onAuthorizeConsentError(StringUtils.getResourceString(R.string.dialog_message_network_request_error));
                        }
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors){
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (listener != null) {
                    listener.onAuthorizeConsentError(serverError);
                }
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);

    }

    /**
     * Fetches the accounts linked to a user site and hands them to the listener without touching
     * the cache, the totals or the change id.
     */
    public void getAssociatedAccounts(long userSiteId, final QueryUserAccountsListener queryUserAccountListner) {
        WebRequest webRequest = new WebRequest(ServerTaskId.GET_ASSOCIATED_ACCOUNTS.ordinal(), API_GET_ASSOCIATED_ACCOUNTS, GetAccountsEntity.class);
        webRequest.setParameter("userSiteId", Long.toString(userSiteId));

        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object dataObject) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (dataObject instanceof GetAccountsEntity) {
                    GetAccountsEntity getAccountsEntity = (GetAccountsEntity) dataObject;
                    if (queryUserAccountListner != null) {
                        // The list is never null; it is empty when the response has no accounts.
                        List<Account> accounts = new ArrayList<>();
                        // Accounts are copied into a new list before the listener gets it.
                        if (getAccountsEntity.spData != null && getAccountsEntity.spData.accounts != null) {
                            accounts.addAll(getAccountsEntity.spData.accounts);
                        }
                        queryUserAccountListner.onQueryUserAccountsComplete(accounts);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String serverError, List<PCError> errors){
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (queryUserAccountListner != null) {
                    queryUserAccountListner.onQueryUserAccountsError(serverError);
                }
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }
}
