/*
 * Draws a bar data series onto an Android Canvas in two passes: first full-height backdrop bars
 * across the content rectangle, then value bars sized from each point's Y, multiplier and stack
 * offset. Both passes map X to pixels the same way. Consecutive points that use the series-level
 * style are batched into one Path, which is flushed when a point has its own style, is selected,
 * or is last. renderBar appends each rectangle to that path and paints only when endPath is true.
 * Bar width comes from barWidth when set, otherwise from renderBarWidth, which must be supplied
 * through setRenderBarWidth before render.
 */
package com.bridezo.peacock.plot.dataseries;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCRectCorner;
import com.bridezo.peacock.core.PCShadow;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.plot.PCBarDataSeriesPlacement;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;

/**
 * A bar type implementation of the PCDataSeries base class.
 */
public class PCBarDataSeries extends PCDataSeries {

    /** The width of the bar in the X axis. */
    public float barWidth = 0.0f;

    /**
     * Width used by render when isBarWidthSet is false; it stays zero until setRenderBarWidth is
     * called, giving zero-width bars.
     */
    public float renderBarWidth = 0.0f;

    /**
     * Changed only by setBarWidth, which makes it true for any nonzero width so render takes the
     * width from getDataPointWidth.
     */
    public boolean isBarWidthSet = false;

    /**
     * Pixel shift added to every bar's left edge in both passes of render.
     */
    public float renderBarOffset = 0.0f;

    /**
     * Applied only to value bars and only when nonzero with roundedCorners not NONE; backdrop bars
     * always pass a zero radius.
     */
    public float roundedCornerRadius = 0.0f;

    /**
     * NONE keeps bars square, CORNER_VALUE rounds only the side the value points toward, and any
     * other value rounds all four corners.
     */
    public PCRectCorner roundedCorners = PCRectCorner.NONE;

    /** The border stroke. */
    public PCStroke backgroundStroke;

    /** The background fill. */
    public PCFill backgroundFill;

    /**
     * Constructor with default configuration parameters.
     *
     * @param dataSeriesId The ID of the data series.
     * @param dataSeriesStroke The stroke of the data series.
     * @param dataSeriesFill The fill of the data series.
     * @param dataSeriesShadow The shadow of the data series.
     */
    public PCBarDataSeries(String dataSeriesId, PCStroke dataSeriesStroke, PCFill dataSeriesFill, PCShadow dataSeriesShadow) {
        super();
        setType(PCDataSeriesType.BAR);
        this.roundedCornerRadius = 0.0f;
        this.roundedCorners = PCRectCorner.NONE;
        initialize(dataSeriesId, dataSeriesStroke, dataSeriesFill, dataSeriesShadow);
    }

    /**
     * Passing zero clears isBarWidthSet so render falls back to renderBarWidth; setBarWidth(12)
     * makes every bar 12 pixels wide whatever renderBarWidth holds.
     */
    public void setBarWidth(float width) {
        barWidth = width;
        isBarWidthSet = width != 0;
    }

    @Override
    public void setRenderBarWidth(float renderBarWidth) { this.renderBarWidth = renderBarWidth; }

    @Override
    public boolean isBarWidthSet() { return isBarWidthSet; }

    @Override
    public void setRenderBarOffset(float renderBarOffset) { this.renderBarOffset = renderBarOffset; }

    public void setRoundedCornerRadius(float r) {
        roundedCornerRadius = r;
    }

    public void setRoundedCorners(PCRectCorner c) {
        roundedCorners = c;
    }

    public PCStroke getBackgroundStroke() {
        return backgroundStroke;
    }

    public PCFill getBackgroundFill() {
        return backgroundFill;
    }

    /**
     * Keeps its own PCFill instead of the caller's reference, updating an existing one through set
     * or creating a copy; null removes the series backdrop fill so only per-point backdrop styles
     * draw.
     */
    public void setBackgroundFill(PCFill value) {
        if (value == null) {
            backgroundFill = null;
        } else {
            if (backgroundFill == null) {
                backgroundFill = new PCFill(value);
            } else {
                backgroundFill.set(value);
            }
        }
    }

    @Override
    public float getDataPointWidth() {
        // An unset (zero) width is reported as 1 so callers never receive a zero width.
        return barWidth == 0 ? 1.0f : barWidth;
    }

