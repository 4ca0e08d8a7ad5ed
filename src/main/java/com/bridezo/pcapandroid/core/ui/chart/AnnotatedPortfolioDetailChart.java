/*
 * Investment variant of the annotated chart: it allows one selected point and draws only the first
 * and last x labels, as day of month on a linear axis. updateChartData swaps in one series,
 * renders and resets the header.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

public final class AnnotatedPortfolioDetailChart extends AnnotatedPCXYChart {

    public AnnotatedPortfolioDetailChart(Context context) {
        super(context);
    }

    @Override
    public void initializeChart(Context context) {
        super.initializeChart(context);

        // Runs after the base setup, so it replaces the base's multi-selection.
        chart.setIsMultiSelectionAllowed(false);
        chart.setOnlyRenderFirstLastXAxisLabels(true);
        // Only the first and last x-axis labels are rendered, showing the day of month
        chart.setxAxisLabelDateFormat("d");
        chart.getxAxis().setAxisScaleType(PCAxisScaleType.LINEAR);
        // Clear any manual x-axis labels.
        chart.getxAxis().setManualDataLabelValues(null);
    }

    @Override
    public DateRangeType dateRangeType() {
        return DateRangeType.INVESTMENT;
    }

    public final void updateChartData(PCDataSeries chartData) {
            chart.removeAllDataSeries();
            chart.getxAxis().clearMinimumMaximumValues();

        // With null data the chart stays empty, and the 1000 y-axis value is set again so it still
        // has a scale.
        if (chartData != null) {
            chart.addDataSeries(chartData);
        } else {
            chart.getyAxis().setLowestMaximumValue(1000.0, true);
        }

        chart.renderChart();

        // Reset the selected data points.
        xyChartDidSelectDataPoints(chart, null);
    }

}
