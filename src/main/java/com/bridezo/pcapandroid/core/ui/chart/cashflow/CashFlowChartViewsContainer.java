/*
 * Stacks a monthly chart and a yearly chart to fill a frame, with a centered loading indicator on
 * top, and shows one chart at a time according to the time interval. updateChart is the entry
 * point: it applies the filter, interval and category, passes the summaries to the visible chart,
 * then picks the selected date. Changing the filter or the interval clears data series and
 * annotations on both charts before new data arrives. The last date range is kept so that a new
 * range resets the selection on both charts.
 */
package com.bridezo.pcapandroid.core.ui.chart.cashflow;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;

import java.util.Date;

public class CashFlowChartViewsContainer extends FrameLayout {
    public CashFlowMonthlyChart monthlyChart;
    public CashFlowYearlyChart yearlyChart;
    public PCProgressBar loadingView;
    public TransactionFilterType transactionFilterType;
    public TimeIntervalType timeIntervalType;
    public long transactionCategoryId;
    public PCDateRange currentDateRange;

    public CashFlowChartViewsContainer(@NonNull Context context) {
        super(context);
        ViewUtils.setDefaultBackgroundColor(this);

        transactionFilterType = TransactionFilterType.CashManager;
        // DAY is the interval that shows the monthly chart, which matches the yearly chart
        // starting hidden below.
        timeIntervalType = TimeIntervalType.DAY;
        // -1 is the starting category id; any other id counts as a change in
        // setTransactionCategoryId.
        transactionCategoryId = -1;
        // Null makes the first getSelectedDate call clear both selections and record the range.
        currentDateRange = null;

        yearlyChart = new CashFlowYearlyChart(context);
        yearlyChart.setVisibility(GONE);
        // Both charts fill the container.
        addView(yearlyChart, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        monthlyChart = new CashFlowMonthlyChart(context);
        addView(monthlyChart, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        loadingView = new PCProgressBar(context);
        loadingView.animate(false);
        int size = 150;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        // Added last, so the FrameLayout draws it above both charts.
        addView(loadingView, lp);
    }

    public CashFlowMonthlyChart getMonthlyChart() {
        return monthlyChart;
    }

    public CashFlowYearlyChart getYearlyChart() {
        return yearlyChart;
    }

    public TransactionFilterType getTransactionFilterType() {
        return transactionFilterType;
    }

    /**
     * Returns true only when the value changed; then both charts drop their annotations and data
     * series so nothing drawn under the old filter remains.
     */
    public boolean setTransactionFilterType(TransactionFilterType transactionFilterType) {
        if (this.transactionFilterType != transactionFilterType) {
            this.transactionFilterType = transactionFilterType;

            yearlyChart.getChart().removeAllAnnotations(false);
            yearlyChart.getChart().removeAllDataSeries();
            monthlyChart.getChart().removeAllAnnotations(false);
            monthlyChart.getChart().removeAllDataSeries();
            return true;
        }
        return false;
    }

    public TimeIntervalType getTimeIntervalType() {
        return timeIntervalType;
    }

    public boolean setTimeIntervalType(TimeIntervalType timeIntervalType) {
        if (this.timeIntervalType != timeIntervalType) {
            this.timeIntervalType = timeIntervalType;
            yearlyChart.getChart().removeAllAnnotations(false);
            yearlyChart.getChart().removeAllDataSeries();
            monthlyChart.getChart().removeAllAnnotations(false);
            monthlyChart.getChart().removeAllDataSeries();

            // DAY shows the monthly chart; every other interval shows the yearly one.
            if (this.timeIntervalType == TimeIntervalType.DAY) {
                yearlyChart.setVisibility(GONE);
                monthlyChart.setVisibility(VISIBLE);
            } else {
                yearlyChart.setVisibility(VISIBLE);
                monthlyChart.setVisibility(GONE);
            }
            return true;
        }
        return false;
    }

    public long getTransactionCategoryId() {
        return transactionCategoryId;
    }

    /**
     * Unlike the filter and interval setters, a category change only records the id and leaves the
     * charts as they are.
     */
    public boolean setTransactionCategoryId(long transactionCategoryId) {
        if (this.transactionCategoryId != transactionCategoryId) {
            this.transactionCategoryId = transactionCategoryId;
            return true;
        }
        return false;
    }

    public Date getSelectedDate(PCDateRange dateRange) {
        // On the first call, or when the range differs from the stored one, both charts lose their
        // selection, so the visible chart then returns null for the new range.
        if (currentDateRange == null || !currentDateRange.isEqualToDateRange(dateRange)) {
            monthlyChart.setSelectedDate(null, false);
            yearlyChart.setSelectedDate(null, false);
            currentDateRange = dateRange.copy();
        }

        if (timeIntervalType == TimeIntervalType.DAY) {
            return monthlyChart.getSelectedDate();
        } else {
            return yearlyChart.getSelectedDate();
        }
    }

    /**
     * Only the visible chart receives the date; the hidden chart's selection is left unchanged.
     */
    public void setSelectedDate(Date selectedDate, boolean animated) {
        if (timeIntervalType == TimeIntervalType.DAY) {
            monthlyChart.setSelectedDate(selectedDate, animated);
        } else {
            yearlyChart.setSelectedDate(selectedDate, animated);
        }
    }

    public void displayLoader(boolean displayLoadingView) {
        loadingView.animate(displayLoadingView);
    }

    public void updateChart(
            TransactionFilterType transactionFilterType,
            TimeIntervalType timeIntervalType,
            long transactionCategoryId,
            PCDateRange dateRange,
            TransactionSummaries summaries,
            TransactionSummaries additionalSummaries
    ) {
        // The filter and category results are ignored; only an interval change forces a default
        // selection below.
        setTransactionFilterType(transactionFilterType);
        boolean timeIntervalTypeChanged = setTimeIntervalType(timeIntervalType);
        setTransactionCategoryId(transactionCategoryId);

        if (this.timeIntervalType == TimeIntervalType.DAY) {
            // Only the monthly chart receives additionalSummaries; the yearly path uses just the
            // main summaries.
            monthlyChart.updateChart(this.transactionFilterType, this.transactionCategoryId, dateRange, summaries, additionalSummaries, false);
        } else {
            yearlyChart.updateChart(this.transactionFilterType, this.transactionCategoryId, dateRange, summaries);
        }

        // Runs after the chart update, so a new date range yields null here and falls through to
        // the default below.
        Date selectedDate = getSelectedDate(dateRange);
        // The default is the range end date; for a range that is not monthly it moves to the first
        // day of that month, so an end date on the 17th becomes the 1st.
        if (timeIntervalTypeChanged || selectedDate == null) {
            selectedDate = dateRange.getEndDate(true);
            if (!DateUtils.isMonthly(dateRange)) {
                selectedDate = DateUtils.getFirstDayOfMonthDate(selectedDate);
            }
        }

        setSelectedDate(selectedDate, true);
    }
}
