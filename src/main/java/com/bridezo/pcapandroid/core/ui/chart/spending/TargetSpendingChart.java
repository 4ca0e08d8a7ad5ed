/*
 * Builds an income-versus-spending bar chart inside a BudgetGoalChart and exposes its two bar
 * series by id so callers can fill them. The constructor creates a narrow income series and a
 * wider expense series and builds a legend header from their fills. It hands that header to
 * BudgetGoalChart and adds the series to the inner chart that BudgetGoalChart exposes. A centered
 * loader sits over the chart and is toggled through displayLoader.
 */
package com.bridezo.pcapandroid.core.ui.chart.spending;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.chart.AnnotatedChartLegendItemView;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.CashFlowUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

public class TargetSpendingChart extends RelativeLayout {

    /**
     * Keys used both to add the series and to look them up in incomeDataSeries and
     * expenseDataSeries.
     */
    static public String INCOME_DATA_SERIES_ID = "INCOME_DATA_SERIES_ID";
    static public String EXPENSE_DATA_SERIES_ID = "EXPENSE_DATA_SERIES_ID";

    public PCProgressBar loadingView;
    public DefaultPCXYChart chart;

    public TargetSpendingChart(@NonNull Context context) {
        super(context);
        ViewUtils.setDefaultBackgroundColor(this);

        // Income bars are 5dp wide, against 15dp for the expense bars.
        PCBarDataSeries incomeDataSeries = new PCBarDataSeries(INCOME_DATA_SERIES_ID, null, new PCFill(CashFlowUtils.getCashFlowChartColor(TransactionFilterType.Income)), null);
        incomeDataSeries.setBarWidth(UIUtils.dpToPixel(context, 5));

        PCBarDataSeries expenseDataSeries = new PCBarDataSeries(EXPENSE_DATA_SERIES_ID, null, new PCFill(CashFlowUtils.getCashFlowChartColor(TransactionFilterType.Expense)), null);
        expenseDataSeries.setBarWidth(UIUtils.dpToPixel(context, 15));

        LinearLayout headerView = createHaderView(context, incomeDataSeries, expenseDataSeries);
        BudgetGoalChart budgetGoalChart = new BudgetGoalChart(context, headerView);

        // The annotation legend gets the same colors and labels as the header, so both legends
        // match the series fills.
        budgetGoalChart.getMarketMoverAnnotation().updateCurrentLegend(incomeDataSeries.getFill().getColor(), StringUtils.getResourceString(R.string.income));
        budgetGoalChart.getMarketMoverAnnotation().updateSelectedTickerLegend(expenseDataSeries.getFill().getColor(), StringUtils.getResourceString(R.string.spending));

        // The series go into the chart that BudgetGoalChart exposes, so they render inside its
        // layout; renderChart draws them once while they are still empty.
        chart = budgetGoalChart.getChart().getChart();
        chart.setxAxisLabelDateFormat("MMM");
        chart.addDataSeries(incomeDataSeries);
        chart.addDataSeries(expenseDataSeries);
        chart.renderChart();

        addView(budgetGoalChart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Loader is 150 by 150 pixels, centered, and starts without animating.
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(150, 150);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView = new PCProgressBar(context);
        loadingView.animate(false);
        addView(loadingView, progressBarParams);
    }

    /**
     * Places the two legend items side by side. gutter is 1.5 times the dimension and is used as
     * the end padding; the income right margin plus the expense left margin make a gap of two
     * gutters. A 10px dimension gives 15px padding and a 30px gap, and the int cast truncates, so
     * a 7px dimension gives 10px.
     */
    private LinearLayout createHaderView(Context context, PCBarDataSeries incomeDataSeries, PCBarDataSeries expenseDataSeries) {
        int gutter = (int)(1.5 * context.getResources().getDimensionPixelSize(R.dimen.gutter));
        LinearLayout headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setPadding(gutter, 0, gutter, 0);

        ViewUtils.setDefaultBackgroundColor(headerView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = gutter;

        AnnotatedChartLegendItemView incomeLegendItem = new AnnotatedChartLegendItemView(context, incomeDataSeries.getFill().getColor(), StringUtils.getResourceString(R.string.income));
        headerView.addView(incomeLegendItem, layoutParams);

        // A new object is needed because the first one is attached to the income item; changing it
        // would also give that item a left margin.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = gutter;
        AnnotatedChartLegendItemView expenseLegendItem = new AnnotatedChartLegendItemView(context, expenseDataSeries.getFill().getColor(), StringUtils.getResourceString(R.string.spending));
        headerView.addView(expenseLegendItem, layoutParams);

        return headerView;
    }

    /**
     * Looks the series up by id on every call, returning whatever the chart holds under that id at
     * the time.
     */
    public PCDataSeries incomeDataSeries() {
        return chart.getDataSeriesWithId(INCOME_DATA_SERIES_ID);
    }

    public PCDataSeries expenseDataSeries() {
        return chart.getDataSeriesWithId(EXPENSE_DATA_SERIES_ID);
    }

    public DefaultPCXYChart getChart() {
        return chart;
    }

    public void displayLoader(boolean shouldShow) {
        loadingView.animate(shouldShow);
    }
}
