/*
 * Lays out the tablet spending view by overriding the hooks that the parent uses to build the
 * category chart, bar chart, category list and list adapter. The row runs horizontally: the
 * spending chart takes one share, and a secondary layout takes the rest. The constructor moves the
 * category list container into that secondary layout beside the bar chart. layoutForConfiguration
 * later switches the secondary layout between side by side in landscape and stacked in portrait.
 */
package com.bridezo.pcapandroid.core.ui.tablet.spending;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.ui.chart.spending.SpendingBarChart;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.peacock.core.PCInset;

public class SpendingView extends com.bridezo.pcapandroid.core.ui.spending.SpendingView {
    public LinearLayout secondaryLinearLayout;
    public SpendingBarChart barChart;

    public SpendingView(Context context) {
        super(context);
        // Twice the gutter size, used below as top and right padding.
        int gutterInset = context.getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
        listView.setDividerHeight(0);

        // Add the necessary layout views
        secondaryLinearLayout = new LinearLayout(context);
        secondaryLinearLayout.setPadding(0, gutterInset, gutterInset, 0);
        secondaryLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        secondaryLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewUtils.setDefaultBackgroundColor(this);
        // The secondary layout has weight 2 against the chart's weight 1, so it gets two thirds of
        // the width. At 900px that is 600px, leaving 300px for the chart.
        addView(secondaryLinearLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        // Adds the bar chart built in createBarChart.
        secondaryLinearLayout.addView(barChart, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // Re-add the list view here
        removeView(listViewContainerView);
        // Moves the list container that addListView placed on this row into the secondary layout,
        // at equal weight with the bar chart.
        secondaryLinearLayout.addView(listViewContainerView,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void setDefaultOrientation() {
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addChartView() {
        PCInset inset = spendingChart.getInset();
        // Keeps the left and right insets but clears the top and bottom.
        spendingChart.setInset(inset.getLeft(), 0, inset.getRight(), 0);
        addView(spendingChart, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void createBarChart(Context context) {
        barChart = new SpendingBarChart(context);
        // Uses very short month labels and sets the tablet monthly label bounds to 13 and 25.
        barChart.getChart().setForceVeryShortMonthSymbols(true);
        barChart.getChart().setxAxisLabelMonthlyTabletLowerBound(13);
        barChart.getChart().setxAxisLabelMonthlyTabletUpperound(25);
    }

    public SpendingBarChart getBarChart() {
        return barChart;
    }

    @Override
    public void addListView() {
        // Places the list on this row for now; the constructor later moves it into the secondary
        // layout.
        addView(listViewContainerView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createListAdapter(Context context) {
        categoryListAdapter = new SpendingCategoryListAdapter(context);
        configureListAdapter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateUI(PCDateRange dateRange, boolean isDisplayingMerchants, long transactionCategoryId, String transactionMerchantId, boolean updateList, boolean updateChart, boolean updateTotals, TransactionSummaries currentSummaries, TransactionSummaries priorSummaries, Double budgetAmount) {
        super.updateUI(dateRange, isDisplayingMerchants, transactionCategoryId, transactionMerchantId, updateList, updateChart, updateTotals, currentSummaries, priorSummaries, budgetAmount);
        // After the parent update, redraws the bar chart using the list's selected category and
        // merchant ids rather than the arguments passed in.
        barChart.updateChart(dateRange, isDisplayingMerchants, listView.getSelectedCategoryId(), listView.getSelectedMerchantCategoryId(), currentSummaries);
    }

    /**
     * Do upkeep needed when the orientation changes.
     */
    public void layoutForConfiguration(Configuration config) {
        // In landscape the secondary layout keeps weight 2 and puts the chart and list side by
        // side, each taking half its width. In portrait the weight drops to 1, so the secondary
        // layout takes half the row against the spending chart's weight of 1. The bar chart and
        // list are then stacked, each taking half the height.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: list to the right of the bar chart
            secondaryLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            secondaryLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
            barChart.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            listViewContainerView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        } else {
            // Portrait: list beneath the bar chart
            secondaryLinearLayout.setOrientation(LinearLayout.VERTICAL);
            secondaryLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            barChart.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            listViewContainerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