    public void render(Canvas canvas, PCBarDataSeriesPlacement barDataSeriesPlacement, float xAxisContentOffset, double xAxisScale, PCAxisScaleType xAxisScaleType, double xAxisMinimumValue, double xAxisMaximumValue, double yAxisScale, double yAxisMinimumValue, double yAxisMaximumValue, RectF contentRect) {
        // An empty series draws nothing in either pass.
        if (dataPoints.isEmpty()) { return; }

        int numberOfDataPoints = dataPoints.size();
        Path backgroundPath = new Path();
        // Computed once and shared by both passes so backdrop and value bars line up.
        float pointWidth = isBarWidthSet ? getDataPointWidth() : renderBarWidth;

        // Render Backdrop bars
        PCStroke mergeStroke = this.backgroundStroke;
        // The backdrop pass merges runs of points under the series backdrop stroke and fill.
        PCFill mergeFill = this.backgroundFill;
        boolean startingPath = true;
        PCDataPoint dataPoint;
        PCStroke dataPointStroke;
        PCFill dataPointFill;
        PCShadow dataPointShadow;
        float x;
        for (int i = 0; i < numberOfDataPoints; i++) {
            dataPoint = dataPoints.get(i);
            dataPointStroke = dataPoint.getBackgroundStroke();
            dataPointFill = dataPoint.getBackgroundFill();

            // Nothing to draw for this point; the open path and startingPath are left as they are.
            if (mergeStroke == null && mergeFill == null && dataPointStroke == null && dataPointFill == null) {
                continue;
            }

            // Example: left 10, content offset 0, renderBarOffset 0, X 5, minimum 0, scale 20
            // gives x 110; with CENTER placement and width 8 the bar starts at 106.
            x = (float)(contentRect.left + xAxisContentOffset + renderBarOffset + (dataPoint.getX() - xAxisMinimumValue) * xAxisScale);
            if (barDataSeriesPlacement == PCBarDataSeriesPlacement.CENTER) {
                x -= pointWidth / 2;
            }

            // Backdrop bars always span the full content height, from top to bottom.
            RectF rect = new RectF(x, contentRect.top, x + pointWidth, contentRect.bottom);

            // Series-style point: its rectangle joins the batched path, which is painted when this
            // is the last point or the next point has its own backdrop style.
            if (dataPointStroke == null && dataPointFill == null) {
                if (i == numberOfDataPoints - 1) {
                    // last data point overall
                    renderBar(canvas, backgroundPath, rect, mergeStroke, mergeFill, null, 0, 0, PCRectCorner.NONE, startingPath, true);
                    startingPath = true;
                    backgroundPath = new Path();
                } else if (i < numberOfDataPoints - 1) {
                    // is there another point?  if so does it have a stroke or fill?
                    PCDataPoint dataPointNext = dataPoints.get(i + 1);
                    PCStroke dataPointStrokeNext = dataPointNext.getBackgroundStroke();
                    PCFill dataPointFillNext = dataPointNext.getBackgroundFill();
                    if (dataPointStrokeNext != null || dataPointFillNext != null) {
                        // because next point has a fill, end path
                        renderBar(canvas, backgroundPath, rect, mergeStroke, mergeFill, null, 0, 0, PCRectCorner.NONE, startingPath, true);
                        startingPath = true;
                        backgroundPath = new Path();
                    } else {
                        // middle somewhere with no changes, just keep building path
                        renderBar(canvas, backgroundPath, rect, mergeStroke, mergeFill, null, 0, 0, PCRectCorner.NONE, startingPath, false);
                        startingPath = false;
                    }
                }
            } else {
                // there are custom settings for this point.  render immediately
                renderBar(canvas, backgroundPath, rect, dataPointStroke, dataPointFill, null, 0, 0, PCRectCorner.NONE);
                startingPath = true;
                backgroundPath = new Path();
            }
        }

        // Render Data Bars
        float y0 = (float)(contentRect.bottom - (0 - yAxisMinimumValue) * yAxisScale);

        // Value pass; y0 is the pixel row of the zero value, the baseline that negative bars hang
        // from.
        Path path = new Path();
        float y;
        float height;
        mergeStroke = this.stroke;
        mergeFill = this.fill;
        PCShadow mergeShadow = this.shadow;
        startingPath = true;
        // Horizontal hit-area width in pixels; only the first point and non-ONE_TO_ONE scales
        // recompute it.
        double xOffset = 0;
        RectF pathRect;

        for (int i = 0; i < numberOfDataPoints; i++) {
            dataPoint = dataPoints.get(i);

            x = (float)(contentRect.left + xAxisContentOffset + renderBarOffset + (dataPoint.getX() - xAxisMinimumValue) * xAxisScale);
            if (barDataSeriesPlacement == PCBarDataSeriesPlacement.CENTER) {
                x -= pointWidth / 2;
            }

            dataPointStroke = dataPoint.getStroke();
            dataPointFill = dataPoint.getFill();
            dataPointShadow = dataPoint.getShadow();

            // Calculate height
            height = (float)(Math.abs(dataPoint.getY() * dataPoint.getyMultiplier()) * yAxisScale);

            // Calculate y
            if (dataPoint.getY() >= 0) {
                // Example: bottom 300, Y 5, multiplier 1, minimum 0, stack offset 2, scale 10
                // gives top 300 - (5 + 2) * 10 = 230; height 50 puts the bottom at 280.
                y = (float)(contentRect.bottom - ((dataPoint.getY() * dataPoint.getyMultiplier() - yAxisMinimumValue) + (dataPoint.getStackOffsetY() * dataPoint.getyMultiplier())) * yAxisScale);
            } else {
                // Negative values start at the baseline, or at the stacked offset when stacked,
                // and extend downward by height.
                if (dataPoint.getStackOffsetY() == 0) {
                    y = y0;
                } else {
                    y = (float)(contentRect.bottom - ((dataPoint.getStackOffsetY() * dataPoint.getyMultiplier() - yAxisMinimumValue)) * yAxisScale);
                }
            }

            pathRect = new RectF(x, y, x + pointWidth, y + height);
            dataPoint.setPathRect(pathRect);

            // with one-to-one scaling the offset of the previous point is kept
            if (i == 0) {
                // First point: half the pixel distance from the axis minimum to the next point's
                // X; a lone point uses one scale unit.
                if (numberOfDataPoints > 1) {
                    PCDataPoint nextPoint = dataPoints.get(i + 1);
                    xOffset = (float)((nextPoint.getX() - xAxisMinimumValue) / 2 * xAxisScale);
                } else {
                    xOffset = xAxisScale;
                }
            } else {
                // Sums half the gap to the previous point and half the gap to the next; for X
                // values 1, 3, 7 at scale 10 the middle point gets 10 + 20 = 30.
                if (xAxisScaleType != PCAxisScaleType.ONE_TO_ONE) {
                    PCDataPoint beforeDP = dataPoints.get(i - 1);
                    xOffset = (float)((dataPoint.getX() - beforeDP.getX()) / 2 * xAxisScale);
                    if (numberOfDataPoints > i + 1) {
                        PCDataPoint nextDP = dataPoints.get(i + 1);
                        double offset = (nextDP.getX() - dataPoint.getX()) / 2 * xAxisScale;
                        xOffset += offset;
                    }
                }
            }

            // Half of xOffset widens each side of the stored rectangle; drawing still uses the
            // unwidened pathRect. In the example above, each side grows by 15.
            float pathx = (float)(xOffset / 2);
            dataPoint.setPathRect(new RectF(pathRect.left - pathx, pathRect.top, pathRect.right + pathx, pathRect.bottom));

            // Selection compares X by exact double equality; a match is painted alone with the
            // selected styles.
            if (this.hasSelectedValue && this.selectedValue == dataPoint.getX()) {
                // current point is selected.  Render immediately
                renderBar(canvas, path, pathRect, selectedStroke, selectedFill, selectedShadow, dataPoint.getY(), roundedCornerRadius, roundedCorners);
                path = new Path();
                startingPath = true;
            } else if (dataPointStroke != null || dataPointFill != null || dataPointShadow != null) {
                // Render immediately
                renderBar(canvas, path, pathRect, dataPointStroke, dataPointFill, dataPointShadow, dataPoint.getY(), roundedCornerRadius, roundedCorners);
                path = new Path();
                startingPath = true;
            } else if (i == numberOfDataPoints - 1) {
                // last data point overall
                renderBar(canvas, path, pathRect, mergeStroke, mergeFill, mergeShadow, dataPoint.getY(), roundedCornerRadius, roundedCorners, startingPath, true);
                path = new Path();
                startingPath = true;
            } else if (i < numberOfDataPoints - 1) {
                // is there another point?  if so does it have a stroke or fill?
                PCDataPoint dataPointNext = dataPoints.get(i + 1);
                PCStroke dataPointStrokeNext = dataPointNext.getStroke();
                PCFill dataPointFillNext = dataPointNext.getFill();
                PCShadow dataPointShadowNext = dataPointNext.getShadow();

                // A selected next point needs its own render, so the current run is flushed first.
                if (this.hasSelectedValue && this.selectedValue == dataPointNext.getX()) {
                    // because next point is selected, end path with immediate render
                    renderBar(canvas, path, pathRect, mergeStroke, mergeFill, mergeShadow, dataPoint.getY(), roundedCornerRadius, roundedCorners, startingPath, true);
                    path = new Path();
                    startingPath = true;
                } else if (dataPointStrokeNext != null || dataPointFillNext != null || dataPointShadowNext != null) {
                    // because next point has a fill, end path
                    renderBar(canvas, path, pathRect, mergeStroke, mergeFill, mergeShadow, dataPoint.getY(), roundedCornerRadius, roundedCorners, startingPath, true);
                    path = new Path();
                    startingPath = true;
                } else {
                    // middle somewhere with no changes, just keep building path
                    renderBar(canvas, path, pathRect, mergeStroke, mergeFill, mergeShadow, dataPoint.getY(), roundedCornerRadius, roundedCorners, startingPath, false);
                    startingPath = false;
                }
            }
        }
    }

