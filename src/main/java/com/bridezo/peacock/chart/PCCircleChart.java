/*
 * Plots each data series as a ring (or pie) around a shared center, using only the y axis, whose
 * values map to angles from the start angle. render runs a fixed order: data series pre-init,
 * y-axis init, layout, then postInitializeDataSeries, then background, series and axis drawing.
 * Layout must come before post-init, because post-init reads preAxisInnerRadius to derive
 * postAxisOuterRadius. Post-init groups series by circle group id and rebuilds per-group maps of
 * angle offsets, ring widths, ring offsets and background fills and strokes. renderDataSeries then
 * reads those maps and consumes the background entries, so all of them must be rebuilt on every
 * render.
 */
package com.bridezo.peacock.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCSize;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCMathUtils;
import com.bridezo.peacock.core.utils.PCUIUtils;
import com.bridezo.peacock.plot.PCBarDataSeriesPlacement;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCCircleDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.util.HashMap;
import java.util.UUID;

public class PCCircleChart extends PCXYChart {
    /**
     * Both axes become circular types, and bar placement defaults to RIGHT, which gives each group
     * a zero start-angle offset.
     */
    public PCCircleChart(Context context) {
        super(context);
        this.setStartAngle(PCMathUtils.ANGLE_DEGREES_TOP);
        xAxis.setType(PCAxisType.CIRCLE_X);
        yAxis.setType(PCAxisType.CIRCLE_Y);
        yAxis.setHighestMinimumValue(0, false);
        this.barPlacement = PCBarDataSeriesPlacement.RIGHT;
    }

    /** fields */
    public float startAngle = PCMathUtils.ANGLE_DEGREES_TOP;
    public float dataSeriesPadding = 0;
    /**
     * Lets an explicit padding, including 0, override the default in postInitializeDataSeries.
     */
    public boolean dataSeriesPaddingSet = false;
    /**
     * Radius of the data area inside the axis, set by initializeChartRects.
     */
    public float preAxisInnerRadius = 0;
    public PCSize preAxisSize = new PCSize(0, 0);
    /**
     * Radius left inside all rings, worked out in postInitializeDataSeries.
     */
    public float postAxisOuterRadius = 0;
    /**
     * These maps are keyed by circle group id, so series that share an id share one entry.
     */
    public HashMap<String, PCFill> backgroundFills = new HashMap<String, PCFill>();
    public HashMap<String, PCStroke> backgroundStrokes = new HashMap<String, PCStroke>();
    public HashMap<String, Float> startAngleOffsets = new HashMap<String, Float>();
    public HashMap<String, Float> ringWidths = new HashMap<String, Float>();
    public HashMap<String, Float> ringOffsets = new HashMap<String, Float>();

    public PCFill circleBackgroundFill = null;

    /** getters/setters */
    public PCAxis getAxis() {
        return yAxis;
    }

    public PCFill getCircleBackgroundFill() {
        return circleBackgroundFill;
    }

