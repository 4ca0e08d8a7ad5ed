/*
 * Lays out a vertical spending screen with a ring chart above a category list, where a highlight
 * view sits over the list inside a FrameLayout. The constructor builds the parts in a fixed order
 * (chart, two empty hooks, list, adapter), and the adapter step needs the list view to exist
 * already. updateUI rebuilds the rows from TransactionSummaries: either every category under an
 * "all spending" total row, or the merchants of one category under an "All X" row. It then
 * restores the list selection and redraws the chart from the list's own selection.
 */
package com.bridezo.pcapandroid.core.ui.spending;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaryAggregate;
import com.bridezo.pcapandroid.core.ui.chart.spending.SpendingRingChart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SpendingView extends LinearLayout {
    public FrameLayout listViewContainerView;
    public SpendingCategoryListView listView;
    public SpendingCategoryListAdapter categoryListAdapter;
    public SpendingRingChart spendingChart;
    /**
     * A highlight drawn in the spending colour over the list; updateUI sets its height to one row.
     */
    public View selectionView;

    public SpendingView(Context context) {
        super(context);
        setId(ViewUtils.generateViewId());
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setDefaultOrientation();
        ViewUtils.setDefaultBackgroundColor(this);

        //Setup components
        createChartView(context);
        // createAccessoryView and createBarChart are empty here and add nothing to the layout.
        createAccessoryView();
        createBarChart(context);
        createListView(context);
        createListAdapter(context);
    }

    public void setDefaultOrientation() {
        setOrientation(VERTICAL);
    }

    public void createAccessoryView() {
        // override
    }

    public void createBarChart(Context context) {
        // override
    }

    public void onPause() {
        listView.onPause();
    }

    public void createChartView(Context context) {
        spendingChart = new SpendingRingChart(context);
        addChartView();
    }

    public void addChartView() {
        // Height 0 with weight 1; the list container uses the same values, so the chart and list
        // split the vertical space equally.
        addView(spendingChart, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    public SpendingRingChart getRingChart() {
        return spendingChart;
    }

    public void createListView(Context context) {
        // Create a framelayout so we can put a select view over the category list.
        listViewContainerView = new FrameLayout(context);
        listView = new SpendingCategoryListView(context);
        // android.R.id.list is also the id SpendingFragment looks up as a tutorial anchor.
        listView.setId(android.R.id.list);
        listView.setEmptyTitleText(R.string.transaction_list_empty_text);
        listView.setEmptyViewLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Create a view to show selected row.
        selectionView = new View(context);
        Drawable selectionViewBackground = new DefaultSelector.SelectedBackgroundDrawable(PCColors.SPENDING_COLOR, true);
        selectionView.setBackground(selectionViewBackground);

        // Add list and selection to framelayout;
        listViewContainerView.addView(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added after the list so it draws on top; it stays WRAP_CONTENT until updateUI gives it
        // the row height.
        listViewContainerView.addView(selectionView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Add container to the layout
        addListView();
    }

    public void addListView() {
        addView(listViewContainerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    public SpendingCategoryListView getListView() {
        return listView;
    }

    public void createListAdapter(Context context) {
        categoryListAdapter = new SpendingCategoryListAdapter(context);
        // configureListAdapter reads listView, so createListView must run before this.
        configureListAdapter();
    }

    public void configureListAdapter() {
        // One adapter object serves as the list's data source, adapter and item click listener.
        listView.setDataSource(categoryListAdapter);
        listView.setAdapter(categoryListAdapter);
        listView.setOnItemClickListener(categoryListAdapter);
    }

    public SpendingCategoryListAdapter getListAdapter() {
        return categoryListAdapter;
    }

    public void updateUI(
            PCDateRange dateRange,
            boolean isDisplayingMerchants,
            long transactionCategoryId,
            String transactionMerchantId,
            boolean updateList,
            boolean updateChart,
            boolean updateTotals,
            TransactionSummaries summaries,
            TransactionSummaries comparisonSummaries,
            Double targetSpending
    ) {
        if (updateList) {
            // Set cell data
            List<TransactionCategorySummary> categories = null;
            if (summaries != null) {
                List<TransactionCategorySummary> allCategories = summaries.budgeting.categories;
                if (allCategories != null) {
                    // Merchant mode: the header row is built from the category whose id equals
                    // transactionCategoryId.
                    if (isDisplayingMerchants) {
                        //Find category that contains all of the merchants
                        TransactionCategorySummary categoryForMerchants = null;
                        for (TransactionCategorySummary category : allCategories) {
                            if (category.transactionCategoryId == transactionCategoryId) {
                                // A new summary is built so the source category keeps its values;
                                // percent is forced to 100 and the aggregates list is shared by
                                // reference, not copied.
                                TransactionCategorySummary transactionCategory = new TransactionCategorySummary();
                                categoryForMerchants = transactionCategory;
                                transactionCategory.amount = category.amount;
                                transactionCategory.average = category.average;
                                transactionCategory.percent = 100.0;
                                transactionCategory.transactionCategoryId = category.transactionCategoryId;
                                transactionCategory.numberOfTransactions = category.numberOfTransactions;
                                transactionCategory.aggregates = category.aggregates;
                                transactionCategory.name = getContext().getString(R.string.all_x, category.name);
                                break;
                            }
                        }

                        //If the category is not found, reuse the first row with its amounts zeroed.
                        if (categoryForMerchants == null && categoryListAdapter.getCount() > 0) {
                            // The adapter's own first item is changed in place, so the zeroed
                            // amounts also apply to that object wherever else it is held; with an
                            // empty adapter no header row is added.
                            categoryForMerchants = (TransactionCategorySummary) categoryListAdapter.getItem(0);
                            categoryForMerchants.amount = 0.0;
                            categoryForMerchants.average = 0.0;
                            if (categoryForMerchants.aggregates != null) {
                                for (TransactionSummaryAggregate aggregate : categoryForMerchants.aggregates){
                                    aggregate.amount = 0.0;
                                    aggregate.cumulativeAmount = 0.0;
                                }
                            }
                            categoryForMerchants.numberOfTransactions = 0;
                        }

                        // Copied into an ArrayList so the header can be inserted at index 0.
                        categories = new ArrayList<>(TransactionSummaries.getMerchantCashFlowCategories(summaries, transactionCategoryId, TransactionFilterType.Spending));
                        if (categoryForMerchants != null) {
                            categories.add(0, categoryForMerchants);
                        }
                    } else {
                        // Category mode: the total from totalSpendingCategory is renamed and put
                        // first, so three categories give four rows with "all spending" on top.
                        categories = new ArrayList<>(summaries.budgeting.categories);
                        TransactionCategorySummary otherCategorySummary = summaries.totalSpendingCategory();
                        otherCategorySummary.name = getContext().getString(R.string.all_spending);
                        categories.add(0, otherCategorySummary);
                    }
                }
            }
            // categories stays null when summaries or its category list is null, and that null is
            // passed to populate.
            categoryListAdapter.populate(categories, true);

            // Update selection view
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, categoryListAdapter.getListItemHeight());
            selectionView.setLayoutParams(layoutParams);

            // Update list footer padding.
            listView.updateFooterPadding();

            // Selection is restored after repopulating, by merchant id in merchant mode and by
            // category id otherwise.
            if (isDisplayingMerchants) {
                listView.setSelectedMerchantCategoryId(transactionMerchantId, true);
            } else {
                listView.setSelectedCatgoryId(transactionCategoryId, true);
            }
        }

        if (updateChart) {
            // Takes the ids from the list view rather than the arguments, so the chart matches the
            // row actually selected.
            updateRingChart(dateRange, isDisplayingMerchants, listView.getSelectedCategoryId(), listView.getSelectedMerchantCategoryId(), summaries, comparisonSummaries, targetSpending);
        }
    }

    public void updateRingChart(PCDateRange dateRange, boolean isDisplayingMerchants, long transactionCategoryId, String transactionMerchantId, TransactionSummaries summaries, TransactionSummaries comparisonSummaries, Double targetSpending) {
        // Argument order differs from this method's: the target comes before the summaries, and
        // true is passed as the last flag.
        spendingChart.updateChart(dateRange, isDisplayingMerchants, transactionCategoryId, transactionMerchantId, targetSpending, summaries, comparisonSummaries, true);
    }

    public void displayLoader(boolean show) {
        spendingChart.displayLoader(show);
    }
}
