/*
 * Builds an investment holdings screen as a vertical stack: a quote chart with two chicklets, a
 * sort header, and a list of holdings. Holdings from the HoldingsManager singleton are merged per
 * security across accounts into one aggregate Classification, which is handed to the list adapter.
 * Tapping a market-priced row selects or clears a ticker in the shared QuoteManager, and the chart
 * then reloads. A deep-link "ua" argument can set an account filter, which onResume reapplies;
 * onPause undoes the monitoring, filter and listeners set up in onResume. The options menu
 * switches to other investment screens, and the right chicklet opens a benchmark picker that
 * toggles QuoteManager.selectedIndex.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.manager.QuoteManager;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.Quote;
import com.bridezo.pcapandroid.core.ui.banner.BannerFragmentNavigationCode;
import com.bridezo.pcapandroid.core.ui.chart.marketmovers.BenchmarkAlertDialogView;
import com.bridezo.pcapandroid.core.ui.chart.marketmovers.MarketMoverHoldingsChart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.sort.HoldingSortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.ui.widget.BasePortfolioChicklet;
import com.bridezo.pcapandroid.core.ui.widget.SelectionDialogFragment;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * The fragment is its own listener for list clicks, property changes from QuoteManager and the
 * date range, the sort header, the selection dialogs and the chicklets, so every one of these
 * callbacks ends up in the methods below.
 */
