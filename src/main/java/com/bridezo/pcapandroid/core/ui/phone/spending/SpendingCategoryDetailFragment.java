/*
 * Shows spending for one transaction category, or for all spending when the id is missing or
 * unknown, as a bar chart stacked above an interactive transaction list. onCreateView builds the
 * views; onActivityCreated reads the category id and only then creates the list adapter. onResume
 * and onPause add and remove TransactionManager listeners that drive the chart loader. updateUI
 * reads the cashflow date range and spending summaries and refreshes the chart, the list or both,
 * and each broadcast picks one of them. Chart and list keep a common selected date by forwarding
 * selections to each other through the two delegate callbacks.
 */
package com.bridezo.pcapandroid.core.ui.phone.spending;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.bridezo.pcapandroid.core.ui.cashflow.CashFlowTransactionListAdapter;
import com.bridezo.pcapandroid.core.ui.cashflow.InteractiveTransactionListView;
import com.bridezo.pcapandroid.core.ui.chart.spending.SpendingBarChart;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.HashSet;

public class SpendingCategoryDetailFragment extends BaseFragment implements PropertyChangeListener, InteractiveTransactionListView.InteractiveTransactionListViewDelegate, SpendingBarChart.SpendingBarChartSelectionDelegate {
    public LinearLayout containerView;
    public SpendingBarChart chart;
    public InteractiveTransactionListView listView;
    public CashFlowTransactionListAdapter transactionsListAdapter;
    /**
     * Recomputed on each updateUI: DAY when the selected range is monthly, otherwise MONTH.
     */
    public TimeIntervalType timeIntervalType = TimeIntervalType.DAY;
    /**
     * Zero or negative means all spending; the value feeds the title, the adapter, the chart and
     * the tracking path.
     */
    public long transactionCategoryId = 0;
    public HashSet<Long> selectedUserAccountIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Context context = getActivity();
        containerView = new LinearLayout(context);
        containerView.setId(ViewUtils.generateViewId());
        containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerView.setOrientation(LinearLayout.VERTICAL);
        ViewUtils.setDefaultBackgroundColor(containerView);
        // Call order sets the vertical order: chart on top, then a separator line, then the list.
        createChartView(context);
        createListViewHeader(context);
        createListView(context);
        rootView.addView(containerView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        // A missing argument yields 0, which, like any non-positive id, shows the all-spending
        // title.
        transactionCategoryId = bundle.getLong("transactionCategoryId", 0L);
        if (transactionCategoryId <= 0) {
            setTitle(getResources().getString(R.string.all_spending));
        } else {
            TransactionCategory transactionCategory = TransactionManager.getInstance(getActivity()).getTransactionCategory(transactionCategoryId);

            // A positive id that TransactionManager cannot resolve also falls back to the
            // all-spending title.
            if (transactionCategory == null) {
                setTitle(getResources().getString(R.string.all_spending));
            } else {
                setTitle(transactionCategory.name);
            }

        }

        if (getActivity() instanceof ShowBackArrowInterface) {
            ((ShowBackArrowInterface)getActivity()).showBackArrow();
        }

        // Created here rather than in onCreateView because createListAdapters passes
        // transactionCategoryId to the adapter, and that id is only read a few lines above.
        createListAdapters(getActivity());

        // A transaction refresh updates only the list, while a cash-flow data update below updates
        // only the chart.
        PCBroadcastUtils.observe(this, "TRANSACTION_REFRESH", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                updateUI(true, false);
            }
        });

        PCBroadcastUtils.observe(this, "SPENDING_CASHFLOW_DATA_UPDATED", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                updateUI(false, true);
            }
        });

        TransactionManager manager = TransactionManager.getInstance(ApplicationUtils.getApplicationContext());
        // The loader shows when the live value is null or true and hides only on false.
        manager.getSpendingLoadingLiveData().observe(getViewLifecycleOwner(), v -> chart.displayLoader(v == null || v == true));
    }

    @Override
    public void onResume() {
        super.onResume();
        TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
        // Listeners live only between onResume and onPause, so propertyChange is called only while
        // the fragment is resumed.
        transactionManager.addTransactionLoadingObserver(this);
        transactionManager.addPropertyChangeListener("manualSpendingCashFlowLoading", this);
        // Each resume does a full refresh of list and chart, then sets the loader from the
        // manager's current flags.
        updateUI(true, true);
        displayChartLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        TransactionManager manager = TransactionManager.getInstance(getActivity().getApplicationContext());
        manager.removeTransactionLoadingObserver(this);
        manager.removePropertyChangeListener("manualSpendingCashFlowLoading", this);
        listView.onPause();
    }

    public void createChartView(Context context) {
        chart = new SpendingBarChart(context);
        chart.setDelegate(this);
        // Chart and list both take height 0 with weight 1, so they split the vertical space
        // equally.
        containerView.addView(chart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void createListViewHeader(Context context) {
        // The list header consists only of this separator line between chart and list.
        ViewUtils.addSeparatorLine(containerView);
    }

    public void createListView(Context context) {
        listView = new InteractiveTransactionListView(context, this);
        listView.setEmptyTitleText(R.string.transaction_list_empty_text);
        // The empty view uses the same weighted slot as the list, so an empty list keeps the
        // chart's half of the screen unchanged.
        listView.setEmptyViewLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void createListAdapters(Context context) {
        transactionsListAdapter = new CashFlowTransactionListAdapter(context);
        transactionsListAdapter.setTransactionFilterType(TransactionFilterType.Spending);
        transactionsListAdapter.setTransactionCategoryId(transactionCategoryId);
        // One adapter object serves as list adapter, data source and item-click listener.
        listView.setAdapter(transactionsListAdapter);
        listView.setDataSource(transactionsListAdapter);
        listView.setOnItemClickListener(transactionsListAdapter);
        // Copies the list's divider height into the adapter.
        transactionsListAdapter.setDividerHeight(listView.getDividerHeight());
    }

    public void displayChartLoader() {
        TransactionManager manager = TransactionManager.getInstance(getActivity().getApplicationContext());
        // The loader stays visible while any one holds: transactions not yet loaded, manual
        // transactions loading, or manual spending cash flow loading.
        chart.displayLoader(!manager.transactionsLoaded() || manager.getManualTransactionsLoading() || manager.getManualSpendingCashFlowLoading());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();

        // All three property names lead to the same recalculation, which reads the manager's flags
        // again rather than the event value.
        if (property.equals("transactionsLoading")) {
            displayChartLoader();
        } else if (property.equals("manualTransactionsLoading")) {
            displayChartLoader();
        } else if (property.equals("manualSpendingCashFlowLoading")) {
            displayChartLoader();
        }
    }

    public void updateUI(boolean updateList, boolean updateChart) {

        TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());

        // Reads the CASHFLOW range, the same type the spending screen's date selector sets.
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);

        TransactionSummaries summaries = transactionManager.transactionSummariesForType(CashFlowDataType.SPENDING);

        // A range accepted by DateUtils.isMonthly is grouped by DAY; any other range is grouped by
        // MONTH.
        timeIntervalType = DateUtils.isMonthly(dateRange) ? TimeIntervalType.DAY : TimeIntervalType.MONTH;

        if (updateChart) {
            // The chart receives the category id along with the spending summaries and the range.
            chart.updateChart(dateRange, false, transactionCategoryId, null, summaries);
        }

        if (updateList) {
            if (updateList) {
                // The empty view shows a loading indicator until the manager reports transactions
                // loaded.
                listView.setEmptyLoadingIndicator(!transactionManager.transactionsLoaded());
                // The list is regrouped with the interval just computed.
                transactionsListAdapter.populate(timeIntervalType, true);
                listView.updateFooterPadding();
                listView.setTimeIntervalType(timeIntervalType);
            }

            // After the list is repopulated, its selection is set to the chart's selected date for
            // the current range.
            listView.setSelectedDate(chart.getSelectedDate(dateRange), false);
        }

    }

    // InteractiveTransactionListViewDelegate

    @Override
    public void onInteractiveTransactionListViewSelectionChanged(InteractiveTransactionListView listView, Date selectedDate) {
        // A date picked in the list becomes the chart's selection.
        chart.setSelectedDate(selectedDate, true);
    }

    // SpendingBarChartSelectionDelegate

    @Override
    public void onSpendingarChartSelectionChanged(SpendingBarChart spendingBarChart, Date date) {
        // A bar picked in the chart moves the list to that date.
        listView.setSelectedDate(date, true);
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        // The same screen code is returned for every category, including all spending.
        return NavigationCode.AppNavigationScreenBudgetSpending;
    }

    @Override
    public String getEventTrackingExtraPath() {
        // Category 42 gives "/42"; all spending gives "/0" unless the id argument was negative.
        return "/" + transactionCategoryId;
    }
}
