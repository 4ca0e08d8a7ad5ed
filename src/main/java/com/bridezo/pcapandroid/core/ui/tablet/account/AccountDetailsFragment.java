/*
 * Tablet account-details screen that switches between a transaction list and a holdings list, and
 * charts either balance history, income bars or quote performance, according to the single
 * `filter` field. For non-manual investment accounts a segment tab bar sets that field through
 * onTabSelected. Every branch in the list, sort header, chart, loader and search field code reads
 * the same field. onActivityCreated builds the tabs and registers broadcast observers, and onStart
 * calls setFilter to choose the starting view. Property-change listeners on the quote manager, the
 * account history manager and the date ranges feed propertyChange, and they are removed again in
 * onPause and onDestroy.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.manager.QuoteManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountDetailFilter;
import com.bridezo.pcapandroid.core.model.AccountDetailHistory;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivityDialog;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountVisitSiteActivityDialog;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.invest.HoldingsAdapter;
import com.bridezo.pcapandroid.core.ui.sort.HoldingSortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.ui.sort.TransactionSortHeader;
import com.bridezo.pcapandroid.core.ui.tablet.chart.AccountDetailsChart;
import com.bridezo.pcapandroid.core.ui.widget.PCSegmentControl;
import com.bridezo.pcapandroid.core.util.CashFlowUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;
import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCRectCorner;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AccountDetailsFragment extends com.bridezo.pcapandroid.core.ui.account.AccountDetailsFragment implements PCSegmentControl.TabSelectedListener {
    /**
     * Sort header for the holdings list; it shares a frame with the transaction header, and only
     * one of the two is visible at a time.
     */
    public HoldingSortHeader holdingsSortHeader;
    /**
     * Adapter for the holdings view; it is created empty in onActivityCreated, and populateList
     * and updateFilterUI return early while it is still null.
     */
    public HoldingsAdapter holdingsListAdapter;
    /**
     * Sort header for the transaction list; its listener is the transaction adapter.
     */
    public TransactionSortHeader sortHeader = null;
    public PCSegmentControl tabBar;
    /**
     * Current view mode. It stays NONE until setFilter runs in onStart, and every filter check in
     * this class reads it.
     */
    public AccountDetailFilter filter = AccountDetailFilter.NONE;

    @Override
    public void createChart(Context context) {
        // The chart receives the header view, and updateChart later casts annotatedChartView back
        // to AccountDetailsChart, so both must stay in step.
        annotatedChartView = new AccountDetailsChart(context, header);
    }

    @Override
    public void createHeader(Context context, LinearLayout linearLayout) {
        header = new AccountHeaderView(context);
        // Clicks on the header's indicator dot are delivered to this fragment as the click
        // listener.
        header.getIndicatorDot().setOnClickListener(this);
    }

    @Override
    public Class<?> getAddAccountActivityClass() {
        return AddAccountActivityDialog.class;
    }

    @Override
    public Class<?> getVisitAccountSiteActivityClass() {
        return AddAccountVisitSiteActivityDialog.class;
    }

    @Override
    public Class<?> getCloseAccountClass() {
        return CloseAccountActivityDialog.class;
    }

    public String noItemsLabel() {
        // Also used as the list's empty text in createListView; updateFilterUI later swaps in
        // per-mode empty text.
        return getActivity().getString(R.string.transaction_list_empty_text);
    }

    @Override
    public void createListView(Context context, LinearLayout linearLayout) {
        list = new DefaultListView(context);
        list.setEmptyTitleText(noItemsLabel());
        // Zero height with weight 1 makes the empty view take all the vertical space left over in
        // the parent.
        LinearLayout.LayoutParams lpEmpty = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        list.setEmptyViewLayoutParams(lpEmpty);
        // Uses the platform list id, and single-choice mode lets the holdings click handler check
        // and uncheck rows.
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Same zero-height, weight-1 sizing so the list fills whatever space the header, chart and
        // sort headers leave.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        linearLayout.addView(list, lp);
    }

    @Override
    public void createSortHeaders(Context context, LinearLayout linearLayout) {
        // A FrameLayout stacks both sort headers in one slot, and updateFilterUI toggles their
        // visibility when the mode changes.
        FrameLayout sortHeaders = new FrameLayout(context);
        sortHeaders.setId(ViewUtils.generateViewId());

        sortHeader = new TransactionSortHeader(context);
        // Hides the sort item labelled with the account string, so that column cannot be sorted.
        sortHeader.hideSortWithText(context.getResources().getString(R.string.account));
        // Transactions start sorted descending on column 0.
        sortHeader.setSort(0, SortHeaderItem.SortDirection.SORT_DESCENDING);

        sortHeaders.addView(sortHeader, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        holdingsSortHeader = new HoldingSortHeader(context, true, false);
        // Holdings start sorted descending on column 1, and refreshHoldings reapplies whatever
        // index and direction this header holds.
        holdingsSortHeader.setSort(1, SortHeaderItem.SortDirection.SORT_DESCENDING);
        sortHeaders.addView(holdingsSortHeader, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        linearLayout.addView(sortHeaders, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The starting visibility matches a non-holdings filter; setFilter corrects it on start if
        // holdings should be shown.
        sortHeader.setVisibility(View.VISIBLE);
        holdingsSortHeader.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Context context = getActivity();
        super.onActivityCreated(savedInstanceState);

        // listAdapter is built by initializeListAdapter, so it must exist by this point after
        // super has run.
        listAdapter.setDateRangeType(getDateRangeType());

        Account account = getAccount();
        // Only non-manual investment accounts get tabs. Closed accounts get just Balance and
        // Income, so tab indices 0 to 1 are valid for them, and 0 to 2 for open accounts.
        if (account.isInvestment() && !account.isManual) {
            tabBar = new PCSegmentControl(context);
            List<String> items;
            if (account.isClosed()) {
                items = Arrays.asList(AccountDetailFilter.BALANCE.toString(), AccountDetailFilter.INCOME.toString());
            } else {
                items = Arrays.asList(AccountDetailFilter.BALANCE.toString(), AccountDetailFilter.INCOME.toString(), AccountDetailFilter.HOLDINGS.toString());
            }
            tabBar.setupSegmentControl(items);
            // Climbs three parents up from the header and casts the result to LinearLayout, so
            // this depends on the exact nesting the superclass builds. Inserting at index 0 puts
            // the tabs above the existing header content.
            LinearLayout headerContainerV = (LinearLayout) this.header.getParent().getParent().getParent();
            headerContainerV.addView(tabBar, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tabBar.setTabSelectedListener(this);
        }

        // The cast holds because initializeListAdapter always creates an
        // AccountDetailsTransactionListAdapter.
        sortHeader.setListener((AccountDetailsTransactionListAdapter) listAdapter);
        holdingsListAdapter = new HoldingsAdapter(context, new ArrayList<Holding>(), true);
        holdingsSortHeader.setListener(holdingsListAdapter);
        // A holdings refresh repopulates only when the holdings list is what is on screen;
        // otherwise the data is read the next time populateList runs in a holdings mode.
        PCBroadcastUtils.observe(this, "REFRESH_HOLDINGS_TYPE", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                if (filter == AccountDetailFilter.HOLDINGS || filter == AccountDetailFilter.BALANCE_HOLDINGS) {
                    populateList();
                }
            }
        });
        // Quote refreshes only matter to the chart in HOLDINGS mode, where the chart plots quote
        // series.
        PCBroadcastUtils.observe(this, "QUOTES_REFRESH", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                if (filter == AccountDetailFilter.HOLDINGS) {
                    updateChart();
                }
            }
        });

        // One observer is shared by both history broadcasts; only one of them is registered,
        // chosen by isPortfolioChild below.
        PCObserver<Intent> balanceQueryingObserver = new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                if (filter == AccountDetailFilter.BALANCE || filter == AccountDetailFilter.BALANCE_HOLDINGS) {
                    updateChart();
                    updateAccountHeaderView();
                }
            }
        };

        // A portfolio child follows the investment date range and detaches from the default one,
        // so a "hasChanged" from the default range does not reach propertyChange for it.
        if (isPortfolioChild) {
            PCDateRange investmentDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
            if (investmentDateRange != null) {
                investmentDateRange.addPropertyChangeListener("hasChanged", this);
            }
            PCDateRange defaultDateRangeForInvestments = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT);
            if (defaultDateRangeForInvestments != null) {
                defaultDateRangeForInvestments.removePropertyChangeListener("hasChanged", this);
            }
            PCBroadcastUtils.observe(this, "ACCOUNTHISTORIES_REFRESH", balanceQueryingObserver);
        } else {
            PCBroadcastUtils.observe(this, "NETWORTHHISTORIES_REFRESH", balanceQueryingObserver);
        }

        // Registered on the application-context instance and removed in onDestroy, so it lives
        // across pause and resume.
        QuoteManager.getInstance(context.getApplicationContext()).addPropertyChangeListener("manualQuerying", this);
    }

    @Override
    public void initializeListAdapter() {
        // The adapter uses the same date range type as the menu and chart, which is INVESTMENT for
        // a portfolio child and DEFAULT otherwise.
        listAdapter = new AccountDetailsTransactionListAdapter(getActivity(), getDateRangeType());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the tab resets to its default on each restart rather than
        // keeping the last user choice.
        setFilter();
    }

    @Override
    public void onResume() {
        super.onResume();
        Account account = getAccount();
        // Closed accounts refresh the menu and header instead of loading quotes; open accounts go
        // through loadQuoteData, which itself skips non-investment accounts.
        if (account != null) {
            if (account.isClosed()) {
                getActivity().invalidateOptionsMenu();
                updateAccountHeaderView();
            } else {
                loadQuoteData();
            }
        }
        // The property name follows the same isPortfolioChild choice as the date range type.
        // onPause removes this listener, so it is attached only while the fragment is resumed.
        AccountHistoryManager.getInstance().addPropertyChangeListener(isPortfolioChild ? "manualInvestmentQuerying" : "manualNetworthHistoriesQuerying", this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the selected ticker and the single-account filter on the shared QuoteManager, so
        // this screen's selection does not carry into other screens.
        QuoteManager.getInstance(getActivity()).setTicker(null);
        QuoteManager.getInstance(getActivity()).resetAccountFilterToDefault();
        AccountHistoryManager.getInstance().removePropertyChangeListener(isPortfolioChild ? "manualInvestmentQuerying" : "manualNetworthHistoriesQuerying", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any outstanding request owned by the superclass before the fragment goes away.
        if (webServiceTask != null) {
            webServiceTask.cancel(true);
        }
        QuoteManager.getInstance(getActivity().getApplicationContext()).removePropertyChangeListener("manualQuerying", this);
        AccountHistoryManager.getInstance().removePropertyChangeListener(isPortfolioChild ? "manualInvestmentQuerying" : "manualNetworthHistoriesQuerying", this);
        // Detaches from both date ranges whatever isPortfolioChild is; onActivityCreated attaches
        // to at most the investment one.
        PCDateRange investmentDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
        if (investmentDateRange != null) {
            investmentDateRange.removePropertyChangeListener("hasChanged", this);
        }
        PCDateRange defaultDateRangeForInvestments = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT);
        if (defaultDateRangeForInvestments != null) {
            defaultDateRangeForInvestments.removePropertyChangeListener("hasChanged", this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu without a valid account. The null check also protects
        // addRefreshTransactionsMenuItem, which dereferences getAccount without checking it.
        if (userAccountId == -1) {
            return;
        }
        if (getAccount() == null) {
            return;
        }
        // Items are added in this order before super adds its own entries.
        addAddfundsMenuItem(menu);
        addDateSelector(menu, getDateRangeType());
        addAccountSelector(menu);
        addRefreshTransactionsMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @NonNull
    @Override
    public DateRangeType getDateRangeType() {
        // Portfolio children use the investment range and all other screens use the default range;
        // the adapter, menu date selector, quote queries and chart all go through this method.
        return isPortfolioChild ? DateRangeType.INVESTMENT : DateRangeType.DEFAULT;
    }

    @Override
    public boolean shouldIncludeSearchField() {
        // The search field is hidden in both holdings modes and for GRANTS; onTabSelected compares
        // this value before and after a switch.
        return filter != AccountDetailFilter.HOLDINGS && filter != AccountDetailFilter.BALANCE_HOLDINGS && filter != AccountDetailFilter.GRANTS;
    }

    public void addAddfundsMenuItem(Menu menu) {
        // Only the PC flavor offers funding, and only for accounts where the account manager
        // reports funding enabled.
        if (!FlavorUtils.isPC()) {
            return;
        }

        Account account = getAccount();
        if (account == null || !AccountManager.getInstance().isFundingEnabledForUserAccountId(account.userAccountId)) {
            return;
        }

        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_transfer_fund, Menu.CATEGORY_CONTAINER, R.string.funding_transfer_funds);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Toolbar activities set the icon through their own helper; any other host sets it
        // directly on the item.
        if (getActivity() instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) getActivity()).setMenuItemIcon(menuItem, R.drawable.icon_strategy_add_funds);
        } else {
            menuItem.setIcon(R.drawable.icon_strategy_add_funds);
        }
    }

    private void addRefreshTransactionsMenuItem(Menu menu) {
        Account account = getAccount();
        // Accounts that are not eligible get no refetch item; eligible ones get it in the overflow
        // menu only.
        if (!account.isRefetchTransactionEligible()) {
            return;
        }

        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_retrieve_account_transactions, Menu.CATEGORY_CONTAINER, R.string.menu_retrieve_transactions);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        if (getActivity() instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) getActivity()).setMenuItemIcon(menuItem, R.drawable.ic_action_refresh);
        } else {
            menuItem.setIcon(R.drawable.ic_action_refresh);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The date selector item is consumed here and never reaches super.
        if (item.getItemId() == R.id.menu_date_selector) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadAccountData() {
        // Clears the ticker and cached histories before reloading, so the chart and list do not
        // draw stale data; getChartData also calls loadQuoteData.
        QuoteManager.getInstance(getActivity().getApplicationContext()).setTicker(null);
        accountHistories = null;
        getChartData();
        updateAccountHeaderView();
        populateList();
    }

    /**
     * Chooses the start mode. An open investment account shown as a portfolio child starts on
     * HOLDINGS at tab 2. A closed one, whose tab bar has no third tab, or one not in a portfolio
     * starts on BALANCE at tab 0. Non-investment accounts always use BALANCE at tab 0.
     */
    public void setFilter() {
        Account account = getAccount();
        boolean hasInvestmentTabs = account.isInvestment();
        int currentIndex = 0;
        if (hasInvestmentTabs) {
            if (isPortfolioChild && !account.isClosed()) {
                filter = AccountDetailFilter.HOLDINGS;
                currentIndex = 2;
            } else {
                filter = AccountDetailFilter.BALANCE;
            }
            // Runs after onActivityCreated has created the adapter, because onStart follows it.
            holdingsListAdapter.enabled = true;
        } else {
            filter = AccountDetailFilter.BALANCE;
            currentIndex = 0;
        }

        // With a tab bar, selection is left to the tab bar; without one, the list UI is switched
        // here directly.
        if (tabBar != null) {
            tabBar.select(currentIndex);
        } else {
            updateFilterUI();
        }
    }

    public void updateFilterUI() {
        // Returns quietly if any of the views or adapters has not been built yet.
        if (list == null || holdingsListAdapter == null || sortHeader == null || holdingsSortHeader == null) {
            return;
        }
        // Both holdings modes swap in the holdings adapter, holdings empty text, a
        // ticker-selecting click handler and the holdings sort header.
        if (filter == AccountDetailFilter.HOLDINGS || filter == AccountDetailFilter.BALANCE_HOLDINGS) {
            list.setAdapter(holdingsListAdapter);
            holdingsListAdapter.setListView(list);
            list.setEmptyTitleText(R.string.no_holdings_in_account);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only Holding rows react; any other item type from the adapter is ignored.
                    Object object = parent.getAdapter().getItem(position);
                    if (object instanceof Holding) {
                        Holding holding = (Holding) object;
                        QuoteManager quoteManager = QuoteManager.getInstance(getActivity().getApplicationContext());
                        String oldTicker = quoteManager.getTicker();
                        String newTicker;
                        // Tapping a market-priced holding toggles it as the chart ticker. Tapping
                        // the already selected ticker (compared case-insensitively) clears it and
                        // unchecks the row; tapping another selects it. Holdings without a market
                        // price cannot be selected, and their row is unchecked and unpressed.
                        if (holding.isMarketPriced()) {
                            if (oldTicker != null && holding.ticker.equalsIgnoreCase(oldTicker)) {
                                newTicker = null;
                                holdingsListAdapter.setSelectedTicker(null);
                                list.setItemChecked(position, false);
                            } else {
                                newTicker = holding.ticker;
                                holdingsListAdapter.setSelectedTicker(newTicker);
                                list.setItemChecked(position, true);
                            }
                            quoteManager.setTicker(newTicker);
                            // Quotes are requeried with the investment range here, whatever
                            // getDateRangeType returns, and then the chart is redrawn for the new
                            // ticker.
                            quoteManager.queryQuotesManually(true, DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT));
                            updateChart();
                        } else {
                            list.setItemChecked(position, false);
                            view.setPressed(false);
                        }
                    }
                }
            });
            sortHeader.setVisibility(View.GONE);
            holdingsSortHeader.setVisibility(View.VISIBLE);
        } else {
            // Detaches the holdings adapter from the list before the transaction adapter takes
            // over the list and its click handling.
            holdingsListAdapter.setListView(null);
            list.setAdapter(listAdapter);
            list.setEmptyTitleText(R.string.transaction_list_empty_text);
            list.setOnItemClickListener(listAdapter);
            sortHeader.setVisibility(View.VISIBLE);
            holdingsSortHeader.setVisibility(View.GONE);
        }
    }

    public void loadQuoteData() {
        // Skipped when there is no account id or the account is not an investment.
        if (userAccountId == -1) {
            return;
        }
        if (!getAccount().isInvestment()) {
            return;
        }
        DateRangeType typeOfDateRange = getDateRangeType();
        QuoteManager quoteManager = QuoteManager.getInstance(getActivity().getApplicationContext());
        // On the first query for this account, the quote manager is narrowed to just this account
        // id and queried with true; later calls query with false and leave the filter as it is.
        if (!quoteManager.userAccountIdQuotesQueried(userAccountId)) {
            HashSet<Long> userAccountIdSet = new HashSet<>(1);
            userAccountIdSet.add(userAccountId);
            quoteManager.setAccountFilter(userAccountIdSet);
            quoteManager.queryQuotesManually(true, DateRangeSelectionManager.getInstance().getSelectedDateRange(typeOfDateRange));
        } else {
            quoteManager.queryQuotesManually(false, DateRangeSelectionManager.getInstance().getSelectedDateRange(typeOfDateRange));
        }
    }

    @Override
    public void populateList() {
        // Returns before onActivityCreated has created the holdings adapter.
        if (holdingsListAdapter == null) {
            return;
        }
        if (filter == AccountDetailFilter.HOLDINGS || filter == AccountDetailFilter.BALANCE_HOLDINGS) {
            // Holdings come from HoldingsManager and are re-sorted with the header's current
            // column and direction.
            ArrayList<Holding> loadedHoldings = HoldingsManager.getInstance(getActivity().getApplicationContext()).holdingsForUserAccountId(userAccountId);
            holdingsListAdapter.setListData(loadedHoldings);
            refreshHoldings();
        } else {
            ((AccountDetailsTransactionListAdapter) listAdapter).populate(filter, false);
            applyTextFilter(searchText);
        }
    }

    @Override
    public void displayLoader() {
        Context context = getActivity();
        // Skips when the activity's application context is not available.
        if (context.getApplicationContext() == null) {
            return;
        }
        boolean animate;
        // Holdings modes spin while quotes are being queried manually. BALANCE follows the
        // history-query flag that matches isPortfolioChild. INCOME and NONE follow the cash-flow
        // query flag.
        if (filter == AccountDetailFilter.HOLDINGS
                || filter == AccountDetailFilter.BALANCE_HOLDINGS) {
            animate = QuoteManager.getInstance(context.getApplicationContext()).getManualQuerying();
        } else {
            if (filter == AccountDetailFilter.BALANCE
                    || filter == AccountDetailFilter.BALANCE_HOLDINGS) {
                animate = isPortfolioChild ? AccountHistoryManager.getInstance().getManualInvestmentQuerying()
                        : AccountHistoryManager.getInstance().getManualNetworthHistoriesQuerying();
            } else {
                animate = this.queryingAccountCashFlow;
            }
        }
        loadingView.animate(animate);
    }

    @Override
    public void getChartData() {
        // Balance chart data comes from super, and quotes are also requested so a holdings chart
        // has data when shown.
        super.getChartData();
        loadQuoteData();
    }

    @Override
    public void updateChart() {
        // The cast relies on createChart having built an AccountDetailsChart.
        AccountDetailsChart accountDetailsChart = (AccountDetailsChart) annotatedChartView;
        // Balance modes hand the whole chart to the superclass.
        if (filter == AccountDetailFilter.BALANCE
                || filter == AccountDetailFilter.BALANCE_HOLDINGS) {
            accountDetailsChart.setHoldingsChart(false);
            super.updateChart();
            return;
        }
        // Both the holdings and income charts start from an empty chart with no leftover series or
        // axis bounds.
        chartView.removeAllDataSeries();
        chartView.getxAxis().clearMinimumMaximumValues();
        chartView.getyAxis().clearMinimumMaximumValues();

        // The holdings chart plots the selected ticker with a thin line, if one is selected and
        // has data, and then the "YOU" quote series for this account with the default line. Each
        // series also updates its legend entry.
        if (filter == AccountDetailFilter.HOLDINGS) {
            accountDetailsChart.setHoldingsChart(true);
            chartView.setOnlyRenderFirstLastXAxisLabels(true);
            chartView.setxAxisLabelDateFormat("M/d/yyyy");
            chartView.getxAxis().setAxisScaleType(PCAxisScaleType.ONE_TO_ONE);
            chartView.getxAxis().setManualDataLabelValues(null);
            PCChartUtils.setDefaultInsufficientBalanceForTodayData(chartView);
            QuoteManager quoteManager = QuoteManager.getInstance(getActivity().getApplicationContext());
            String ticker = quoteManager.getTicker();
            PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(getDateRangeType());
            if (ticker != null) {
                PCDataSeries dataSeries = quoteManager.getQuoteChartData(ticker, dateRange);
                if (dataSeries != null) {
                    dataSeries.setAnnotationColor(PCColors.SELECTED_HOLDING);
                    dataSeries.setStroke(new PCStroke(dataSeries.getAnnotationColor(), PCStroke.minorLineSeriesThickness(getActivity())));
                    chartView.addDataSeries(dataSeries);
                    accountDetailsChart.getMarketMoverAnnotation().updateSelectedTickerLegend(dataSeries.getAnnotationColor(), ticker);
                }
            }
            PCDataSeries dataSeries = quoteManager.getQuoteChartData("YOU", dateRange);
            if (dataSeries != null) {
                dataSeries.setAnnotationColor(PCColors.CURRENT_USER_DATA);
                dataSeries.setStroke(new PCStroke(dataSeries.getAnnotationColor(), PCStroke.defaultLineSeriesThickness(getActivity())));
                chartView.addDataSeries(dataSeries);
                accountDetailsChart.getMarketMoverAnnotation().updateCurrentLegend(dataSeries.getAnnotationColor(), getAccount().name);
            }
            chartView.renderChart();
        } else {
            accountDetailsChart.setHoldingsChart(false);
            chartView.getxAxis().setAxisScaleType(PCAxisScaleType.LINEAR);
            PCBarDataSeries barDataSeries = null;
            int numberOfDataPoints = 0;
            // The income chart builds a bar series from the cached histories' aggregateIncome
            // values; with null or empty histories no bars are drawn.
            if (accountHistories != null && !accountHistories.isEmpty()) {
                int aggregateIncomeColor = CashFlowUtils.getCashFlowChartColor(TransactionFilterType.Income);
                barDataSeries = (PCBarDataSeries) AccountDetailHistory.getSeries(accountHistories, PCDataSeriesType.BAR, "aggregateIncome", "aggregateIncome");
                if (barDataSeries != null) {
                    barDataSeries.setFill(new PCFill(aggregateIncomeColor));
                    barDataSeries.setRoundedCorners(PCRectCorner.CORNER_VALUE);
                    barDataSeries.setRoundedCornerRadius(DefaultPCXYChart.defaultRoundedCornerRadius(getActivity()));
                    numberOfDataPoints = barDataSeries.getDataPoints().size();
                }
            }

            ArrayList<Long> xAxisDates = new ArrayList<>(numberOfDataPoints);
            if (barDataSeries != null) {
                for (PCDataPoint dataPoint : barDataSeries.getDataPoints()) {
                    // Bar x values are converted to longs to count the dates on the x axis.
                    xAxisDates.add((new Double(dataPoint.getX())).longValue());
                }
            }

            DateRangeType typeOfDateRange = getDateRangeType();
            PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(typeOfDateRange);
            // The label format follows the range. YEAR_LAST uses month names on every label.
            // Otherwise ranges over 90 days use months and shorter ones use day numbers. Only the
            // first and last labels appear above 248 bars, so a 30-day range with 30 bars shows
            // every day label.
            if (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_LAST) {
                chartView.setxAxisLabelDateFormat("MMM");
                chartView.setOnlyRenderFirstLastXAxisLabels(false);
            } else {
                int selectedRangeDays = dateRange.getNumDays();
                chartView.setxAxisLabelDateFormat((selectedRangeDays > 90) ? "MMM" : "d");
                chartView.setOnlyRenderFirstLastXAxisLabels(xAxisDates.size() > 248);
            }

            // With no bars the y axis is given fixed bounds of 1000 and 0, so the empty chart is
            // still drawn with a scale.
            if (barDataSeries == null) {
                chartView.getyAxis().setLowestMaximumHighestMinimumValues(1000, 0, true);
            } else {
                chartView.addDataSeries(barDataSeries);
            }
            chartView.getxAxis().setManualDataLabelValues(null);
            chartView.clearInsufficientDataForTodayCount();
            chartView.renderChart();
        }
        // Each redraw also refreshes the loader for the current mode.
        displayLoader();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events are dropped while the fragment is not active.
        if (!isActive) {
            return;
        }
        // A change in the quote query state redraws only the holdings chart. A change in the
        // history query state refreshes only the balance loader. A date range change reloads chart
        // data, quotes included, before super handles it. Any other event goes straight to super.
        if (evt.getPropertyName().equals("manualQuerying")) {
            if (filter == AccountDetailFilter.HOLDINGS) {
                updateChart();
            }
        } else if (evt.getPropertyName().equals("manualNetworthHistoriesQuerying") || evt.getPropertyName().equals("manualInvestmentQuerying")) {
            if (filter == AccountDetailFilter.BALANCE || filter == AccountDetailFilter.BALANCE_HOLDINGS) {
                displayLoader();
            }
        } else if (evt.getPropertyName().equals("hasChanged")) {
            getChartData();
            super.propertyChange(evt);
        } else {
            super.propertyChange(evt);
        }
    }

    // PCSegmentControl.TabSelectedListener
    @Override
    public void onTabSelected(@NonNull PCSegmentControl tabs, int index) {
        // Tab indices map to 0 BALANCE, 1 INCOME and 2 HOLDINGS for non-manual investment
        // accounts; any other account gets NONE. Nothing changes if the account is gone.
        AccountDetailFilter oldFilter = filter;
        Account account = getAccount();
        if (account == null) {
            return;
        }
        AccountDetailFilter newFilter;
        if (account.isInvestment() && !account.isManual) {
            if (index == 1) {
                newFilter = AccountDetailFilter.INCOME;
            } else if (index == 2) {
                newFilter = AccountDetailFilter.HOLDINGS;
            } else {
                newFilter = AccountDetailFilter.BALANCE;
            }
        } else {
            newFilter = AccountDetailFilter.NONE;
        }

        boolean filterHasChanged = filter != newFilter;
        filter = newFilter;

        // The menu is rebuilt whenever the new filter differs from the old one; for example,
        // BALANCE to INCOME invalidates it, while reselecting BALANCE does not.
        boolean filterTypeHasChanged = filterHasChanged
                || shouldIncludeSearchField() != (oldFilter != AccountDetailFilter.HOLDINGS && oldFilter != AccountDetailFilter.BALANCE_HOLDINGS && oldFilter != AccountDetailFilter.GRANTS)
                || (filter == AccountDetailFilter.BALANCE_HOLDINGS || filter == AccountDetailFilter.HOLDINGS)
                != (oldFilter == AccountDetailFilter.BALANCE_HOLDINGS || oldFilter == AccountDetailFilter.HOLDINGS);
        if (filterTypeHasChanged) {
            getActivity().invalidateOptionsMenu();
        }
        // The chart is redrawn first, then the adapter is swapped, then the newly attached adapter
        // is filled.
        updateChart();
        updateFilterUI();
        populateList();
    }

    @Override
    public String axisDataLabelText(PCAxis axis, int dataLabelIndex, double dataLabelValue) {
        // In HOLDINGS mode every axis label is formatted as a percentage with one decimal place;
        // other modes use the superclass labels.
        if (filter == AccountDetailFilter.HOLDINGS) {
            return FormatNumberUtils.formatPercent(dataLabelValue, true, false, 1);
        }

        return super.axisDataLabelText(axis, dataLabelIndex, dataLabelValue);
    }

    /**
     * Re-sorts the holdings adapter with the header's current index and direction, passing true as
     * the first argument.
     */
    public void refreshHoldings() {
        holdingsListAdapter.sort(true, holdingsSortHeader.getSortIndex(), holdingsSortHeader.getSortDirection());
    }
}
