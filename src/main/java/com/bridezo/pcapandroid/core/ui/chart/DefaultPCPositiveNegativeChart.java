/*
 * Draws stacked positive and negative bars and an optional net line on an XY chart, as three
 * series that the constructor registers under fixed ids. Every later method finds its series by
 * these ids, so the constructor has to add all three first. Callers fill the chart through
 * setDataPoints. The two-argument form fills only the bars and derives the net line from them, but
 * only while renderNetLine is true. The styling methods swap the stroke, fill and shadow of a
 * series in place, and both data setters and setNetDataSeriesStroke flag the axes dirty.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.util.CashFlowUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCRectCorner;
import com.bridezo.peacock.core.PCShadow;
import com.bridezo.peacock.core.PCSize;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.plot.PCDataPointIndicator;
import com.bridezo.peacock.plot.PCDataPointIndicatorShape;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.util.Collection;

public class DefaultPCPositiveNegativeChart extends DefaultPCXYChart {

    /**
     * This flag is read only by updateNetDataSeries, so the three-argument setDataPoints fills the
     * net series whatever its value.
     */
    public boolean renderNetLine = false;

    /**
     * These ids are used both when the series are added in the constructor and when every method
     * looks a series up.
     */
    private static String PCCHART_POSITIVE_SERIES_ID = "PCCHART_POSITIVE_SERIES_ID";
    private static String PCCHART_NEGATIVE_SERIES_ID = "PCCHART_NEGATIVE_SERIES_ID";
    private static String PCCHART_NET_SERIES_ID = "PCCHART_NET_SERIES_ID";

    public static String positiveDataSeriesId() {
        return PCCHART_POSITIVE_SERIES_ID;
    }

    public static String negativeDataSeriesId() {
        return PCCHART_NEGATIVE_SERIES_ID;
    }

    public static String netDataSeriesId() {
        return PCCHART_NET_SERIES_ID;
    }

    /**
     * This empties the points of all three series but keeps the series, so id lookups go on
     * working after the call.
     */
    @Override
    public void removeAllDataSeries() {
        setDataPoints(null, null, null);
    }

    public DefaultPCPositiveNegativeChart(Context context) {
        super(context);

        // Stacking lets the positive and negative bars that share an x value be drawn in one
        // column instead of side by side.
        setStackBarSeries(true);

        PCBarDataSeries positiveDataSeries = new PCBarDataSeries(DefaultPCPositiveNegativeChart.positiveDataSeriesId(),
                null, new PCFill(PCColors.getGraphModeColor(PCColors.INCOME_PAST)), null);
        positiveDataSeries.setSelectedFill(new PCFill(CashFlowUtils.getCashFlowChartColor(TransactionFilterType.Income)));
        positiveDataSeries.setRoundedCorners(PCRectCorner.CORNER_VALUE);
        positiveDataSeries.setRoundedCornerRadius(DefaultPCXYChart.defaultRoundedCornerRadius(context));

        PCBarDataSeries negativeDataSeries = new PCBarDataSeries(DefaultPCPositiveNegativeChart.negativeDataSeriesId(),
                null, new PCFill(PCColors.getGraphModeColor(PCColors.EXPENSE_PAST)), null);
        negativeDataSeries.setSelectedFill(new PCFill(CashFlowUtils.getCashFlowChartColor(TransactionFilterType.Expense)));
        negativeDataSeries.setRoundedCorners(PCRectCorner.CORNER_VALUE);
        negativeDataSeries.setRoundedCornerRadius(DefaultPCXYChart.defaultRoundedCornerRadius(context));

        PCLineDataSeries netSeries = new PCLineDataSeries(DefaultPCPositiveNegativeChart.netDataSeriesId(),
                new PCStroke(PCStroke.defaultColor(),
                        PCStroke.defaultLineSeriesThickness(context)),
                null, null);

        addDataSeries(positiveDataSeries);
        addDataSeries(negativeDataSeries);
        addDataSeries(netSeries);

        // The first net indicator has no stroke and a default-colour fill, and
        // setNetDataSeriesStroke replaces it later.
        setNetDataSeriesIndicatorShape(PCDataPointIndicatorShape.CIRCLE,
                PCDataPointIndicator.defaultSizeForShape(context, PCDataPointIndicatorShape.CIRCLE),
                null, new PCFill(PCStroke.defaultColor()), null);
    }

    /**
     * Despite the name, this also sets the fill and shadow. isSelected chooses between the
     * selected style and the normal one, and null arguments are passed through as they are.
     */
    public void setDataSeriesStroke(PCStroke stroke, PCFill fill, PCShadow shadow, boolean positive, boolean isSelected) {
        PCDataSeries dataSeries = getDataSeriesWithId(positive ? DefaultPCPositiveNegativeChart.positiveDataSeriesId() :
                DefaultPCPositiveNegativeChart.negativeDataSeriesId());

        if (isSelected) {
            dataSeries.setSelectedStroke(stroke);
            dataSeries.setSelectedFill(fill);
            dataSeries.setSelectedShadow(shadow);
        } else {
            dataSeries.setStroke(stroke);
            dataSeries.setFill(fill);
            dataSeries.setShadow(shadow);
        }
    }

    /**
     * Setting the flag does not recompute the net points or dirty the axes, so it takes effect on
     * the next updateNetDataSeries call.
     */
    public void setRenderNetLine(boolean render) {
        renderNetLine = render;
    }

    /**
     * The net line is turned on only when stroke or shadow is non-null. If both are null, the flag
     * and the current indicator are left unchanged.
     */
    public void setNetDataSeriesStroke(PCStroke stroke, PCShadow shadow) {
        PCDataSeries dataSeries = getDataSeriesWithId(DefaultPCPositiveNegativeChart.netDataSeriesId());

        dataSeries.setStroke(stroke);
        dataSeries.setShadow(shadow);

        if (stroke != null || shadow != null) {
            renderNetLine = true;
            // The indicator fill takes the stroke colour, so the dots match the line. With only a
            // shadow given, the fill becomes null.
            setNetDataSeriesIndicatorShape(PCDataPointIndicatorShape.CIRCLE,
                    PCDataPointIndicator.defaultSizeForShape(getContext(), PCDataPointIndicatorShape.CIRCLE),
                    stroke, stroke != null ? new PCFill(stroke.getColor()) : null, shadow);
        }

        setXAxisDirty(true);
        setYAxisDirty(true);
    }

    public void setNetDataSeriesIndicatorShape(PCDataPointIndicatorShape shape, PCSize size, PCStroke stroke, PCFill fill, PCShadow shadow) {
        // The cast holds because the constructor creates this id as a PCLineDataSeries.
        PCLineDataSeries dataSeries = (PCLineDataSeries) getDataSeriesWithId(DefaultPCPositiveNegativeChart.netDataSeriesId());

        // Each call builds a new indicator, which replaces the whole previous one.
        dataSeries.setDataPointIndicator(new PCDataPointIndicator(shape, stroke, fill, shadow, size));
    }

    /**
     * Each series is cleared before it is refilled, so a null or empty collection leaves that
     * series with no points. The net points are taken as given, not computed.
     */
    public void setDataPoints(Collection<PCDataPoint> positiveDataPoints, Collection<PCDataPoint> negativeDataPoints, Collection<PCDataPoint> netDataPoints) {
        PCDataSeries dataSeries = getDataSeriesWithId(DefaultPCPositiveNegativeChart.positiveDataSeriesId());
        dataSeries.removeAllDataPoints();
        if (positiveDataPoints != null && !positiveDataPoints.isEmpty()) {
            dataSeries.addDataPoints(positiveDataPoints);
        }

        dataSeries = getDataSeriesWithId(DefaultPCPositiveNegativeChart.negativeDataSeriesId());
        dataSeries.removeAllDataPoints();
        if (negativeDataPoints != null && !negativeDataPoints.isEmpty()) {
            dataSeries.addDataPoints(negativeDataPoints);
        }

        dataSeries = getDataSeriesWithId(DefaultPCPositiveNegativeChart.netDataSeriesId());
        dataSeries.removeAllDataPoints();
        if (netDataPoints != null && !netDataPoints.isEmpty()) {
            dataSeries.addDataPoints(netDataPoints);
        }

        // Both axes are flagged because the new points can change the range on either axis.
        setXAxisDirty(true);
        setYAxisDirty(true);
    }

    public void setDataPoints(Collection<PCDataPoint> positiveDataPoints, Collection<PCDataPoint> negativeDataPoints) {
        PCDataSeries dataSeries = getDataSeriesWithId(DefaultPCPositiveNegativeChart.positiveDataSeriesId());
        dataSeries.removeAllDataPoints();
        if (positiveDataPoints != null && !positiveDataPoints.isEmpty()) {
            dataSeries.addDataPoints(positiveDataPoints);
        }

        dataSeries = getDataSeriesWithId(DefaultPCPositiveNegativeChart.negativeDataSeriesId());
        dataSeries.removeAllDataPoints();
        if (negativeDataPoints != null && !negativeDataPoints.isEmpty()) {
            dataSeries.addDataPoints(negativeDataPoints);
        }

        // The net line is recomputed from the new points, also when a side is null or empty.
        updateNetDataSeries();

        setXAxisDirty(true);
        setYAxisDirty(true);
    }

    /**
     * When the flag is false, this returns at once and the net series keeps the points it had
     * before.
     */
    public void updateNetDataSeries() {
        if (renderNetLine) {
            PCDataSeries positiveDataSeries = getDataSeriesWithId(DefaultPCPositiveNegativeChart.positiveDataSeriesId());
            PCDataSeries negativeDataSeries = getDataSeriesWithId(DefaultPCPositiveNegativeChart.negativeDataSeriesId());
            PCDataSeries netSeries = getDataSeriesWithId(DefaultPCPositiveNegativeChart.netDataSeriesId());
            netSeries.removeAllDataPoints();

            // Points are paired by list position, not by x value, so the two bar series must list
            // their periods in the same order.
            int positiveSize = positiveDataSeries.getDataPoints().size();
            int negativeSize = negativeDataSeries.getDataPoints().size();
            final int maxIndex = Math.max(positiveSize, negativeSize);

            // Net value per index is the sum of positive and negative values; x comes from the last series that has the index
            for (int i = 0; i < maxIndex; i++) {
                // The negative values are added, not subtracted, so the net is positive minus
                // expense only when the negative points carry negative y values. For example,
                // positives of 100, 200 and 300 with negatives of -40 and -50 give 60, 150 and
                // 300.
                double y = 0;
                long x = 0;

                if (i < positiveSize) {
                    PCDataPoint positiveDataPoint = positiveDataSeries.getDataPoints().get(i);
                    y += positiveDataPoint.getY();
                    x = positiveDataPoint.getX();
                }

                if (i < negativeSize) {
                    PCDataPoint negativeDataPoint = negativeDataSeries.getDataPoints().get(i);
                    y += negativeDataPoint.getY();
                    // At a shared index, the negative point's x overwrites the positive one. Index
                    // 2 in the example above keeps the positive x, because the negative series has
                    // no point there.
                    x = negativeDataPoint.getX();
                }

                netSeries.addDataPoint(x, y);
            }
        }
    }
}
