/*
 * A line chart that draws a current cash-flow line over a comparison line, both first stroked in
 * the CashManager cash-flow color. Only the current line gets a filled circle at selected points.
 * The constructor registers both series under fixed ids. Both setDataPoints overloads later find
 * the series by those ids, clear and refill them, recolor them, and mark both axes dirty. X-axis
 * label text comes from a caller-supplied list read by data point index; other axes fall back to
 * the parent chart.
 */
package com.bridezo.pcapandroid.core.ui.chart.cashflow;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart;
import com.bridezo.pcapandroid.core.util.CashFlowUtils;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.plot.PCDataPointIndicator;
import com.bridezo.peacock.plot.PCDataPointIndicatorShape;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.util.ArrayList;
import java.util.Collection;

public class CashFlowMonthlyComparisonChart extends DefaultPCXYChart {

    /**
     * Every lookup in this class goes through these ids, so a series added under another id would
     * never be found by setDataPoints.
     */
    private static String CASH_FLOW_CURRENT_SERIES_ID = "CASH_FLOW_CURRENT_SERIES_ID";
    private static String CASH_FLOW_COMPARISON_SERIES_ID = "CASH_FLOW_COMPARISON_SERIES_ID";
    /**
     * Null or too short a list yields empty x labels, never an exception.
     */
    public ArrayList<String> xAxisDataLabels = null;

    public CashFlowMonthlyComparisonChart(Context context) {
        super(context);

        // Selection survives empty touches and can be dragged or span several points, which suits
        // comparing months point by point.
        this.setEmptyTouchClearsSelection(false);
        this.setIsSelectionDraggable(true);
        this.setIsMultiSelectionAllowed(true);
        this.setxAxisLabelDateFormat("d");
        this.getxAxis().setMajorTickMarkLength(PCChartUtils.defaultAxisTickMarkLength(context, this.getxAxis().getType()));
        this.getyAxis().setLowestMaximumHighestMinimumValues(1000, -1000, true);

        PCLineDataSeries comparisonDataSeries = new PCLineDataSeries(
                CASH_FLOW_COMPARISON_SERIES_ID,
                PCChartUtils.comparisonStrokeWithColorAndThickness(context,
                        CashFlowUtils.getCashFlowChartColor(TransactionFilterType.CashManager),
                        PCStroke.defaultLineSeriesThickness(context)
                ),
                null,
                null
        );

        PCLineDataSeries currentDataSeries = new PCLineDataSeries(
                CASH_FLOW_CURRENT_SERIES_ID,
                new PCStroke(
                        CashFlowUtils.getCashFlowChartColor(TransactionFilterType.CashManager),
                        PCStroke.defaultLineSeriesThickness(context)
                ),
                null,
                null
        );

        // Only the current series gets an indicator, so the comparison series returns null for it.
        currentDataSeries.setSelectedDataPointIndicator(new PCDataPointIndicator(PCDataPointIndicatorShape.CIRCLE,
                null,
                new PCFill(CashFlowUtils.getCashFlowChartColor(TransactionFilterType.CashManager)),
                null,
                PCDataPointIndicator.defaultSizeForShape(context, PCDataPointIndicatorShape.CIRCLE))
        );

        // The comparison series is added first, ahead of the current series.
        this.addDataSeries(comparisonDataSeries);
        this.addDataSeries(currentDataSeries);
    }

    public static String currentDataSeriesId() {
        return CASH_FLOW_CURRENT_SERIES_ID;
    }

    public static String comparisonDataSeriesId() {
        return CASH_FLOW_COMPARISON_SERIES_ID;
    }

    @Override
    public void removeAllDataSeries() {
        // Clears both series but keeps them registered, so id lookups keep working. Colors become
        // 0, which as an Android ARGB int is fully transparent.
        setDataPoints(0, null, 0, null);
    }

    public void setDataPoints(int currentColor, Collection<PCDataPoint> currentDataPoints,
                              int comparisonColor, Collection<PCDataPoint> comparisonDataPoints) {
        // The cast assumes the constructor has registered this id as a line series.
        PCLineDataSeries currentDataSeries = (PCLineDataSeries)getDataSeriesWithId(currentDataSeriesId());
        currentDataSeries.removeAllDataPoints();
        currentDataSeries.getStroke().setColor(currentColor);
        // Safe without a null check only because the constructor gave the current series an
        // indicator.
        currentDataSeries.getSelectedDataPointIndicator().getFill().setColor(currentColor);
        // Null and empty are treated alike: the series stays empty after the clear above.
        if (currentDataPoints != null && !currentDataPoints.isEmpty()) {
            currentDataSeries.addDataPoints(currentDataPoints);
        }

        PCDataSeries comparisonDataSeries = (PCLineDataSeries)getDataSeriesWithId(comparisonDataSeriesId());
        comparisonDataSeries.removeAllDataPoints();
        comparisonDataSeries.getStroke().setColor(comparisonColor);
        if (comparisonDataPoints != null && !comparisonDataPoints.isEmpty()) {
            comparisonDataSeries.addDataPoints(comparisonDataPoints);
        }
        // Flags the axes so their ranges and labels are recomputed from the new points.
        this.setXAxisDirty(true);
        this.setYAxisDirty(true);
    }

    /**
     * Updates one series only; the other keeps its points and color.
     */
    public void setDataPoints(int Color, Collection<PCDataPoint> dataPoints, boolean isCurrent) {
        PCLineDataSeries series = (PCLineDataSeries)getDataSeriesWithId(isCurrent ? currentDataSeriesId() : comparisonDataSeriesId());

        series.removeAllDataPoints();
        series.getStroke().setColor(Color);
        // Needed when isCurrent is false, since the comparison series has no indicator.
        if (series.getSelectedDataPointIndicator() != null) {
            series.getSelectedDataPointIndicator().getFill().setColor(Color);
        }
        if (dataPoints != null && !dataPoints.isEmpty()) {
            series.addDataPoints(dataPoints);
        }

        this.setXAxisDirty(true);
        this.setYAxisDirty(true);
    }

    public void setxAxisDataLabels(ArrayList<String> inXAxisDataLabels) {
        this.xAxisDataLabels = inXAxisDataLabels;
    }

    @Override
    public String axisDataLabelText(PCAxis axis, int dataPointIndex, double value) {
        String labelText = "";
        if (axis.getType() == PCAxisType.X) {
            // With three labels, index 2 gives the third label and index 3 gives an empty string
            // instead of going out of bounds.
            labelText = (this.xAxisDataLabels != null && dataPointIndex < this.xAxisDataLabels.size())
                    ? this.xAxisDataLabels.get(dataPointIndex) : "";
        } else {
            labelText = super.axisDataLabelText(axis, dataPointIndex, value);
        }
        return labelText;
    }
}
