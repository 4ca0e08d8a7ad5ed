package com.bridezo.pcapandroid.core.ui.cashflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ShowBackArrowInterface;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.CashFlowDataType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionTypeSummary;
import com.bridezo.pcapandroid.core.ui.chart.cashflow.CashFlowChartViewsContainer;
import com.bridezo.pcapandroid.core.ui.chart.cashflow.CashFlowMonthlyChart;
import com.bridezo.pcapandroid.core.ui.chart.cashflow.CashFlowYearlyChart;
import com.bridezo.pcapandroid.core.ui.daterangeselector.DateRangeDialogFragment;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.fragment.FragmentNavigationInterceptor;
import com.bridezo.pcapandroid.core.ui.widget.PCSegmentControl;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;

/**
 * Cash flow screen shared by the phone and tablet fragments: tabs for net cash flow, income and
 * expense, the monthly or yearly chart above a list. The list shows the categories of the income
 * or expense tab, or transactions (net cash flow, or the category drilled into). Chart and list
 * selections follow each other. Subclasses supply the list header and the list adapters.
 */
public class CashFlowFragment extends BaseFragment implements PropertyChangeListener,
        InteractiveTransactionListView.InteractiveTransactionListViewDelegate,
        CashFlowCategoryListAdapter.CashFlowCategoryListAdapterDelegate,
        CashFlowYearlyChart.CashFlowYearlyChartSelectionDelegate,
        CashFlowMonthlyChart.CashFlowMonthlyChartSelectionDelegate,
        PCSegmentControl.TabSelectedListener,
        FragmentNavigationInterceptor {

    /**
     * Tab order; the index of a filter type is its tab index.
     */
    public static final TransactionFilterType[] TAB_FILTER_TYPES = {TransactionFilterType.CashManager, TransactionFilterType.Income, TransactionFilterType.Expense};

    public LinearLayout containerView;
    public PCSegmentControl tabBar;
    public CashFlowChartViewsContainer cashFlowChartViewsContainer;
    public InteractiveTransactionListView listView;
    public CashFlowTransactionListAdapter transactionsListAdapter;
    public CashFlowCategoryListAdapter categoryListAdapter;
    public TransactionFilterType transactionFilterType = TransactionFilterType.CashManager;
    /**
     * -1 means no category drilled into.
     */
    public long transactionCategoryId = -1;
    /**
     * Null means all accounts.
     */
    public HashSet<Long> selectedUserAccountIds;
    private TimeIntervalType timeIntervalType = TimeIntervalType.DAY;
    /**
     * The adapter the list shows: categoryListAdapter or transactionsListAdapter.
     */
    private Object displayedAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Context context = getActivity();
        containerView = new LinearLayout(context);
        containerView.setId(ViewUtils.generateViewId());
        containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerView.setOrientation(LinearLayout.VERTICAL);
        ViewUtils.setDefaultBackgroundColor(containerView);

        tabBar = new PCSegmentControl(context);
        tabBar.setupSegmentControl(Arrays.asList(getString(R.string.cash_flow), getString(R.string.cash_flow_income), getString(R.string.cash_flow_expenses)));
        containerView.addView(tabBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        cashFlowChartViewsContainer = new CashFlowChartViewsContainer(context);
        cashFlowChartViewsContainer.getMonthlyChart().setDelegate(this);
        cashFlowChartViewsContainer.getYearlyChart().setDelegate(this);
        containerView.addView(cashFlowChartViewsContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        createListViewHeader(context);
        createListView(context);
        createListAdapters(context);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        transactionsListAdapter.setDividerHeight(listView.getDividerHeight());

        rootView.addView(containerView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.cash_flow);

        // Deep link: cash-flow/income and cash-flow/expense open on their tab.
        TransactionFilterType startType = transactionFilterType;
        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<String> remainingPaths = arguments.getStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK");
            if (remainingPaths != null && remainingPaths.size() > 1) {
                if (remainingPaths.get(1).equalsIgnoreCase("income")) {
                    startType = TransactionFilterType.Income;
                } else if (remainingPaths.get(1).equalsIgnoreCase("expense")) {
                    startType = TransactionFilterType.Expense;
                }
            }
        }
        setTransactionFilterType(startType, false, true);
        tabBar.select(Arrays.asList(TAB_FILTER_TYPES).indexOf(startType));
        tabBar.setTabSelectedListener(this);

        PCObserver<Intent> dataObserver = new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                updateUI(false, true);
            }
        };
        PCBroadcastUtils.observe(this, "CASHFLOW_DATA_UPDATED", dataObserver);
        PCBroadcastUtils.observe(this, "CASHFLOW_COMPARISON_DATA_UPDATED", dataObserver);
        PCBroadcastUtils.observe(this, "TRANSACTION_REFRESH", dataObserver);

        TransactionManager.getInstance(ApplicationUtils.getApplicationContext()).getCashFlowLoadingLiveData().observe(getViewLifecycleOwner(), enabled -> {
            // A null value counts as loading.
            boolean loading = enabled == null || enabled;
            cashFlowChartViewsContainer.displayLoader(loading);
            if (!loading) {
                updateUI(false, true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
        transactionManager.addTransactionLoadingObserver(this);
        transactionManager.addPropertyChangeListener("manualCashFlowLoading", this);
        updateUI(false, true);
        displayLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        listView.onPause();
        TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
        transactionManager.removeTransactionLoadingObserver(this);
        transactionManager.removePropertyChangeListener("manualCashFlowLoading", this);
    }

    public void createListViewHeader(Context context) {
    }

    public void createListView(Context context) {
        listView = new InteractiveTransactionListView(context, this);
        listView.setEmptyTitleText(R.string.transaction_list_empty_text);
        listView.setEmptyViewLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void createListAdapters(Context context) {
        transactionsListAdapter = new CashFlowTransactionListAdapter(context);
        categoryListAdapter = new CashFlowCategoryListAdapter(context);
        categoryListAdapter.setDelegate(this);
    }

    public void displayLoader() {
        if (getActivity() != null) {
            TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
            cashFlowChartViewsContainer.displayLoader(!transactionManager.transactionsLoaded()
                    || transactionManager.getManualTransactionsLoading()
                    || transactionManager.getManualCashFlowLoading());
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if (propertyName.equals("transactionsLoading") || propertyName.equals("manualTransactionsLoading") || propertyName.equals("manualCashFlowLoading")) {
            displayLoader();
        }
    }

    public boolean hasTransactionCategoryId() {
        return transactionCategoryId != -1;
    }

    public void setTransactionCategoryId(long transactionCategoryId) {
        this.transactionCategoryId = transactionCategoryId;
        updateListAdapter();
    }

    public TimeIntervalType getTimeIntervalType() {
        return timeIntervalType;
    }

    public void setTimeIntervalType(TimeIntervalType type) {
        timeIntervalType = type;
    }

    /**
     * Sets the tab on both list adapters and picks the list: categories for income and expense,
     * transactions for net cash flow. animated and transactionListIsHeightConstrained go unused.
     */
    public void setTransactionFilterType(TransactionFilterType type, boolean animated, boolean transactionListIsHeightConstrained) {
        transactionFilterType = type;
        categoryListAdapter.setTransactionFilterType(type);
        transactionsListAdapter.setTransactionFilterType(type);
        updateListAdapter();
    }

    /**
     * Categories are listed for income or expense while no category is drilled into; otherwise
     * the list shows transactions, dated so the chart and the list can follow each other.
     */
    public boolean isDisplayingCategories() {
        return !hasTransactionCategoryId() && transactionFilterType != TransactionFilterType.CashManager;
    }

    public void updateListAdapter() {
        if (isDisplayingCategories()) {
            if (displayedAdapter != categoryListAdapter) {
                displayedAdapter = categoryListAdapter;
                listView.setDataSource(null);
                listView.setAdapter(categoryListAdapter);
                listView.setOnItemClickListener(categoryListAdapter);
            }
        } else if (displayedAdapter != transactionsListAdapter) {
            displayedAdapter = transactionsListAdapter;
            listView.setDataSource(transactionsListAdapter);
            listView.setAdapter(transactionsListAdapter);
            listView.setOnItemClickListener(transactionsListAdapter);
        }
    }

    /**
     * Redraws the chart and the list from the cash flow summaries of the selected CASHFLOW range.
     * A monthly range is shown by day against the comparison month, other ranges by month.
     */
    public void updateUI(boolean animated, boolean transactionListIsHeightConstrained) {
        if (getActivity() == null) {
            return;
        }
        TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
        TransactionSummaries summaries = transactionManager.transactionSummariesForType(CashFlowDataType.CASHFLOW);
        boolean isMonthly = DateUtils.isMonthly(dateRange);
        setTimeIntervalType(isMonthly ? TimeIntervalType.DAY : TimeIntervalType.MONTH);
        TransactionSummaries comparisonSummaries = null;
        if (isMonthly) {
            comparisonSummaries = transactionManager.transactionSummariesForType(CashFlowDataType.CASHFLOW_COMPARISON);
            if (!TransactionSummaries.isDateRangeValid(comparisonSummaries, DateUtils.getComparisonDateRangeFrom(dateRange), EnumSet.of(CashFlowDataType.CASHFLOW_COMPARISON))) {
                comparisonSummaries = null;
            }
        }

        cashFlowChartViewsContainer.updateChart(transactionFilterType, getTimeIntervalType(), transactionCategoryId, dateRange, summaries, comparisonSummaries);
        Date selectedDate = cashFlowChartViewsContainer.getSelectedDate(dateRange);

        updateListAdapter();
        if (isDisplayingCategories()) {
            TransactionTypeSummary typeSummary = null;
            TransactionTypeSummary comparisonTypeSummary = null;
            if (summaries != null) {
                typeSummary = transactionFilterType == TransactionFilterType.Income ? summaries.income : summaries.expense;
            }
            if (comparisonSummaries != null) {
                comparisonTypeSummary = transactionFilterType == TransactionFilterType.Income ? comparisonSummaries.income : comparisonSummaries.expense;
            }
            listView.setEmptyLoadingIndicator(!transactionManager.transactionsLoaded());
            categoryListAdapter.populate(dateRange, selectedDate, getTimeIntervalType(),
                    typeSummary != null ? typeSummary.categories : null,
                    comparisonTypeSummary != null ? comparisonTypeSummary.categories : null, true);
        } else {
            listView.setEmptyLoadingIndicator(!transactionManager.transactionsLoaded());
            transactionsListAdapter.populate(getTimeIntervalType(), true);
            listView.updateFooterPadding();
            listView.setTimeIntervalType(getTimeIntervalType());
            listView.setSelectedDate(selectedDate, false);
        }
    }

    public void onSelectedDateChanged(Date date) {
        if (isDisplayingCategories()) {
            categoryListAdapter.setSelectedDate(date, getTimeIntervalType(), true);
        } else {
            listView.setSelectedDate(date, true);
        }
    }

    // Chart and list selection

    @Override
    public void onCashFlowYearlyChartSelectionChanged(CashFlowYearlyChart chartView, Date newSelectedDate) {
        onSelectedDateChanged(newSelectedDate);
    }

    @Override
    public void onCashFlowMonthlyChartSelectionChanged(CashFlowMonthlyChart cashFlowMonthlyChart, Date selectedDate) {
        onSelectedDateChanged(selectedDate);
    }

    @Override
    public void onInteractiveTransactionListViewSelectionChanged(InteractiveTransactionListView listView, Date newDate) {
        cashFlowChartViewsContainer.setSelectedDate(newDate, true);
    }

    // Tabs and categories

    @Override
    public void onTabSelected(@NonNull PCSegmentControl segmentControl, int index) {
        TransactionFilterType type = index >= 0 && index < TAB_FILTER_TYPES.length ? TAB_FILTER_TYPES[index] : TransactionFilterType.CashManager;
        if (type != transactionFilterType || hasTransactionCategoryId()) {
            setTransactionCategoryId(-1);
            setTitle(R.string.cash_flow);
            setTransactionFilterType(type, true, true);
            updateUI(true, true);
        }
    }

    @Override
    public void onCashFlowCategoryListAdapterSelectTransactionCategoryId(long transactionCategoryId) {
        setTransactionCategoryId(transactionCategoryId);
        // Keeps the filter's list layout (e.g. the tablet sort headers) in step with the drill-down.
        setTransactionFilterType(transactionFilterType, true, true);
        TransactionCategory category = TransactionManager.getInstance(getActivity().getApplicationContext()).getTransactionCategory(transactionCategoryId);
        if (category != null) {
            setTitle(category.name);
        }
        if (getActivity() instanceof ShowBackArrowInterface) {
            ((ShowBackArrowInterface) getActivity()).showBackArrow();
        }
        updateUI(true, true);
    }

    // Back from a category to the category list

    @Override
    public boolean isRoot() {
        return !hasTransactionCategoryId();
    }

    @Override
    public boolean shouldInterceptSetTitle() {
        return hasTransactionCategoryId();
    }

    @Override
    public boolean shouldInterceptBackPress() {
        return hasTransactionCategoryId();
    }

    @Override
    public boolean willInterceptFollowingBackPress() {
        return false;
    }

    @Override
    public void interceptBackPress() {
        setTransactionCategoryId(-1);
        setTransactionFilterType(transactionFilterType, true, true);
        setTitle(R.string.cash_flow);
        updateUI(true, true);
    }

    @Override
    public void bypassBackPress() {
    }

    // Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!FlavorUtils.isPC()) {
            addDateSelector(menu, DateRangeType.CASHFLOW);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_date_selector) {
            DateRangeDialogFragment.displayDateSelector(requireActivity(), DateRangeType.CASHFLOW);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        return NavigationCode.AppNavigationScreenCashFlow;
    }
}
