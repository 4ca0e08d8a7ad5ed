/*
 * Draws a fund-fee recommendation as a projected-savings line chart, built on
 * RecommendationSummaryChart. createHeader relabels the current-value label and hides both legend
 * views. setRecommendation plots the first series, sets the x-axis age span from its first and
 * last points and re-renders. Selecting points puts an age and currency annotation on the chart,
 * and clearing the selection removes it.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.View;

import com.java.util.PCArrayList;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendation;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendationSeries;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.annotation.PCAnnotationItem;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;

import java.util.ArrayList;

public class RecommendationFundFeeChart extends RecommendationSummaryChart {
    public RecommendationFundFeeChart(Context context) {
        super(context);
    }

    @Override
    public void createHeader(Context context) {
        super.createHeader(context);
        // The header is cast to ForecastProjectedPortfolioChartHeader for the legend calls, so the
        // superclass must have built that type.
        this.header.getCurrentValueLabel().setText(StringUtils.getResourceString(R.string.projected_savings));
        ((ForecastProjectedPortfolioChartHeader) this.header).getCurrentLegendView().setVisibility(View.GONE);
        ((ForecastProjectedPortfolioChartHeader) this.header).getTrendLegendView().setVisibility(View.GONE);
    }

    @Override
    public void setRecommendation(MyLifeRecommendation recommendation) {
        // Only the first series is plotted, so the recommendation must have at least one series.
        MyLifeRecommendationSeries recommendationSeries = recommendation.series.get(0);

        // The age span is updated only when there are at least two points; for x values from 45 to
        // 90 it becomes 45 to 90. With fewer points, the earlier values of startingProjectionAge
        // and endingProjectionAge are kept.
        if (recommendationSeries.data.size() > 1) {
            startingProjectionAge = (int) recommendationSeries.data.get(0).x;
            endingProjectionAge = (int) recommendationSeries.data.get(recommendationSeries.data.size() - 1).x;
        }

        // Bounds left from an earlier series are cleared first, so only the zero minimum setting
        // applies to the new data.
        chart.getyAxis().clearMinimumMaximumValues();
        chart.getyAxis().setHighestMinimumValue(0.0, true);

        ((ForecastProjectedPortfolioChart) chart).updateRecommendedMedianDataSeries(recommendationSeries.data);
        ((ForecastProjectedPortfolioChart) chart).updateXAxisIncrement(startingProjectionAge, endingProjectionAge);

        // Nothing is redrawn until renderChart, so all the series and axis updates above must come
        // before it.
        chart.renderChart();
    }

    @Override
    public void xyChartDidSelectDataPoints(PCXYChart xyChart, PCArrayList<PCDataPoint> dataPoints) {
        // An empty or null selection removes the selection marker, so the annotation disappears
        // once the user lets go.
        if (dataPoints == null || dataPoints.isEmpty()) {
            xyChart.removeAnnotationWithId(PCChartUtils.SELECTED_DATA_POINTS_MARKER_ID, true);
            return;
        }

        if (dataPoints.isEmpty()) return;

        ArrayList<PCAnnotationItem> annotationItems = new ArrayList<PCAnnotationItem>(dataPoints.size());

        // Only the first selected point is annotated, with the age_x string for its x value
        // followed by its y value formatted as currency.
        PCDataPoint dataPoint = dataPoints.get(0);
        long xValue = dataPoint.getX();
        String xValueString = StringUtils.getResourceString(R.string.age_x, xValue) + ": ";
        double yValue = dataPoint.getY();

        String annotationStr = xValueString + FormatNumberUtils.formatCurrency(yValue, true, false, 0);
        annotationItems.add(PCChartUtils.defaultTextAnnotation(getContext(), annotationStr));

        PCChartUtils.addDefaultSelectionAnnotation(xyChart, xValue, annotationItems);
    }
}
