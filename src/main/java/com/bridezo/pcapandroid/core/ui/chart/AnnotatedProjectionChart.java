/*
 * Shows a current series and a projected series over the same x values, with the header giving the
 * selected x under an age label and each series' value at it. The current series sits at index 0
 * and the projected one at index 1, which the selection handler relies on. selectedX holds the
 * last x shown: touch selection sets it, as do setSelectedX and, when nothing was chosen, the
 * first data points. projectionChartDelegate hears of each selection and each clear.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.java.util.PCArrayList;
import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeriesAxisOffsetRenderStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AnnotatedProjectionChart extends AnnotatedPCXYChart {

    public interface AnnotatedProjectionChartDelegate {
        void didSelectX(Long selectedX);
    }

    /**
     * Chart with manual selection redraw and draggable multi-series selection that an empty tap
     * clears; it shows only the first and last x labels.
     */
    public static class ProjectionChart extends DefaultPCXYChart {

        public ProjectionChart(Context context) {
            super(context);

            ViewUtils.setDefaultBackgroundColor(this);
            setIsSelectionRedrawManual(true);
            setIsSelectionRestrictedToPath(false);
            setIsSelectionDraggable(true);
            setIsMultiSelectionAllowed(true);
            setEmptyTouchClearsSelection(true);
            setOnlyRenderFirstLastXAxisLabels(true);
        }

        /**
         * Order matters: current goes in first and projected second, matching the index reads in
         * xyChartDidSelectDataPoints. Any earlier series are dropped.
         */
        public void initializeProjectionDataSeries(PCDataSeries currentSeries, PCDataSeries projectedSeries) {

            this.removeAllDataSeries();

            currentSeries.setAxisOffsetRenderStyle(PCDataSeriesAxisOffsetRenderStyle.PERSIST);

            this.getDataSeries().add(currentSeries);
            this.getDataSeries().add(projectedSeries);
        }

        /**
         * An id with no matching series is ignored without error.
         */
        public void updateDataSeries(String seriesId, List<PCDataPoint> dataPoints) {

            PCDataSeries dataSeries = this.getDataSeriesWithId(seriesId);
            if(dataSeries != null) {
                dataSeries.setDataPoints(dataPoints);
            }
        }

        /**
         * Selects by screen position. It looks up where selectedX falls on each series that has an
         * id, and hands the first usable point to the touch lookup. A point with a zero x or y
         * coordinate counts as not found, so the next series is tried. Zero or negative x clears
         * all selection.
         */
        public void selectX(long selectedX) {
            if (selectedX <= 0) {
                clearAllSelectedValuesAndRenderImmediately(true, true);
            } else {
                for (PCDataSeries dataSeries : getDataSeries()) {
                    if (TextUtils.isEmpty(dataSeries.getSeriesId())) {
                        continue;
                    }
                    PointF point = getDataPointPoint(selectedX, dataSeries.getSeriesId());
                    if (point != null && point.x != 0 && point.y != 0) {
                        findSelectedDataPointsWithTouchPoint(point.x, point.y);
                        break;
                    }
                }
            }
        }

    }

    @Nullable
    public AnnotatedProjectionChartDelegate projectionChartDelegate = null;
    public int trendValueColor = PCColors.defaultTextColor();
    private long selectedX = 0;

    public AnnotatedProjectionChart(Context context) {
        super(context);
    }

    /**
     * Because this runs from the base constructor, chart is a ProjectionChart before anything else
     * uses it, which the cast in setSelectedX depends on.
     */
    @Override
    public void createChart(Context context) {
        chart = new ProjectionChart(context);
    }

    /**
     * Replaces rather than extends the base setup, so the base placeholders, tick length and
     * selection options do not apply. ProjectionChart's constructor sets its own selection options
     * instead.
     */
    @Override
    public void initializeChart(Context context) {
        chart.setDelegate(this);
        chart.getyAxis().setLowestMaximumValue(1000.0, true);
    }

    /**
     * The color persists because this class's setData never recolors the trend value, unlike the
     * base.
     */
    public void setTrendValueColor(int color) {
        this.trendValueColor = color;
        header.getTrendValueLabel().setTextColor(trendValueColor);
    }

    /**
     * Unlike the base, this leaves the trend labels' visibility alone, keeps the trend date even
     * without a trend value, and leaves colors untouched.
     */
    @Override
    public void setData(String currentDate, Double currentValue, String trendDate, Double trendValue) {
        
        if (!TextUtils.isEmpty(currentDate)) {
            header.getCurrentDateLabel().setText(currentDate);
            header.getCurrentDateLabel().setVisibility(View.VISIBLE);
        } else {
            header.getCurrentDateLabel().setVisibility(View.GONE);
        }

        header.getCurrentValueLabel().setText(currentValue == null ? "" : FormatNumberUtils.formatCurrency(currentValue, true, false, true, 0));
        header.getTrendDateLabel().setText(((trendDate == null) ? "" : trendDate));

        if(trendValue == null) {
            header.getTrendValueLabel().setText("");
        } else {
            header.getTrendValueLabel().setText(FormatNumberUtils.formatCurrency(trendValue, true, false, true, 0));
        }
    }

    public long getSelectedX() {
        return selectedX;
    }

    /**
     * With ignoreChange false, a repeated x does nothing. After selecting 65, setSelectedX(65,
     * false) is a no-op, while setSelectedX(65, true) selects 65 again.
     */
    public void setSelectedX(long x, boolean ignoreChange) {
        if(ignoreChange || selectedX != x) {
            selectedX = x;
            ((ProjectionChart)chart).selectX(x);
        }
    }

    /**
     * Values are matched to series by id; points without an id are skipped. The x of the first
     * selected point becomes selectedX, which projectionChartDelegate is told; with no selected
     * points it is told null.
     */
    @Override
    public void xyChartDidSelectDataPoints(PCXYChart xyChart, PCArrayList<PCDataPoint> selectedPoints) {

        xyChart.removeAnnotationWithId(PCChartUtils.SELECTED_DATA_POINTS_MARKER_ID, true);

        // Index 0 is the current series and index 1 the projected one, as laid out by
        // initializeProjectionDataSeries.
        PCDataSeries currentSeries = chart.getDataSeries().size() > 0 ? chart.getDataSeries().firstElement() : null;
        PCDataSeries projectedSeries = chart.getDataSeries().size() > 1 ? chart.getDataSeries().get(1) : null;


        if (selectedPoints != null && !selectedPoints.isEmpty()) {
            Double currentValue = null;
            Double projectedValue = null;
            long selectedDataPointX = -1;
            for (PCDataPoint dataPoint : selectedPoints) {
                if (selectedDataPointX == -1) {
                    selectedDataPointX = dataPoint.getX();
                }

                // Make sure you get an id.
                if(dataPoint.getSeriesId() != null) {
                    if (dataPoint.getSeriesId().equals(currentSeries.getSeriesId())) {
                        // Raw y, without the stack offset the base class adds.
                        currentValue = new Double(dataPoint.getY());
                    } else if (dataPoint.getSeriesId().equals(projectedSeries.getSeriesId())) {
                        projectedValue = new Double(dataPoint.getY());
                    }
                }
            }

            selectedX = selectedDataPointX;

            if (delegate != null) {
                delegate.selectChartData(selectedPoints);
            }

            PCChartUtils.addDefaultSelectionAnnotation(xyChart, selectedPoints.get(0).getX(), new ArrayList<>());

            // The x is shown as a plain integer with US digits under the age label, and each
            // series' value fills the value and trend slots.
            setData(String.format(Locale.US, "%d", selectedX), currentValue, StringUtils.getResourceString(R.string.age), projectedValue);

            if(projectionChartDelegate != null) {
                projectionChartDelegate.didSelectX(selectedX);
            }
        } else {
            // A positive selectedX means a value is already shown, so the header keeps it.
            // Otherwise it falls back to the first point of the current series, or of the
            // projected series when the current one is empty. A first current point at (30, 50000)
            // shows 30 and 50000.
            if(selectedX <= 0) {
                Double currentValue = null;
                Double projectedValue = null;
                if (currentSeries != null && !(currentSeries.getDataPoints().isEmpty())) {
                    PCDataPoint dataPoint = currentSeries.getDataPoints().get(0) ;
                    currentValue = new Double(dataPoint.getY());
                    selectedX = dataPoint.getX();
                }
                if(projectedSeries != null && !(projectedSeries.getDataPoints().isEmpty())) {
                    PCDataPoint dataPoint = projectedSeries.getDataPoints().get(0) ;
                    projectedValue = new Double(dataPoint.getY());
                    if(selectedX <= 0) {
                        selectedX = dataPoint.getX();
                    }
                }
                setData(String.format(Locale.US, "%d", selectedX), currentValue, StringUtils.getResourceString(R.string.age), projectedValue);
            }
            if(projectionChartDelegate != null) {
                projectionChartDelegate.didSelectX(null);
            }
        }
    }
}