    /**
     * Starts and ends the path in one call, so the given rectangle plus anything already in the
     * path is painted immediately.
     */
    public void renderBar(Canvas canvas, Path path, RectF rect, PCStroke dataPointStroke, PCFill dataPointFill, PCShadow dataPointShadow, double value, float barRoundedCornerRadius, PCRectCorner barRoundedCorners) {
        renderBar(canvas, path, rect, dataPointStroke, dataPointFill, dataPointShadow, value, barRoundedCornerRadius, barRoundedCorners, true, true);
    }

    /**
     * Shared draw function to draw a rectangle of a bar graph.
     */
    public void renderBar(Canvas canvas, Path path, RectF rect, PCStroke dataPointStroke, PCFill dataPointFill, PCShadow dataPointShadow, double value, float barRoundedCornerRadius, PCRectCorner barRoundedCorners, boolean startPath, boolean endPath) {

        // Android's radii array holds x,y pairs for top-left, top-right, bottom-right and
        // bottom-left. Zeroing 4 to 7 squares the bottom for positive values, zeroing 0 to 3
        // squares the top for negative values, and a zero value keeps all four rounded.
        if (barRoundedCornerRadius != 0 && barRoundedCorners != PCRectCorner.NONE) {
            float rad = barRoundedCornerRadius;

            float[] radii = new float[]{rad, rad, rad, rad, rad, rad, rad, rad};
            if (barRoundedCorners == PCRectCorner.CORNER_VALUE) {
                if (value > 0) {    // top corners rounded
                    radii[7] = 0.0f;
                    radii[6] = 0.0f;
                    radii[5] = 0.0f;
                    radii[4] = 0.0f;
                } else if (value < 0) { // bottom corners rounded
                    radii[3] = 0.0f;
                    radii[2] = 0.0f;
                    radii[1] = 0.0f;
                    radii[0] = 0.0f;
                }
            }
            path.addRoundRect(rect, radii, Path.Direction.CW);
        } else {
            path.addRect(rect, Path.Direction.CW);
        }

        // Without endPath the rectangle is only appended; a later call that ends the path paints
        // every accumulated rectangle with that call's styles.
        if (endPath) {
            // Clears paint state from any earlier bar before applying fill, shadow and stroke.
            resetPaint();

            // Draw the fill at the same time
            if (dataPointFill != null) {
                Path fillPath = new Path(path);
                dataPointFill.setFill(paint, true);

                // The shadow goes on the fill when there is one; the stroke gets it only without a
                // fill, so the shadow is drawn once.
                if (dataPointShadow != null) {
                    dataPointShadow.setShadow(paint);
                }

                canvas.drawPath(fillPath, paint);

                if (dataPointShadow != null) {
                    PCShadow.clearShadow(paint);
                }
            }

            if (dataPointStroke != null) {
                dataPointStroke.setStroke(paint, true);

                // Draw the stroke up after the fill
                if (dataPointShadow != null && dataPointFill == null) {
                    dataPointShadow.setShadow(paint);
                }

                canvas.drawPath(path, paint);

                if (dataPointShadow != null && dataPointFill == null) {
                    PCShadow.clearShadow(paint);
                }

                // Stroke settings are cleared so the next bar's fill is not painted as an outline.
                PCStroke.clearStroke(paint);
            }
        }
    }

    /**
     * Bar series draw through the overload that takes a placement, so this signature draws
     * nothing.
     */
    @Override
    public void render(Canvas canvas, float xAxisContentOffset, double xAxisScale, PCAxisScaleType xAxisScaleType, double xAxisMinimumValue, double xAxisMaximumValue, double yAxisScale, double yAxisMinimumValue, double yAxisMaximumValue, RectF contentRect) {
        // Diverse functionality requires a different signature.  This function is overridden for blank implementation
    }
}
