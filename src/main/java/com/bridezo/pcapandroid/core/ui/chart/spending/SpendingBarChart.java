/*
 * Draws spending amounts as a single bar series over days or months and keeps one selected bar in
 * sync with a listener. updateChart picks the aggregates and average to plot from
 * TransactionSummaries based on its category, merchant and id arguments. It then rebuilds the
 * bars, the average annotation and the x-axis labels, and restores or defaults the selection. The
 * selection is held in selectedDate, which getSelectedDate resets whenever the date range differs
 * from the one stored in currentDateRange. Taps arrive through the chart delegate callback, update
 * selectedDate and are passed on to the SpendingBarChartSelectionDelegate.
 */
package com.bridezo.pcapandroid.core.ui.chart.spending;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.java.util.PCArrayList;
import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaryAggregate;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.CashFlowUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.annotation.PCAnnotationPlacement;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.chart.PCXYChartDelegate;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCRectCorner;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class SpendingBarChart extends RelativeLayout implements PCXYChartDelegate {

    /**
     * Id under which the one bar series is registered; every lookup of that series in this class
     * goes through it.
     */
    static public String SPENDING_DATA_SERIES_ID = "SPENDING_DATA_SERIES_ID";

    public DefaultPCXYChart chart;
    public PCProgressBar loadingView;

    /**
     * Set to DAY for single-month ranges and MONTH otherwise by updateChart; it starts as DAY,
     * matching the constructor's day-number label format.
     */
    public TimeIntervalType timeIntervalType = TimeIntervalType.DAY;
    /**
     * Held as a clone of the date passed to setSelectedDate, so later changes to the caller's Date
     * do not move the selection; null means nothing is selected.
     */
    public Date selectedDate = null;
    /**
     * Copy of the range last seen by getSelectedDate; comparing against it is how a range change
     * is detected.
     */
    public PCDateRange currentDateRange = null;

    //
    // Delegate

    public interface SpendingBarChartSelectionDelegate {
        /**
         * Called after a tap selects a bar, with that bar's date; it is also called when the
         * tapped bar was already selected.
         */
        public void onSpendingarChartSelectionChanged(SpendingBarChart chart, Date selectedDate);
    }

    public SpendingBarChartSelectionDelegate delegate = null;

    /**
     * Builds a chart that allows one selected bar, keeps the selection when empty space is tapped,
     * and registers this view as its delegate so taps reach xyChartDidSelectDataPoints. Unselected
     * bars use the past-expense color and the selected bar uses the expense color. The loader is
     * 150 by 150 pixels, centered over the chart, and starts without animating.
     */
    public SpendingBarChart(@NonNull Context context) {
        super(context);
        setId(R.id.budgeting_detail_chart);
        ViewUtils.setDefaultBackgroundColor(this);

        chart = new DefaultPCXYChart(context);
        chart.setEmptyTouchClearsSelection(false);
        chart.setxAxisLabelDateFormat("d");
        chart.setIsMultiSelectionAllowed(false);
        chart.setIsSelectionTappable(false);
        chart.setDelegate(this);
        PCBarDataSeries spendingDataSeries = new PCBarDataSeries(SPENDING_DATA_SERIES_ID, null, new PCFill(PCColors.getGraphModeColor(PCColors.EXPENSE_PAST)), null);
        spendingDataSeries.setSelectedFill(new PCFill(CashFlowUtils.getCashFlowChartColor(TransactionFilterType.Expense)));
        spendingDataSeries.setRoundedCorners(PCRectCorner.CORNER_VALUE);
        spendingDataSeries.setRoundedCornerRadius(DefaultPCXYChart.defaultRoundedCornerRadius(context));
        chart.addDataSeries(spendingDataSeries);

        RelativeLayout.LayoutParams chartParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        chartParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(chart, chartParams);

        RelativeLayout.LayoutParams loaderLayoutParams = new LayoutParams(150, 150);
        loaderLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView = new PCProgressBar(context);
        loadingView.animate(false);
        loadingView.setLayoutParams(loaderLayoutParams);
        addView(loadingView);
    }

    public DefaultPCXYChart getChart() {
        return chart;
    }

    public void setDelegate(SpendingBarChartSelectionDelegate delegate) {
        this.delegate = delegate;
    }

    public TimeIntervalType getTimeIntervalType() {
        return timeIntervalType;
    }

    /**
     * Returns true only when the type actually changes, and existing chart annotations are removed
     * in that case; updateChart uses the result to drop the previous selection.
     */
    public boolean setTimeIntervalType(TimeIntervalType type) {
        boolean changed = false;
        if (this.timeIntervalType != type) {
            this.timeIntervalType = type;
            chart.removeAllAnnotations(false);
            changed = true;
        }

        return changed;
    }

    /**
     * Gets the selected date for a given date range, if the date range has changed,
     * the selected date is set to null (and we automatically select the end of the date range
     * in the UI)
     */
    public Date getSelectedDate(PCDateRange dateRange) {
        if (currentDateRange == null || !currentDateRange.isEqualToDateRange(dateRange)) {
            setSelectedDate(null, false);
            currentDateRange = dateRange.copy();
        }
        return selectedDate;
    }

    /**
     * With forceUpdate false, a date equal to the current one does nothing; true reapplies it,
     * which updateChart needs after replacing the bars. Null clears every chart selection. A
     * non-null date is stored even when the series has no bars, and only the chart selection is
     * skipped then.
     */
    public void setSelectedDate(Date date, boolean forceUpdate) {

        // Nothing to do when both the current and the new date are null
        if (selectedDate == null && date == null) {
            return;
        }

        // Two nulls returned above, so compareTo is reached only when both dates are non-null.
        boolean isDifferent = selectedDate == null && date != null || selectedDate != null && date == null || selectedDate.compareTo(date) != 0;
        if (!forceUpdate && !isDifferent) {
            return;
        }

        if (date == null) {
            selectedDate = null;
            chart.clearAllSelectedValuesAndRenderImmediately(false, false);
            chart.renderChart();
            return;
        } else {
            selectedDate = (Date) date.clone();
        }

        PCDataSeries dataSeries = chart.getDataSeriesWithId(SPENDING_DATA_SERIES_ID);
        if (dataSeries.getDataPoints().size() > 0) {
            long time = selectedDate.getTime();
            chart.setSelectedValue(time, dataSeries.getSeriesId(), false, false);
            chart.renderChart();
        }
    }

    /**
     * Rebuilds the chart for dateRange. isCategory true with a non-empty merchantSearchTerm plots
     * that merchant within categoryId. isCategory false with categoryId above 0 plots that
     * category, and so does isCategory true without a merchant. isCategory false with categoryId 0
     * or less plots the overall budgeting totals.
     */
    public void updateChart(PCDateRange dateRange, boolean isCategory, long categoryId, String merchantSearchTerm, TransactionSummaries transactionSummaries) {
        Date maxDate = dateRange.getEndDate(true);
        Date spendingEndDate = dateRange.getEndDateSpanningFuture();
        Context context = getContext();

        boolean isMonthly = DateUtils.isMonthly(dateRange);
        boolean timeIntervalTypeChanged = setTimeIntervalType(isMonthly ? TimeIntervalType.DAY : TimeIntervalType.MONTH);

        // Clears the previous average annotation and axis bounds before new ones are set below.
        chart.getyAxis().removeAllAnnotations();
        chart.getxAxis().clearMinimumMaximumValues();
        chart.getyAxis().clearMinimumMaximumValues();

        // When the range ends today, that day is marked on the x axis, or the first of its month
        // when not monthly; otherwise any earlier mark is removed.
        if (maxDate.equals(DateUtils.dateWithoutHMS(DateUtils.getTodayDate()))) {
            Date selectedDate = maxDate;
            if (!isMonthly) {
                selectedDate = DateUtils.getFirstDayOfMonthDate(maxDate);
            }
            chart.getxAxis().setSelectedValue(selectedDate.getTime());
        } else {
            chart.getxAxis().clearSelectedValue();
        }

        // Snapped to the first of the month, matching the first-of-month dates used for month
        // selections, so the label loop below stops on a month boundary.
        if (!isMonthly) {
            spendingEndDate = DateUtils.getFirstDayOfMonthDate(spendingEndDate);
        }

        List<TransactionSummaryAggregate> transactions = null;
        double averageSpendingValue = 0;
        if (transactionSummaries != null) {
            boolean isMerchant = isCategory && !TextUtils.isEmpty(merchantSearchTerm);
            boolean isCategoryData = !isMerchant && !isCategory && categoryId > 0;
            if (isMerchant || isCategoryData) {
                TransactionCategorySummary spendingSummary = null;
                if (isMerchant) {
                    List<TransactionCategorySummary> merchantCategories = TransactionSummaries.getMerchantCashFlowCategories(transactionSummaries, categoryId, TransactionFilterType.Spending);
                    spendingSummary = TransactionCategorySummary.getCashFlowCategory(merchantSearchTerm, merchantCategories);
                } else {
                    spendingSummary = TransactionCategorySummary.getCashFlowCategory(categoryId, transactionSummaries.budgeting.categories);
                }
                // When no summary matches, the old bars stay but drop to zero height, and
                // transactions stays null so the empty-data axis bounds below apply.
                if (spendingSummary != null) {
                    transactions = spendingSummary.aggregates;
                    averageSpendingValue = spendingSummary.average;
                } else {
                    PCDataSeries spendingDataSeries = chart.getDataSeriesWithId(SPENDING_DATA_SERIES_ID);
                    if (spendingDataSeries != null) {
                        for (PCDataPoint dataPoint : spendingDataSeries.getDataPoints()) {
                            dataPoint.setY(0);
                        }
                    }
                }
            } else if (isCategory) {
                TransactionCategorySummary categorySummary = TransactionCategorySummary.getCashFlowCategory(categoryId, transactionSummaries.budgeting.categories);
                if (categorySummary != null) {
                    transactions = categorySummary.aggregates;
                    averageSpendingValue = categorySummary.average;
                } else {
                    PCDataSeries spendingDataSeries = chart.getDataSeriesWithId(SPENDING_DATA_SERIES_ID);
                    if (spendingDataSeries != null) {
                        for (PCDataPoint dataPoint : spendingDataSeries.getDataPoints()) {
                            dataPoint.setY(0);
                        }
                    }
                }
            } else {
                transactions = transactionSummaries.budgeting.aggregates;
                averageSpendingValue = transactionSummaries.budgeting.average;
            }
        }

        Date lastDate = null;

        ArrayList<Long> xAxisDateValues = new ArrayList<>();
        if (transactions != null) {
            // Caps the axis minimum at 0 so the bars rise from zero.
            chart.getyAxis().setHighestMinimumValue(0.0, false);
            PCDataSeries spendingDataSeries = chart.getDataSeriesWithId(SPENDING_DATA_SERIES_ID);
            ArrayList<PCDataPoint> spendingDataPoints = new ArrayList<>(transactions.size());
            for (TransactionSummaryAggregate transactionSummaryAggregate : transactions) {
                lastDate = transactionSummaryAggregate.date;
                long time = lastDate.getTime();
                xAxisDateValues.add(time);
                PCDataPoint dataPoint = new PCDataPoint(PCDataSeriesType.BAR, spendingDataSeries.getSeriesId(), time, transactionSummaryAggregate.amount);
                spendingDataPoints.add(dataPoint);
            }
            // Replaces all bars at once, after the full list is built.
            spendingDataSeries.removeAllDataPoints();
            spendingDataSeries.addDataPoints(spendingDataPoints);

            // The average label sits to the right of its line: below it when the average is
            // positive, above it when the average is zero or negative.
            EnumSet<PCAnnotationPlacement> annotationPlacement = EnumSet.of(PCAnnotationPlacement.RIGHT, averageSpendingValue > 0 ? PCAnnotationPlacement.BOTTOM : PCAnnotationPlacement.TOP);
            chart.getyAxis().addTextAnnotation(context, context.getString(R.string.cash_flow_expense_yaxis_average_annotation, FormatNumberUtils.formatCurrency(averageSpendingValue, true, false, true, 2)), averageSpendingValue, annotationPlacement);
        } else {
            // Without data the y axis spans at least 0 to 1000, so an empty chart still has a
            // scale.
            chart.getyAxis().setLowestMaximumHighestMinimumValues(1000.0, 0.0, true);
        }

        // Extend the x-axis labels one day (or month) at a time up to the end date
        Calendar calendar = DateUtils.getCalendar(true);
        int xAxisDateUnits = isMonthly ? Calendar.DAY_OF_MONTH : Calendar.MONTH;
        // With no data, the calendar starts one unit before the start date so the loop's first
        // step lands on the start date; for a start on the 1st it begins on the previous month's
        // last day. With data, labels continue after the last bar.
        if (lastDate == null ) {
            lastDate = dateRange.getStartDate(true);
            calendar.setTime(lastDate);
            calendar.add(xAxisDateUnits, -1);
        } else {
            calendar.setTime(lastDate);
        }
        // Adds one label per day or month until a label reaches or passes spendingEndDate, so the
        // axis still runs to the end of the range after the last bar.
        while(lastDate.before(spendingEndDate)) {
            calendar.add(xAxisDateUnits, 1);
            lastDate = calendar.getTime();
            xAxisDateValues.add(lastDate.getTime());
        }

        chart.setxAxisLabelDateFormat(isMonthly ? "d" : "MMM");
        chart.getxAxis().setManualDataLabelValues(xAxisDateValues);

        chart.renderChart();

        // Must follow the bar rebuild: getSelectedDate clears the selection if the range changed,
        // and the forced setSelectedDate below reapplies the date to the new data points.
        Date selectedDate = getSelectedDate(dateRange);
        // Falls back to the range end, or the first of its month when not monthly, if the interval
        // type changed or no date is kept.
        if (timeIntervalTypeChanged || selectedDate == null) {
            selectedDate = dateRange.getEndDate(true);
            if (!DateUtils.isMonthly(dateRange)) {
                selectedDate = DateUtils.getFirstDayOfMonthDate(selectedDate);
            }
        }

        setSelectedDate(selectedDate, true);
    }

    public void displayLoader(boolean shouldShow) {
        loadingView.animate(shouldShow);
    }

    //
    // PCXYChartDelegate Methods

    @Override
    public void xyChartDidFinishRender(PCXYChart chart) {
        // Do Nothing
    }

    /**
     * Only the first selected point is used; its x value is the bar's time in milliseconds. The
     * delegate receives the stored clone and is notified even when the selection did not change.
     */
    @Override
    public void xyChartDidSelectDataPoints(PCXYChart chart, PCArrayList<PCDataPoint> selectedDataPoints) {
        if (selectedDataPoints != null && !selectedDataPoints.isEmpty()) {
            PCDataPoint selectedDataPoint = selectedDataPoints.get(0);
            setSelectedDate(new Date(selectedDataPoint.getX()), false);
            if (delegate != null) {
                delegate.onSpendingarChartSelectionChanged(this, selectedDate);
            }
        }
    }
}
