/*
 * Keeps an in-memory cache of the signed-in user's investment holdings and of their
 * classifications by style (type, allocation, sector, account), and keeps it in step with the
 * server. Fetches go out as background web tasks whose callbacks swap new data into the shared
 * fields under holdingsLock or classificationsLock. Each change is then announced with a
 * REFRESH_HOLDINGS_TYPE broadcast. Local add, update and remove methods patch both the flat
 * holdings list and the account classification after a successful server edit. Session start and
 * end broadcasts reset the cache, and the session-start broadcast refetches holdings when the user
 * tracks investments.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.Cryptocurrency;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.classes.GetCryptoCoinsEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetHoldingsEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.SearchSecurityEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.UpdateHoldingEntity;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.PCNumberUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lazily created singleton; as a Comparator it orders holdings by ticker, with description as the
 * tie-breaker.
 */
public class HoldingsManager implements Comparator<Holding> {
    public static final String API_GETHOLDINGS = "api/invest/getHoldings";
    public static final String API_ADDHOLDING = "api/account/addHolding";
    public static final String API_UPDATEHOLDING = "api/account/updateHolding";
    public static final String API_REMOVEHOLDING = "api/account/removeHolding";
    public static final String API_SEARCH_SECURITY = "api/invest/searchSecurity";

    public static final String API_GET_CRYPTO_COINS = "api/invest/getCryptoCoins";
    /**
     * Same endpoint path as API_SEARCH_SECURITY; the crypto price lookup reuses the security
     * search.
     */
    public static final String API_SEARCH_CRYPTOCURRENCY = "api/invest/searchSecurity";
    public static final String CLASSIFICATIONSTYLES = "classificationStyles";
    public static final String CONSOLIDATE_MULTIPLE_ACCOUNTS = "consolidateMultipleAccounts";
    /**
     * JSON array sent as the classificationStyles parameter to request all four styles in one
     * getHoldings call.
     */
    public static final String CLASSIFICATIONSTYLE_PARAM = "[\"type\",\"allocation\",\"account\",\"sector\"]";
    public static final String CLASSIFICATIONSTYLE_ACCOUNT = "[\"account\"]";
    /**
     * Requests every style except the account style; used when the account view comes from a
     * separate call or is not needed.
     */
    public static final String CLASSIFICATIONSTYLE_EXCLUDE_ACCOUNTS = "[\"type\",\"allocation\",\"sector\"]";
    public static final String EXCLUDEHOLDINGS = "excludeHoldings";
    public static final String RESOLVESEARCHTERM = "resolveSearchTerm";

    public static final String REFRESH_HOLDINGS_TYPE = "REFRESH_HOLDINGS_TYPE";

    /**
     * A null value means holdings have not been fetched for this session; holdingsQueried() and
     * numHoldings() rely on that, and an empty list means fetched with nothing in it. Guarded by
     * holdingsLock.
     */
    public ArrayList<Holding> holdings;
    /**
     * Style name to root classification for all household accounts. The account style's children
     * are shared with the objects that getClassificationByAccount returns, so local holding edits
     * change this map in place. Guarded by classificationsLock.
     */
    public HashMap<String,Classification> classifications;
    /**
     * Classifications built by queryHoldingClassificationsManuallyForAccounts for a chosen subset
     * of accounts; read when callers pass filtered=true. Also guarded by classificationsLock.
     */
    public HashMap<String,Classification> filteredClassifications;
    /**
     * Stays null until a getCryptoCoins response with at least one coin arrives;
     * searchCryptocurrency returns an empty list until then.
     */
    public List<String> cryptoCoins = null;

    /**
     * True while a manual classification query is in flight; change it only through
     * setManualQuerying so listeners are notified.
     */
    public boolean manualQuerying = false;
    public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public static HoldingsManager instance;
    /**
     * Static, so it is shared by every instance; the constructor overwrites it with the
     * application context.
     */
    public static Context context;

    /**
     * Taken for every read or write of holdings. Because it is reentrant, addHolding can call
     * holdingsQueried() while already holding it.
     */
    public final ReentrantLock holdingsLock = new ReentrantLock();
    /**
     * Guards both classification maps and the classification trees they contain, including the
     * asset lists that local edits replace.
     */
    public final ReentrantLock classificationsLock = new ReentrantLock();

    /**
     * The context argument is not used; the application context comes from ApplicationUtils. The
     * cache starts cleared, and the manager subscribes to session start and end so it can reset
     * itself.
     */
    public HoldingsManager(Context context) {
        this.context = ApplicationUtils.getApplicationContext();
        initializeSession();
        PCBroadcastUtils.observe("USER_SESSION_DID_START", handleUserSessionDidStart);
        PCBroadcastUtils.observe("USER_SESSION_DID_END", handleUserSessionDidEnd);
    }

    /**
     * Creates the single instance on first use and returns the same object afterwards, whatever
     * context is passed.
     */
    public static HoldingsManager getInstance(Context context) {
        if(HoldingsManager.instance == null) {
            HoldingsManager.instance = new HoldingsManager(context);
        }
        return HoldingsManager.instance;
    }

    /**
     * Detaches the account-refresh and session-end observers from PCBroadcastUtils when the
     * instance is collected.
     */
    @Override
    public void finalize() {
        PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", mAccountRefreshMessageObserver);
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", handleUserSessionDidEnd);
    }

