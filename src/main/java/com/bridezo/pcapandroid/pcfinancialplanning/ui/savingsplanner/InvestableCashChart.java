/*
 * Shows a bar chart of aggregate cash balance by history date, with a header whose top-left text
 * is the title and info and whose top-right text is the latest balance. queryData asks a manager
 * for the histories with this view as listener. The completion callback rebuilds the chart through
 * updateData, and both the completion and error callbacks then tell the optional delegate that
 * loading finished. Subclasses change the title, info text, header view or query by overriding the
 * hook methods.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner;

import android.content.Context;
import android.widget.FrameLayout;

import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.model.AccountDetailHistory;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.ui.chart.ChartHeaderView;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart;
import com.bridezo.pcapandroid.core.ui.chart.HeaderInjectedAnnotatedPCXYChart;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link InvestableCashChart} that will query and show chart.
 */

public class InvestableCashChart extends FrameLayout implements AccountDetailHistory.GetAccountDetailHistoriesListener {

    public DefaultPCXYChart chartView;
    public ChartHeaderView chartHeaderView;
    public HeaderInjectedAnnotatedPCXYChart annotatedChartView;
    /**
     * Optional; when left null, loaded results are still drawn but nobody is notified.
     */
    private InvestableCashChartDelegate investableCashChartDelegate;

    public InvestableCashChart(Context context) {
        super(context);

        setBackgroundColor(PCColors.defaultBackgroundColor());
        // The header is created first, through an overridable hook, because the annotated chart
        // wraps it and setTitle writes into it.
        chartHeaderView = createChartHeaderView(context);
        chartView = new DefaultPCXYChart(context);
        chartView.getxAxis().setAxisScaleType(PCAxisScaleType.LINEAR);
        // Month-name labels on a linear x-axis, whose values are the history dates in
        // milliseconds.
        chartView.setxAxisLabelDateFormat("MMM");
        annotatedChartView = new HeaderInjectedAnnotatedPCXYChart(context, chartHeaderView, chartView);
        addView(annotatedChartView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Runs last, once the header exists; getDefaultTitleText and getInfoText are overridden by
        // subclasses and are called here during construction.
        setTitle(StringUtils.getResourceString(getDefaultTitleText()));
    }

    public ChartHeaderView createChartHeaderView(Context context) {
        return new ChartHeaderView(context);
    }

    public int getDefaultTitleText() {
        return R.string.investable_cash;
    }

    public int getInfoText() {
        return R.string.investable_cash_info;
    }

    public void setInvestableCashChartDelegate(InvestableCashChartDelegate delegate) {
        investableCashChartDelegate = delegate;
    }

    public void setTitle(String title) {
        chartHeaderView.setHeaderTextView(chartHeaderView.getTopLeftTextView(), title, StringUtils.getResourceString(getInfoText()));
    }

    public void queryData() {
        AccountHistoryManager.getInstance().queryInvestableCash(this);
    }

    public void updateData(List<AccountDetailHistory> accountDetailHistories) {
        // Null or empty input returns early, leaving whatever chart and header values were shown
        // before untouched.
        if (accountDetailHistories == null || accountDetailHistories.isEmpty()) {
            return;
        }

        int accountHistoriesCount =  accountDetailHistories.size();
        List<PCDataPoint> pcDataPoints = new ArrayList<>(accountHistoriesCount);
        double aggregateCashBalanceValue = 0;
        for (int i = 0; i < accountHistoriesCount; i++) {
            AccountDetailHistory accountDetailHistory = accountDetailHistories.get(i);
            // Overwritten on each pass, so the header ends up with the last entry's balance rather
            // than a sum: balances 100, 250 and 180 show 180.
            aggregateCashBalanceValue = accountDetailHistory.aggregateCashBalance;

            PCDataPoint singlePointDataPoint = new PCDataPoint(PCDataSeriesType.BAR,
                    "BAR_CHART_INVESTABLE_CASH",
                    accountDetailHistory.getDate().getTime(),
                    accountDetailHistory.aggregateCashBalance);

            pcDataPoints.add(singlePointDataPoint);
        }

        chartHeaderView.setHeaderTextView(chartHeaderView.getTopRightTextView(), FormatNumberUtils.formatCurrency(aggregateCashBalanceValue, true, false, true, 0), null);

        PCDataSeries investableBarDataSeries = new PCBarDataSeries(
                "BAR_CHART_INVESTABLE_CASH",
                null,
                new PCFill(PCColors.CURRENT_USER_DATA),
                null);
        investableBarDataSeries.addDataPoints(pcDataPoints);

        // Old series and axis bounds are cleared before the new series is added, so ranges from a
        // previous load don't carry over into this one.
        chartView.removeAllDataSeries();
        chartView.getxAxis().clearMinimumMaximumValues();
        chartView.getyAxis().clearMinimumMaximumValues();
        chartView.getyAxis().setLowestMaximumHighestMinimumValues(100.0, 0.0, true);
        chartView.getxAxis().setManualDataLabelValues(null);

        chartView.addDataSeries(investableBarDataSeries);

        chartView.renderChart();
    }

    public void renderChart() {
        chartView.renderChart();
    }

    @Override
    public void onGetAccountDetailHistoriesComplete(List<AccountDetailHistory> accountDetailHistoryList) {
        updateData(accountDetailHistoryList);
        if (investableCashChartDelegate != null) {
            investableCashChartDelegate.onInvestableCashChartLoaded();
        }
    }

    @Override
    public void onGetAccountDetailHistoriesError(int level, String message, List<PCError> errors) {
        // Errors leave the chart as it was but still notify the delegate, so a waiting caller
        // learns that the load ended either way.
        if (investableCashChartDelegate != null) {
            investableCashChartDelegate.onInvestableCashChartLoaded();
        }
    }

    public ChartHeaderView getChartHeaderView() {
        return chartHeaderView;
    }

    /**
     * An interface for InvestableCashChart to notify other object when a response from account detail history is complete.
     */
    public interface InvestableCashChartDelegate {
        void onInvestableCashChartLoaded();
    }
}
