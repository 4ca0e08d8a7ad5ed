package com.bridezo.pcapandroid.core.ui.chart.cashflow;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.java.util.PCArrayList;
import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaryAggregate;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCPositiveNegativeChart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.CashFlowUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.annotation.PCAnnotationPlacement;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.chart.PCXYChartDelegate;
import com.bridezo.peacock.core.PCInset;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

/**
 *
 * This class represents a chart that displays yearly cash flow data to the user (has monthly aggregated x-axis data points).
 *
 */
public class CashFlowYearlyChart extends LinearLayout implements PCXYChartDelegate {
    //Date that is currently selected on this chart
    public Date selectedDate = null;
    //A reference to the DefaultPCPositiveNegativeChart in this view
    public DefaultPCPositiveNegativeChart chart;
    //The transactionFilterType currently selected for display on this view
    public TransactionFilterType transactionFilterType = TransactionFilterType.CashManager;
    //The color of the current data series selected
    public int currentColor = PCColors.defaultTextColor();
    //The current label for the data series selected
    public String filterTypeLabel = "";

    //The delegate that receives callbacks about selection changes on this chart.
    public CashFlowYearlyChartSelectionDelegate delegate = null;
    public DefaultTextView yearlyAmountTextView;
    public DefaultTextView yearlyLabelTextView;
    public DefaultTextView monthlyAmountTextView;
    public DefaultTextView monthlyLabelTextView;

