/*
 * Backs a list of transaction category summaries kept in descending amount order, and computes
 * each category's value at a selected date and its difference from a comparison period. populate
 * clears the lists, copies and sorts the categories, then turns the selected date into
 * selectedIndex, which the two calculation methods read, so populate or setSelectedDate must run
 * before them. For DAY intervals selectedIndex is a 1-based day of month; otherwise it is a
 * 0-based position in the first category's aggregates. Row clicks pass the category id to an
 * optional delegate.
 */
package com.bridezo.pcapandroid.core.ui.cashflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaryAggregate;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CashFlowCategoryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Static, so each new adapter replaces the context that every instance uses when populate
     * builds the comparison label.
     */
    public static Context context;
    public TransactionFilterType filterType = TransactionFilterType.CashManager;
    public TimeIntervalType timeIntervalType = TimeIntervalType.DAY;
    public Date selectedDate = null;
    /**
     * -1 means no date is selected, and the calculations then fall back to whole-period totals.
     */
    public int selectedIndex = -1;

    public ArrayList<TransactionCategorySummary> categories = new ArrayList<>();
    public ArrayList<TransactionCategorySummary> comparisonCategories = new ArrayList<>();
    public String dateRangeComparisonString = null;

    public CashFlowCategoryListAdapterDelegate delegate = null;
    public interface CashFlowCategoryListAdapterDelegate {
        void onCashFlowCategoryListAdapterSelectTransactionCategoryId(long transactionCategoryId);
    }

    public void setDelegate(CashFlowCategoryListAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    public CashFlowCategoryListAdapter(Context context) {
        CashFlowCategoryListAdapter.context = context;
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < getCount()) {
            return this.categories.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        if (item != null) {
            TransactionCategorySummary categorySummary = (TransactionCategorySummary) item;
            if (categorySummary.merchantCategoryId != null && !categorySummary.merchantCategoryId.isEmpty()) {
                return categorySummary.merchantCategoryId.hashCode();
            }
            return categorySummary.transactionCategoryId;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        return null;
    }

    public void setTransactionFilterType(TransactionFilterType filterType) {
        this.filterType = filterType;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * Uses the timeIntervalType argument, not the field, to choose how selectedIndex is derived.
     */
    public void setSelectedDate(Date date, TimeIntervalType timeIntervalType, boolean notify) {
        selectedDate = date;
        if (selectedDate == null) {
            selectedIndex = -1;
        } else if (timeIntervalType == TimeIntervalType.DAY) {
            Calendar cal = DateUtils.getCalendar(true);
            cal.setTime(selectedDate);
            // Stores the raw day of month, so a date on the 15th gives 15; readers subtract one
            // before indexing aggregates.
            selectedIndex = cal.get(Calendar.DAY_OF_MONTH);
        } else if (categories != null && !categories.isEmpty()) {
            // Only the first category's aggregates are searched, so the result is valid for the
            // others only if they share its date sequence.
            TransactionCategorySummary categorySummary = categories.get(0);
            selectedIndex = -1;
            for (int i = 0; i < categorySummary.aggregates.size(); i++) {
                TransactionSummaryAggregate aggregate = categorySummary.aggregates.get(i);
                if (selectedDate.equals(aggregate.date)) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            selectedIndex = -1;
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void populate(PCDateRange dateRange, Date selectedDate, TimeIntervalType timeIntervalType, List<TransactionCategorySummary> categories, List<TransactionCategorySummary> comparisonCategories, boolean notify) {
        this.dateRangeComparisonString = null;
        this.categories.clear();
        this.comparisonCategories.clear();
        this.timeIntervalType = timeIntervalType;
        if (categories != null) {
            this.categories.addAll(categories);
            // Sorting happens before the date is resolved, but the index found does not depend on
            // which category ends up first, as long as all categories share their aggregate dates.
            sort(false);
            setSelectedDate(selectedDate, timeIntervalType, false);
            // Comparison data and its label are kept only for DAY intervals; for other intervals
            // comparisonCategories stays empty and the label stays null.
            if (this.timeIntervalType == TimeIntervalType.DAY) {
                if (DateUtils.isThisMonth(dateRange)) {
                    this.dateRangeComparisonString = context.getString(R.string.last_month);
                    if (comparisonCategories != null) {
                        this.comparisonCategories.addAll(comparisonCategories);
                    }
                } else {
                    // For a month other than the current one, the label is the comparison range's
                    // start month formatted as a short month name and year.
                    PCDateRange comparisionDateRange = DateUtils.getComparisonDateRangeFrom(dateRange);
                    this.dateRangeComparisonString = DateUtils.convertDateToFormattedString(comparisionDateRange.getStartDate(true), "MMM yyyy", false);
                    if (comparisonCategories != null) {
                        this.comparisonCategories.addAll(comparisonCategories);
                    }
                }
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void sort(boolean notify) {
        // An empty or null list is left as is and triggers no notification, even when notify is
        // true.
        if (categories == null || categories.isEmpty()) {
        } else {
            Collections.sort(categories, Collections.reverseOrder(TransactionCategorySummary.SORT_AMOUNT));
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    public Double getCashFlowComparision(TransactionCategorySummary category) {
        Double value = null;
        if (comparisonCategories != null) {
            double amount = 0;
            // Example: DAY with the 15th selected gives index 14; if the category has 20
            // aggregates, amount is the cumulative total of aggregate 14.
            int index = selectedIndex;
            if (index < 0) {
                amount = category.amount;
            } else {
                // day-of-month selection is 1-based, aggregates are 0-based
                if (timeIntervalType == TimeIntervalType.DAY) {
                    index--;
                }
                if (index < category.aggregates.size()) {
                    amount = category.aggregates.get(index).cumulativeAmount;
                } else {
                    amount = category.amount;
                }
            }
            // The loop does not break, so if several comparison entries share the id, the last one
            // wins; the same index falls back to the entry's total when it has fewer aggregates.
            for (TransactionCategorySummary categorySummary : comparisonCategories) {
                if (category.transactionCategoryId == categorySummary.transactionCategoryId) {
                    if (selectedIndex < 0) {
                        value = categorySummary.amount;
                    } else {
                        if (index < categorySummary.aggregates.size()) {
                            value = categorySummary.aggregates.get(index).cumulativeAmount;
                        } else {
                            value = categorySummary.amount;
                        }
                    }
                }
            }
            if (value != null) {
                return amount - value.doubleValue();
            } else {
                return amount;
            }
        }
        return null;
    }

    public double getCashFlowSelectedDateValue(TransactionCategorySummary category, boolean showCumulative) {
        // Returns 0 when nothing is selected or the selection lies past this category's
        // aggregates; showCumulative picks the running total over the single-period amount.
        if (selectedIndex >= 0) {
            int index = selectedIndex;
            if (timeIntervalType == TimeIntervalType.DAY) {
                index--;
            }
            if (index < category.aggregates.size()) {
                TransactionSummaryAggregate aggregate = category.aggregates.get(index);
                return showCumulative ? aggregate.cumulativeAmount : aggregate.amount;
            }
        }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (delegate == null) {
            return;
        }
        // The row is looked up by position, and the id passed by the list view is ignored.
        Object item = getItem(position);
        if (item instanceof TransactionCategorySummary) {
            TransactionCategorySummary category = (TransactionCategorySummary) item;
            delegate.onCashFlowCategoryListAdapterSelectTransactionCategoryId(category.transactionCategoryId);
        }
    }
}