public class MarketMoverHoldingsFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, PropertyChangeListener, BannerFragmentNavigationCode, SortHeader.OnSortHeaderListener,
        SelectionDialogFragment.SelectionDialogFragmentDataSource, SelectionDialogFragment.SelectionDialogFragmentDelegate,
        BasePortfolioChicklet.BasePortfolioChickletDelegate, BenchmarkAlertDialogView.BenchmarkAlertDialogDelegate {
    /**
     * Set to true whenever the deep link carries a "ua" key, even an empty one. While true,
     * setDefaultAccounts leaves the account choice alone and onResume reapplies
     * selectedUserAccountIds to QuoteManager.
     */
    private boolean hasDeepLinkPresetUserAccountIds = false;
    public Resources resources;
    public LinearLayout containerView;
    public MarketMoverHoldingsChart chartView;
    public DefaultListView listView;
    public HoldingSortHeader holdingsSortHeader;
    public MarketMoverHoldingsListAdapter listAdapter;

    /**
     * Stays null unless the deep link is parsed or setDefaultAccounts fills it. It is the account
     * set passed through getClassifications to HoldingsManager, and it is written into the
     * navigation link built in onSelectionDialogFragmentSelect.
     */
    public HashSet<Long> selectedUserAccountIds = null;
    /**
     * getSelectionDialogFragmentSelection turns this value into position 0, 1 or 2 of the group-by
     * dialog, and onGroupingSelected turns a position back into a value.
     */
    public MarketMoverHoldingsListAdapter.MarketMoverHoldingsListGrouping grouping = MarketMoverHoldingsListAdapter.MarketMoverHoldingsListGrouping.NONE;
    /**
     * 0 sorts by name, 1 by day change and 2 by value, as in sortHoldings. The defaults match the
     * header's setSort(1, SORT_DESCENDING) call in createListAdapter.
     */
    public int sortIndex = 1;
    public SortHeaderItem.SortDirection sortDirection = SortHeaderItem.SortDirection.SORT_DESCENDING;
    /**
     * Kept in a field so that onItemClicked can dismiss it. It is assigned only in
     * onSelectComparison.
     */
    public AlertDialog benchmarkAlertDialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the switch-feature item.
        setHasOptionsMenu(true);
    }

    public int getPositionForId(String idString) {
        return QuoteManager.getInstance(ApplicationUtils.getApplicationContext()).positionForId(idString);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the super call is discarded. containerView is added to the
        // inherited rootView, and rootView is what this method returns.
        super.onCreateView(inflater, container, savedInstanceState);

        FragmentActivity activity = getActivity();

        // Setup container view
        containerView = new LinearLayout(activity);
        containerView.setId(R.id.container_view);

        // Background color
        ViewUtils.setDefaultBackgroundColor(containerView);
        containerView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(linearLayoutParams);

        // Setup chart
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1.f);
        // This must run before the addView below, because createChartView is what assigns
        // chartView.
        createChartView(activity);
        containerView.addView(chartView, containerLayoutParams);

        // Setup header
        createHeader(activity);

        // Setup list
        listView = new DefaultListView(activity);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Empty view
        listView.setEmptyTitleText(R.string.no_securities);

        listView.setBackgroundColor(PCColors.defaultBackgroundColor());
        containerView.addView(listView, containerLayoutParams);
        listView.setEmptyViewLayoutParams(containerLayoutParams);
        // No adapter exists yet at this point. This call only shows the loading indicator until
        // HoldingsManager reports that holdings have been queried.
        updateEmptyView();
        chartView.reloadQuoteData();
        rootView.addView(containerView);
        return rootView;
    }

    public void createChartView(Context context) {
        chartView = new MarketMoverHoldingsChart(context);
        // Shows the benchmark currently chosen in QuoteManager. Both chicklets delegate to this
        // fragment, so their taps reach onSelectComparison and onSelectInfo.
        chartView.chickletContainer.rightChicklet.setKey(QuoteManager.getInstance(ApplicationUtils.getApplicationContext()).selectedIndex);
        chartView.chickletContainer.leftChicklet.delegate = this;
        chartView.chickletContainer.rightChicklet.delegate = this;
    }

    public void createHeader(Context context) {
        createSortHeader(context);
    }

    public void createSortHeader(Context context) {
        holdingsSortHeader = new HoldingSortHeader(context, true, false);
        // Sort taps on the header arrive in onSortHeaderSortSelected.
        holdingsSortHeader.setListener(this);
        containerView.addView(holdingsSortHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The fragment expects the query parameters of the navigation link as a Hashtable of
            // strings under this argument key.
            Serializable uriQueryHashTableObject = bundle.getSerializable("NAVIGATION_URI_QUERY");
            if (uriQueryHashTableObject != null) {
                Hashtable<String, String> uriQueryHashTable = (Hashtable<String, String>) uriQueryHashTableObject;
                if (!uriQueryHashTable.isEmpty()) {
                    String selectedAccountIdString = uriQueryHashTable.get("ua");
                    if (selectedAccountIdString != null) {
                        // The flag is set before the emptiness check. An empty "ua" value
                        // therefore marks the link as preset but leaves both
                        // selectedUserAccountIds and the QuoteManager filter unchanged.
                        hasDeepLinkPresetUserAccountIds = true;
                        if (!selectedAccountIdString.isEmpty()) {
                            // Accepts a bracketed, comma-separated list: "[12,34]" becomes {12,
                            // 34}. Entries are trimmed, and any entry that is still not a plain
                            // number is skipped.
                            selectedAccountIdString = selectedAccountIdString.replace("[", "").replace("]", "");
                            // For "[]" the cleaned string is "", so split returns one empty entry;
                            // it fails to parse and the result is an empty set. For a value of
                            // only commas such as ",,", split drops the trailing empty strings and
                            // returns no entries. In that case selectedUserAccountIds keeps its
                            // old value, while the empty set still goes to the filter check below.
                            String[] selectedAccountIdArray = selectedAccountIdString.split(",");
                            HashSet<Long> selectedAccountIdHashSet = new HashSet<Long>(selectedAccountIdArray.length);
                            if (selectedAccountIdArray.length > 0) {
                                for (String selectedAccountIdInString : selectedAccountIdArray) {
                                    try {
                                        Long selectedAccountId = Long.valueOf(selectedAccountIdInString.trim());
                                        selectedAccountIdHashSet.add(selectedAccountId);
                                    } catch (NumberFormatException e) {
                                        // Entries that are not numbers are skipped.
                                    }
                                }
                                this.selectedUserAccountIds = selectedAccountIdHashSet;
                            }
                            AccountManager accountManager = AccountManager.getInstance(ApplicationUtils.getApplicationContext());
                            // If the set equals the default investment account filter,
                            // QuoteManager gets null; otherwise it gets the parsed set. onResume
                            // and onSelectionDialogFragmentSelect apply the same rule.
                            boolean isDefaultInvestmentAccountFilter = accountManager.isDefaultInvestmentAccountFilter(selectedAccountIdHashSet);
                            if (isDefaultInvestmentAccountFilter) {
                                QuoteManager.getInstance(ApplicationUtils.getApplicationContext()).setAccountFilter(null);
                            } else {
                                QuoteManager.getInstance(ApplicationUtils.getApplicationContext()).setAccountFilter(selectedAccountIdHashSet);
                            }
                        }
                    }
                }
            }
        }

        // Setup list adapter
        createListAdapter(getActivity());
        // The adapter is created only after the deep link is parsed. This way the first
        // refreshHoldings call, made inside createListAdapter, already uses the parsed account
        // set.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        // A "QUOTES_REFRESH" broadcast reloads the chart and its loader. A "REFRESH_HOLDINGS_TYPE"
        // broadcast, registered below, rebuilds the list.
        PCBroadcastUtils.observe(this, "QUOTES_REFRESH", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                refreshQuotes();
            }
        });

        PCBroadcastUtils.observe(this, "REFRESH_HOLDINGS_TYPE", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                refreshHoldings();
            }
        });
    }

    public void createListAdapter(Context context) {
        // Empty view
        listView.setEmptyTitleText(R.string.no_holdings);

        // Create list adapter
        listAdapter = new MarketMoverHoldingsListAdapter(context);
        // The list view is attached to the adapter before refreshHoldings populates it.
        // refreshHoldings also needs this.listAdapter to be assigned first.
        listAdapter.setListView(listView);
        // Sets only the header's display. The sortIndex and sortDirection fields already hold
        // these same defaults.
        holdingsSortHeader.setSort(1, SortHeaderItem.SortDirection.SORT_DESCENDING);
        refreshHoldings();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();

        // QuoteManager
        QuoteManager quoteManager = QuoteManager.getInstance(ApplicationUtils.getApplicationContext());
        // onPause resets the QuoteManager account filter to its default, so a deep-link filter has
        // to be applied again on every resume.
        if (hasDeepLinkPresetUserAccountIds && selectedUserAccountIds != null) {
            boolean isDefaultInvestmentAccountFilter = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).isDefaultInvestmentAccountFilter(selectedUserAccountIds);
            quoteManager.setAccountFilter(isDefaultInvestmentAccountFilter ? null : selectedUserAccountIds);
        }
        // Monitoring and quotes are queried for the selected investment date range. Then the
        // fragment listens for "manualQuerying" and the date range's "hasChanged"; onPause removes
        // both, so each resume registers exactly once.
        quoteManager.startMonitoring(true);
        DateRangeSelectionManager pcDateRangeSelectionManager = DateRangeSelectionManager.getInstance();
        quoteManager.queryQuotesManually(false, pcDateRangeSelectionManager.getSelectedDateRange(DateRangeType.INVESTMENT));
        quoteManager.addPropertyChangeListener("manualQuerying", this);
        DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT).addPropertyChangeListener("hasChanged", this);
        refreshHoldings();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a holdings view each time the fragment starts.
        GAManager.didViewHoldings();
    }

    public void onPause() {
        super.onPause();
        QuoteManager quoteManager = QuoteManager.getInstance(ApplicationUtils.getApplicationContext());
        // Reverses onResume: the selected ticker is cleared, monitoring stops, and the account
        // filter returns to its default. The date range is null-checked before its listener is
        // removed.
        quoteManager.setTicker(null);
        quoteManager.startMonitoring(false);
        quoteManager.resetAccountFilterToDefault();
        PCDateRange pcDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
        if (pcDateRange != null) {
            pcDateRange.removePropertyChangeListener("hasChanged", this);
        }
        quoteManager.removePropertyChangeListener("manualQuerying", this);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        FragmentActivity activity = getActivity();
        // The fragment serves as both data source and delegate of this popover, so the list shown
        // and the handling of a choice come from the SelectionDialogFragment methods below.
        SelectionDialogFragment.addPopoverSelectionDialogMenuItem(activity, menu, R.id.menu_switch_feature,
                R.drawable.ic_action_switchfeature, 1, 2, this, this, null);
    }

    public void updateEmptyView() {
        // The list shows its loading indicator for as long as HoldingsManager has not yet queried
        // holdings.
        boolean holdingsQueried = HoldingsManager.getInstance(ApplicationUtils.getApplicationContext()).holdingsQueried();
        listView.setEmptyLoadingIndicator(!holdingsQueried);
    }

    /**
     * A null or empty set includes every holding; otherwise only holdings whose userAccountId is
     * in the set are included. For example, with {12}, a holding of account 34 gives false.
     */
    private boolean isHoldingIncludedInAccountSet(Holding holding, HashSet<Long> accountSet) {
        if (accountSet == null) {
            return true;
        }
        boolean userAccountIdMatch = true;
        boolean selectedAnyAccounts = !accountSet.isEmpty();
        if (selectedAnyAccounts) {
            userAccountIdMatch = accountSet.contains(holding.userAccountId);
        }
        return userAccountIdMatch;
    }

    public List<Classification> getClassifications() {
        return createDefaultDataProviderForAccountSet(selectedUserAccountIds);
    }

    /**
     * Always returns a one-element list holding a single aggregate Classification. Without
     * holdings, that classification keeps its default values and its assets are not assigned.
     */
    public ArrayList<Classification> createDefaultDataProviderForAccountSet(HashSet<Long> accountSet) {
        ArrayList<Classification> uiClassifications = new ArrayList<>();
        Classification uiClassification = new Classification();
        uiClassifications.add(uiClassification);
        HoldingsManager holdingsManager = HoldingsManager.getInstance(ApplicationUtils.getApplicationContext());
        if (holdingsManager.hasHoldings()) {
            ArrayList<Holding> computedHoldings = new ArrayList<Holding>(holdingsManager.numHoldings());
            // Each child classification is one account: its classificationTypeName is parsed as
            // the account id, and its assets are that account's holdings.
            Classification holdingsListFull = holdingsManager.getClassificationByAccount(accountSet);
            if (holdingsListFull != null) {
                if (holdingsListFull.classifications != null) {
                    // Non-cash holdings are keyed by ticker, else by cusip, else by sourceAssetId,
                    // and all three kinds of key share this one map. The first holding for a key
                    // is stored as a clone, and later ones are merged into that clone, not into
                    // the holding from the manager.
                    HashMap<String, Holding> combinedTickerHashMap = new HashMap<String, Holding>(holdingsManager.numHoldings());
                    for (Classification classification : holdingsListFull.classifications) {
                        Long accountIdLong = Long.valueOf(classification.classificationTypeName);
                        List<Holding> holdings = classification.assets;
                        if (holdings != null && accountIdLong != null) {
                            for (Holding holding : holdings) {
                                // Cash holdings are never merged; each is added as its own clone.
                                if (holding.isCash()) {
                                    computedHoldings.add((Holding) holding.clone());
                                } else {
                                    if (holding.ticker != null && !holding.ticker.isEmpty()) {
                                        Holding existingHolding = combinedTickerHashMap.get(holding.ticker);
                                        if (existingHolding != null) {
                                            existingHolding.mergeWithAnotherHolding(holding);
                                        } else {
                                            combinedTickerHashMap.put(holding.ticker, (Holding) holding.clone());
                                        }
                                    } else if (holding.cusip != null && !holding.cusip.isEmpty()) {
                                        Holding existingHolding = combinedTickerHashMap.get(holding.cusip);
                                        if (existingHolding != null) {
                                            existingHolding.mergeWithAnotherHolding(holding);
                                        } else {
                                            combinedTickerHashMap.put(holding.cusip, (Holding) holding.clone());
                                        }
                                    } else if (holding.sourceAssetId != null && !holding.sourceAssetId.isEmpty()) {
                                        Holding existingHolding = combinedTickerHashMap.get(holding.sourceAssetId);
                                        if (existingHolding != null) {
                                            existingHolding.mergeWithAnotherHolding(holding);
                                        } else {
                                            combinedTickerHashMap.put(holding.sourceAssetId, (Holding) holding.clone());
                                        }
                                    } else {
                                        // A holding with no ticker, cusip or source id cannot be
                                        // matched, so it stays a separate row.
                                        computedHoldings.add((Holding) holding.clone());
                                    }
                                }

                                // Compute parent values
                                uiClassification.value += holding.value;
                                uiClassification.percentOfParent += holding.percentOfParent;
                                uiClassification.percentOfTMV += holding.percentOfTMV;
                                uiClassification.oneDayValueChange += holding.oneDayValueChange;
                                uiClassification.oneDayPercentChange += holding.oneDayPercentChange * (holding.value - holding.oneDayValueChange);
                            }
                        }
                    }
                    // Merged holdings come after cash and unkeyed ones, in HashMap order. This
                    // method does not sort them.
                    computedHoldings.addAll(combinedTickerHashMap.values());
                }
            }
            // Divides the weighted sum by the total previous value. Continuing the example: value
            // 205 minus change 5 gives 200, and 500/200 gives 2.5. When the previous value is
            // zero, the division is skipped and the field keeps the raw weighted sum.
            double previousValue = uiClassification.value - uiClassification.oneDayValueChange;
            if (previousValue != 0) {
                uiClassification.oneDayPercentChange /= previousValue;
            }
            uiClassification.assets = computedHoldings;

        }
        return uiClassifications;
    }

    public void refreshHoldings() {
        // The indicator is cleared first; updateEmptyView then sets it again from
        // HoldingsManager's queried state.
        listView.setEmptyLoadingIndicator(false);
        List<Classification> holdingsList = getClassifications();
        MarketMoverHoldingsListAdapter listAdapter = this.listAdapter;
        listAdapter.populate(holdingsList);
        updateEmptyView();
    }

    /**
     * A null or empty list is left unchanged. Any sortIndex other than 0, 1 or 2 sorts by name
     * ascending and ignores sortDirection.
     */
    public void sortHoldings(List<Holding> holdings) {
        if (holdings == null || holdings.isEmpty()) {
            return;
        }
        if (sortIndex == 0) {
            final boolean sortAscending = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING;
            Collections.sort(holdings, sortAscending ? Holding.SORT_NAME : Collections.reverseOrder(Holding.SORT_NAME));
        } else if (sortIndex == 1) {
            final boolean sortAscending = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING;
            Collections.sort(holdings, sortAscending ? Holding.SORT_DAY_CHANGE : Collections.reverseOrder(Holding.SORT_DAY_CHANGE));
        } else if (sortIndex == 2) {
            final boolean sortAscending = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING;
            Collections.sort(holdings, sortAscending ? Holding.SORT_VALUE : Collections.reverseOrder(Holding.SORT_VALUE));
        } else {
            Collections.sort(holdings, Holding.SORT_NAME);
        }
    }

    public void refreshQuotes() {
        chartView.reloadQuoteData();
        QuoteManager quoteManager = QuoteManager.getInstance(ApplicationUtils.getApplicationContext());
        // The chart loader stays visible while histories have not been queried or a manual quote
        // query is running.
        boolean hasData = quoteManager.historiesQueried();
        boolean isQuerying = quoteManager.getManualQuerying();
        chartView.displayLoader(!hasData || isQuerying);
    }

    /**
     * Rows whose item is not a Holding are ignored. A holding that is not market-priced is
     * unchecked and unpressed, and the ticker does not change.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object value = parent.getAdapter().getItem(position);
        if (value instanceof Holding) {
            Holding holding = (Holding) value;
            QuoteManager quoteManager = QuoteManager.getInstance(ApplicationUtils.getApplicationContext());
            String currentTicker = quoteManager.getTicker();
            if (holding.isMarketPriced()) {
                String ticker = null;
                // Tapping the ticker that is already selected in QuoteManager, compared
                // case-insensitively, clears the selection. Any other market-priced holding
                // becomes the selection instead.
                if (currentTicker != null && holding.ticker.equalsIgnoreCase(currentTicker)) {
                    setListAdapterTicker(ticker);
                    listView.setItemChecked(position, false);
                    chartView.selectedTicker = null;
                } else {
                    ticker = holding.ticker;
                    setListAdapterTicker(ticker);
                    listView.setItemChecked(position, true);
                    chartView.selectedTicker = holding.ticker;
                }
                // Once the ticker is stored in QuoteManager, quotes are queried again for the
                // investment date range and the chart reloads.
                quoteManager.setTicker(ticker);
                DateRangeSelectionManager pcDateRangeSelectionManager = DateRangeSelectionManager.getInstance();
                quoteManager.queryQuotesManually(true, pcDateRangeSelectionManager.getSelectedDateRange(DateRangeType.INVESTMENT));
                chartView.reloadQuoteData();
            } else {
                listView.setItemChecked(position, false);
                view.setPressed(false);
            }
        }
    }

    /**
     * Passes the ticker, or null to clear it, to the adapter.
     */
    public void setListAdapterTicker(String ticker) {
        MarketMoverHoldingsListAdapter listAdapter = this.listAdapter;
        listAdapter.setSelectedTicker(ticker);
    }


    /**
     * "manualQuerying" updates the loader. "hasChanged" from the date range queries quotes again
     * for the newly selected range. Any other property name is ignored.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("manualQuerying")) {
            displayLoader();
        } else if (event.getPropertyName().equals("hasChanged")) {
            QuoteManager quoteManager = QuoteManager.getInstance(ApplicationUtils.getApplicationContext());
            DateRangeSelectionManager pcDateRangeSelectionManager = DateRangeSelectionManager.getInstance();
            quoteManager.queryQuotesManually(false, pcDateRangeSelectionManager.getSelectedDateRange(DateRangeType.INVESTMENT));
        }
    }

    public void displayLoader() {
        QuoteManager quoteManager = QuoteManager.getInstance(ApplicationUtils.getApplicationContext());
        HoldingsManager holdingsManager = HoldingsManager.getInstance(ApplicationUtils.getApplicationContext());
        boolean refreshPortfolioSql = holdingsManager.getManualQuerying();
        boolean refreshQuotesSql = quoteManager.getManualQuerying();
        // The loader shows while either the holdings or the quotes are querying manually.
        if (refreshQuotesSql || refreshPortfolioSql) {
            chartView.displayLoader(true);
        } else {
            chartView.displayLoader(false);
        }
    }

    public void onGroupingSelected(int index) {
        // The index is used directly as the enum ordinal, so the group-by dialog's order (none,
        // account, type) must match the enum's order.
        grouping = MarketMoverHoldingsListAdapter.MarketMoverHoldingsListGrouping.values()[index];
        MarketMoverHoldingsListAdapter listAdapter = this.listAdapter;
        listAdapter.setGrouping(grouping);
        refreshHoldings();
        // Rebuilds the options menu after the grouping changes.
        getActivity().invalidateOptionsMenu();
    }

    public void didMarkUserMessageViewed() {

    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        return NavigationCode.AppNavigationScreenHoldings;
    }

    public int getScrollingViewId() {
        return ViewUtils.getViewID(listView);
    }

    public void setDefaultAccounts() {
        // Only without a deep-link preset does this reset the QuoteManager filter and select the
        // valid investment accounts included in the household.
        if (!hasDeepLinkPresetUserAccountIds) {
            QuoteManager.getInstance(getActivity().getApplicationContext()).resetAccountFilterToDefault();
            selectedUserAccountIds = AccountManager.getInstance(getActivity().getApplicationContext()).getValidInvestmentUserAccountIdsIncludedInHousehold();
        }
    }

    /*
     * OnSortHeaderListener
     */

    public void onSortHeaderSortSelected(SortHeader sortHeader, int sortIndex, SortHeaderItem.SortDirection sortDirection) {
        // The sort state is stored before the list is rebuilt, so refreshHoldings runs with the
        // new values.
        this.sortIndex = sortIndex;
        this.sortDirection = sortDirection;
        refreshHoldings();
    }

    @Override
    public String getSelectionDialogFragmentTitle(SelectionDialogFragment selectionDialogFragment) {
        return null;
    }

    @Override
    public int getSelectionDialogFragmentTitleResourceId(SelectionDialogFragment selectionDialogFragment) {
        return -1;
    }

    public int getSelectionDialogFragmentIconResourceId(SelectionDialogFragment selectionDialogFragment) {
        return R.drawable.ic_action_switchfeature;
    }

    /**
     * The tag "groupBySelectionDialog" picks the grouping options. Any other tag, or none, gets
     * the screen switcher, whose order (holdings, allocation, sectors) matches the indices handled
     * in onSelectionDialogFragmentSelect.
     */
    public List<String> getSelectionDialogFragmentData(SelectionDialogFragment fragment) {
        FragmentActivity activity = getActivity();
        Resources resources = activity.getResources();
        String fragmentTag = fragment.getTag();
        if (fragmentTag != null && !fragmentTag.isEmpty() && fragmentTag.equals("groupBySelectionDialog")) {
            return Arrays.asList(resources.getString(R.string.no_grouping), resources.getString(R.string.grouping_by_account), resources.getString(R.string.grouping_by_type));
        } else {
            return Arrays.asList(resources.getString(R.string.holdings), resources.getString(R.string.allocation), resources.getString(R.string.ussectors));
        }
    }

    @Override
    public int getSelectionDialogFragmentSelection(SelectionDialogFragment fragment) {
        String fragmentTag = fragment.getTag();
        if (fragmentTag != null && !fragmentTag.isEmpty() && fragmentTag.equals("groupBySelectionDialog")) {
            switch (grouping) {
                case NONE:
                    return 0;
                case ACCOUNT:
                    return 1;
                case TYPE:
                    return 2;
            }
        }
        return 0;
    }

    public void onSelectionDialogFragmentSelect(SelectionDialogFragment fragment, int itemIndex) {
        String fragmentTag = fragment.getTag();
        // Any tagged dialog returns here, after the grouping is applied if the tag matches. Only
        // the untagged switcher from the options menu reaches the navigation code below.
        if (fragmentTag != null && !fragmentTag.isEmpty()) {
            if (fragmentTag.equals("groupBySelectionDialog")) {
                onGroupingSelected(itemIndex);
            }
            return;
        }

        String filteredSelection = "";
        AccountManager accountManager = AccountManager.getInstance(ApplicationUtils.getApplicationContext());
        boolean isDefaultInvestmentAccountFilter = accountManager.isDefaultInvestmentAccountFilter(selectedUserAccountIds);
        // The account set is appended as "?ua=" only when it differs from the default filter. With
        // the default accounts, the link is the bare path.
        if (!isDefaultInvestmentAccountFilter) {
            String selectedAccountIdsString = StringUtils.getCollectionAsString(selectedUserAccountIds);
            filteredSelection = "?ua=" + selectedAccountIdsString;
        }
        String deeplink = null;
        if (itemIndex == 0) {
            deeplink = AppNavigationUtils.pathForHoldings() + filteredSelection;
            AnalyticsManager.getInstance().clickNavigationFromMenu(getActivity(), NavigationCode.AppNavigationScreenHoldings);
        } else if (itemIndex == 1) {
            deeplink = AppNavigationUtils.pathForAssetAllocation() + filteredSelection;
            AnalyticsManager.getInstance().clickNavigationFromMenu(getActivity(), NavigationCode.AppNavigationScreenAllocation);
        } else if (itemIndex == 2) {
            deeplink = AppNavigationUtils.pathForUSSectors() + filteredSelection;
            AnalyticsManager.getInstance().clickNavigationFromMenu(getActivity(), NavigationCode.AppNavigationScreenSectors);
        }
        // An itemIndex outside 0 to 2 leaves deeplink null, and nothing is broadcast.
        if (deeplink != null) {
            AppNavigationManager.getInstance().broadcastPendingNavigation(getActivity(), deeplink);
        }
    }

    /*
     * BasePortfolioChickletDelegate
     */
    @Override
    public void onSelectComparison() {
        BenchmarkAlertDialogView benchmarkAlertDialogView = new BenchmarkAlertDialogView(getActivity());
        benchmarkAlertDialogView.delegate = this;
        benchmarkAlertDialogView.selectedIndex = QuoteManager.getInstance(ApplicationUtils.getApplicationContext()).selectedIndex;
        FragmentActivity activity = getActivity();
        ArrayList<BenchmarkAlertDialogView.BenchmarkSelectorItem> dataList = new ArrayList<>();
        QuoteManager quoteManager = QuoteManager.getInstance(ApplicationUtils.getApplicationContext());
        // One row is added per entry of quoteIndices, in the same order. onItemClicked relies on
        // this to map the clicked row index back to a key.
        for (int i = 0; i < quoteManager.quoteIndices.size(); i++) {
            String key = quoteManager.quoteIndices.get(i);
            Quote quote = quoteManager.indexForId(key);
            if (quote != null) {
                DateRangeSelectionManager pcDateRangeSelectionManager = DateRangeSelectionManager.getInstance();
                PCDataSeries dataSeries = quoteManager.getQuoteChartData(quote.ticker, pcDateRangeSelectionManager.getSelectedDateRange(DateRangeType.INVESTMENT));
                Double latestValue = null;
                if (dataSeries != null && !dataSeries.getDataPoints().isEmpty()) {
                    // Shows the last point of the series as the latest value. A series without
                    // points shows no value.
                    latestValue = dataSeries.getDataPoints().get(dataSeries.getDataPoints().size() - 1).getY();
                }
                // BenchmarkSelectorItem is an inner class, so each row needs an enclosing
                // BenchmarkAlertDialogView instance; a fresh one is created for each row here.
                BenchmarkAlertDialogView.BenchmarkSelectorItem item = new BenchmarkAlertDialogView(activity).new BenchmarkSelectorItem(Quote.nameForBenchmark(quote.ticker),
                        quote.percentChange,
                        latestValue,
                        false);
                dataList.add(item);
            } else {
                // A key without a quote still gets a row, showing only the benchmark name, with no
                // change or value.
                BenchmarkAlertDialogView.BenchmarkSelectorItem item = new BenchmarkAlertDialogView(activity).new BenchmarkSelectorItem(Quote.nameForBenchmark(key),
                        null,
                        null,
                        false);
                dataList.add(item);
            }
        }
        benchmarkAlertDialogView.updateListData(dataList);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(benchmarkAlertDialogView);
        // The dialog is stored so that onItemClicked can dismiss it after a choice.
        benchmarkAlertDialog = alertDialogBuilder.create();
        benchmarkAlertDialog.show();
    }

    @Override
    public void onSelectInfo(BasePortfolioChicklet basePortfolioChicklet) {
        // Shows the description of the benchmark chosen in the tapped chicklet.
        AlertUtils.displayGenericDialog(getActivity(), basePortfolioChicklet.descriptionForBenchmark(basePortfolioChicklet.getKey()), null);
    }


    /*
     * BenchmarkAlertDialogDelegate
     */
    @Override
    public void onItemClicked(int index) {
        benchmarkAlertDialog.dismiss();
        QuoteManager quoteManager = QuoteManager.getInstance(ApplicationUtils.getApplicationContext());
        // The index is a row position from the dialog built in onSelectComparison, whose rows
        // follow quoteIndices order.
        String key = quoteManager.quoteIndices.get(index);
        // Choosing the benchmark that is already selected, compared case-insensitively, clears it
        // to null. Otherwise the chosen key becomes selectedIndex.
        if (!TextUtils.isEmpty(quoteManager.selectedIndex) && quoteManager.selectedIndex.equalsIgnoreCase(key)) {
            quoteManager.selectedIndex = null;
        } else {
            quoteManager.selectedIndex = key;
        }
        // The right chicklet and the chart are updated from the new selectedIndex, and the choice
        // is logged by benchmark name.
        chartView.chickletContainer.rightChicklet.setKey(quoteManager.selectedIndex);
        chartView.reloadQuoteData();
        AnalyticsManager.clickBenchmarkSelect(getActivity(), "Holdings", null, "Benchmark", Quote.nameForBenchmark(key));
    }
}
