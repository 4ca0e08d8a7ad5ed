/*
 * Sets up a chart renderer with fixed defaults: antialiased, not clickable, pannable or zoomable,
 * no legend, Y axis on the right, and all label text in one chart color. Four axis and label
 * visibility flags are kept next to the library settings; this class only stores and returns them.
 * Adding a series renderer also recolors Y labels, and the range helpers set both bounds of an
 * axis in one call.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.graphics.Paint;

import com.bridezo.pcapandroid.core.util.PCColors;

import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class PCXYMultipleSeriesRenderer extends XYMultipleSeriesRenderer {

    public static final int LABEL_TEXT_COLOR = PCColors.CHART_TEXT_COLOR;
    private static final long serialVersionUID = 6500596351184033521L;
    /**
     * Public and also reachable through the getters and setters below; each starts true, so axes
     * and labels show unless turned off.
     */
    public boolean mShowAxisX = true;
    public boolean mShowAxisY = true;
    public boolean mShowLabelsX = true;
    public boolean mShowLabelsY = true;

    public PCXYMultipleSeriesRenderer() {
        super();

        // Initialize any default values here
        setScale(1.0f);
        setAntialiasing(true);

        // Disable clicking, panning and zooming
        setClickEnabled(false);
        setPanEnabled(false, false);
        setZoomEnabled(false, false);
        setZoomButtonsVisible(false);

        // Don't show the legend
        setShowLegend(false);
        setLegendHeight(0);
        // Library setting for a chart placed inside a scrolling parent.
        setInScroll(true);
        // Index 0 is the first Y scale; other scales keep the library alignment.
        setYAxisAlign(Paint.Align.RIGHT, 0);
        setYLabelsAlign(Paint.Align.RIGHT);
        setXLabelsAlign(Paint.Align.CENTER);
        setLabelsColor(LABEL_TEXT_COLOR);
        setXLabelsColor(LABEL_TEXT_COLOR);
    }

    public boolean isShowAxisX() {
        return mShowAxisX;
    }

    public boolean isShowAxisY() {
        return mShowAxisY;
    }

    public void setShowAxisX(boolean showAxis) {
        mShowAxisX = showAxis;
    }

    public void setShowAxisY(boolean showAxis) {
        mShowAxisY = showAxis;
    }

    public boolean isShowLabelsX() {
        return mShowLabelsX;
    }

    public boolean isShowLabelsY() {
        return mShowLabelsY;
    }

    public void setShowLabelsX(boolean show) {
        mShowLabelsX = show;
    }

    public void setShowLabelsY(boolean show) {
        mShowLabelsY = show;
    }

    @Override
    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        super.addSeriesRenderer(renderer);
        // The last scale index is taken from the scale count rather than from the renderer just
        // added, so with a count of 1 every call recolors scale 0.
        int scaleIndex = getScalesCount() - 1;
        setYLabelsColor(scaleIndex, LABEL_TEXT_COLOR);
    }

    /**
     * Writes both X bounds without checking order, so passing minX greater than maxX is not
     * rejected here.
     */
    public void setRangeX(double minX, double maxX) {
        setXAxisMin(minX);
        setXAxisMax(maxX);
    }

    public void setRangeY(double minY, double maxY) {
        setYAxisMin(minY);
        setYAxisMax(maxY);
    }
}
