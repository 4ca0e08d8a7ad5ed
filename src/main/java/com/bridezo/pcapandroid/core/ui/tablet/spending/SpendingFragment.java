/*
 * Shows the tablet spending screen: a SpendingView with the category and bar charts, then a
 * transaction sort header, then a transaction list, stacked vertically. Choosing a category drills
 * down to merchants. While merchants are shown, the back press and the title are intercepted so
 * the user can return to categories. The bar chart and the transaction list keep one selected date
 * through each other's delegate callbacks. Account selection feeds both the TransactionManager
 * filter and the list adapter, and updateUI refreshes the transaction list when its updateList
 * flag is set.
 */
package com.bridezo.pcapandroid.core.ui.tablet.spending;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ShowBackArrowInterface;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.cashflow.InteractiveTransactionListView;
import com.bridezo.pcapandroid.core.ui.chart.spending.SpendingBarChart;
import com.bridezo.pcapandroid.core.ui.fragment.FragmentNavigationInterceptor;
import com.bridezo.pcapandroid.core.ui.sort.TransactionSortHeader;
import com.bridezo.pcapandroid.core.ui.spending.SetTargetSpendingFragment;
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.SelectAccountsDialogFragment;
import com.bridezo.pcapandroid.core.ui.tablet.cashflow.CashFlowListView;
import com.bridezo.pcapandroid.core.ui.tablet.cashflow.CashFlowTransactionListAdapter;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SpendingFragment extends com.bridezo.pcapandroid.core.ui.spending.SpendingFragment
        implements SelectAccountsDialogFragment.SelectAccountsDialogFragmentListener,
        InteractiveTransactionListView.InteractiveTransactionListViewDelegate,
        SpendingBarChart.SpendingBarChartSelectionDelegate,
        FragmentNavigationInterceptor {

    /**
     * These three views are created in createContainerView; the other methods use them directly.
     */
    public TransactionSortHeader transactionSortHeader;
    public CashFlowListView listView;
    public CashFlowTransactionListAdapter transactionsListAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A transaction refresh broadcast redraws only the list, not the selection, chart or
        // totals.
        PCBroadcastUtils.observe(this, "TRANSACTION_REFRESH", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                updateUI(true, false, false, false);
            }
        });
    }

    @Override
    public void onResume() {
        // Each resume reapplies the landscape or portrait layout for the current configuration.
        super.onResume();
        ((SpendingView) spendingView).layoutForConfiguration(getResources().getConfiguration());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        listView.onPause();
        // Stops receiving "hasChanged" events for the cash-flow date range while the fragment is
        // paused.
        DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW)
                .removePropertyChangeListener("hasChanged", this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Relays orientation changes to the spending view so it can rearrange its chart and list.
        super.onConfigurationChanged(newConfig);
        ((SpendingView) spendingView).layoutForConfiguration(newConfig);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createContainerView(Context context) {
        // Create the container view
        LinearLayout containerView = new LinearLayout(context);
        containerView.setId(ViewUtils.generateViewId());
        containerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerView.setOrientation(LinearLayout.VERTICAL);
        ViewUtils.setDefaultBackgroundColor(containerView);

        // Create the subviews
        createSpendingView(context);
        ((SpendingView)spendingView).getBarChart().setDelegate(this);
        // The spending view and the list each take weight 1 with height 0, and the header wraps
        // its content. They split the remaining height evenly: 1000px less a 60px header gives
        // each 470px.
        containerView.addView(spendingView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Create the transaction sort header
        transactionSortHeader = new TransactionSortHeader(context);
        // Fixed ids for the header and list view.
        transactionSortHeader.setId(R.id.tablet_cashflow_header_id);
        containerView.addView(transactionSortHeader, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Create the transaction list view
        listView = new CashFlowListView(context, this);
        listView.setId(R.id.tablet_cashflow_listview_id);
        listView.setEmptyTitleText(R.string.transaction_list_empty_text);
        listView.setEmptyViewLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        containerView.addView(listView,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Create the transaction list adapter and hook it up
        transactionsListAdapter = new CashFlowTransactionListAdapter(context);
        transactionsListAdapter.setTransactionFilterType(TransactionFilterType.Spending);
        // One adapter serves as the list's adapter, data source and item click listener. The
        // header sends sort changes to the adapter, and the adapter reports sorting back through
        // the list as its sort delegate.
        listView.setAdapter(transactionsListAdapter);
        listView.setDataSource(transactionsListAdapter);
        listView.setOnItemClickListener(transactionsListAdapter);
        transactionsListAdapter.setSortDelegate(listView);
        transactionSortHeader.setListener(transactionsListAdapter);

        return containerView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createSpendingView(Context context) {
        // Builds the tablet SpendingView, which createContainerView then wires to the bar chart
        // delegate and adds.
        spendingView = new SpendingView(context);
        configureSpendingView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeIntervalType(TimeIntervalType type) {
        // The adapter gets the timeIntervalType field after super has run, not the argument
        // itself.
        super.setTimeIntervalType(type);
        transactionsListAdapter.setTimeIntervalType(timeIntervalType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelection(long transactionCategoryId, String transactionMerchantId, boolean scrollToPosition) {
        // Passes the category and merchant ids to the transaction adapter before the parent
        // handles the selection.
        transactionsListAdapter.setTransactionCategoryId(transactionCategoryId);
        transactionsListAdapter.setMerchantTransactionId(transactionMerchantId);
        super.setSelection(transactionCategoryId, transactionMerchantId, scrollToPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateUI(boolean updateList, boolean updateSelection, boolean updateChart, boolean updateTotals) {
        super.updateUI(updateList, updateSelection, updateChart, updateTotals);

        // Only the list refresh is added here; the other flags are handled by super.
        if (updateList) {
            // Get the transaction manager and its currently loaded transactions
            TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
            // Shows a loading indicator in the empty view until the manager reports that
            // transactions are loaded.
            listView.setEmptyLoadingIndicator(!transactionManager.transactionsLoaded());

            // Update the transactions list
            transactionsListAdapter.setTransactionCategoryId(transactionCategoryId);
            transactionsListAdapter.setMerchantTransactionId(transactionMerchantId);
            transactionsListAdapter.populate(timeIntervalType, true);
            listView.updateFooterPadding();
            listView.setTimeIntervalType(timeIntervalType);

            PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
            // Sets the list's selected date to the bar chart's selected date for the current
            // cash-flow range, so both show the same period after a refresh.
            listView.setSelectedDate(((SpendingView)spendingView).getBarChart().getSelectedDate(dateRange), false);
        }
    }

    @Override
    public void displaySetTargetSpending() {
        // Opens the target spending screen, passing true to the soft input mode setting.
        TimeoutToolbarActivity.displayFragment(getActivity(), SetTargetSpendingFragment.class, TimeoutToolbarActivity.softInputMode(true), null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        SelectAccountsDialogFragment.addAccountSelectorMenuItem(getActivity(), menu, this);

        // Add the FAQ menu item for this flavor
        if (FlavorUtils.isPC()) {
            // The FAQ item appears only in the PC flavor. It sorts just after the container
            // category and never shows in the action bar.
            menu.add(Menu.NONE, R.id.menu_faq, Menu.CATEGORY_CONTAINER + 1, R.string.menu_faq)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSelectAccountsDialogFragmentFinished(HashSet<Long> selectedAccountIds, boolean selectedAllAccounts) {
        // Selecting all accounts stores null in both the field and the manager filter instead of a
        // full set. Any other choice stores the chosen ids. The adapter gets the same value, and
        // then every part of the screen is refreshed.
        if (selectedAllAccounts) {
            selectedUserAccountIds = null;
            TransactionManager.getInstance(getActivity().getApplicationContext()).setAccountFilter(null);
        } else {
            selectedUserAccountIds = selectedAccountIds;
            TransactionManager.getInstance(getActivity().getApplicationContext()).setAccountFilter(selectedUserAccountIds);
        }
        transactionsListAdapter.setUserAccountIds(selectedUserAccountIds);

        updateUI(true, true, true, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<ProductType, List<Account>> getSelectAccountsDialogFragmentData(SelectAccountsDialogFragment fragment) {
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
        // Returns the accounts grouped by product type for the cash-flow date range, excluding
        // invalid and other account types.
        return AccountManager.getInstance(getActivity()).getAccountsByType(ProductType.setExcludingInvalidAndOtherAccounts(), true, true, dateRange);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PCDateRange getSelectorAccountsDialogFragmentDateRange(SelectAccountsDialogFragment fragment) {
        return DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HashSet<Long> preselectSelectAccountsDialogFragment(SelectAccountsDialogFragment fragment) {
        // Returns null when all accounts are selected, matching the null stored in
        // onSelectAccountsDialogFragmentFinished.
        return selectedUserAccountIds;
    }

    @Override
    public void onSpendingCategoryListAdapterSelectTransactionCategoryId(long transactionCategoryId) {
        // Drill-down happens only from the category level and only for ids above zero. While
        // merchants are shown, or for an id of 0 or less, the call does nothing.
        if (!isDisplayingMerchants && transactionCategoryId > 0) {
            super.onSpendingCategoryListAdapterSelectTransactionCategoryId(transactionCategoryId);
            setIsDisplayingMerchants(true);
            // Uses the id stored by super, clears any merchant and scrolls to the selection.
            setSelection(this.transactionCategoryId, null, true);
            TransactionCategory transactionCategory = TransactionManager.getInstance(getActivity().getApplicationContext()).getTransactionCategory(this.transactionCategoryId);
            // If the manager does not know the category, the title is left as it was.
            if (transactionCategory != null) {
                setTitle(transactionCategory.name);
            }
            if (getActivity() instanceof ShowBackArrowInterface) {
                ((ShowBackArrowInterface) getActivity()).showBackArrow();
            }
        }
    }

    @Override
    public void onInteractiveTransactionListViewSelectionChanged(InteractiveTransactionListView listView, Date selectedDate) {
        ((SpendingView)spendingView).getBarChart().setSelectedDate(selectedDate, true);
    }

    @Override
    public void onSpendingarChartSelectionChanged(SpendingBarChart spendingBarChart, Date selectedDate) {
        listView.setSelectedDate(selectedDate, true);
    }

    /**
     * The root state is the category list; showing merchants leaves it.
     */
    public boolean isRootView() {
        return !isDisplayingMerchants;
    }

    @Override
    public boolean isRoot() {
        // Returns the opposite of isRootView, so this is true while merchants are shown.
        return !isRootView();
    }

    @Override
    public boolean shouldInterceptSetTitle() {
        return !isRootView();
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // Back is intercepted only at merchant level; at category level it passes on, and
        // bypassBackPress runs.
        if (isDisplayingMerchants) {
            return true;
        }
        return false;
    }

    @Override
    public void interceptBackPress() {
        // Returns to the category list, keeping the category id but clearing the merchant, and
        // restores the budgeting title.
        setIsDisplayingMerchants(false);
        setSelection(transactionCategoryId, null, true);
        setTitle(getActivity().getString(R.string.budgeting));
    }

    @Override
    public void bypassBackPress() {
        // When back is not intercepted, the shared account filter is reset to its default.
        TransactionManager.getInstance(ApplicationUtils.getApplicationContext()).resetAccountFilterToDefault();
    }

    @Override
    public boolean willInterceptFollowingBackPress() {
        return false;
    }

    @Override
    public int getScrollingViewId() {
        // Reports the transaction list as the scrolling view.
        return ViewUtils.getViewID(this.listView);
    }
}
