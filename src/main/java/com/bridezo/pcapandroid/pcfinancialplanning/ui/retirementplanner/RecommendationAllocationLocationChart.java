/*
 * Turns the summary chart into a two-line comparison of low-tax and high-tax scenarios.
 * createHeader relabels and recolours the legends, and createChart sets the chart to non-stacked
 * and clears any series it starts with. setRecommendation then redraws the chart from the
 * recommendation's first two series, each drawn in the same colour as its legend. It also updates
 * the start and end ages that the x-axis increment is based on.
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

public class RecommendationAllocationLocationChart extends RecommendationSummaryChart {

    public RecommendationAllocationLocationChart(Context context) {
        super(context);
    }

    @Override
    public void createHeader(Context context) {
        super.createHeader(context);

        // The casts below rely on super.createHeader having built a
        // ForecastProjectedPortfolioChartHeader; any other header type would throw a
        // ClassCastException.
        header.getCurrentValueLabel().setText(StringUtils.getResourceString(R.string.projected_tax_benefit));
        ((ForecastProjectedPortfolioChartHeader) header).getCurrentLegendView().setLabelText(StringUtils.getResourceString(R.string.low_tax_scenario));
        ((ForecastProjectedPortfolioChartHeader) header).getCurrentLegendView().setLegendColor(PCColors.CURRENT_USER_DATA);
        ((ForecastProjectedPortfolioChartHeader) header).getTrendLegendView().setLabelText(StringUtils.getResourceString(R.string.high_tax_scenario));
        ((ForecastProjectedPortfolioChartHeader) header).getTrendLegendView().setLegendColor(0xFFB832F0);
    }

    @Override
    public void createChart(Context context) {
        super.createChart(context);
        // Bars are not stacked, and any series present after super.createChart are removed, so
        // only the series added by setRecommendation are drawn.
        chart.setStackBarSeries(false);
        chart.removeAllDataSeries();
    }

    @Override
    public void setRecommendation(MyLifeRecommendation recommendation) {
        Context context = getContext();
        chart.removeAllDataSeries();
        chart.getyAxis().clearMinimumMaximumValues();
        // The old series and y-axis limits are cleared, and 0.0 is set again, on every call so
        // that the limits are rebuilt for the new data.
        chart.getyAxis().setHighestMinimumValue(0.0, true);

        // The recommendation must contain at least two series: index 0 is the low-tax line and
        // index 1 is the high-tax line.
        MyLifeRecommendationSeries currentSeries = recommendation.series.get(0);
        // The ages are updated only when the first series has at least two points; otherwise the
        // previous ages are kept. The x values are truncated, so 64.9 becomes 64.
        if (currentSeries.data.size() > 1) {
            startingProjectionAge = (int)(currentSeries.data.get(0).x);
            endingProjectionAge = (int)(currentSeries.data.get(currentSeries.data.size() - 1).x);
        }
        PCDataSeries currentDataSeries = new PCLineDataSeries(currentSeries.name, new PCStroke(PCColors.CURRENT_USER_DATA, PCStroke.defaultThickness(context)), null, null);
        currentDataSeries.setAnnotationColor(PCColors.CURRENT_USER_DATA);
        for (int i = 0; i < currentSeries.data.size(); i++) {
            currentDataSeries.addDataPoint(currentSeries.data.get(i).x, currentSeries.data.get(i).y);
        }
        chart.addDataSeries(currentDataSeries);

        MyLifeRecommendationSeries trendSeries = recommendation.series.get(1);
        // The line and annotation reuse the literal colour given to the trend legend, so the line
        // matches its legend.
        PCDataSeries trendDataSeries = new PCLineDataSeries(trendSeries.name, new PCStroke(0xFFB832F0, PCStroke.defaultThickness(context)), null, null);
        trendDataSeries.setAnnotationColor(0xFFB832F0);
        for (int i = 0; i < trendSeries.data.size(); i++) {
            trendDataSeries.addDataPoint(trendSeries.data.get(i).x, trendSeries.data.get(i).y);
        }
        chart.addDataSeries(trendDataSeries);

        // Update the increment settings based on the minimum and maximum value provided
        ((ForecastProjectedPortfolioChart) chart).updateXAxisIncrement(startingProjectionAge, endingProjectionAge);

        // renderChart runs only after both series and the increment are in place.
        chart.renderChart();
    }
}
