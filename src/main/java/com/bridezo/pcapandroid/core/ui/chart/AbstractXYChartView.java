/*
 * Hosts an achartengine chart inside a relative layout: subclasses supply the chart object through
 * newChart, while this class owns the dataset, the multi-series renderer and the GraphicalView
 * that draws them. Series are pushed with addSeries and popped from the end, each paired with the
 * renderer at the same index. createChartFromData derives a rounded y range from the series'
 * extremes, passes it to the renderer and replaces the child view with a fresh GraphicalView.
 * Queued or immediate animations run on a Handler, changing a renderer's color or a series' values
 * each frame and redrawing graphView, which exists only after createChart has run.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.ChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class AbstractXYChartView extends RelativeLayout {

    public Context context;
    public Resources resources;

    public XYMultipleSeriesDataset dataset;
    public PCXYMultipleSeriesRenderer datasetRenderer;
    public GraphicalView graphView;

    public boolean displayLabelsX;
    public boolean displayLabelsY;
    /**
     * Last y range passed to the renderer; 0 to 10 is the default that resetMinValues restores.
     */
    public double yMinRange = 0, yMaxRange = 10;
    private final static int MARGIN_X = 50;
    /**
     * -1 means unset; the constructor replaces both before using them.
     */
    public int yMargin = -1, xMargin = -1;
    public int topMargin = -1;
    public boolean displayZero = true;
    public int yAxisType = YAxisType.DOLLAR;

    // handler for animations
    private Handler handler;
    // holds the animations that are run by startAnimations
    private Queue<ChartAnimation> queuedAnimations;

    public static class YAxisType {

        /**
         * Plain int codes stored in yAxisType.
         */
        public static int NONE = 0, DOLLAR = 1, PERCENT = 2;

    }

    public AbstractXYChartView(Context context, boolean displayLabelsX,
            boolean displayLabelsY, int background) {
        super(context);
        this.setId(ViewUtils.generateViewId());
        this.context = context;
        this.resources = context.getResources();

        this.displayLabelsX = displayLabelsX;
        this.displayLabelsY = displayLabelsY;

        int gridColor = PCColors.CHART_STROKE_COLOR;
        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);

        this.setBackgroundColor(background);

        this.datasetRenderer = new PCXYMultipleSeriesRenderer();
        datasetRenderer.setBackgroundColor(background);
        datasetRenderer.setGridColor(gridColor);
        datasetRenderer.setShowLabelsX(this.displayLabelsX);
        // Both margins are still -1 here, so x labels always give MARGIN_X and y labels give 0;
        // with labels off the margin is 0 and no label ticks are requested.
        if (this.displayLabelsX) {
            if (xMargin == -1) {
                xMargin = MARGIN_X;
            }
        }
        else {
            xMargin = 0;
            datasetRenderer.setXLabels(0);
        }
        datasetRenderer.setShowLabelsY(this.displayLabelsY);
        if (this.displayLabelsY) {
            if (yMargin == -1) {
                yMargin = 0;
            }
            datasetRenderer.setYLabels(PCLineChart.NUM_TICKS_Y);
        }
        else {
            yMargin = 0;
            datasetRenderer.setYLabels(0);
        }
        datasetRenderer.setShowAxisX(false);
        datasetRenderer.setShowAxisY(false);
        datasetRenderer.setShowGridX(true);
        datasetRenderer.setShowGridY(false);
        float textSize = ChartUtils.chartFontSize(context);
        datasetRenderer.setLabelsTextSize(textSize);
        datasetRenderer.setLabelsColor(PCColors.CHART_TEXT_COLOR);

        // achartengine reads margins as top, left, bottom, right, so the x margin pads the bottom
        // and the y margin the right; topMargin is still -1, so the top is twice the gutter. The
        // margin setters later change only the fields, not these renderer margins.
        datasetRenderer.setMargins(new int[] {
                topMargin == -1 ? 2 * gutter : topMargin, 0, xMargin, yMargin });

        this.dataset = new XYMultipleSeriesDataset();
        this.handler = new Handler();
        this.queuedAnimations = new LinkedList<ChartAnimation>();
    }

    public PCXYMultipleSeriesRenderer getRenderer() {
        return datasetRenderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public int getMarginX() {
        return this.xMargin;
    }

    public void setMarginX(int marginX) {
        xMargin = marginX;
    }

    public int getMarginY() {
        return this.yMargin;
    }

    public void setMarginY(int marginY) {
        yMargin = marginY;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMarg(int margin) {
        topMargin = margin;
    }

    public boolean getDisplayZero() {
        return displayZero;
    }

    public void setDisplayZero(boolean displayZero) {
        this.displayZero = displayZero;
    }

    public int getYAxisType() {
        return yAxisType;
    }

    public void setYAxisType(int yAxisType) {
        this.yAxisType = yAxisType;
    }

    public void resetMinValues() {
        yMinRange = 0;
        yMaxRange = 10;

        int nums = dataset.getSeriesCount();
        // Each series in the dataset must be a PCXYSeries, or this cast throws; each one's range
        // is reset through initRange.
        for (int i = 0; i < nums; i++) {
            ((PCXYSeries) dataset.getSeriesAt(i)).initRange();
        }

    }

    // removes all series  
    public void popAllSeries(boolean redraw) {
        // reset the range to default minimums
        resetMinValues();
        // A new dataset replaces the old one and every series renderer is dropped, so dataset and
        // renderer stay index-aligned, both empty.
        dataset = new XYMultipleSeriesDataset();
        datasetRenderer.removeAllRenderers();

        // The redraw rebuilds the view with the renderer's current range without recomputing it
        // from data.
        if (redraw) {
            this.removeAllViews();
            createChart();
        }

    }

    // removes the last pushed series  
    public void popSeries(boolean redraw) {
        // reset the range to default minimums
        resetMinValues();
        // Assumes at least one series; the last series and the last renderer go together so index
        // i still pairs a series with its renderer.
        dataset.removeSeries(dataset.getSeriesCount() - 1);
        datasetRenderer.removeSeriesRenderer(datasetRenderer
                .getSeriesRendererAt(datasetRenderer.getSeriesRendererCount() - 1));

        if (redraw) {
            this.removeAllViews();
            createChart();
        }

    }

    // removes the last pushed series  
    public void popSeries(boolean redraw, double yMinValue, double yMaxValue) {
        // reset the range to default minimums
        resetMinValues();
        dataset.removeSeries(dataset.getSeriesCount() - 1);
        datasetRenderer.removeSeriesRenderer(datasetRenderer
                .getSeriesRendererAt(datasetRenderer.getSeriesRendererCount() - 1));
        if (redraw) {
            // Only the redraw path applies the given range, and createChartFromData removes the
            // old view itself.
            createChartFromData(yMinValue, yMaxValue);
        }
    }

    public void addSeries(final XYSeries series, int lineColorId) {
        resetMinValues();
        // set how it should look
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        // The renderer is appended at the same index as its series, which the pop methods and the
        // animation factories rely on. The range reset runs before the series joins, so the new
        // series is not passed to initRange here.
        renderer.setColor(lineColorId);
        // add series and series renderer to the existing arrays
        dataset.addSeries(series);
        datasetRenderer.addSeriesRenderer(renderer);

    }

    public abstract AbstractChart newChart();

    public void createChartFromData() {
        Log.d("PCLineChartView","createChartFromData");
        // The old GraphicalView is removed first so each rebuild leaves a single chart child.
        this.removeAllViews();
        resetMinValues();
        // compute the y axis range from the series
        double[] axisYMinMax = getMinMaxAxisY();
        // set the y axis range
        setAxisRangeY(axisYMinMax[0], axisYMinMax[1]);
        // create the chart
        createChart();
    }

    public void createChartFromData(double yMinValue, double yMaxValue) {
        // remove the old chart!
        this.removeAllViews();
        // Unlike the no-argument version, the range comes from the caller instead of the series,
        // and the layout is invalidated afterwards.
        resetMinValues();
        // set the y axis range
        setAxisRangeY(yMinValue, yMaxValue);
        // create the chart
        createChart();
        invalidate();
    }

    public void createChart() {
        // A new chart object is requested from the subclass on every rebuild.
        AbstractChart chart = newChart();
        graphView = new GraphicalView(context, chart);

        RelativeLayout.LayoutParams chartParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(graphView, chartParams);

    }

    public void invalidateChart() {
        // graphView is null until createChart has run, so this needs a built chart.
        graphView.invalidate();
    }

    /**
     * Rounds a maximum up past the data to a multiple of the interval's integer part: for 73 with
     * interval 10, ceil gives 73, adding 10 gives 83, and subtracting the remainder 3 leaves 80.
     * An interval below 1 truncates to 0, so no remainder is taken and the result is the ceiling
     * plus the interval.
     */
    private double getMaxValue(double yMax, double intervalY) {
        int diff = (int) intervalY;
        yMax = Math.ceil(yMax);
        yMax += intervalY;

        int mod = 0;
        if (diff != 0) {
            mod = (int) yMax % diff;
        }
        if (yMax > 0) {
            yMax -= mod;
        }
        else {
            yMax += mod;
        }
        return yMax;
    }

    /**
     * Mirrors getMaxValue downward: for -73 with interval 10, floor gives -73, subtracting 10
     * gives -83, and adding back the remainder 3 of 83 by 10 yields -80. For 12 with interval 5 it
     * gives 7, minus remainder 2, so 5.
     */
    private double getMinValue(double yMin, double intervalY) {
        double minValue = Math.floor(yMin);
        minValue -= intervalY;

        int diff = (int) intervalY;
        int mod = 0;
        if (diff != 0) {
            mod = (int) Math.abs(minValue) % diff;
        }
        if (minValue > 0) {
            minValue -= mod;
        }
        else if (minValue < 0) {
            minValue += mod;
        }
        // a positive minimum never drops below zero
        if (yMin > 0 && minValue < 0) {
            // With an interval below 1 no remainder is taken, so a minimum of 0.3 with interval
            // 0.5 gives -0.5 and is raised to 0 here.
            minValue = 0;
        }
        return minValue;
    }

    public double[] getMinMaxAxisY() {
        double returnMinMax[] = new double[2];
        double seriesRangeY[] = new double[2];

        // Scans each series for the lowest minimum and highest maximum; with no series the
        // sentinels Double.MAX_VALUE and -Double.MAX_VALUE come back unchanged.
        int nums = dataset.getSeriesCount();
        // Iterate through series
        double yMinValue = Double.MAX_VALUE;
        double yMaxValue = -Double.MAX_VALUE;

        for (int i = 0; i < nums; i++) {
            // get each series
            XYSeries series = dataset.getSeriesAt(i);
            // get yMinValue from series
            seriesRangeY[0] = series.getMinY();
            // get yMaxValue from series
            seriesRangeY[1] = series.getMaxY();
            if (yMinValue > seriesRangeY[0]) {
                yMinValue = seriesRangeY[0];
            }
            if (yMaxValue < seriesRangeY[1]) {
                yMaxValue = seriesRangeY[1];
            }
        }

        returnMinMax[0] = yMinValue;
        returnMinMax[1] = yMaxValue;

        return returnMinMax;
    }

    public void setAxisRangeY(double rangeYMin, double rangeYMax) {

        //if all series have zero, use defaults
        if (rangeYMin == 0 && rangeYMax == 0) {
            rangeYMax = 10;
        }
        else {
            //set range based on series rangeYMin and yMax
            double minMaxDiff = rangeYMax - rangeYMin;
            //handle closed range like [12,12]
            if (minMaxDiff == 0) {
                // A single value such as [12,12] is given a span of 12.
                minMaxDiff = Math.abs(rangeYMax);
            }

            //Calculate block to determine next highest whole number range 
            double inc = 0.5;
            boolean use2 = true;
            double blockIncrement = 0;
            while (inc < minMaxDiff) {
                if (use2) {
                    inc *= 2;
                    use2 = false;
                }
                else {
                    inc *= 5;
                    use2 = true;
                }
                if (inc < minMaxDiff) {
                    blockIncrement = inc;
                }
            }
            // The step is split across the y ticks to give the rounding interval.
            blockIncrement /= PCLineChart.NUM_TICKS_Y;
            if (rangeYMin == 0) {
                rangeYMax = getMaxValue(rangeYMax, blockIncrement);
            }
            else if (rangeYMax == 0) {
                rangeYMin = getMinValue(rangeYMin, blockIncrement);
            }
            else {
                rangeYMin = getMinValue(rangeYMin, blockIncrement);
                rangeYMax = getMaxValue(rangeYMax, blockIncrement);
                // Whole-number intervals also force whole-number bounds.
                if (blockIncrement >= 1) {
                    rangeYMin = Math.floor(rangeYMin);
                    rangeYMax = Math.ceil(rangeYMax);
                }
            }
        }
        // The rounded bounds are stored before the zero-height adjustment below, which then edits
        // these fields directly.
        yMaxRange = rangeYMax;
        yMinRange = rangeYMin;

        double diff = rangeYMax - rangeYMin;
        double size = diff / PCLineChart.NUM_TICKS_Y;

        // A range that still has zero height is widened by the larger absolute bound divided by
        // the tick count, on each side whose stored bound is not zero.
        if (size == 0) {
            rangeYMax = Math.abs(rangeYMax);
            rangeYMin = Math.abs(rangeYMin);
            double max = Math.abs(rangeYMax) > Math.abs(rangeYMin) ? rangeYMax : rangeYMin;
            double inc = Math.abs(max) / PCLineChart.NUM_TICKS_Y;
            if (yMaxRange != 0) {
                yMaxRange += inc;
            }
            if (yMinRange != 0) {
                yMinRange -= inc;
            }
        }

        datasetRenderer.setRangeY(yMinRange, yMaxRange);
    }

    /***************************************************************
     * Charting Animations                                         *
     ***************************************************************/

    public void enqueueChartAnimation(ChartAnimation animation) {
        // Null animations are ignored.
        if (animation != null) {
            queuedAnimations.add(animation);
        }
    }

    public void startAnimations() {
        ChartAnimation next;
        // Drains the queue in insertion order, giving each animation this view's handler before
        // starting it; the queue is empty afterwards.
        while (!queuedAnimations.isEmpty()) {
            next = queuedAnimations.remove();
            next.setAnimationHandler(handler);
            next.start();
        }
    }

    public ChartAnimation newSeriesAlphaAnimation(float endAlphaPercent, int seriesIndex) {
        // The index must be below the renderer count, otherwise IndexOutOfBoundsException is
        // thrown.
        if (seriesIndex < datasetRenderer.getSeriesRendererCount()) {
            SimpleSeriesRenderer renderer = datasetRenderer.getSeriesRendererAt(seriesIndex);
            return new SeriesAlphaAnimation(this, renderer, endAlphaPercent);
        }
        throw new IndexOutOfBoundsException("Can't animate series with index " + seriesIndex
                + ": series doesn't exist!");
    }

    public void animateSeriesAlpha(float endAlphaPercent, int seriesIndex) {
        // Builds and starts the animation at once, without using the queue that startAnimations
        // drains.
        ChartAnimation animation = newSeriesAlphaAnimation(endAlphaPercent, seriesIndex);
        animation.setAnimationHandler(handler);
        animation.start();
    }

    public ChartAnimation newSeriesValuesAnimation(XYSeries endValues, int seriesIndex) {
        if (seriesIndex < dataset.getSeriesCount()) {
            XYSeries series = dataset.getSeriesAt(seriesIndex);
            return new SeriesYValuesAnimation(this, series, endValues);
        }
        throw new IndexOutOfBoundsException("Can't animate series with index " + seriesIndex
                + ": series doesn't exist!");

    }

    public void animateSeriesValues(XYSeries endValues, int seriesIndex) {
        ChartAnimation animation = newSeriesValuesAnimation(endValues, seriesIndex);
        animation.setAnimationHandler(handler);
        animation.start();
    }

    // internally used animations

    public static class SeriesAlphaAnimation extends ChartAnimation {
        private int startAlpha;
        private int endAlpha;
        private int colorWithoutAlpha;
        private SimpleSeriesRenderer renderer;
        /**
         * The chart is held weakly so a running animation does not keep the view reachable; once
         * it is collected, frames still set the color but redraw nothing.
         */
        private WeakReference<AbstractXYChartView> ref;

        public SeriesAlphaAnimation(AbstractXYChartView chart, SimpleSeriesRenderer renderer,
                float endAlphaPercent) {
            ref = new WeakReference<AbstractXYChartView>(chart);
            this.renderer = renderer;
            int startColor = renderer.getColor();
            // The color is split into its RGB bits and its alpha byte; the unsigned shift keeps
            // alpha in 0 to 255.
            this.colorWithoutAlpha = startColor & 0x00FFFFFF;
            this.startAlpha = (startColor >>> 24);
            // The target percent becomes a byte clamped to 0 to 255: 0.5 gives (int) 127.5 = 127,
            // and 1.2 gives 255.
            this.endAlpha = Math.min(255, Math.max((int) (endAlphaPercent * 255), 0));
        }

        @Override
        public void animate(float t) {
            int alphaDiff = endAlpha - startAlpha;
            // Linear blend: t of 0 keeps the start alpha and 1 reaches the end; from 255 toward
            // 127 at t 0.5 the difference -128 gives -64, so alpha 191.
            int newAlpha = startAlpha + (int) (t * alphaDiff);
            int newColor = colorWithoutAlpha | (newAlpha << 24);
            renderer.setColor(newColor);
            AbstractXYChartView chart = ref.get();
            if (chart != null) {
                chart.invalidateChart();
            }
        }
    }

    public static class SeriesYValuesAnimation extends ChartAnimation {

        /**
         * The live series from the dataset, cleared and refilled in place on each frame.
         */
        private XYSeries values;
        private XYSeries startValues;
        private XYSeries endValues;
        private WeakReference<AbstractXYChartView> ref;

        public SeriesYValuesAnimation(AbstractXYChartView chart, XYSeries values,
                XYSeries endValues) {
            ref = new WeakReference<AbstractXYChartView>(chart);
            this.values = values;
            this.endValues = endValues;
            // The starting points are copied into a separate series because values is cleared and
            // refilled on each frame.
            startValues = new XYSeries("copy");
            int nums = this.values.getItemCount();
            for (int i = 0; i < nums; i++) {
                startValues.add(this.values.getX(i), this.values.getY(i));
            }
        }

        @Override
        public void animate(float t) {
            // The item count is read before clearing; endValues needs at least that many points,
            // and its x values are ignored in favor of the start x values.
            int nums = values.getItemCount();
            values.clear();
            for (int i = 0; i < nums; i++) {
                double x = startValues.getX(i);
                double startY = startValues.getY(i);
                double endY = endValues.getY(i);
                double inc = t * (endY - startY);
                double y = startY + inc;
                values.add(x, y);
            }
            if (values instanceof PCXYSeries) {
                ((PCXYSeries) values).initRange();
            }
            AbstractXYChartView chart = ref.get();
            if (chart != null) {

                // The y axis is recomputed from all series on each frame, so the scale follows the
                // moving values.
                double[] axisYMinMax = chart.getMinMaxAxisY();
                // set the y axis range
                chart.setAxisRangeY(axisYMinMax[0], axisYMinMax[1]);
                chart.invalidateChart();
            }
        }

        @Override
        public boolean start() {
            boolean startAnim = super.start();
            if (startAnim) {
                AbstractXYChartView chart = ref.get();
            }
            return startAnim;
        }

        @Override
        public void finish() {
            super.finish();
            AbstractXYChartView chart = ref.get();
            if (chart != null) {
                // When the animation ends, y labels are switched on and the chart redrawn,
                // whatever displayLabelsY was.
                chart.datasetRenderer.setShowLabelsY(true);
                chart.invalidateChart();
            }
        }

    }

}