    public void setCircleBackgroundFill(PCFill circleBackgroundFill) {
        if (circleBackgroundFill == null) {
            this.circleBackgroundFill = circleBackgroundFill;
        } else if (this.circleBackgroundFill == null) {
            this.circleBackgroundFill = new PCFill(circleBackgroundFill);
        } else {
            this.circleBackgroundFill.set(circleBackgroundFill);
        }
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * A full turn past the start angle.
     */
    public float getEndAngle() {
        return startAngle + PCMathUtils.ANGLE_DEGREES_TOTAL;
    }

    /**
     * Padding between ring groups, used when none was set: 5 dp converted to pixels.
     */
    public static float defaultDataSeriesPadding(Context context) {
        return PCUIUtils.dpToPixel(context, 5);
    }

    public float getDataSeriesPadding() {
        return dataSeriesPadding;
    }

    public void setDataSeriesPadding(float dataSeriesPadding) {
        this.dataSeriesPadding = dataSeriesPadding;
        this.dataSeriesPaddingSet = true;
    }

    public float defaultSeriesBarWidth() {
        return PCCircleDataSeries.defaultRingSeriesBarWidth(getContext());
    }

    /** methods */
    @Override
    public void render(Canvas canvas, RectF rect) {
        xAxis.clearMinimumMaximumValues();

        if (this.backgroundFill != null) {
            this.backgroundFill.setFill(canvas);
        }

        // The order matters: the data series init steps and the y-axis init come before layout,
        // and the ring maps are built only after the radius is known.
        preInitializeDataSeries();
        initializeDirtyYAxis();
        initializeChartRects(rect);
        postInitializeDataSeries();

        // Backgrounds are drawn first so the series and axis paint over them.
        renderCircleBackgroundFill(canvas);

        renderDataSeries(canvas, dataSeriesRect, false);
        renderAxisLineAndDataLabels(canvas);

        // The delegate is told only after everything has been drawn.
        if (delegate != null) {
            delegate.xyChartDidFinishRender(this);
        }
    }

    public void renderCircleBackgroundFill(Canvas canvas) {
        if (circleBackgroundFill != null) {
            Paint arcPaint = new Paint();
            circleBackgroundFill.setFill(arcPaint, true);
            // The radius is half the smaller side of dataSeriesRect, which equals
            // preAxisInnerRadius.
            canvas.drawCircle(dataSeriesRect.centerX(), dataSeriesRect.centerY(), Math.min(dataSeriesRect.width(), dataSeriesRect.height()) / 2, arcPaint);
        }
    }

    public void renderAxisLineAndDataLabels(Canvas canvas) {
        float x = yAxisRect.centerX();
        float y = yAxisRect.centerY();

        yAxis.renderAxisLineAndDataLabels(canvas, this.getStartAngle(),
                this.getEndAngle(), new PointF(x, y), preAxisInnerRadius, postAxisOuterRadius);
    }

    @Override
    public void initializeChartRects(RectF rect) {
        // If there is an general inset, offset and resize for it
        RectF innerRect = new RectF(
                rect.left + inset.getLeft(),
                rect.top + inset.getTop(),
                rect.right - inset.getRight(),
                rect.bottom - inset.getBottom());

        float x = innerRect.centerX();
        float y = innerRect.centerY();

        float availableWidth = innerRect.width();
        float availableHeight = innerRect.height();

        // We need to reduce the data rect by what the axis line takes
        preAxisSize = yAxis.getOuterLineAndDataLabelSize();

        // Example: a 300 x 200 inner rect with a 20 x 20 axis size leaves 260 x 160, so the radius
        // is 80.
        availableWidth -= preAxisSize.getWidth() * 2;
        availableHeight -= preAxisSize.getHeight() * 2;

        // Radius fits the smaller of the available dimensions
        preAxisInnerRadius = Math.min(availableWidth / 2f, availableHeight / 2f);

        // Create the data series rect
        dataSeriesRect = new RectF(
                x - preAxisInnerRadius,
                y - preAxisInnerRadius,
                x + preAxisInnerRadius,
                y + preAxisInnerRadius);

        xAxisRect = new RectF(0, 0, 0, 0);

        // Grows the data rect by the axis size on each side. In the example, the 160 x 160 data
        // rect gives a 200 x 200 axis rect.
        yAxisRect = new RectF(
                x - preAxisInnerRadius - preAxisSize.getWidth(),
                y - preAxisInnerRadius - preAxisSize.getHeight(),
                x + preAxisInnerRadius + preAxisSize.getWidth(),
                y + preAxisInnerRadius + preAxisSize.getHeight());
    }

    @Override
    public void postInitializeDataSeries() {
        super.postInitializeDataSeries();

        // Fresh maps each pass drop groups from earlier renders and restore the background entries
        // that renderDataSeries removed.
        backgroundFills = new HashMap<String, PCFill>();
        backgroundStrokes = new HashMap<String, PCStroke>();
        startAngleOffsets = new HashMap<String, Float>();
        ringWidths= new HashMap<String, Float>();

        float defaultRingWidth = defaultSeriesBarWidth();

        int count = dataSeries.size();
        for (int ii = 0; ii < count; ii++) {
            // Every series must be a PCCircleDataSeries, or this cast throws.
            PCCircleDataSeries series = (PCCircleDataSeries) dataSeries.get(ii);

            String seriesOffsetIdentifier = series.getCircleGroupSeriesId();
            // A series without a group id gets a random UUID, which forms its own group. The id is
            // stored on the series, so later renders keep the same group.
            if (seriesOffsetIdentifier == null || seriesOffsetIdentifier.isEmpty()) {
                seriesOffsetIdentifier = UUID.randomUUID().toString();
                series.setCircleGroupSeriesId(seriesOffsetIdentifier);
            }

            // put replaces earlier entries, so when several series in a group have a background,
            // the last one wins.
            if (series.getBackgroundFill() != null) {
                backgroundFills.put(seriesOffsetIdentifier, new PCFill(series.getBackgroundFill()));
            }

            if (series.getBackgroundStroke() != null) {
                backgroundStrokes.put(seriesOffsetIdentifier, new PCStroke(series.getBackgroundStroke()));
            }

            // The angle offset is computed once per group, from the group's first series.
            Float stackOffset = startAngleOffsets.get(seriesOffsetIdentifier);
            if (stackOffset == null) {
                if (this.barPlacement == PCBarDataSeriesPlacement.CENTER) {
                    String stackSeriesOffsetIdentifier = series.getStackGroupSeriesId();
                    int dpCount = series.getDataPoints().size();
                    // A group whose first series has no points gets no entry, and renderDataSeries
                    // then passes a null offset.
                    if (dpCount > 0) {
                        PCDataPoint dp = series.getDataPoints().get(0);
                        double valuePerDegree = yAxis.getScale(this.getStartAngle(), this.getEndAngle());

                        double min = yAxis.getMinimumValue();
                        // y1 and y2 are the angles of the top and bottom of the first point's
                        // stack. Example: y 25, multiplier 1, stack offset 0, min 0 and scale 3.6
                        // give y1 90, y2 0 and an offset of -45, which centers the segment on the
                        // start angle.
                        float y1 = (float) (((dp.getY() * dp.getyMultiplier()) + (dp.getStackOffsetY() * dp.getyMultiplier()) - min) * valuePerDegree);
                        float y2 = (float) (((dp.getStackOffsetY() * dp.getyMultiplier()) - min) * valuePerDegree);

                        startAngleOffsets.put(seriesOffsetIdentifier, -(y1 - y2) / 2);
                    }
                } else {
                    startAngleOffsets.put(seriesOffsetIdentifier, 0f);
                }
            }

            Float seriesOffsetsWidth = ringWidths.get(seriesOffsetIdentifier);
            // An unset or zero width falls back to the default ring width, which also becomes the
            // series' render width.
            float thisWidth = series.isBarWidthSet() ? series.getDataPointWidth() : 0;

            if (thisWidth == 0) {
                series.setRenderBarWidth(defaultRingWidth);
                thisWidth = defaultRingWidth;
            }

            if (seriesOffsetsWidth == null) {
                ringWidths.put(seriesOffsetIdentifier, thisWidth);
            } else {
                if (seriesOffsetsWidth != thisWidth && thisWidth != PCCircleDataSeries.pieSeriesBarWidth()) {
                    // ring widths differ within one group; the widest is kept below
                }

                // The group keeps its widest ring width.
                if (thisWidth > seriesOffsetsWidth) {
                    ringWidths.put(seriesOffsetIdentifier, thisWidth);
                }
            }
        }

        /* assign offsets */
        this.ringOffsets = new HashMap<String, Float>();
        float padding = 0;
        if (this.dataSeriesPaddingSet) {
            padding = this.dataSeriesPadding;
        } else {
            padding = defaultDataSeriesPadding(getContext());
        }

        // offset grows inward from the outer edge: for each group it adds the group width (skipped
        // for the pie width), records the ring's center line, then adds padding.
        float offset = 0;
        count = dataSeries.size();
        for (int ii = 0; ii < count; ii++) {
            PCCircleDataSeries series = (PCCircleDataSeries) dataSeries.get(ii);
            String seriesOffsetIdentifier = series.getCircleGroupSeriesId();

            Float seriesOffset = this.ringOffsets.get(seriesOffsetIdentifier);
            if (seriesOffset == null) {
                Float seriesOffsetsWidth = ringWidths.get(seriesOffsetIdentifier);
                if (seriesOffsetsWidth != PCCircleDataSeries.pieSeriesBarWidth()) {
                    offset += seriesOffsetsWidth;
                }

                // Example: widths 20 and 10 with padding 5 give ring offsets 10 and 30.
                this.ringOffsets.put(seriesOffsetIdentifier, offset - (seriesOffsetsWidth / 2));
                offset += padding;
            }
        }

        float totalWidth = 0;
        // Each group counts once. With the example widths this is 20+5+10+5 = 40, less one padding
        // is 35, so postAxisOuterRadius = preAxisInnerRadius - 35.
        for (String key : this.ringWidths.keySet()) {
            totalWidth += this.ringWidths.get(key) + padding;
        }

        this.postAxisOuterRadius = this.preAxisInnerRadius - (totalWidth - padding);
    }

    @Override
    public void renderDataSeries(Canvas canvas, RectF rect, boolean isBehindTheSeries) {
        // Everything is drawn in the front pass; the behind pass draws nothing.
        if (isBehindTheSeries) {
            return;
        }

        // The scale is computed once for all series.
        double valuePerDegree = yAxis.getScale(this.getStartAngle(), this.getEndAngle());

        // Draw all the series
        for (int ii = 0; ii < dataSeries.size(); ii++) {
            PCDataSeries series = dataSeries.get(ii);
            assertDataSeriesType(series);
            PCCircleDataSeries circleSeries = (PCCircleDataSeries) series;

            String seriesOffsetIdentifier = circleSeries.getCircleGroupSeriesId();
            Float angleOffset = startAngleOffsets.get(seriesOffsetIdentifier);
            PCFill backgroundFill = backgroundFills.get(seriesOffsetIdentifier);
            PCStroke backgroundStroke = backgroundStrokes.get(seriesOffsetIdentifier);
            Float ringOffset = ringOffsets.get(seriesOffsetIdentifier);

            // Render the series
            circleSeries.render(canvas, this.getStartAngle(), this.getEndAngle(), angleOffset, backgroundFill, backgroundStroke, ringOffset, valuePerDegree, yAxis.getMinimumValue(), yAxis.getMaximumValue(), rect);

            // Removing the entry after the group's first series is drawn means the group
            // background is drawn once; later series in the group get null.
            if (backgroundFill != null) {
                backgroundFills.remove(seriesOffsetIdentifier);
            }

            if (backgroundStroke != null) {
                backgroundStrokes.remove(seriesOffsetIdentifier);
            }
        }
    }

    /**
     * No x axis, so no offset.
     */
    @Override
    public float initializeXAxisOffset(RectF rect) {
        return 0;
    }

    /**
     * Both XY axis getters return null; the y axis is reached through getAxis.
     */
    @Override
    public PCAxis getxAxis() {
        return null;
    }

    @Override
    public PCAxis getyAxis() {
        return null;
    }

    /**
     * Annotations are not drawn on circle charts.
     */
    @Override
    public void renderAnnotations(Canvas canvas, RectF rect) {
    }

    /**
     * Accepts any series; the casts in the other methods enforce the type.
     */
    @Override
    public void assertDataSeriesType(PCDataSeries series) {}
}
