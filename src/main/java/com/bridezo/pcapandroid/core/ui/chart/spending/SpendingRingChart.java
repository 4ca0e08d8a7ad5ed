/*
 * Builds a ring-shaped spending chart: a PCCircleChart with a current-spending ring and an
 * optional comparison ring, topped by a centered stack of labels, an edit button and a loading
 * spinner. Callers pass a date range, optional merchant or category filter, a target amount and
 * transaction summaries to updateChart. It sizes the axis and picks the selected index for today.
 * It then reads the current and comparison amounts, clamps each ring value to the range zero to
 * target, and fills in the labels. The chart calls back into axisDataLabelText as its axis data
 * source, which reads selectedChartIndex and currentAxisLabel, so updateChart must run before
 * rendering for the label to appear. The comparison ring exists only for monthly ranges and is
 * removed for any other range.
 */
package com.bridezo.pcapandroid.core.ui.chart.spending;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.SpendingFilterType;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionTypeSummary;
import com.bridezo.pcapandroid.core.ui.chart.CenteredAnnotatedChartLegendItemView;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.ChartUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisDataSource;
import com.bridezo.peacock.axis.PCAxisLabelPlacement;
import com.bridezo.peacock.axis.PCAxisPlacement;
import com.bridezo.peacock.axis.PCAxisType;
import com.bridezo.peacock.chart.PCCircleChart;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCInset;
import com.bridezo.peacock.core.PCSize;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCUIUtils;
import com.bridezo.peacock.plot.PCDataPointIndicator;
import com.bridezo.peacock.plot.PCDataPointIndicatorShape;
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries;
import com.bridezo.peacock.plot.dataseries.PCCircleDataSeries;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SpendingRingChart extends RelativeLayout implements PCAxisDataSource {
    /**
     * updateChart looks both series up by these values, so they must still match the ids the
     * series were created with in the constructor.
     */
    public String CURRENT_SPENDING_DATA_SERIES = "CURRENT_SPENDING_DATA_SERIES";
    public String COMPARISON_SPENDING_DATA_SERIES = "COMPARISON_SPENDING_DATA_SERIES";
    /**
     * Ring thicknesses in pixels, set in the constructor; comparisonRingWidth is reused when
     * updateChart re-creates the comparison series.
     */
    public int currentRingWidth = 0;
    public int comparisonRingWidth = 0;
    public PCProgressBar loadingView;
    public PCCircleChart chart;
    public CenteredAnnotatedChartLegendItemView timeIntervalTextView;
    public ImageView editButton;
    public DefaultTextView targetSpendingTextView;
    public DefaultTextView currentSpendingTextView;
    public DefaultTextView comparisonSpendingTextView;
    public CenteredAnnotatedChartLegendItemView monthlyIntervalTextView;
    public View dividingLine;
    /**
     * -1 means no selection; axisDataLabelText compares it against the axis index, so -1 matches
     * no non-negative index and no label is shown.
     */
    public int selectedChartIndex = -1;
    public LinearLayout centerTextView;
    /**
     * Text returned for the selected axis index only: a day number for monthly ranges, a short
     * month name otherwise.
     */
    public String currentAxisLabel = "";
    /**
     * Amounts from the last updateChart call, kept unclamped; only the values handed to the rings
     * are limited to the zero-to-target range.
     */
    public double targetSpending = 0;
    public double currentSpending = 0;
    public double comparisonSpending = 0;
    /**
     * True only for a monthly range whose comparison summaries are non-null; it gates every read
     * of the comparison summaries in updateChart.
     */
    public boolean cashFlowComparisonLoaded = false;


    public SpendingRingChart(@NonNull final Context context) {
        super(context);

        setId(R.id.budgeting_chart);

        // Small tablets get thinner rings: 8dp current and 6dp comparison instead of 10dp and 8dp.
        boolean isSmallTablet = DeviceUtils.isSmallTablet(context);
        currentRingWidth = UIUtils.dpToPixel(context, isSmallTablet ? 8 : 10);
        comparisonRingWidth = UIUtils.dpToPixel(context, isSmallTablet ? 6 : 8);

        // Ring Chart
        chart = new PCCircleChart(context);
        chart.getAxis().setPlacement(PCAxisPlacement.PRE);
        chart.getAxis().setDataLabelPlacement(PCAxisLabelPlacement.PRE);
        chart.getAxis().setMinimumDataLabelAreaSize(PCAxis.defaultMinimumDataLabelAreaSize(context));
        chart.getAxis().setAxisStroke(new PCStroke(0, UIUtils.dpToPixel(context, 2)));
        // Registers this view as the axis data source, so axis labels come from axisDataLabelText.
        chart.getAxis().setDataSource(this);
        // One spacing value sets both the major tick length and the size of the selected-tick
        // circle, so the marker is as wide as a tick is long.
        final int spacing = PCUIUtils.dpToPixel(context, isSmallTablet ? 3 : 5);
        chart.getAxis().setActiveDataLabelTextColor(PCColors.defaultTextColor());
        chart.getAxis().setMajorTickMarkLength(spacing);
        // The selected major tick is drawn as a filled circle, spacing by spacing, in the default
        // text color.
        chart.getAxis().setSelectedMajorTickMark(new PCDataPointIndicator(PCDataPointIndicatorShape.CIRCLE, null, new PCFill(PCColors.defaultTextColor()), null, new PCSize(spacing, spacing)));
        if (isSmallTablet) {
            chart.getAxis().setAxisPadding(PCUIUtils.dpToPixel(context, 3));
        }

        // Gap between the two rings.
        chart.setDataSeriesPadding(UIUtils.dpToPixel(context, isSmallTablet ? 3 : 5));

        // Both series get a background fill in the control tint, so the unfilled part of each ring
        // stays visible when spending is below target.
        PCBarDataSeries currentSpending = new PCCircleDataSeries(CURRENT_SPENDING_DATA_SERIES, null, new PCFill(ChartUtils.getSpendingChartColor(SpendingFilterType.CURRENT_SPENDING_DATA_SERIES)), null);
        currentSpending.setBarWidth(currentRingWidth);
        currentSpending.setBackgroundFill(new PCFill(PCColors.controlBackgroundTintColor()));
        chart.addDataSeries(currentSpending);

        PCBarDataSeries comparisonSpending = new PCCircleDataSeries(COMPARISON_SPENDING_DATA_SERIES, null, new PCFill(ChartUtils.getSpendingChartColor(SpendingFilterType.COMPARISON_SPENDING_DATA_SERIES)), null);
        comparisonSpending.setBarWidth(comparisonRingWidth);
        comparisonSpending.setBackgroundFill(new PCFill(PCColors.controlBackgroundTintColor()));
        chart.addDataSeries(comparisonSpending);

        // The chart fills the whole layout; the text stack is added later, so the RelativeLayout
        // draws it above the rings.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(chart, layoutParams);

        int gutterPadding = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        // Half a gutter is the vertical spacing between the stacked labels and the horizontal gap
        // around the target text.
        int halfGutterPadding = gutterPadding / 2;
        centerTextView = new LinearLayout(context);
        centerTextView.setBackgroundColor(Color.TRANSPARENT);
        centerTextView.setOrientation(LinearLayout.VERTICAL);
        centerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // TIME INTERVAL
        timeIntervalTextView = new CenteredAnnotatedChartLegendItemView(context, PCColors.SPENDING_COLOR, "");
        timeIntervalTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        timeIntervalTextView.setPadding(0, 0, 0, halfGutterPadding);
        centerTextView.addView(timeIntervalTextView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // CURRENT TOTAL
        currentSpendingTextView = new DefaultTextView(context);
        currentSpendingTextView.setId(R.id.budgeting_chart_current_label);
        currentSpendingTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        currentSpendingTextView.setPadding(0, 0, 0, halfGutterPadding);
        TextViewUtils.applyChartTitleAttributes(currentSpendingTextView);
        centerTextView.addView(currentSpendingTextView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // TARGET SPENDING
        targetSpendingTextView = new DefaultTextView(context);
        targetSpendingTextView.setId(R.id.budgeting_chart_target_label);
        targetSpendingTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        TextViewUtils.applyScreenSubtitleAttributes(targetSpendingTextView);
        // Measures the line height of a sample currency string in the target label's font; that
        // height sizes the square edit button and pads the text.
        final int targetHeight = StringUtils.getBounds("$0,0", targetSpendingTextView.getTypeface(), targetSpendingTextView.getTextSize()).height();
        // Left padding equals the button width plus a half-gutter gap, while right padding is only
        // the gap, so the text stays centered even with the button on its right.
        targetSpendingTextView.setPadding(targetHeight + halfGutterPadding, 0, halfGutterPadding, 0);
        // EDIT BUTTON
        editButton = new ImageView(context);
        editButton.setBackgroundColor(Color.TRANSPARENT);
        editButton.setId(R.id.budgeting_chart_set_target_button);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_action_edit);
        drawable = DrawableUtils.setDrawableColor(drawable, FlavorUtils.getLinkColor());

        editButton.setImageDrawable(drawable);
        // This handles extra big accessibility fonts that may cause layout issues
        // But we also want the icon to appear aligned with the first line of the target_label, so
        // we need to know its minimum height.
        float targetDrawableHeight = drawable.getMinimumHeight();
        // If the icon's minimum height is larger than the text line, FIT_CENTER shrinks it into
        // the targetHeight box; otherwise CENTER draws it unscaled in the middle.
        editButton.setScaleType(targetHeight < targetDrawableHeight ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);

        LinearLayout targetLayout = new LinearLayout(context);
        targetLayout.setBackgroundColor(Color.TRANSPARENT);
        targetLayout.setOrientation(LinearLayout.HORIZONTAL);
        targetLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        targetLayout.addView(targetSpendingTextView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The button box is a targetHeight square, which matches the extra left padding set on the
        // target text.
        targetLayout.addView(editButton, new LinearLayout.LayoutParams(targetHeight, targetHeight));
        centerTextView.addView(targetLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // DIVIDING LINE
        dividingLine = ViewUtils.addSeparatorLine(centerTextView);
        // COMPARISON TOTAL
        comparisonSpendingTextView = new DefaultTextView(context);
        comparisonSpendingTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        TextViewUtils.applyScreenSubtitleAttributes(comparisonSpendingTextView);
        comparisonSpendingTextView.setPadding(0, 0, 0, halfGutterPadding);
        centerTextView.addView(comparisonSpendingTextView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // COMPARISON TIME INTERVAL
        monthlyIntervalTextView = new CenteredAnnotatedChartLegendItemView(context, PCColors.SPENDING_RING_COMPARISON, "");
        monthlyIntervalTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        centerTextView.addView(monthlyIntervalTextView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // LAYOUT
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(centerTextView, textLayoutParams);

        // LOADING VIEW
        LayoutParams loadingLayoutParams = new LayoutParams(150, 150);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView = new PCProgressBar(context);
        // The spinner starts idle; displayLoader turns the animation on and off.
        loadingView.animate(false);
        loadingView.setLayoutParams(loadingLayoutParams);
        addView(loadingView);

        // Deferred with post because the chart's width is still 0 in the constructor. The line
        // becomes a third of the ring width, for example 300px on a 900px chart.
        dividingLine.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dividingLine.getLayoutParams();
                layoutParams.width = chart.getWidth() / 3;
                layoutParams.topMargin = halfGutterPadding;
                layoutParams.bottomMargin = halfGutterPadding;
                dividingLine.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Radial space the axis takes up: tick length plus axis padding plus the minimum label area.
     */
    public float getAxisSize() {
        return chart.getAxis().getMajorTickMarkLength() + chart.getAxis().getAxisPadding() + chart.getAxis().getMinimumDataLabelAreaSize();
    }

    /**
     * Shows or hides the edit button and adjusts the target text padding to keep that text
     * centered.
     */
    public void displayEditButton(boolean display) {
        editButton.setVisibility(display ? VISIBLE : GONE);
        if (display) {
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
            // Uses the button's laid-out width, which is 0 before layout; in that case the left
            // padding is only half a gutter.
            targetSpendingTextView.setPadding(editButton.getWidth() + padding, 0, padding, 0);
        } else {
            // With the button gone, no padding is needed to balance it.
            targetSpendingTextView.setPadding(0, 0, 0, 0);
        }
    }

    public ImageView getEditButton() {
        return editButton;
    }

    /**
     * Rebuilds axis, rings and labels from the given range and summaries; pass renderingChart
     * false to change the data without redrawing.
     */
    public void updateChart(PCDateRange chartRange, boolean isMerchant, long categoryId, String merchantName, Double targetAmount,
                            TransactionSummaries chartTransactionSummaries, TransactionSummaries comparisonTransactionSummaries, boolean renderingChart) {
        // Clears limits left over from the previous call, so the earlier target does not hold the
        // axis maximum up.
        chart.getAxis().clearMinimumMaximumValues();
        boolean isMonth = DateUtils.isMonthly(chartRange);
        // Setup Axis
        Calendar calendar = DateUtils.getCalendar(true);
        final Date rangeStartDate = chartRange.getStartDate(true);
        final Date rangeEndDate = chartRange.getEndDateSpanningFuture();
        calendar.setTime(rangeEndDate);

        if (isMonth) {
            // A monthly range gets one axis point per day of the end date's month, for example 30
            // points for a 30-day month.
            chart.getAxis().setNumAxisPoints(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (chartRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_THIS || chartRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_LAST || chartRange.getDateRangeValue() == PCDateRange.DateRangeValue.ONE_YEAR) {
            chart.getAxis().setNumAxisPoints(12);
        } else {
            // Custom ranges get one point per month, counting both end months.
            chart.getAxis().setNumAxisPoints(DateUtils.monthsApart(rangeStartDate, rangeEndDate) + 1);
        }

        final Date todayDate = DateUtils.dateWithoutHMS(DateUtils.getTodayDate());
        final Date rangeLastDate = chartRange.getEndDate(true);
        // Date equality compares exact instants, so this holds only when the range's last day
        // falls on the same midnight as today.
        final boolean rangeIncludesToday = rangeLastDate.equals(todayDate);
        int dataPointIndex = 0;
        // For a month, the index is the zero-based day of the range's last date. An end on the
        // 15th gives index 14 and the label "15". This index is also used for the aggregate
        // lookups below, but only when rangeIncludesToday.
        if (isMonth) {
            calendar.setTime(rangeLastDate);
            dataPointIndex = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            currentAxisLabel = Integer.toString(dataPointIndex + 1);
        }

        // Selected Index Setup
        if (rangeIncludesToday) {
            // For non-monthly ranges the calendar still holds rangeEndDate from the axis setup,
            // because the monthly branch above did not move it.
            if (!isMonth) {
                // Get the year this year
                final int currentYear = calendar.get(Calendar.YEAR);

                // Get the amount of months between the start date and the end of the year
                calendar.setTime(rangeStartDate);
                final int startYear = calendar.get(Calendar.YEAR);

                int startYearOffset = 0;
                // If the start year is before this year, get the remaining months of that year
                if (startYear < currentYear) {
                    // Calendar.MONTH is zero-based. A start in October of the previous year gives
                    // 12 - 9 = 3 months before January.
                    startYearOffset = 12 - calendar.get(Calendar.MONTH);
                }

                // Get each year in between
                for (int index = startYear + 1; index < currentYear; index++) {
                    // Adds twelve months for each full calendar year between the start year and
                    // the end year.
                    startYearOffset += 12;
                }

                // The end date is this year. So get the current month + the offset
                calendar.setTime(rangeLastDate);
                // Continuing the example: an end in March (month 2) plus the offset 3 gives index
                // 5, which is October through March counted from 0.
                dataPointIndex = calendar.get(Calendar.MONTH) + startYearOffset;

                // Set name of month
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                currentAxisLabel = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            }
            // The selection is applied only when the range ends today; otherwise it is cleared and
            // no axis label is shown.
            selectedChartIndex = dataPointIndex;
            chart.getAxis().setSelectedIndex(selectedChartIndex);
        } else {
            selectedChartIndex = -1;
            chart.getAxis().clearSelectedValue();
        }

        PCCircleDataSeries currentSeries = (PCCircleDataSeries) chart.getDataSeriesWithId(CURRENT_SPENDING_DATA_SERIES);
        // Points are cleared on every call so values do not pile up across updates.
        currentSeries.removeAllDataPoints();

        PCCircleDataSeries comparisonSeries = (PCCircleDataSeries) chart.getDataSeriesWithId(COMPARISON_SPENDING_DATA_SERIES);
        if (isMonth) {
            // A previous non-monthly call may have removed the comparison series, so it is rebuilt
            // with the same id, fill and width as in the constructor.
            if (comparisonSeries == null) {
                comparisonSeries = new PCCircleDataSeries(COMPARISON_SPENDING_DATA_SERIES, null, new PCFill(ChartUtils.getSpendingChartColor(SpendingFilterType.COMPARISON_SPENDING_DATA_SERIES)), null);
                comparisonSeries.setBarWidth(comparisonRingWidth);
                comparisonSeries.setBackgroundFill(new PCFill(PCColors.controlBackgroundTintColor()));
                chart.addDataSeries(comparisonSeries);
            } else {
                comparisonSeries.removeAllDataPoints();
            }
        } else {
            if (comparisonSeries != null) {
                // In non-monthly mode only the current ring is drawn. The local comparisonSeries
                // is left unused because cashFlowComparisonLoaded is false.
                chart.removeDataSeriesWithId(COMPARISON_SPENDING_DATA_SERIES);
            }
        }
        cashFlowComparisonLoaded = (isMonth && null != comparisonTransactionSummaries);

        // Setup Target Spending
        targetSpending = targetAmount == null ? 0 : targetAmount;
        targetSpendingTextView.setText(getContext().getString(R.string.of_x, (targetAmount == null ? getContext().getString(R.string.data_not_available) : FormatNumberUtils.formatCurrency(targetSpending, true, false, 0))));
        // Makes the axis maximum at least the target, so a full ring means spending reached the
        // target.
        chart.getAxis().setLowestMaximumValue(targetSpending, true);

        // Without current summaries no data point is added, and currentSpending and
        // comparisonSpending keep their values from the previous call.
        if (null == chartTransactionSummaries) {
            currentSpendingTextView.setText(R.string.data_not_available);
            currentSpendingTextView.setDefaultTextColor();
            if (isMonth) {
                comparisonSpendingTextView.setText(R.string.data_not_available);
            }
        } else {
            // A merchant filter needs a non-empty name; a category filter needs category mode and
            // an id above 0. If neither holds, the general branch below is used.
            boolean isFilteringMerchant = isMerchant && !TextUtils.isEmpty(merchantName);
            boolean isFilteringCategory = !isMerchant && categoryId > 0;
            TransactionCategorySummary categorySummary = null;

            if (isFilteringMerchant || isFilteringCategory) {
                // Setup Current Spending (Category or Merchant)
                if (isFilteringMerchant) {
                    // Looks up the merchant by name among the spending merchant groups for
                    // categoryId.
                    categorySummary = TransactionCategorySummary.getCashFlowCategory(merchantName, TransactionSummaries.getMerchantCashFlowCategories(chartTransactionSummaries, categoryId, TransactionFilterType.Spending));
                } else {
                    categorySummary = TransactionCategorySummary.getCashFlowCategory(categoryId, chartTransactionSummaries.budgeting.categories);
                }
                // A missing summary gives 0, and one without aggregates gives its amount. If the
                // range ends today and the day or month index is in bounds, the running total at
                // that index is used. For example, a month ending on the 10th reads
                // aggregates[9].cumulativeAmount; otherwise the period amount is used.
                currentSpending = categorySummary == null ? 0 : categorySummary.aggregates == null ? categorySummary.amount : (rangeIncludesToday && dataPointIndex < categorySummary.aggregates.size()) ? categorySummary.aggregates.get(dataPointIndex).cumulativeAmount : categorySummary.amount;
                currentSeries.getBackgroundFill().setColor(PCColors.getGraphModeColor(PCColors.SPENDING_RING_BACKGROUND));

                // Setup Comparison Spending (Category or Merchant)
                if (cashFlowComparisonLoaded) {
                    if (isFilteringMerchant) {
                        categorySummary = TransactionCategorySummary.getCashFlowCategory(merchantName, TransactionSummaries.getMerchantCashFlowCategories(comparisonTransactionSummaries, categoryId, TransactionFilterType.Spending));
                    } else {
                        categorySummary = TransactionCategorySummary.getCashFlowCategory(categoryId, comparisonTransactionSummaries.budgeting.categories);
                    }
                    // Reads the comparison summaries with the same index, so both amounts are
                    // totals to the same point in their periods.
                    comparisonSpending = categorySummary == null ? 0 : categorySummary.aggregates == null ? categorySummary.amount : (rangeIncludesToday && dataPointIndex < categorySummary.aggregates.size()) ? categorySummary.aggregates.get(dataPointIndex).cumulativeAmount : categorySummary.amount;
                    comparisonSeries.getBackgroundFill().setColor(PCColors.getGraphModeColor(PCColors.SPENDING_RING_COMPARISON_BACKGROUND));
                    // Ring value is clamped to the range 0 to target. With a target of 500,
                    // spending of 650 draws 500 and -20 draws 0; with no target the ring stays
                    // empty.
                    comparisonSeries.addDataPoint(Math.min(Math.max(comparisonSpending, 0), targetSpending));

                    // For example, current 420 against comparison 300 gives a diff of 120, shown
                    // with two decimals and the over text. Reversed, it shows the under text;
                    // equal amounts show the same-as text.
                    double diff = currentSpending - comparisonSpending;
                    if (diff > 0) {
                        comparisonSpendingTextView.setText(FormatNumberUtils.formatCurrency(Math.abs(diff), true, false, 2) + " " + getContext().getString(R.string.over));
                    } else if (diff < 0) {
                        comparisonSpendingTextView.setText(FormatNumberUtils.formatCurrency(Math.abs(diff), true, false, 2) + " " + getContext().getString(R.string.under));
                    } else {
                        comparisonSpendingTextView.setText(R.string.same_as);
                    }
                } else {
                    if (isMonth) {
                        // For non-monthly ranges this label is hidden further down, so only months
                        // need the not-available text.
                        comparisonSpendingTextView.setText(R.string.data_not_available);
                    }
                }

            } else {
                // Setup Current Spending (General)
                // Merchant mode without a merchant name falls back to the category lookup
                if (isMerchant) {
                    // The category id here may be 0 or below, since a positive id is not required
                    // on this path.
                    categorySummary = TransactionCategorySummary.getCashFlowCategory(categoryId, chartTransactionSummaries.budgeting.categories);
                    currentSpending = categorySummary == null ? 0 : categorySummary.aggregates == null ? categorySummary.amount : (rangeIncludesToday && dataPointIndex < categorySummary.aggregates.size()) ? categorySummary.aggregates.get(dataPointIndex).cumulativeAmount : categorySummary.amount;
                } else {
                    TransactionTypeSummary budgeting = chartTransactionSummaries.budgeting;
                    // Uses today's cumulative budgeting amount when available, otherwise the
                    // budgeting total. A missing aggregate list gives the budgeting total.
                    currentSpending = budgeting.aggregates == null ? budgeting.total : (rangeIncludesToday && dataPointIndex < budgeting.aggregates.size()) ? budgeting.aggregates.get(dataPointIndex).cumulativeAmount : budgeting.total;
                }
                currentSeries.getBackgroundFill().setColor(PCColors.getGraphModeColor(PCColors.SPENDING_RING_BACKGROUND));

                // Setup Comparison Spending (General)
                if (cashFlowComparisonLoaded) {
                    // Follows the same lookup rules as the current amount above, now applied to
                    // the comparison summaries.
                    if (isMerchant) {
                        categorySummary = TransactionCategorySummary.getCashFlowCategory(categoryId, comparisonTransactionSummaries.budgeting.categories);
                        comparisonSpending = categorySummary == null ? 0 : categorySummary.aggregates == null ? categorySummary.amount : (rangeIncludesToday && dataPointIndex < categorySummary.aggregates.size()) ? categorySummary.aggregates.get(dataPointIndex).cumulativeAmount : categorySummary.amount;
                    } else {
                        TransactionTypeSummary budgeting = comparisonTransactionSummaries.budgeting;
                        comparisonSpending = budgeting.aggregates == null ? budgeting.total : (rangeIncludesToday && dataPointIndex < budgeting.aggregates.size()) ? budgeting.aggregates.get(dataPointIndex).cumulativeAmount : budgeting.total;
                    }
                    comparisonSeries.getBackgroundFill().setColor(PCColors.getGraphModeColor(PCColors.SPENDING_RING_COMPARISON_BACKGROUND));
                    // Clamped to the range 0 to target, as for the current ring.
                    comparisonSeries.addDataPoint(Math.min(Math.max(comparisonSpending, 0), targetSpending));

                    double diff = currentSpending - comparisonSpending;
                    if (diff > 0) {
                        comparisonSpendingTextView.setText(FormatNumberUtils.formatCurrency(Math.abs(diff), true, false, 2) + " " + getContext().getString(R.string.over));
                    } else if (diff < 0) {
                        comparisonSpendingTextView.setText(FormatNumberUtils.formatCurrency(Math.abs(diff), true, false, 2) + " " + getContext().getString(R.string.under));
                    } else {
                        comparisonSpendingTextView.setText(R.string.same_as);
                    }
                } else {
                    if (isMonth) {
                        comparisonSpendingTextView.setText(R.string.data_not_available);
                    }
                }
            }
            // Two-decimal currency. In the PC flavor it is styled with a mixed typeface, otherwise
            // it is set as plain text.
            String currency = FormatNumberUtils.formatCurrency(currentSpending, true, false, 2);
            if (FlavorUtils.isPC()) {
                currentSpendingTextView.setTextWithMixedTypeface(StringUtils.getAnnotationStyleCurrency(currency));
            } else {
                currentSpendingTextView.setText(currency);
            }

            // Set Accent Color
            int accentColor;
            // Spending above target switches the legend dot and the current ring to the over
            // color. With a target of 0, any positive spending counts as over.
            if (currentSpending > targetSpending) {
                accentColor = PCColors.getGraphModeColor(PCColors.SPENDING_OVER_COLOR);
            } else {
                accentColor = ChartUtils.getSpendingChartColor(SpendingFilterType.CURRENT_SPENDING_DATA_SERIES);
            }
            timeIntervalTextView.setLegendColor(accentColor);
            currentSeries.getFill().setColor(accentColor);
            // Added after the fill color is set, so the ring and the legend share the accent
            // color.
            currentSeries.addDataPoint(Math.min(Math.max(currentSpending, 0), targetSpending));
        }

        // SETUP LABELS
        if (isMonth) {
            dividingLine.setVisibility(View.VISIBLE);
            // The current legend shows the range's start month as "MMM yyyy".
            timeIntervalTextView.setLabelText(DateUtils.convertDateToFormattedString(rangeStartDate, "MMM yyyy", false));
            comparisonSpendingTextView.setVisibility(View.VISIBLE);
            if (DateUtils.isThisMonth(chartRange)) {
                // For the current month the comparison legend reads "last month"; for other months
                // it names the previous month explicitly.
                monthlyIntervalTextView.setLabelText(getContext().getString(R.string.daterangevalue_last_month));
            } else {
                // Steps back one month from the range start and moves to day 1 before formatting,
                // to name the comparison month.
                calendar.setTime(rangeStartDate);
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                final Date currentComparisonMonth = DateUtils.dateWithoutHMS(calendar);
                monthlyIntervalTextView.setLabelText(DateUtils.convertDateToFormattedString(currentComparisonMonth, "MMM yyyy", false));
            }
            monthlyIntervalTextView.setVisibility(View.VISIBLE);
        } else {
            // Preset year ranges use their fixed names; any other range shows its start and end
            // months joined by a dash.
            if (chartRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_THIS) {
                timeIntervalTextView.setLabelText(getContext().getString(R.string.daterangevalue_this_year));
            } else if (chartRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_LAST) {
                timeIntervalTextView.setLabelText(getContext().getString(R.string.daterangevalue_last_year));
            } else if (chartRange.getDateRangeValue() == PCDateRange.DateRangeValue.ONE_YEAR) {
                timeIntervalTextView.setLabelText(getContext().getString(R.string.daterangevalue_1_year));
            } else {
                String startDateFormatted = DateUtils.convertDateToFormattedString(rangeStartDate, "MMM yyyy", false);
                String endDateFormatted = DateUtils.convertDateToFormattedString(rangeLastDate, "MMM yyyy", false);
                timeIntervalTextView.setLabelText(String.format("%s - %s", startDateFormatted, endDateFormatted));
            }

            // Hides the divider, comparison amount and comparison legend, since non-monthly ranges
            // have no comparison ring.
            dividingLine.setVisibility(View.GONE);
            comparisonSpendingTextView.setVisibility(View.GONE);
            monthlyIntervalTextView.setVisibility(View.GONE);
        }

        // When false, the new data is stored but not drawn until renderChart is called.
        if (renderingChart) {
            chart.renderChart();
        }
    }

    public void displayLoader(boolean display) {
        // Starts or stops the spinner animation; the spinner view itself is not hidden here.
        loadingView.animate(display);
    }

    public void setAxisLabelPlacement(PCAxisLabelPlacement axisLabelPlacement) {
        chart.getAxis().setDataLabelPlacement(axisLabelPlacement);
    }

    /**
     * The same insets go to the chart and, truncated to int, to the center text padding, so the
     * labels shrink with the rings.
     */
    public void setInset(final float left, final float top, final float right, final float bottom) {
        chart.getInset().set(left, top, right, bottom);
        centerTextView.setPadding((int) left, (int) top, (int) right, (int) bottom);
    }

    public void setInset(PCInset insets) {
        chart.getInset().set(insets);
        centerTextView.setPadding((int) insets.getLeft(), (int) insets.getTop(), (int) insets.getRight(), (int) insets.getBottom());
    }

    public PCInset getInset() {
        return chart.getInset();
    }

    @Override
    public String axisDataLabelText(PCAxis axis, int index, double value) {
        if (axis.getType() == PCAxisType.CIRCLE_Y) {
            return index == selectedChartIndex ? currentAxisLabel : "";
        }

        return null;
    }
}
