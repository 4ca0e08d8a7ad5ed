/*
 * Builds line charts on the achartengine library. Every addSeries overload ends in the one that
 * creates a renderer with the line color, a line width of 2 and an optional fill below the line.
 * That overload appends the series and its renderer to parallel lists. newChart wraps those lists
 * in a PCLineChart.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bridezo.pcapandroid.core.util.PCColors;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

@SuppressLint("ViewConstructor")
public class PCLineChartView extends AbstractXYChartView {
    public PCLineChartView(Context context, boolean displayLabelsX, boolean displayLabelsY, int background) {
        super(context, displayLabelsX, displayLabelsY, background);
    }

    @Override
    public void addSeries(XYSeries series, int lineColor) {
        addSeries(series, lineColor, false);
    }

    public void addSeries(XYSeries series, int lineColor, boolean fillBelowLine) {
        // false passes a fill color of -1, which means no fill.
        if (fillBelowLine) {
            // The fill takes the line color with PCLineChart.FILL_ALPHA applied.
            addSeries(series, lineColor, PCLineChart.FILL_ALPHA);
        } else {
            addSeries(series, lineColor, -1);
        }
    }

    public void addSeries(XYSeries series, int lineColor, float fillAlpha) {
        // The fill is the line color with the given alpha.
        addSeries(series, lineColor, PCColors.colorWithAlpha(lineColor, fillAlpha));
    }

    public void addSeries(XYSeries series, int lineColor, int fillColor) {
        resetMinValues();
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(lineColor);
        // A color of -1 means no fill. As an int, -1 is opaque white, so that color can never be
        // used as a fill.
        if (fillColor == -1) {
            seriesRenderer.setFillBelowLine(false);
        } else {
            seriesRenderer.setFillBelowLineColor(fillColor);
            seriesRenderer.setFillBelowLine(true);
        }
        seriesRenderer.setLineWidth(2f);
        // Series and renderers are appended in the same order, which keeps the renderer at each
        // index paired with the series at that index.
        dataset.addSeries(series);
        datasetRenderer.addSeriesRenderer(seriesRenderer);
    }

    @Override
    public AbstractChart newChart() {
        return new PCLineChart(dataset, datasetRenderer, yAxisType, displayZero);
    }//newChart()

    public boolean hasSeries() {
        return (dataset != null && dataset.getSeriesCount() > 0);
    }

    /**
     * An index past the last series is ignored. Renderers cannot be removed by index; they are
     * dropped all together, and only when clearRenderers is true.
     */
    public void removeSeries(int idx, boolean clearRenderers) {
        if ((dataset != null) && (idx < dataset.getSeriesCount())) {
            dataset.removeSeries(idx);
        }
        if (clearRenderers) {
            datasetRenderer.removeAllRenderers();
        }
    }
}//PCLineChartView