    /**
     * Constructor for this view.
     *
     * @param context A reference to the context required for this view
     */
    public CashFlowYearlyChart(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        ViewUtils.setDefaultBackgroundColor(this);

        //create the chart used in this view
        chart = new DefaultPCPositiveNegativeChart(context);
        // A tap on an empty area keeps the current month selected, so the monthly header labels
        // stay in step with the chart.
        chart.setEmptyTouchClearsSelection(false);
        // There is one bar per month, so the x-axis labels only need the month abbreviation.
        chart.setxAxisLabelDateFormat("MMM");
        chart.setDelegate(this);

        //create a title header for the chart that is used to display the total for the time period and the selected month
        PCInset inset = chart.getInset();

        int gutterMargin = context.getResources().getDimensionPixelSize(R.dimen.gutter);

        // The header text is inset by the chart's own left and right insets, so it lines up with
        // the plot area. The cast drops any fractional pixels.
        int adjustedInsetLeft = (int) inset.getLeft();
        int adjustedInsetRight = (int) inset.getRight();

        //Place a relative layout on the header to make it easier to position elements on the view
        RelativeLayout headerView = new RelativeLayout(context);
        {
            //Yearly amount total
            yearlyAmountTextView = new DefaultTextView(context);
            // Generated ids are needed because the label below is positioned with
            // RelativeLayout.BELOW against this view's id. The id must be set before that rule
            // reads it.
            yearlyAmountTextView.setId(ViewUtils.generateViewId());
            TextViewUtils.applyChartTitleAttributes(yearlyAmountTextView);

            RelativeLayout.LayoutParams yearlyAmountParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            yearlyAmountParams.setMargins(adjustedInsetLeft, gutterMargin, adjustedInsetRight, 0);
            yearlyAmountParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            yearlyAmountParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // If the anchor view is missing from the layout, the parent is used for alignment
            // instead.
            yearlyAmountParams.alignWithParent = true;
            headerView.addView(yearlyAmountTextView, yearlyAmountParams);

            //Title label for above date range
            yearlyLabelTextView = new DefaultTextView(context);
            yearlyLabelTextView.setId(ViewUtils.generateViewId());
            TextViewUtils.applyListItemSubtitleAttributes(yearlyLabelTextView);
            TextViewUtils.applyDefaultTextColor(yearlyLabelTextView);

            RelativeLayout.LayoutParams yearlyLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            yearlyLabelParams.setMargins(adjustedInsetLeft, 0, adjustedInsetRight, gutterMargin * 2);
            yearlyLabelParams.addRule(RelativeLayout.BELOW, yearlyAmountTextView.getId());
            yearlyLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            yearlyLabelParams.alignWithParent = true;
            headerView.addView(yearlyLabelTextView, yearlyLabelParams);

            //Monthly amount total
            monthlyAmountTextView = new DefaultTextView(context);
            monthlyAmountTextView.setId(ViewUtils.generateViewId());
            TextViewUtils.applyChartTitleAttributes(monthlyAmountTextView);
            monthlyAmountTextView.setGravity(Gravity.RIGHT);

            RelativeLayout.LayoutParams monthlyAmountParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            monthlyAmountParams.setMargins(adjustedInsetLeft, gutterMargin, adjustedInsetRight, 0);
            monthlyAmountParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            monthlyAmountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            monthlyAmountParams.alignWithParent = true;
            headerView.addView(monthlyAmountTextView, monthlyAmountParams);

            //Label for the selected month
            monthlyLabelTextView = new DefaultTextView(context);
            monthlyLabelTextView.setId(ViewUtils.generateViewId());
            TextViewUtils.applyListItemSubtitleAttributes(monthlyLabelTextView);
            TextViewUtils.applyDefaultTextColor(monthlyLabelTextView);
            monthlyLabelTextView.setGravity(Gravity.RIGHT);

            RelativeLayout.LayoutParams monthlyLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            monthlyLabelParams.setMargins(adjustedInsetLeft, 0, adjustedInsetRight, gutterMargin * 2);
            monthlyLabelParams.addRule(RelativeLayout.BELOW, monthlyAmountTextView.getId());
            monthlyLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            monthlyLabelParams.alignWithParent = true;
            headerView.addView(monthlyLabelTextView, monthlyLabelParams);

        }

        //add the header and the chart to the view
        addView(headerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A zero height with weight 1 gives the chart all vertical space left after the
        // wrap-content header.
        addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

    }

    /**
     * @param delegate A delegate that will get notified of selection changes happening on this chart
     */
    public void setDelegate(CashFlowYearlyChartSelectionDelegate delegate) {
        // This replaces any earlier delegate. Setting null stops selection callbacks.
        this.delegate = delegate;
    }

    /**
     * @return The chart displayed by this view.
     */
    public DefaultPCPositiveNegativeChart getChart() {
        return chart;
    }


    /**
     * @return The currently selected date on this chart.
     */
    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * Sets the selected date on this chart
     *
     * @param date A Date object representing the date that was selected
     * @param isInitializing  If true the selection is applied even when the date has not changed.
     */
    public void setSelectedDate(Date date, boolean isInitializing) {
        // When both are null there is nothing to change, and returning here also keeps compareTo
        // from running on a null selectedDate.
        if (selectedDate == null && date == null) {
            return;
        }
        // The checks are ordered so compareTo is only reached when both dates are non-null. The
        // first two clauses short-circuit every case where exactly one of them is null.
        boolean shouldSetDate = selectedDate == null && date != null
                || selectedDate != null && date == null
                || selectedDate.compareTo(date) != 0;

        // isInitializing forces the labels and chart selection to be applied again for an
        // unchanged date, for example after updateChart has replaced the series.
        if (isInitializing || shouldSetDate) {
            //if the date passed in is null then clear any selection that currently exists on the chart
            if (date == null) {
                selectedDate = null;

                //clear any monthly amount labels
                monthlyAmountTextView.setText("");
                monthlyLabelTextView.setText("");

                //clear selection from the chart
                chart.clearAllSelectedValuesAndRenderImmediately(false, false);
                chart.renderChart();
            } else {
                //set the selected date to a clone of the date passed in so that if a user changes the original date then the selected date isn't also changed
                selectedDate = (Date) date.clone();

                //Find the correct dataseries id to use for value lookup on this chart based on the currently selected filter.
                String dataSeriesId;
                // The looked-up series matches what updateChart builds for the filter: income is
                // in the positive series, expense in the negative series, and any other filter
                // uses net.
                if (transactionFilterType == TransactionFilterType.Income) {
                    dataSeriesId = DefaultPCPositiveNegativeChart.positiveDataSeriesId();
                } else if (transactionFilterType == TransactionFilterType.Expense) {
                    dataSeriesId = DefaultPCPositiveNegativeChart.negativeDataSeriesId();
                } else {
                    //fallback to net as the default
                    dataSeriesId = DefaultPCPositiveNegativeChart.netDataSeriesId();
                }
                PCDataSeries dataSeries = chart.getDataSeriesWithId(dataSeriesId);

                //If there are no data points available for the filter selected
                if (dataSeries.getDataPoints().size() == 0) {
                    //Clear the labels shown on the chart.
                    monthlyAmountTextView.setText("");
                    monthlyLabelTextView.setText("");
                } else {
                    Context context = getContext();

                    long selectedDateValue = selectedDate.getTime();
                    double selectedAmount = 0;

                    //Find the pc data point for the selected date and set the amount totals to the y value of the datapoint found.
                    for (PCDataPoint point : dataSeries.getDataPoints()) {
                        if (selectedDateValue == point.getX()) {
                            selectedAmount = point.getY();
                        }
                    }
                    monthlyAmountTextView.setText(FormatNumberUtils.formatCurrency(selectedAmount, true, false, true, 2));

                    //if the filter is cash manager set the current color based on if the amount is positive or negative.
                    if (transactionFilterType == TransactionFilterType.CashManager) {
                        // An amount of exactly zero leaves currentColor as it was.
                        if (selectedAmount > 0) {
                            currentColor = CashFlowUtils.getCashFlowChartColor(TransactionFilterType.Income);
                        } else if (selectedAmount < 0) {
                            currentColor = CashFlowUtils.getCashFlowChartColor(TransactionFilterType.Expense);
                        }
                    }

                    //Show the month and year of the selected date below the amount.
                    if (DateUtils.isSameMonth(selectedDate, DateUtils.getTodayDate())) {
                        // The current month is shown with the localized this-month text instead of
                        // a formatted date.
                        monthlyLabelTextView.setText(context.getString(R.string.daterangevalue_this_month));
                    } else {
                        monthlyLabelTextView.setText(DateUtils.convertDateToFormattedString(selectedDate, "MMM yyyy", false));
                    }

                    //If the filter is cash manager then set a selected value for positive and negative data series ids
                    if (transactionFilterType == TransactionFilterType.CashManager) {
                        chart.setSelectedValue(selectedDateValue, DefaultPCPositiveNegativeChart.positiveDataSeriesId(), false, false);
                        chart.setSelectedValue(selectedDateValue, DefaultPCPositiveNegativeChart.negativeDataSeriesId(), false, false);
                    } else {
                        //otherwise select the data series id found above in this method
                        chart.setSelectedValue(selectedDateValue, dataSeriesId, false, false);
                    }
                    chart.renderChart();
                }
            }
        }
    }

    /**
     * Returns the annotation placement to use for the average annotations
     * @param endDate The date that represents the right most date range on the x axis of the chart
     * @param amount A double representing the amount of the average annotation
     * @return A set enum of annotation placements to use for the average annotation.
     */
    public EnumSet<PCAnnotationPlacement> getAverageAnnotationPlacement(Date endDate, double amount) {
        // The label always sits to the right of the average line. It sits below the line for a
        // positive amount and above it for zero or a negative amount.
        return EnumSet.of(PCAnnotationPlacement.RIGHT, (amount > 0 ? PCAnnotationPlacement.BOTTOM : PCAnnotationPlacement.TOP));
    }

    /**
     * Processes a TransactionSummaries object to apply that data to this chart's ui. The data will be displayed for the
     * time period as represented by the dateRange parameter as they are represented in the transactionFilterType param.
     *
     * @param transactionFilterType The filter type to display the transaction summaries in. Can be one of
     * cashmanager, income, or expenses represented by a TransactionFilterType enum.
     * @param transactionCategoryId An id for a transaction category that is used to find more specific transaction summary data.
     * When using income or expense filters transaction summary data can be for an individual category of transactions. This parameter
     * specifies what transaction category should be represented by the data on this chart, or -1 for all categories.
     * @param dateRange A date range object that represents the time periods this chart should span.
     * @param summaries A reference to all the summary data that is displayed on this chart.
     */
    public void updateChart(TransactionFilterType transactionFilterType, long transactionCategoryId, PCDateRange dateRange, TransactionSummaries summaries) {

        //Collect any common values and clear all data series and annotations from the chart
        this.transactionFilterType = transactionFilterType;
        Context context = getContext();
        Date fromDate = dateRange.getEndDate(true);
        ArrayList<Long> dateRangeArray = new ArrayList<>();
        Date toDate = dateRange.getEndDateSpanningFuture();

        // Everything from the previous filter is removed first, so series, annotations and axis
        // limits from an earlier call never mix with the new data.
        chart.getyAxis().removeAllAnnotations();
        chart.removeAllDataSeries();
        chart.getxAxis().clearMinimumMaximumValues();
        chart.getyAxis().clearMinimumMaximumValues();

        //If the end date of the chart is today select this month's value on the x axis
        if (fromDate.equals(DateUtils.dateWithoutHMS(DateUtils.getTodayDate()))) {
            fromDate = DateUtils.getFirstDayOfMonthDate(fromDate);
            chart.getxAxis().setSelectedValue(fromDate.getTime());
        } else {
            chart.getxAxis().clearSelectedValue();
        }

        //Get the first day of the month for the toDate range
        toDate = DateUtils.getFirstDayOfMonthDate(toDate);

        //Calculate the value for the total amount displayed on the chart
        Date lastAmountDate = null;
        // This stays null unless a branch below finds data. The header text at the end depends on
        // that.
        String totalDisplayAmountForRange = null;

        if (transactionFilterType == TransactionFilterType.CashManager) {
            filterTypeLabel = context.getString(R.string.cash_flow);

            //Configure the chart for cash manager by allowing multiple selection, tappable selection, and rendering a line for net data
            chart.setIsMultiSelectionAllowed(true);
            chart.setIsSelectionTappable(true);
            chart.setRenderNetLine(true);

            //We require a filled out cash flow summary object to access income and expense data
            if (summaries != null) {

                //set the total display amount for the current date range
                totalDisplayAmountForRange = FormatNumberUtils.formatCurrency(summaries.cashflow.total, true, false, true, 2);

                //Income goes into the positive data series and expenses into the negative one.
                int count = Math.max(summaries.income.aggregates.size(), summaries.expense.aggregates.size());
                ArrayList<PCDataPoint> positiveDataSet = new ArrayList<>(count);
                ArrayList<PCDataPoint> negativeDataSet = new ArrayList<>(count);

                //The income and expense aggregates for the current index; an aggregate is null past the end of its list.
                TransactionSummaryAggregate incomeAggregate = null;
                TransactionSummaryAggregate expenseAggregate = null;

                //The x-axis date of the current data point
                Date valueDate = null;

                //for every index create a positive and a negative data point from the income and expense aggregates
                for (int i = 0; i < count; i++) {
                    // The aggregates are only read while the index is inside their own list.
                    // Past the end of a list, the aggregate from that list is null.
                    if (i < summaries.income.aggregates.size()) {
                        incomeAggregate = summaries.income.aggregates.get(i);
                    } else {
                        incomeAggregate = null;
                    }
                    if (i < summaries.expense.aggregates.size()) {
                        expenseAggregate = summaries.expense.aggregates.get(i);
                    } else {
                        expenseAggregate = null;
                    }

                    //use the date of the aggregate that is not null preferring income first
                    if (incomeAggregate != null) {
                        lastAmountDate = incomeAggregate.date;
                        valueDate = lastAmountDate;
                    } else if (expenseAggregate != null) {
                        lastAmountDate = expenseAggregate.date;
                        valueDate = lastAmountDate;
                    }

                    //if a valueDate was found then we have a block of income or expense or both and should add the block to the chart
                    if (valueDate != null) {
                        long value = valueDate.getTime();
                        // Each data point's x value is also recorded as an x-axis label, in the
                        // same order as the points.
                        dateRangeArray.add(value);

                        PCDataPoint positiveDataPoint = new PCDataPoint(PCDataSeriesType.BAR, DefaultPCPositiveNegativeChart.positiveDataSeriesId(), value, incomeAggregate == null ? 0 : incomeAggregate.amount);
                        positiveDataSet.add(positiveDataPoint);

                        // Expense amounts are negated here so the bars extend below the axis in
                        // the combined cash manager view. A missing aggregate becomes a
                        // zero-height bar.
                        PCDataPoint negativeDataPoint = new PCDataPoint(PCDataSeriesType.BAR, DefaultPCPositiveNegativeChart.negativeDataSeriesId(), value, expenseAggregate == null ? 0 : -expenseAggregate.amount);
                        negativeDataSet.add(negativeDataPoint);
                    }

                }
                //add the new data points to the chart
                chart.setDataPoints(positiveDataSet, negativeDataSet);

                //add an annotation to the chart that shows the average cash flow total
                double average = summaries.cashflow.average;
                chart.getyAxis().addTextAnnotation(context, context.getString(R.string.cash_flow_yaxis_average_annotation, FormatNumberUtils.formatCurrency(average, true, false, true, 2)), average, getAverageAnnotationPlacement(fromDate, average));
            } else {
                //When no data exists use the default min max values so there is an empty space representing the no data
                chart.getyAxis().setLowestMaximumHighestMinimumValues(1000, -1000, true);
            }
        } else {
            // Single-sided filters select one bar at a time and draw no net line.
            chart.setIsMultiSelectionAllowed(false);
            chart.setIsSelectionTappable(false);
            chart.setRenderNetLine(false);

            if (transactionFilterType == TransactionFilterType.Income) {
                filterTypeLabel = context.getString(R.string.cash_flow_income);
                currentColor = CashFlowUtils.getCashFlowChartColor(TransactionFilterType.Income);

                //We require a filled out cash flow summary object to access income and expense
                if (summaries == null) {
                    //When no data exists use the default min max values so there is an empty space representing the no data
                    chart.getyAxis().setLowestMaximumHighestMinimumValues(1000, 0, true);
                } else {

                    //Since this data is all for positive values we need to tell the chart to have a minimum of 0
                    chart.getyAxis().setHighestMinimumValue(0, false);

                    //If a category is not specified then we use all data in the income summary
                    if (transactionCategoryId == -1) {

                        //set the total display amount for the current date range
                        totalDisplayAmountForRange = FormatNumberUtils.formatCurrency(summaries.income.total, true, false, true, 2);

                        //one data point per aggregate, all in the positive data series
                        ArrayList<PCDataPoint> positiveDataSet = new ArrayList<>(summaries.income.aggregates.size());
                        for (TransactionSummaryAggregate aggregate : summaries.income.aggregates) {

                            //the aggregate date is the x-axis value for this data point
                            lastAmountDate = aggregate.date;
                            long value = lastAmountDate.getTime();
                            dateRangeArray.add(value);

                            PCDataPoint positiveDataPoint = new PCDataPoint(PCDataSeriesType.BAR, DefaultPCPositiveNegativeChart.positiveDataSeriesId(), value, aggregate.amount);
                            positiveDataSet.add(positiveDataPoint);
                        }
                        // Only the positive series is given, so the negative side stays empty for
                        // income.
                        chart.setDataPoints(positiveDataSet, null);

                        //add an annotation to the chart that shows the average income
                        double average = summaries.income.average;
                        chart.getyAxis().addTextAnnotation(context, context.getString(R.string.cash_flow_income_yaxis_average_annotation, FormatNumberUtils.formatCurrency(average, true, false, true, 2)), average, getAverageAnnotationPlacement(fromDate, average));
                    } else {
                        //If a category id is selected get the category summary object to get the average and summary data for this category
                        TransactionCategorySummary categorySummary = TransactionCategorySummary.getCashFlowCategory(transactionCategoryId, summaries.income.categories);
                        // When the category is not found, no series or average annotation is
                        // added. The header then shows data not available, and the x-axis labels
                        // start from the range start.
                        if (categorySummary == null) {
                            //no data for this category, the total stays unavailable
                        } else {

                            //set the total display amount for the current date range
                            totalDisplayAmountForRange = FormatNumberUtils.formatCurrency(categorySummary.amount, true, false, true, 2);

                            //one data point per aggregate, all in the positive data series
                            ArrayList<PCDataPoint> positiveDataSet = new ArrayList<>(categorySummary.aggregates.size());
                            for (TransactionSummaryAggregate aggregate : categorySummary.aggregates) {

                                //the aggregate date is the x-axis value for this data point
                                lastAmountDate = aggregate.date;
                                long value = lastAmountDate.getTime();
                                dateRangeArray.add(value);

                                PCDataPoint positiveDataPoint = new PCDataPoint(PCDataSeriesType.BAR, DefaultPCPositiveNegativeChart.positiveDataSeriesId(), value, aggregate.amount);
                                positiveDataSet.add(positiveDataPoint);
                            }
                            chart.setDataPoints(positiveDataSet, null);

                            //add an annotation to the chart that shows the average income for the category
                            double average = categorySummary.average;
                            chart.getyAxis().addTextAnnotation(context, context.getString(R.string.cash_flow_income_yaxis_average_annotation, FormatNumberUtils.formatCurrency(average, true, false, true, 2)), average, getAverageAnnotationPlacement(fromDate, average));
                        }
                    }
                }
            } else {
                filterTypeLabel = context.getString(R.string.cash_flow_expenses);
                currentColor = CashFlowUtils.getCashFlowChartColor(TransactionFilterType.Expense);

                //We require a filled out cash flow summary object to access income and expense
                if (summaries == null) {
                    //When no data exists use the default min max values so there is an empty space representing the no data
                    chart.getyAxis().setLowestMaximumHighestMinimumValues(1000, 0, true);
                } else {
                    //Since this data is all for positive values we need to tell the chart to have a minimum of 0
                    chart.getyAxis().setHighestMinimumValue(0, false);

                    //If a category is not specified then we use all data in the expense summary
                    if (transactionCategoryId == -1) {

                        //set the total display amount for the current date range
                        totalDisplayAmountForRange = FormatNumberUtils.formatCurrency(summaries.expense.total, true, false, true, 2);

                        //one data point per aggregate, all in the negative data series
                        ArrayList<PCDataPoint> negativeDataSet = new ArrayList<>(summaries.expense.aggregates.size());
                        for (TransactionSummaryAggregate aggregate : summaries.expense.aggregates) {

                            //the aggregate date is the x-axis value for this data point
                            lastAmountDate = aggregate.date;
                            long value = lastAmountDate.getTime();
                            dateRangeArray.add(value);

                            PCDataPoint negativeDataPoint = new PCDataPoint(PCDataSeriesType.BAR, DefaultPCPositiveNegativeChart.negativeDataSeriesId(), value, aggregate.amount);
                            negativeDataSet.add(negativeDataPoint);
                        }
                        // Only the negative series is given. The amount is passed without a sign
                        // change, unlike the cash manager branch.
                        chart.setDataPoints(null, negativeDataSet);

                        //add an annotation to the chart that shows the average expense
                        double average = summaries.expense.average;
                        chart.getyAxis().addTextAnnotation(context, context.getString(R.string.cash_flow_expense_yaxis_average_annotation, FormatNumberUtils.formatCurrency(average, true, false, true, 2)), average, getAverageAnnotationPlacement(fromDate, average));
                    } else {
                        //If a category id is selected get the category summary object to get the average and summary data for this category
                        TransactionCategorySummary categorySummary = TransactionCategorySummary.getCashFlowCategory(transactionCategoryId, summaries.expense.categories);
                        if (categorySummary == null) {
                            //no data for this category, the total stays unavailable
                        } else {
                            //set the total display amount for the current date range
                            totalDisplayAmountForRange = FormatNumberUtils.formatCurrency(categorySummary.amount, true, false, true, 2);

                            //one data point per aggregate, all in the negative data series
                            ArrayList<PCDataPoint> negativeDataSet = new ArrayList<>(categorySummary.aggregates.size());
                            for (TransactionSummaryAggregate aggregate : categorySummary.aggregates) {

                                //the aggregate date is the x-axis value for this data point
                                lastAmountDate = aggregate.date;
                                long value = lastAmountDate.getTime();
                                dateRangeArray.add(value);

                                PCDataPoint negativeDataPoint = new PCDataPoint(PCDataSeriesType.BAR, DefaultPCPositiveNegativeChart.negativeDataSeriesId(), value, aggregate.amount);
                                negativeDataSet.add(negativeDataPoint);
                            }
                            chart.setDataPoints(null, negativeDataSet);

                            //add an annotation to the chart that shows the average expense for the category
                            double average = categorySummary.average;
                            chart.getyAxis().addTextAnnotation(context, context.getString(R.string.cash_flow_expense_yaxis_average_annotation, FormatNumberUtils.formatCurrency(average, true, false, true, 2)), average, getAverageAnnotationPlacement(fromDate, average));
                        }
                    }
                }
            }
        }

        //Get a label describing the date range shown by the chart.
        String title;
        // The preset year ranges use fixed localized titles. Any other range shows its start month
        // and toDate's month, for example "Jan 2020 - Jun 2020".
        if (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_THIS) {
            title = context.getString(R.string.daterangevalue_this_year);
        } else if (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_LAST) {
            title = context.getString(R.string.daterangevalue_last_year);
        } else if (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.ONE_YEAR) {
            title = context.getString(R.string.daterangevalue_1_year);
        } else {

            //Custom date range shown as start and end month with year
            title = DateUtils.convertDateToFormattedString(dateRange.getStartDate(true), "MMM yyyy", false) + " - " + DateUtils.convertDateToFormattedString(toDate, "MMM yyyy", false);

        }

        // A null total means no summary or no matching category was available. The range title is
        // blanked so it does not label a missing amount.
        if (totalDisplayAmountForRange == null) {
            //no total available for this range
            yearlyAmountTextView.setText(R.string.data_not_available);
            yearlyLabelTextView.setText("");
        } else {
            yearlyAmountTextView.setText(totalDisplayAmountForRange);
            yearlyLabelTextView.setText(title);
        }

        // The below adds the remaining months up to the to date as x-axis label values.
        Calendar calendar = DateUtils.getCalendar(true);

        // The x-axis labels are the aggregate dates collected above, followed by one label per
        // month up to toDate. With no data, the calendar starts one month before the range start,
        // so the first step of the loop lands exactly on the start date.
        if (lastAmountDate == null) {
            lastAmountDate = dateRange.getStartDate(true);

            //Step the calendar back a month so the first step of the loop lands on the start date
            calendar.setTime(lastAmountDate);
            calendar.add(Calendar.MONTH, -1);
        } else {
            //If the last amount date isn't null get that date as the starting point
            calendar.setTime(lastAmountDate);
        }

        //Loop through adding months until the to date is reached
        while (lastAmountDate.before(toDate)) {
            calendar.add(Calendar.MONTH, 1);
            lastAmountDate = calendar.getTime();
            dateRangeArray.add(new Long(lastAmountDate.getTime()));
        }

        //Use the collected dates as the labels along the x axis.
        chart.getxAxis().setManualDataLabelValues(dateRangeArray);

        //Render the chart
        chart.renderChart();
    }

    //Called when data points are selected. The date of the first data point is selected and the delegate is notified.
    @Override
    public void xyChartDidSelectDataPoints(PCXYChart pcxyChart, PCArrayList<PCDataPoint> datapoints) {
        // A null or empty selection is ignored, so the previous selected month and its labels stay
        // in place.
        if (datapoints != null && !datapoints.isEmpty()) {
            // Use the first selected data point
            PCDataPoint datapoint = datapoints.get(0);
            // The chart reports x as a double. It is cast back to the epoch milliseconds the
            // points were built from, so the lookup in setSelectedDate can match exactly.
            Date date = new Date(datapoint.getX());
            // Passing false means an unchanged date does not reapply the selection. The delegate
            // is still notified either way.
            setSelectedDate(date, false);
            if (delegate != null) {
                // The stored copy is passed, not the date built here.
                delegate.onCashFlowYearlyChartSelectionChanged(this, selectedDate);
            }
        }
    }

    /**
     * Rendering needs no follow-up work in this view.
     */
    @Override
    public void xyChartDidFinishRender(PCXYChart pcxyChart) {
    }

    // A delegate used to receive information about selection changes happening on this chart.
    public interface CashFlowYearlyChartSelectionDelegate {
        void onCashFlowYearlyChartSelectionChanged(CashFlowYearlyChart cashFlowChart, Date date);
    }

}