    /**
     * On session start it re-registers the account-refresh observer, removing it first, and wipes
     * the cache. It fetches holdings only if AccountManager reports tracked investments. Otherwise
     * the cache stays empty until an account refresh asks for it.
     */
    public PCObserver<Intent> handleUserSessionDidStart = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", mAccountRefreshMessageObserver);
            PCBroadcastUtils.observe("ACCOUNT_REFRESH", mAccountRefreshMessageObserver);
            initializeSession();
            if(AccountManager.getInstance(context).hasTrackedInvestments()) {
                queryHoldingsByType();
            }
        }
    };

    /**
     * On session end it stops listening for account refreshes and clears all cached holdings and
     * classifications, so nothing from the old user survives.
     */
    public PCObserver<Intent> handleUserSessionDidEnd = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", mAccountRefreshMessageObserver);
            initializeSession();
        }
    };

    /**
     * Refetches only when the refresh intent carries investmentsAggregatedOrRemoved=true; the
     * default is false, so other account refreshes leave the cache alone.
     */
    public PCObserver<Intent> mAccountRefreshMessageObserver = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            if(intent.getBooleanExtra("investmentsAggregatedOrRemoved", false)) {
                queryHoldingsByType();
            }
        }
    };

    /**
     * Each lock is taken on its own and released before the next is taken, so the holdings and
     * classification resets are never held together.
     */
    public final void initializeSession() {
        holdingsLock.lock();
        try {
            holdings = null;
        } catch (Exception e) {
            Log.e("HoldingsManager", "initializeSession: " + e.toString(), e.getCause());
        }
        finally {
            holdingsLock.unlock();
        }
        classificationsLock.lock();
        try {
            classifications = null;
            filteredClassifications = null;
        } catch (Exception e) {
            Log.e("HoldingsManager", "initializeSession: " + e.toString(), e.getCause());
        }
        finally {
            classificationsLock.unlock();
        }
        // Fires a manualQuerying change only if a manual query was in flight when the session was
        // reset.
        setManualQuerying(false);

        // Passes no listener, so the crypto coin list is refreshed in the background and nothing
        // is called back; it does nothing when cryptocurrency is disabled.
        queryCryptoCoins(null);
    }

    @Override
    public int compare(Holding obj1, Holding obj2) {
        int retval = StringUtils.compareStrings(obj1.ticker, obj2.ticker);
        if(retval == 0) {
            return StringUtils.compareStrings(obj1.description, obj2.description);
        }
        return retval;
    }

    /**
     * Returns 0 both before the first fetch and when the fetch returned nothing; use
     * holdingsQueried() to tell the two apart.
     */
    public int numHoldings() {
        int hc = 0;
        if(holdingsQueried()) {
            holdingsLock.lock();
            try {
                hc = holdings.size();
            } catch (Exception e) {
                Log.e("HoldingsManager", "numHoldings: " + e.toString(), e.getCause());
            }
            finally {
                holdingsLock.unlock();
            }
        }
        return hc;
    }

    public boolean holdingsQueried() {
        boolean retval = false;
        holdingsLock.lock();
        try {
            retval = (holdings != null);
        } catch (Exception e) {
            Log.e("HoldingsManager", "holdingsQueried: " + e.toString(), e.getCause());
        }
        finally {
            holdingsLock.unlock();
        }
        return retval;
    }

    /**
     * Reads holdings.isEmpty() after holdingsQueried() has released the lock, so the check is not
     * atomic with the query.
     */
    public boolean hasHoldings() {
        return (holdingsQueried() && !holdings.isEmpty());
    }

    /**
     * Clones each holding, so callers can modify the result without touching the cache; the list
     * is empty when nothing has been fetched.
     */
    public ArrayList<Holding> getHoldingsCopy() {
        ArrayList<Holding> outHoldings = new ArrayList<>(numHoldings());
        if(hasHoldings()) {
            holdingsLock.lock();
            try {
                for(Holding h : holdings) {
                    outHoldings.add((Holding)h.clone());
                }
            } catch (Exception e) {
                Log.e("HoldingsManager", "getHoldingsCopy: " + e.toString(), e.getCause());
            }
            finally {
                holdingsLock.unlock();
            }
        }
        return outHoldings;
    }

    /**
     * Gated on the flat holdings list being fetched, but the data comes from the account
     * classification: the single child matched by getClassificationByAccount supplies the assets.
     * Each asset is cloned. The result is empty when the account has no entry.
     */
    public ArrayList<Holding> holdingsForUserAccountId(long userAccountId) {
        ArrayList<Holding> accountHoldings = new ArrayList<>();
        if(holdingsQueried()) {
            HashSet<Long> uaid = new HashSet<>(1);
            uaid.add(userAccountId);
            // The one-element id set makes getClassificationByAccount build a wrapper whose first
            // child is this account's node, if it exists.
            Classification ctb = getClassificationByAccount(uaid);
            classificationsLock.lock();
            try {
                if (ctb != null && ctb.classifications != null && !ctb.classifications.isEmpty()) {
                    Classification acc = ctb.classifications.get(0);
                    if (acc.assets != null) {
                        for (Holding h : acc.assets) {
                            accountHoldings.add((Holding)h.clone());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("HoldingsManager", "holdingsForUserAccountId: " + e.toString(), e.getCause());
            }
            finally {
                classificationsLock.unlock();
            }
        }
        return accountHoldings;
    }

    /**
     * Appends the holding object itself to the flat list, but a clone of it to the account
     * classification, so later changes to the caller's object show up only in the flat list.
     */
    public final void addHolding(Holding holding) {
        //add to holdings
        holdingsLock.lock();
        try {
            // holdingsQueried() takes holdingsLock again; this is allowed because the lock is
            // reentrant. A first add before any fetch starts a new list with room for 100
            // holdings.
            if (!holdingsQueried()) {
                holdings = new ArrayList<>(100);
            }
            holdings.add(holding);
        } catch (Exception e) {
            Log.e("HoldingsManager", "addHolding: " + e.toString(), e.getCause());
        }
        finally {
            holdingsLock.unlock();
        }

        //add to classifications
        if(holding.userAccountId > -1) {
            HashSet<Long> uaid = new HashSet<>(1);
            uaid.add(holding.userAccountId);
            Classification ctb = getClassificationByAccount(uaid);
            classificationsLock.lock();
            try {
                // The classification side changes only if the account already has a node. For an
                // account unknown to the classifications, only the flat list gains the holding.
                if (ctb != null && !ctb.classifications.isEmpty()) {
                    Classification acc = ctb.classifications.get(0);
                    //create new assets
                    ArrayList<Holding> newAssets = new ArrayList<>((acc.assets != null ? acc.assets.size() + 1 : 1));
                    if (acc.assets != null) {
                        for (Holding h : acc.assets) {
                            newAssets.add((Holding) h.clone());
                        }
                    }
                    newAssets.add((Holding) holding.clone());
                    // Replaces the shared child's assets list instead of appending to it. Because
                    // the child is the same object stored in classifications, the cached account
                    // tree changes directly.
                    acc.assets = newAssets;
                }
            } catch (Exception e) {
                Log.e("HoldingsManager", "addHolding: " + e.toString(), e.getCause());
            }
            finally {
                classificationsLock.unlock();
            }
        }
        //dispatch message
        Intent intent = new Intent(REFRESH_HOLDINGS_TYPE);
        // Sent every time, even if no cached entry changed, so listeners for this account always
        // refresh after a local edit.
        intent.putExtra("userAccountId", holding.userAccountId);
        PCBroadcastUtils.sendBroadcast(intent);
    }

    /**
     * Flat list: every entry with the same userAccountId and sourceAssetId is replaced by the
     * given object, with no break after a match. Account tree: assets with that sourceAssetId are
     * dropped and a clone is appended. For example, assets [A,B,C] updated with B' become
     * [A,C,B'], so the updated holding moves to the end.
     */
    public final void updateHolding(Holding holding) {

        //update holdings
        if(holdingsQueried()) {
            holdingsLock.lock();
            try {
                for (int hi = 0; hi < holdings.size(); hi++) {
                    Holding h = holdings.get(hi);
                    // A stored holding whose sourceAssetId is null throws here; the catch logs it
                    // and the entries after it are left unchanged.
                    if (h.userAccountId == holding.userAccountId && h.sourceAssetId.equals(holding.sourceAssetId)) {
                        holdings.set(hi, holding);
                    }
                }
            } catch (Exception e) {
                Log.e("HoldingsManager", "updateHolding: " + e.toString(), e.getCause());
            }
            finally {
                holdingsLock.unlock();
            }
        }

        //update classifications
        if(holding.userAccountId > -1) {
            HashSet<Long> uaid = new HashSet<>(1);
            uaid.add(holding.userAccountId);
            Classification ctb = getClassificationByAccount(uaid);
            classificationsLock.lock();
            try {
                // If the account node exists but had no matching asset, the update still appends
                // the clone, so it behaves like an add on the classification side.
                if (ctb != null && !ctb.classifications.isEmpty()) {
                    Classification acc = ctb.classifications.get(0);
                    //create new assets
                    ArrayList<Holding> newAssets = new ArrayList<>((acc.assets != null ? acc.assets.size() + 1 : 1));
                    if (acc.assets != null) {
                        for (Holding h : acc.assets) {
                            if (!holding.sourceAssetId.equals(h.sourceAssetId)) {
                                newAssets.add((Holding) h.clone());
                            }
                        }
                    }
                    newAssets.add((Holding) holding.clone());
                    acc.assets = newAssets;
                }
            } catch (Exception e) {
                Log.e("HoldingsManager", "updateHolding: " + e.toString(), e.getCause());
            }
            finally {
                classificationsLock.unlock();
            }
        }
        //dispatch message
        Intent intent = new Intent(REFRESH_HOLDINGS_TYPE);
        intent.putExtra("userAccountId", holding.userAccountId);
        PCBroadcastUtils.sendBroadcast(intent);
    }

    /**
     * Removes only the first matching entry from the flat list, but drops every asset with that
     * sourceAssetId from the account node. The REFRESH_HOLDINGS_TYPE broadcast is sent either way.
     */
    public final void removeHolding(Holding holding) {
        //remove from holdings
        if(holdingsQueried()) {
            holdingsLock.lock();
            try {
                for (int hi = 0; hi < holdings.size(); hi++) {
                    Holding h = holdings.get(hi);
                    if (h.userAccountId == holding.userAccountId && h.sourceAssetId.equals(holding.sourceAssetId)) {
                        holdings.remove(hi);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("HoldingsManager", "removeHolding: " + e.toString(), e.getCause());
            }
            finally {
                holdingsLock.unlock();
            }
        }

        //remove from classifications
        if(holding.userAccountId > -1) {
            HashSet<Long> uaid = new HashSet<>(1);
            uaid.add(holding.userAccountId);
            Classification ctb = getClassificationByAccount(uaid);
            classificationsLock.lock();
            try {
                if (ctb != null && !ctb.classifications.isEmpty()) {
                    Classification acc = ctb.classifications.get(0);
                    //create new assets
                    ArrayList<Holding> newAssets = new ArrayList<>((acc.assets != null ? acc.assets.size() + 1 : 1));
                    if (acc.assets != null) {
                        for (Holding h : acc.assets) {
                            if (!holding.sourceAssetId.equals(h.sourceAssetId)) {
                                newAssets.add((Holding) h.clone());
                            }
                        }
                    }
                    // The new list is sized one larger than the old, although it can only shrink;
                    // the capacity has no effect on the contents.
                    acc.assets = newAssets;
                }
            } catch (Exception e) {
                Log.e("HoldingsManager", "removeHolding: " + e.toString(), e.getCause());
            }
            finally {
                classificationsLock.unlock();
            }
        }
        //dispatch message
        Intent intent = new Intent(REFRESH_HOLDINGS_TYPE);
        intent.putExtra("userAccountId", holding.userAccountId);
        PCBroadcastUtils.sendBroadcast(intent);
    }

    /**
     * Sends an add or an update to the server, with task id and endpoint chosen by isAdd. The
     * local cache changes only after the server answers with the resulting holding. When
     * userFields is given, Holding.updateRequest fills the request and decides whether a call is
     * needed; if it says no, the listener gets the unchanged holding right away.
     */
    public void updateHolding(Holding holding, long targetAccountId, List<FormField> userFields, boolean isAdd, final UpdateHoldingListener listener) {
        WebRequest urEntity = new WebRequest((isAdd ? ServerTaskId.ADD_HOLDING : ServerTaskId.UPDATE_HOLDING).ordinal(), (isAdd ? API_ADDHOLDING : API_UPDATEHOLDING), UpdateHoldingEntity.class);
        boolean callApi;
        // Without form fields the holding supplies its own update parameters, and the call is
        // always made.
        if(userFields == null) {
            holding.getUpdateParams(urEntity);
            callApi = true;
        } else {
            callApi = Holding.updateRequest(holding, targetAccountId, userFields, urEntity);
        }

        final boolean isNew = isAdd;
        if(callApi) {
            WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
                @Override
                public void onRemoteCallComplete(Object output) {
                    // A response that arrives after the user is no longer authenticated is
                    // dropped, and the listener is never called.
                    if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                    if(output instanceof UpdateHoldingEntity) {
                        UpdateHoldingEntity uhEntity = (UpdateHoldingEntity)output;
                        Holding h = null;
                        // The holding the server returns, not the one passed in, is what gets
                        // written into the cache, so server-assigned fields such as sourceAssetId
                        // are kept.
                        if(uhEntity != null && uhEntity.spData != null) {
                            h = uhEntity.spData.holding;
                            if(isNew) {
                                //add holding (update local updates)
                                addHolding(h);
                            } else {
                                //update holding (update local updates)
                                updateHolding(h);
                            }
                            //force account refresh
                            AccountManager.getInstance(context).checkForServerChanges(uhEntity.spHeader, false);
                        }
                        // The listener gets null when the response had no spData; it is not called
                        // at all if the output is some other type.
                        listener.onUpdateHoldingComplete(h);
                    }
                }

                @Override
                public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                    // Error message
                    listener.onUpdateHoldingError(errorMessage);
                }
            });
            wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urEntity);
        } else
        {
            listener.onUpdateHoldingComplete(holding);
        }
    }

    /**
     * Identifies the holding to delete on the server by userAccountId and sourceAssetId. On
     * success it removes the holding returned by the server from the local cache and asks
     * AccountManager to check for server changes.
     */
    public void removeHolding(Holding holding, final UpdateHoldingListener listener) {
        WebRequest urEntity = new WebRequest(ServerTaskId.REMOVE_HOLDING.ordinal(), API_REMOVEHOLDING, UpdateHoldingEntity.class);
        urEntity.setParameter("userAccountId", Long.toString(holding.userAccountId));
        urEntity.setParameter("sourceAssetId", holding.sourceAssetId);
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object output) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                UpdateHoldingEntity uhEntity = null;
                Holding h = null;
                if(output instanceof UpdateHoldingEntity) {
                    uhEntity = (UpdateHoldingEntity) output;
                    // The uhEntity null check is always true here because instanceof has already
                    // excluded null; only a missing spData skips the local removal.
                    if(uhEntity != null && uhEntity.spData != null) {
                        h = uhEntity.spData.holding;
                        //remove holding (update local updates)
                        removeHolding(h);
                    }
                    //force account refresh
                    AccountManager.getInstance(context).checkForServerChanges(uhEntity.spHeader, false);
                    listener.onUpdateHoldingComplete(h);
                } else {
                    // Any response that is not an UpdateHoldingEntity is still reported as
                    // complete, with null.
                    listener.onUpdateHoldingComplete(null);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                // Error message
                listener.onUpdateHoldingError(errorMessage);
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urEntity);
    }

    /**
     * Builds a style-to-classification map from a getHoldings response. Names are matched
     * case-insensitively, but each entry is stored under the name the server sent. Any of the four
     * standard styles missing from the response is filled with an empty classification. For a null
     * or empty response the map holds only those empty defaults.
     */
    public final HashMap<String, Classification> createClassifications(GetHoldingsEntity gte) {
        HashMap<String, Classification> cMap = new HashMap<>();
        boolean existingType = false;
        boolean existingAccount = false;
        boolean existingAllocation = false;
        boolean existingSector = false;
        if(gte != null && gte.spData != null && gte.spData.classifications != null && !gte.spData.classifications.isEmpty()) {
            for (Classification c : gte.spData.classifications) {
                if (c != null) {
                    // A null classificationTypeName in the response throws here, and the exception
                    // propagates to the caller.
                    if(c.classificationTypeName.equalsIgnoreCase("typeSixBox")) {
                        existingType = true;
                        cMap.put(c.classificationTypeName, c);
                    } else if(c.classificationTypeName.equalsIgnoreCase("account")) {
                        existingAccount = true;
                        cMap.put(c.classificationTypeName, c);
                    } else if(c.classificationTypeName.equalsIgnoreCase("allocationSevenBox")) {
                        // Remove the trailing classification if it has no assets
                        if(c.classifications != null &&
                                c.classifications.size() > 6 &&
                                (c.classifications.get(6).assets == null ||
                                c.classifications.get(6).assets.size() == 0)) {
                            // An allocationSevenBox with more than six children has its seventh
                            // (index 6) removed only when that child has no assets; the first six
                            // are always kept.
                            c.classifications.remove(6);
                        }
                        // Grouping is applied after the trim so an empty trailing bucket is not
                        // grouped.
                        c.adjustForGrouping(Classification.getGroupingNamesForStyle(c.classificationTypeName));
                        cMap.put(c.classificationTypeName, c);
                        existingAllocation = true;
                    } else if(c.classificationTypeName.equalsIgnoreCase("usStockSector")) {
                        // Remove the trailing classification if it has no assets
                        if(c.classifications != null &&
                                c.classifications.size() > 10 &&
                                (c.classifications.get(10).assets == null ||
                                        c.classifications.get(10).assets.size() == 0)) {
                            // Same rule for usStockSector at index 10: an eleventh child with no
                            // assets is dropped.
                            c.classifications.remove(10);
                        }
                        c.adjustForGrouping(Classification.getGroupingNamesForStyle(c.classificationTypeName));
                        cMap.put(c.classificationTypeName, c);
                        existingSector = true;
                    } else {
                        // Other styles are stored as received, with no trimming or grouping.
                        cMap.put(c.classificationTypeName, c);
                    }
                }
            }
        }
        if(!existingAccount) {
            Classification c = emptyAccountClassification();
            cMap.put(c.classificationTypeName, c);
        }
        if(!existingType) {
            Classification c = Classification.emptyTypeClassification(context);
            cMap.put(c.classificationTypeName, c);
        }
        if(!existingAllocation) {
            Classification c = Classification.emptyAllocationClassification(context);
            cMap.put(c.classificationTypeName, c);
        }
        if(!existingSector) {
            Classification c = Classification.emptyUSSectorCassification(context);
            cMap.put(c.classificationTypeName, c);
        }
        return cMap;
    }

    /**
     * Builds an account classification with one empty node per valid open investment account. Each
     * node is named by the account id in decimal, the form that getClassificationByAccount parses
     * back with Long.valueOf, and has an empty asset list, so local adds can attach holdings.
     */
    public final Classification emptyAccountClassification() {
        Classification acc = new Classification();
        acc.classificationTypeName = "account";
        acc.classifications = new ArrayList<Classification>();

        ArrayList<Account> allInvAccs = AccountManager.getInstance(context).getOpenInvestmentAccounts();
        for(Account a : allInvAccs) {
            if(a.isValidAccountWithAccountId()) {
                Classification accC = new Classification();
                accC.classificationTypeName = Long.toString(a.userAccountId);
                accC.index = a.userAccountId;
                accC.assets = new ArrayList<>();
                acc.classifications.add(accC);
            }
        }
        return acc;
    }

    /**
     * A style counts as empty when it is missing or its total value is 0.
     */
    public boolean isClassificationForStyleEmpty(String style, boolean filtered) {
        boolean isEmpty = true;
        Classification c = getClassificationForStyle(style, filtered);
        if(c != null) {
            isEmpty = (c.value == 0);
        }
        return isEmpty;
    }

    /**
     * Returns the stored root, not a copy, so callers that walk it outside classificationsLock can
     * see concurrent replacements.
     */
    public Classification getClassificationForStyle(String style, boolean filtered) {
        Classification clas = null;
        classificationsLock.lock();
        try {
            if (filtered) {
                if (filteredClassifications != null) {
                    clas = filteredClassifications.get(style);
                }
            } else {
                if (classifications != null) {
                    clas = classifications.get(style);
                }
            }
        } catch (Exception e) {
            Log.e("HoldingsManager", "getClassificationForStyle: " + e.toString(), e.getCause());
        }
        finally {
            classificationsLock.unlock();
        }
        return clas;
    }

    /**
     * With a null or empty id set that AccountManager accepts as the default filter, it returns
     * the stored account root unchanged, which may be null. Otherwise it builds a new "account"
     * root. The root holds the stored child nodes, not copies, whose names parse to ids in the
     * set, with their value, change and percentage fields summed. For example, ids {5,9} with
     * children 5 (value 100) and 9 (value 50) give a root of value 150 with two children.
     */
    public Classification getClassificationByAccount(HashSet<Long> filterAccountsIds) {
        Classification accClas = getClassificationForStyle("account", false);
        // An empty set that is not the default filter falls through and yields a root with no
        // children.
        if((filterAccountsIds == null || filterAccountsIds.isEmpty()) && AccountManager.getInstance(context).isDefaultInvestmentAccountFilter(filterAccountsIds)) {
            return accClas;
        } else {
            Classification nClas = new Classification();
            nClas.classificationTypeName = "account";
            ArrayList<Classification> newAccounts = new ArrayList<>();
            if (filterAccountsIds != null && !filterAccountsIds.isEmpty()) {
                classificationsLock.lock();
                try {
                    // If the account style is missing, accClas is null and this throws; the catch
                    // logs it and the empty root is still returned.
                    for (Classification aC : accClas.classifications) {
                        if (filterAccountsIds.contains(Long.valueOf(aC.classificationTypeName))) {
                            newAccounts.add(aC);
                            nClas.value += aC.value;
                            nClas.oneDayValueChange += aC.oneDayValueChange;
                            nClas.percentOfTMV += aC.percentOfTMV;
                            nClas.oneDayPercentChange += aC.oneDayPercentChange;
                            nClas.percentOfParent += aC.percentOfParent;
                        }
                    }
                } catch (Exception e) {
                    Log.e("HoldingsManager", "getClassificationByAccount: " + e.toString(), e.getCause());
                }
                finally {
                    classificationsLock.unlock();
                }
            }
            nClas.classifications = newAccounts;
            return nClas;
        }
    }

    /**
     * Resolves the style root, then walks the breadcrumbs under classificationsLock; returns null
     * only when the style is missing.
     */
    public Classification getClassificationForStyleWithBreadcrumbs(String style, List<Integer> breadcrumbs, boolean filtered) {
        Classification c = getClassificationForStyle(style, filtered);
        if(c == null) return null;
        classificationsLock.lock();
        try {
            c = getClassificationWithBreadcrumbs(c, breadcrumbs);
        } catch (Exception e) {
            Log.e("HoldingsManager", "getClassificationForStyleWithBreadcrumbs: " + e.toString(), e.getCause());
        }
        finally {
            classificationsLock.unlock();
        }
        return c;
    }

    /**
     * Reads only the first breadcrumb and moves to that child. If the child has no assets but has
     * sub-classifications, it recurses with the remaining breadcrumbs. With [2,0], child 2 is
     * taken; if it is a group node, the walk continues with [0] inside it. An empty list or an
     * out-of-range index returns the current node unchanged.
     */
    public static Classification getClassificationWithBreadcrumbs(Classification classification, List<Integer> breadcrumbs) {
        for(Integer breadcrumbIndex : breadcrumbs) {
            if(classification.classifications.size() > breadcrumbIndex) {
                classification = classification.classifications.get(breadcrumbIndex);
                if(classification.assets == null && classification.classifications != null) {
                    classification = getClassificationWithBreadcrumbs(classification, breadcrumbs.subList(1, breadcrumbs.size()));
                }
            }
            // Unconditional, so the loop runs at most once; deeper levels are reached only through
            // the recursion above.
            break;
        }
        return classification;
    }

    /**
     * Follows the breadcrumbs down through group nodes. Stopping at a node with assets returns
     * those holdings. Following every breadcrumb returns the child classifications found at the
     * end. An empty breadcrumb list returns the root's top-level children. With [1], where child 1
     * has assets [a,b], the result is [a,b].
     */
    public List<?> getFlattenedItemsForStyleWithBreadcrumbs(String style, List<Integer> breadcrumbs, boolean filtered) {
        ArrayList<Object> flattenedItems = new ArrayList<>();
        Classification c = getClassificationForStyle(style, filtered);
        classificationsLock.lock();
        try {
            if (c != null) {
                List<?> items = c.classifications;
                // items are only added when every breadcrumb has been followed
                boolean reachedEnd = true;
                for (Integer breadcrumbIndex : breadcrumbs) {
                    if (items.size() > breadcrumbIndex) {
                        Classification classification = (Classification) items.get(breadcrumbIndex);
                        // A node with assets ends the walk: the assets are added, and then
                        // reachedEnd is cleared so the sibling list is not added as well.
                        if (classification.assets != null) {
                            flattenedItems.addAll(classification.assets);
                        } else if (classification.classifications != null) {
                            items = classification.classifications;
                            continue;
                        }
                    }
                    // Reached after an out-of-range index, after a leaf's assets were added, or at
                    // a node with neither assets nor children.
                    reachedEnd = false;
                    break;
                }
                if (reachedEnd) {
                    flattenedItems.addAll(items);
                }
            }
        } catch (Exception e) {
            Log.e("HoldingsManager", "getFlattenedItemsForStyleWithBreadcrumbs: " + e.toString(), e.getCause());
        }
        finally {
            classificationsLock.unlock();
        }
        return flattenedItems;
    }

    /**
     * Fetches classifications for a chosen subset of accounts into filteredClassifications and
     * leaves the main cache untouched. manualQuerying is true while the request is in flight. If
     * the subset equals the default filter, no request is made and the listener completes at once.
     */
    public void queryHoldingClassificationsManuallyForAccounts(HashSet<Long> nonFilteredAccountIds, final OnQueryClassificationListener listener) {
        if(AccountManager.getInstance(context).isDefaultInvestmentAccountFilter(nonFilteredAccountIds)) {
            if(listener != null) listener.onQueryClassificationComplete();
            return;
        }
        // excludeHoldings=true asks for classification totals only, and the account style is left
        // out of the requested styles.
        WebRequest urEntity = new WebRequest(ServerTaskId.GET_HOLDINGS.ordinal(), API_GETHOLDINGS, GetHoldingsEntity.class);
        urEntity.setParameter(CLASSIFICATIONSTYLES, CLASSIFICATIONSTYLE_EXCLUDE_ACCOUNTS);
        urEntity.setParameter(EXCLUDEHOLDINGS, "true");

        if(nonFilteredAccountIds != null && !nonFilteredAccountIds.isEmpty()) {
            // With no explicit ids, every open investment account is sent; if there are none, the
            // request goes out without userAccountIds.
            urEntity.setParameter("userAccountIds", StringUtils.getCollectionAsString(nonFilteredAccountIds));
        } else {
            // Add all open investment account ids
            ArrayList<Account> accounts = AccountManager.getInstance(context).getOpenInvestmentAccounts();
            if (!accounts.isEmpty()) {
                StringBuilder sb = new StringBuilder(accounts.size());
                sb.append('[');
                for (Account a : accounts) {
                    sb.append(String.valueOf(a.userAccountId) + ',');
                }
                // Drops the trailing comma before closing the array: accounts 12 and 34 give
                // "[12,34]".
                sb.deleteCharAt(sb.length() - 1);
                sb.append(']');
                urEntity.setParameter("userAccountIds", sb.toString());
            }
        }

        setManualQuerying(true);
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object output) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                // The whole response, including the empty defaults for missing styles, replaces
                // the previous filtered map.
                GetHoldingsEntity gse = (GetHoldingsEntity)output;
                HashMap<String, Classification> classifications = createClassifications(gse);
                classificationsLock.lock();
                try {
                    filteredClassifications = classifications;
                } catch (Exception e) {
                    Log.e("HoldingsManager", "queryTypeHoldingsManuallyForAccounts: " + e.toString(), e.getCause());
                }
                finally {
                    classificationsLock.unlock();
                }

                setManualQuerying(false);
                if (listener != null) listener.onQueryClassificationComplete();
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                // Clears the in-flight flag on failure too, so listeners watching manualQuerying
                // are not left waiting.
                setManualQuerying(false);
                if (listener != null) listener.onQueryClassificationError(errorMessage, errors);
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urEntity);
    }

    /**
     * Refreshes the main cache for all open investment accounts. With none, it stores an empty
     * holdings list and default empty classifications locally; no request is made and no broadcast
     * is sent. Otherwise one getHoldings call is made, and a second one is chained when some
     * accounts are excluded from the household.
     */
    public final void queryHoldingsByType() {
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;
        ArrayList<Account> accounts = AccountManager.getInstance(context).getOpenInvestmentAccounts();
        int numAccts = accounts.size();
        if(numAccts == 0) {
            holdingsLock.lock();
            try {
                // An empty list, not null, so holdingsQueried() reports the fetch as done.
                holdings = new ArrayList<Holding>();
            } catch (Exception e) {
                Log.e("HoldingsManager", "queryHoldingsByType: " + e.toString(), e.getCause());
            }
            finally {
                holdingsLock.unlock();
            }
            classificationsLock.lock();
            try {
                classifications = createClassifications(null);
            } catch (Exception e) {
                Log.e("HoldingsManager", "queryHoldingsByType: " + e.toString(), e.getCause());
            }
            finally {
                classificationsLock.unlock();
            }
        } else {
            //turn into accountIds parameter
            StringBuilder sb = new StringBuilder(numAccts);
            // Same id-array format as the manual query, for example "[12,34]".
            sb.append('[');
            for(Account a : accounts) {
                sb.append(String.valueOf(a.userAccountId) + ',');
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(']');

            final HashSet<Long> filterdValidIds = AccountManager.getInstance(context).getValidInvestmentUserAccountIdsIncludedInHousehold();
            // Compares only counts: all styles are requested when no household filter applies or
            // when it includes as many accounts as are open.
            final boolean includeAllStyles = (filterdValidIds == null || accounts.size() == filterdValidIds.size());

            WebRequest urEntity = new WebRequest(ServerTaskId.GET_HOLDINGS.ordinal(), API_GETHOLDINGS, GetHoldingsEntity.class);
            if(includeAllStyles) {
                urEntity.setParameter(CLASSIFICATIONSTYLES, CLASSIFICATIONSTYLE_PARAM);
            } else {
                // If there are excluded accounts, only request account styles
                urEntity.setParameter(CLASSIFICATIONSTYLES, CLASSIFICATIONSTYLE_ACCOUNT);
            }
            // Asks the server to merge positions held in several accounts into one holding where
            // it can.
            urEntity.setParameter(CONSOLIDATE_MULTIPLE_ACCOUNTS, "true");
            urEntity.setParameter("userAccountIds", sb.toString());

            WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object output) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                // No type check before the cast; the response is expected to be a
                // GetHoldingsEntity with spData present.
                GetHoldingsEntity gse = (GetHoldingsEntity)output;
                List<Holding> hList = gse.spData.holdings;
                HashMap<String, Classification> classes = createClassifications(gse);

                // A response without holdings still marks them as queried, with an empty list.
                if(hList == null) {
                    //create empty list
                    hList = new ArrayList<Holding>();
                }
                holdingsLock.lock();
                try {
                    // The cast assumes the deserialized list is an ArrayList; the catch logs it if
                    // not, and the previous holdings stay in place.
                    holdings = (ArrayList<Holding>) hList;
                } catch(Exception e) {
                    Log.e("HoldingsManager", "queryHoldingsByType: " + e.toString(), e.getCause());
                }
                finally {
                    holdingsLock.unlock();
                }

                classificationsLock.lock();
                try {
                    // With excluded accounts, only the account style from this all-accounts
                    // response is kept; the other styles are filled by the follow-up query for
                    // household accounts only.
                    if (includeAllStyles) {
                        classifications = classes;
                    } else {
                        // Add account styles only
                        classifications = new HashMap<>();
                        classifications.put("account", classes.get("account"));
                    }
                } catch (Exception e) {
                    Log.e("HoldingsManager", "queryHoldingsByType: " + e.toString(), e.getCause());
                }
                finally {
                    // classificationsLock is released here in both cases. When only the account
                    // style was stored, queryHoldingsByTypeForNonExcludedAccounts then merges the
                    // other styles under its own hold of the lock.
                    // REFRESH_HOLDINGS_TYPE is sent only after that merge, so listeners never see
                    // the account-only map announced.
                    classificationsLock.unlock();
                    if (includeAllStyles) {
                        //dispatch message
                        Intent intent = new Intent(REFRESH_HOLDINGS_TYPE);
                        PCBroadcastUtils.sendBroadcast(intent);
                    }
                    else
                    {
                        queryHoldingsByTypeForNonExcludedAccounts();
                    }
                }
            }

            // Failures are ignored: the previous holdings and classifications stay, and no
            // broadcast is sent.
            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
            }
            });
            wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urEntity);
        }
    }

    /**
     * Fetches type, allocation and sector styles for the household-included accounts only, and
     * writes them into the existing classifications map next to the account style. With no such
     * accounts, the whole map, account style included, is reset to empty defaults and no broadcast
     * is sent.
     */
    public final void queryHoldingsByTypeForNonExcludedAccounts() {
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;
        HashSet<Long> validIds = AccountManager.getInstance(context).getValidInvestmentUserAccountIdsIncludedInHousehold();
        if(validIds == null || validIds.isEmpty()) {
            // The lock is taken here and the finally below releases it.
            classificationsLock.lock();
            try {
                // createClassifications(null) returns only the empty standard styles.
                classifications = createClassifications(null);
            } catch (Exception e) {
                Log.e("HoldingsManager", "queryHoldingsByTypeForNonExcludedAccounts: " + e.toString(), e.getCause());
            }
            finally {
                classificationsLock.unlock();
            }
        } else {
            // The account style is excluded here because the caller has already stored it from the
            // all-accounts response.
            WebRequest urEntity = new WebRequest(ServerTaskId.GET_HOLDINGS.ordinal(), API_GETHOLDINGS, GetHoldingsEntity.class);
            urEntity.setParameter(CLASSIFICATIONSTYLES, CLASSIFICATIONSTYLE_EXCLUDE_ACCOUNTS);
            urEntity.setParameter(CONSOLIDATE_MULTIPLE_ACCOUNTS, "true");
            urEntity.setParameter("userAccountIds", StringUtils.getCollectionAsString(validIds));

            WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
                @Override
                public void onRemoteCallComplete(Object output) {
                    if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                    // The three keys below always exist in classes, because createClassifications
                    // fills any missing standard style with an empty default.
                    GetHoldingsEntity gse = (GetHoldingsEntity) output;
                    HashMap<String, Classification> classes = createClassifications(gse);
                    // The lock is taken by this callback's thread and released in the finally below.
                    classificationsLock.lock();
                    try {
                        // If initializeSession cleared the map while this request was in flight,
                        // this put throws; the catch logs it, and the broadcast below is still
                        // sent.
                        classifications.put("typeSixBox", classes.get("typeSixBox"));
                        classifications.put("allocationSevenBox", classes.get("allocationSevenBox"));
                        classifications.put("usStockSector", classes.get("usStockSector"));
                    } catch (Exception e) {
                        Log.e("HoldingsManager", "queryHoldingsByTypeForNonExcludedAccounts: " + e.toString(), e.getCause());
                    }
                    finally {
                        classificationsLock.unlock();
                    }
                    //dispatch message
                    Intent intent = new Intent(REFRESH_HOLDINGS_TYPE);
                    PCBroadcastUtils.sendBroadcast(intent);
                }

                @Override
                public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                    // No data changes on failure and no broadcast goes out; the only action is
                    // releasing classificationsLock when this thread holds it.
                    if (classificationsLock.isHeldByCurrentThread()) {
                        classificationsLock.unlock();
                    }
                }
            });
            wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urEntity);
        }
    }

    /**
     * Returns the first cash holding of the account as the cached object itself, not a clone. It
     * returns null when the account has none, and also before holdings are fetched, because
     * iterating null throws and the catch swallows it.
     */
    public Holding getCashHoldingForUserAccountId(long userAccountId) {
        Holding cashHolding = null;
        holdingsLock.lock();
        try {
            for(Holding h : holdings) {
                if(h.userAccountId == userAccountId && h.isCash()) {
                    cashHolding = h;
                    break;
                }
            }
        } catch(Exception e) {
            Log.e("HoldingsManager", "getCashHoldingForUserAccountId: " + e.toString(), e.getCause());
        }
        finally {
            holdingsLock.unlock();
        }
        return cashHolding;
    }

    /**
     * Resolves a free-text term to one security through the server.
     */
    public void searchSecurity(String searchTerm, final SearchSecurityListener listener) {
        WebRequest wr = new WebRequest(ServerTaskId.SEARCH_SECURITY.ordinal(), API_SEARCH_SECURITY, SearchSecurityEntity.class);
        wr.setParameter(RESOLVESEARCHTERM, searchTerm);

        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object output) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                if (output instanceof SearchSecurityEntity) {
                    SearchSecurityEntity ssEntity = (SearchSecurityEntity) output;
                    // Only a missing entity, missing spData, or a symbol equal to "" is reported
                    // as not found, with null; a null symbol still counts as found.
                    if(ssEntity != null && ssEntity.spData != null && !"".equals(ssEntity.spData.symbol)) {
                        listener.onSearchSecurityComplete(ssEntity);
                    } else {
                        listener.onSearchSecurityComplete(null);
                    }
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                // Error message
                listener.onSearchSecurityError(errorMessage);
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Refreshes the cached coin list when the profile has cryptocurrency enabled; otherwise it
     * returns without calling the listener.
     */
    public void queryCryptoCoins(final OnGetCryptoCoinsListener listener) {
        if(!BaseProfileManager.getInstance().cryptocurrencyEnabled()) {
            return;
        }
        WebRequest onEntity = new WebRequest(ServerTaskId.GET_CRYPTO_COINS.ordinal(), API_GET_CRYPTO_COINS, GetCryptoCoinsEntity.class);
        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object output) {
                if (output instanceof GetCryptoCoinsEntity) {
                    GetCryptoCoinsEntity gccEntity = (GetCryptoCoinsEntity) output;
                    if(gccEntity != null) {
                        // An empty or absent list keeps the previous cryptoCoins instead of
                        // clearing it.
                        if (gccEntity.spData != null && !gccEntity.spData.isEmpty()) {
                            cryptoCoins = gccEntity.spData;
                        }
                        // The coin list is cached even after logout; only the listener callback is
                        // skipped.
                        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess())
                            return;
                        if (listener != null) listener.onGetCryptoCoinsComplete(cryptoCoins);
                    }
                }
            }
            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                // Error message
                if (listener != null) listener.onGetCryptoCoinsError(errorMessage, errors);
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, onEntity);
    }

    /**
     * Filters the cached coins locally, with no network call. A null or empty search returns every
     * coin. Otherwise a case-insensitive prefix match is used, so "b" matches "BTC" and "BCH" but
     * not "WBTC". Results are sorted with SORT_CURRENCY.
     */
    public ArrayList<Cryptocurrency> searchCryptocurrency(String searchText) {
        ArrayList<Cryptocurrency> crList = new ArrayList<>();
        if(cryptoCoins == null) {
            return crList;
        }
        for(String coin : cryptoCoins) {
            boolean validCoin = (TextUtils.isEmpty(searchText)|| (coin.toLowerCase().indexOf(searchText.toLowerCase()) == 0));
            if (validCoin) {
                Cryptocurrency cc = new Cryptocurrency();
                cc.currency = coin;
                crList.add(cc);
            }
        }
        Collections.sort(crList, SORT_CURRENCY);
        return crList;
    }

    public interface OnGetCryptoCoinsListener {
        void onGetCryptoCoinsComplete(List<String> cryptoCoins);
        void onGetCryptoCoinsError(String errorMessage, List<PCError> errors);
    }

    public interface OnQueryClassificationListener {
        void onQueryClassificationComplete();
        void onQueryClassificationError(String errorMessage, List<PCError> errors);
    }

    public interface UpdateHoldingListener {
        void onUpdateHoldingComplete(Holding holding);
        void onUpdateHoldingError(String message);
    }

    public interface SearchSecurityListener {
        void onSearchSecurityComplete(SearchSecurityEntity sse);
        void onSearchSecurityError(String errorMessage);
    }

    /**
     * Orders Cryptocurrency entries by their currency string through StringUtils.compareStrings.
     */
    public static Comparator<Cryptocurrency> SORT_CURRENCY = new Comparator<Cryptocurrency>() {
        public int compare(Cryptocurrency obj1, Cryptocurrency obj2) {
            return StringUtils.compareStrings(obj1.currency, obj2.currency);
        }
    };

    /**
     * Looks up the current price of a coin through the security search endpoint. The listener gets
     * a clone of the argument with currentPrice filled from the response, or with its original
     * price if the response has no spData.
     */
    public void searchCryptocurrency(final Cryptocurrency cryptocurrency, final OnSearchCryptocurrencyListener listener) {
        WebRequest wr = new WebRequest(ServerTaskId.SEARCH_SECURITY.ordinal(), API_SEARCH_CRYPTOCURRENCY, SearchSecurityEntity.class);
        wr.setParameter(RESOLVESEARCHTERM, cryptocurrency.getAPIFormattedParam());

        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object output) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                Cryptocurrency cr = (Cryptocurrency) cryptocurrency.clone();
                SearchSecurityEntity ssEntity = (SearchSecurityEntity) output;
                if (ssEntity != null && ssEntity.spData != null) {
                    cr.currentPrice = ssEntity.spData.currentPrice;
                }
                if (listener != null) listener.onSearchCryptocurrencyComplete(cr);
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                // Error message
                if (listener != null) listener.onSearchCryptocurrencyError(errorMessage, errors);
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wr);
    }

    /**
     * Creates a crypto holding in the target account at the coin's current price. Price and
     * quantity are formatted with their own crypto precisions. On success the returned holding is
     * added to the local cache.
     */
    public void addCryptocurrency(final Cryptocurrency cryptocurrency, double quantity, long targetAccountId, final UpdateHoldingListener listener) {
        WebRequest urEntity = new WebRequest(ServerTaskId.ADD_HOLDING.ordinal(), API_ADDHOLDING, UpdateHoldingEntity.class);
        urEntity.setParameter("userAccountId", Long.toString(targetAccountId));
        urEntity.setParameter("ticker", cryptocurrency.getAPIFormattedParam());
        urEntity.setParameter("price", PCNumberUtils.apiFormattedQuantity(cryptocurrency.currentPrice, Cryptocurrency.CRYPTOCURRENCY_PRICE_PRECISION));
        urEntity.setParameter("quantity", PCNumberUtils.apiFormattedQuantity(quantity, Cryptocurrency.CRYPTOCURRENCY_QUANTITY_PRECISION));
        // Sends the last server change id known to AccountManager along with the edit.
        urEntity.setParameter("lastServerChangeId", Long.toString(AccountManager.getInstance(context).getLastServerChangeId()));

        WebServiceTask wsTask =  new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object output) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                if(output instanceof UpdateHoldingEntity) {
                    UpdateHoldingEntity uhEntity = (UpdateHoldingEntity)output;
                    Holding h = null;
                    if(uhEntity != null && uhEntity.spData != null) {
                        h = uhEntity.spData.holding;
                        //add holding (update local updates)
                        addHolding(h);
                        //force account refresh
                        AccountManager.getInstance(context).checkForServerChanges(uhEntity.spHeader, false);
                    }
                    listener.onUpdateHoldingComplete(h);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                // Error message
                listener.onUpdateHoldingError(errorMessage);
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urEntity);
    }

    /**
     * Changes only the quantity of an existing crypto holding, identified by account and ticker;
     * on success the local cache is updated with the returned holding.
     */
    public void updateCryptocurrency(Holding holding, double quantity, final UpdateHoldingListener listener) {
        WebRequest urEntity = new WebRequest(ServerTaskId.UPDATE_HOLDING.ordinal(), API_UPDATEHOLDING, UpdateHoldingEntity.class);
        urEntity.setParameter("userAccountId", Long.toString(holding.userAccountId));
        urEntity.setParameter("ticker", holding.ticker);
        urEntity.setParameter("quantity", PCNumberUtils.apiFormattedQuantity(quantity, Cryptocurrency.CRYPTOCURRENCY_QUANTITY_PRECISION));
        // sourceAssetId is sent only when present and non-empty.
        if(holding.sourceAssetId != null && !holding.sourceAssetId.isEmpty())
        {
            urEntity.setParameter("sourceAssetId", holding.sourceAssetId);
        }
        urEntity.setParameter("lastServerChangeId", Long.toString(AccountManager.getInstance(context).getLastServerChangeId()));

        WebServiceTask wsTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object output) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess())
                    return;

                if (output instanceof UpdateHoldingEntity) {
                    UpdateHoldingEntity uhEntity = (UpdateHoldingEntity) output;
                    Holding h = null;
                    if (uhEntity != null && uhEntity.spData != null) {
                        h = uhEntity.spData.holding;
                        //update holding (update local updates)
                        updateHolding(h);
                        //force account refresh
                        AccountManager.getInstance(context).checkForServerChanges(uhEntity.spHeader, false);
                    }
                    listener.onUpdateHoldingComplete(h);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
                // Error message
                listener.onUpdateHoldingError(errorMessage);
            }
        });
        wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urEntity);
    }

    public interface OnSearchCryptocurrencyListener {
        void onSearchCryptocurrencyComplete(Cryptocurrency cryptocurrency);
        void onSearchCryptocurrencyError(String errorMessage, List<PCError> errors);
    }

    public boolean getManualQuerying() {
        return manualQuerying;
    }

    /**
     * PropertyChangeSupport fires only when the old and new values differ, so setting the same
     * value twice notifies once.
     */
    public void setManualQuerying(boolean newValue) {
        boolean oldValue = manualQuerying;
        manualQuerying = newValue;
        propertyChangeSupport.firePropertyChange("manualQuerying", oldValue, newValue);
    }

    /**
     * Listeners subscribe per property name; "manualQuerying" is the only property this class
     * fires.
     */
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(property, listener);
    }
}
