/*
 * Draws a two-line chart for an idle-cash recommendation. The recommendation's first series is
 * shown as idle cash and its second as cash invested in the strategy, and each line takes the
 * color of its legend entry in the header. createHeader and createChart set up the labels and
 * legend and leave the chart unstacked and empty. setRecommendation then clears and refills the
 * chart, records the first and last x values as projection ages, and renders. Those ages set the
 * x-axis increment here and pick which ticks get age labels in the parent's axisDataLabelText.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;

import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendation;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendationSeries;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

public class RecommendationIdleCashChart extends RecommendationSummaryChart {
    public RecommendationIdleCashChart(final Context context) {
        super(context);
    }

    @Override
    public void createHeader(Context context) {
        super.createHeader(context);
        // The casts below assume the header built by the parent is a
        // ForecastProjectedPortfolioChartHeader; any other header type would throw
        // ClassCastException.
        header.getCurrentValueLabel().setText(StringUtils.getResourceString(R.string.projected_cash_value));

        ((ForecastProjectedPortfolioChartHeader) header).getCurrentLegendView().setLabelText(StringUtils.getResourceString(R.string.idle_cash));
        ((ForecastProjectedPortfolioChartHeader) header).getCurrentLegendView().setLegendColor(-3355597);

        ((ForecastProjectedPortfolioChartHeader) header).getTrendLegendView().setLabelText(StringUtils.getResourceString(R.string.cash_invested_in_strategy));
        ((ForecastProjectedPortfolioChartHeader) header).getTrendLegendView().setLegendColor(PCColors.POSITIVE_COLOR);
    }

    @Override
    public void createChart(Context context) {
        super.createChart(context);

        // Update the chart.
        chart.setStackBarSeries(false);
        // The chart starts with no lines; series are added only in setRecommendation.
        chart.removeAllDataSeries();
    }

    public void setRecommendation(final MyLifeRecommendation recommendation) {
        Context context = getContext();
        // Clearing first makes repeated calls replace the lines instead of adding more.
        chart.removeAllDataSeries();

        // Setup the axis
        chart.getyAxis().clearMinimumMaximumValues();
        chart.getyAxis().setHighestMinimumValue(0, true);

        // IDLE_CASH data series.
        {
            MyLifeRecommendationSeries series = recommendation.series.get(0);
            // Ages change only when the first series has at least two points; otherwise earlier
            // values stay. For example, points from x=45.0 to x=90.7 give ages 45 and 90, because
            // the int cast truncates.
            if (series.data.size() > 1) {
                startingProjectionAge = (int)series.data.get(0).x;
                endingProjectionAge = (int)series.data.get(series.data.size() - 1).x;
            }

            // Uses the same color value as the idle-cash legend entry, so line and legend match.
            PCDataSeries dataSeries = new PCLineDataSeries(series.name, new PCStroke(-3355597, PCStroke.defaultThickness(context)), null, null);
            dataSeries.setAnnotationColor(-3355597);

            for (int i = 0; i < series.data.size(); i++) {
                dataSeries.addDataPoint(series.data.get(i).x, series.data.get(i).y);
            }

            chart.addDataSeries(dataSeries);
        }

        // Cash recommended.
        {
            // The recommendation must hold at least two series; index 1 is the invested-cash line.
            MyLifeRecommendationSeries series = recommendation.series.get(1);

            PCDataSeries dataSeries = new PCLineDataSeries(series.name, new PCStroke(PCColors.POSITIVE_COLOR, PCStroke.defaultThickness(context)), null, null);
            dataSeries.setAnnotationColor(PCColors.POSITIVE_COLOR);

            for (int i = 0; i < series.data.size(); i++) {
                dataSeries.addDataPoint(series.data.get(i).x, series.data.get(i).y);
            }

            chart.addDataSeries(dataSeries);
        }

        ((ForecastProjectedPortfolioChart) chart).updateXAxisIncrement(startingProjectionAge, endingProjectionAge);
        // Renders only after the x-axis increment has been updated from the new ages.
        chart.renderChart();
    }
}
