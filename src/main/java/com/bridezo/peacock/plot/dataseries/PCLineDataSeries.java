/*
 * Draws a line series, optionally fills the area between the line and the zero baseline, and then
 * draws point indicators on top. render makes two passes over the points in list order. The first
 * pass converts each point to screen coordinates, stores a hit rectangle on the point, grows a
 * Path, and draws stroke and fill at a zero crossing (when filled) or at the end. The second pass
 * draws the selected, per-point or series indicator for each point. A line has no bar width, so
 * the bar-related overrides return fixed values or ignore their input.
 */
package com.bridezo.peacock.plot.dataseries;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCShadow;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.plot.PCDataPointIndicator;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;

/**
 * A data series characterized by a standard line plot.
 */

public class PCLineDataSeries extends PCDataSeries {

    /**
     * The default marker for points; when present, its larger side also sets the hit-rectangle
     * width in render.
     */
    public PCDataPointIndicator dataPointIndicator;
    /**
     * Drawn instead of any other marker at the point whose X equals selectedValue.
     */
    public PCDataPointIndicator selectedDataPointIndicator;

	/**
	 * Sets the type before initialize so that setFill sees LINE and places a filled line below the
	 * grid lines.
	 */
	public PCLineDataSeries(String dataSeriesId, PCStroke stroke, PCFill fill, PCShadow shadow) {
        super();
        setType(PCDataSeriesType.LINE);
        initialize(dataSeriesId, stroke, fill, shadow);
    }

    /**
     * Copies into the existing indicator when there is one, otherwise builds a new one; null
     * removes it.
     */
    public void setDataPointIndicator(PCDataPointIndicator indicator) {
        if (indicator == null) {
            dataPointIndicator = null;
        }
        else if (dataPointIndicator == null) {
            dataPointIndicator = new PCDataPointIndicator(indicator);
        }
        else {
            dataPointIndicator.set(indicator);
        }
    }

    public PCDataPointIndicator getSelectedDataPointIndicator() {
        return selectedDataPointIndicator;
    }

    public void setSelectedDataPointIndicator(PCDataPointIndicator value) {
        if (value == null) {
            selectedDataPointIndicator = null;
        }
        else if (selectedDataPointIndicator == null) {
            selectedDataPointIndicator = new PCDataPointIndicator(value);
        }
        else {
            selectedDataPointIndicator.set(value);
        }
    }

    @Override
    public float getDataPointWidth() {
        // Fixed at 1 because a line has no bar width; the bar setters below ignore their
        // arguments.
        return 1;
    }

    @Override
    public void setRenderBarWidth(float width) {
    }

    @Override
    public boolean isBarWidthSet() {
        return false;
    }

    @Override
    public void setRenderBarOffset(float offset) {
    }

    @Override
    public void render(Canvas canvas, float xAxisContentOffset, double xAxisScale, PCAxisScaleType xAxisScaleType,
    		double xAxisMinimumValue, double xAxisMaximumValue, double yAxisScale,
    		double yAxisMinimumValue, double yAxisMaximumValue, RectF contentRect) {
        // Starts from a clean anti-aliased paint, because the shared paint may still hold styles
        // from an earlier draw.
        resetPaint();

        final int dataPointCount = dataPoints.size();

        if (dataPointCount > 0) {
            boolean hasDataPointIndicator = (dataPointIndicator != null);
            // The pixel y of the value zero, clamped to the bottom edge when the axis starts at or
            // above zero. Example: bottom 400, minimum -10 and scale 5 give 400 + (-50) = 350,
            // which is also what the y formula below yields for a value of 0.
            float baseLineOffset = (float)((yAxisMinimumValue >= 0.0) ? contentRect.bottom : contentRect.bottom +
                    (yAxisMinimumValue * yAxisScale));
            Path path = null, fillPath = null;
            // True means the next point starts a new path. After a zero crossing it stays false,
            // because a new path has already been opened at the crossing.
            boolean createPath = true;
            float zeroOffsetX = 0;
            PointF startPoint = new PointF();
            PCDataPoint dataPoint = dataPoints.get(0), nextDataPoint;

            double pixelWidth = 0;

            for(int index = 0; index < dataPointCount; index++) {
                dataPoint = dataPoints.get(index);

                // Measure the X value relative to the axis.
                long xValue = xAxisScaleType == PCAxisScaleType.ONE_TO_ONE ? index :
                        dataPoint.getX() - (long)xAxisMinimumValue;

                // Convert to screen coordinates.
                float xCoordinate = (float)(contentRect.left + xAxisContentOffset + (xValue * xAxisScale));
                // Screen y grows downward, so the value above the axis minimum, plus the stacked
                // offset, is scaled by the point's multiplier and by yAxisScale and then
                // subtracted from the bottom edge.
                float yCoordinate = (float)(contentRect.bottom - ((dataPoint.getY() * dataPoint.getyMultiplier() - yAxisMinimumValue)
                        + (dataPoint.getStackOffsetY() * dataPoint.getyMultiplier())) * yAxisScale);

                // Sets the width of the hit rectangle. Without an indicator it spans half the gap
                // to each neighbour: X values 0, 10, 20 with minimum 0 and scale 2 give 10, 20 and
                // 10 pixels. With ONE_TO_ONE it is one axis step, set at index 0 and kept for
                // every later point.
                if(!hasDataPointIndicator) {
                    if(index == 0) {
                        if(xAxisScaleType == PCAxisScaleType.ONE_TO_ONE) {
                            pixelWidth = xAxisScale;
                        }
                        else {
                            if(dataPointCount > 1) {
                                nextDataPoint = dataPoints.get(1);
                                // The first point measures from the axis minimum to the next
                                // point's X and halves that distance.
                                pixelWidth = (float)(((nextDataPoint.getX() - xAxisMinimumValue)/2.0f) * xAxisScale);
                            }
                            else {
                                pixelWidth = xAxisScale;
                            }
                        }
                    }
                    else if(xAxisScaleType != PCAxisScaleType.ONE_TO_ONE) {
                        PCDataPoint previousDataPoint = dataPoints.get(index - 1);
                        pixelWidth = (float)(((dataPoint.getX() - previousDataPoint.getX())/2.0) * xAxisScale);
                        if(dataPointCount > index + 1) {
                            nextDataPoint = dataPoints.get(index + 1);
                            pixelWidth += ((nextDataPoint.getX() - dataPoint.getX())/2.0) * xAxisScale;
                        }
                    }
                }
                else {
                    // With an indicator, the hit width is the indicator's larger dimension.
                    pixelWidth = Math.max(dataPointIndicator.getSize().getWidth(), dataPointIndicator.getSize().getHeight());
                }

                // Make Rect
                dataPoint.setPathRect(new RectF((float)(xCoordinate - (pixelWidth/2.0)),
                        yCoordinate - 10, (float)(xCoordinate + (pixelWidth/2.0)), yCoordinate + 10));

                if(createPath) {
                    path = new Path();
                    // PERSIST begins the first path at the left edge at the first point's height,
                    // which draws a flat lead-in.
                    if(index == 0 && axisOffsetRenderStyle == PCDataSeriesAxisOffsetRenderStyle.PERSIST) {
                        startPoint = new PointF(contentRect.left, yCoordinate);
                        path.moveTo(startPoint.x, startPoint.y);
                        path.lineTo(xCoordinate, yCoordinate);
                    }
                    else {
                        startPoint = new PointF(xCoordinate, yCoordinate);
                        path.moveTo(startPoint.x, startPoint.y);
                    }
                    createPath = false;
                }
                else {
                    path.lineTo(xCoordinate, yCoordinate);
                }


                boolean render = false;
                boolean zeroCross = false;
                // A path is drawn only at the last point or, when filled, where getY changes from
                // negative to zero-or-positive or from positive to zero-or-negative before the
                // next point, so each fill region lies on one side of the baseline.
                if(index == dataPointCount - 1) {
                    render = true;
                }
                else if(hasFill() && index < dataPointCount - 1) {
                    // Calculate Zero Crossing
                    PCDataPoint nextPoint = dataPoints.get(index + 1);
                    if (dataPoint.getY() < 0 && nextPoint.getY() >= 0) {
                        render = zeroCross = true;
                        
                        double nextXValue = xAxisScaleType == PCAxisScaleType.ONE_TO_ONE ? index + 1 :
                                nextPoint.getX() - xAxisMinimumValue;
                        double nextXCoordinate = contentRect.left + xAxisContentOffset + (nextXValue * xAxisScale);
                        double differenceY = (contentRect.bottom - ((nextPoint.getY() * nextPoint.getyMultiplier() - yAxisMinimumValue)
                                + (nextPoint.getStackOffsetY() * nextPoint.getyMultiplier())) * yAxisScale) - yCoordinate;
                        double differenceX = nextXCoordinate - xCoordinate;
                        // tan(atan(dx/|dy|)) is just dx/|dy|, so this interpolates linearly to
                        // where the segment meets the baseline. Example: a point at (100, 380),
                        // baseline 350, next point at (140, 300) gives dx 40 and |dy| 80, so x =
                        // 100 + 0.5 * 30 = 115.
                        double angle = Math.atan(differenceX/Math.abs(differenceY));
                        zeroOffsetX = (float)(xCoordinate + Math.tan(angle) * (yCoordinate - baseLineOffset));
                        xCoordinate = zeroOffsetX;
                    }
                    else if (dataPoint.getY() > 0 && nextPoint.getY() <= 0) {
                        render = zeroCross = true;

                        double nextXValue = xAxisScaleType == PCAxisScaleType.ONE_TO_ONE ? index + 1 :
                                nextPoint.getX() - xAxisMinimumValue;
                        double nextXCoordinate = contentRect.left + xAxisContentOffset + (nextXValue * xAxisScale);
                        double differenceY = (contentRect.bottom - ((nextPoint.getY() * nextPoint.getyMultiplier() - yAxisMinimumValue)
                                + (nextPoint.getStackOffsetY() * nextPoint.getyMultiplier())) * yAxisScale) - yCoordinate;
                        double differenceX = nextXCoordinate - xCoordinate;
                        double angle = Math.atan(differenceX/Math.abs(differenceY));
                        // Mirrors the case above with the point lying above the baseline, so the
                        // vertical distance is baseLineOffset - yCoordinate.
                        zeroOffsetX = (float)(xCoordinate + Math.tan(angle) * (baseLineOffset - yCoordinate));
                        xCoordinate = zeroOffsetX;
                    }
                }

                if (render) {
                    if(index == dataPointCount - 1 &&
                            axisOffsetRenderStyle == PCDataSeriesAxisOffsetRenderStyle.PERSIST) {
                        // PERSIST carries the last point flat to the right edge. This cannot
                        // coincide with a zero crossing, which is only detected before the last
                        // point.
                        xCoordinate = contentRect.right;
                        path.lineTo(xCoordinate, yCoordinate);
                    }
                    else if(zeroCross) {
                        // Ends this segment on the baseline at the crossing, so the fill below
                        // needs no extra drop.
                        path.lineTo(xCoordinate, baseLineOffset);
                        yCoordinate = baseLineOffset;
                    }

                    if (hasFill()) {
                        // The fill copies the stroke path and closes it down to the baseline and
                        // back to the segment's start, which leaves path itself open for the
                        // stroke.
                        fillPath = new Path(path);

                        if(!zeroCross) {
                            fillPath.lineTo(xCoordinate, baseLineOffset);
                            yCoordinate = baseLineOffset;
                        }

                        fillPath.lineTo(startPoint.x, yCoordinate);
                        fillPath.lineTo(startPoint.x, startPoint.y);

                        // Set the default color and fill type.
                        fill.setFill(paint, true);

                        // Set the shadow
                        if (hasShadow()) {
                            shadow.setShadow(paint);
                        }

                        canvas.drawPath(fillPath, paint);

                        // Clear the shadow
                        if (hasShadow()) {
                            PCShadow.clearShadow(paint);
                        }
                    }

                    // Draw the stroke
                    if (hasStroke()) {
                        stroke.setStroke(paint, true);

                        // Set the shadow
                        if (hasShadow() && !hasFill()) {
                            shadow.setShadow(paint);
                        }

                        canvas.drawPath(path, paint);

                        // Clear the shadow
                        if (hasShadow() && !hasFill()) {
                            PCShadow.clearShadow(paint);
                        }

                        // Stroke settings are taken off the shared paint before any later
                        // segment's fill is drawn.
                        PCStroke.clearStroke(paint);
                    }

                    if (zeroCross) {
                        // Reset the path to start at the zero crossing
                        createPath = false;
                        // The next segment starts at the crossing on the baseline, and createPath
                        // stays false so that the next point is joined to it.
                        path = new Path();
                        startPoint = new PointF(zeroOffsetX, baseLineOffset);
                        path.moveTo(startPoint.x, startPoint.y);
                    }
                    else {
                        // Only reached at the last point, so no further path is begun.
                        createPath = true;
                    }
                }

            }

            // The second pass draws markers after all lines and fills so that they sit on top.
            // Coordinates are recomputed the same way, without the zero-crossing shift.
            for(int index = 0; index < dataPointCount; index++) {
                dataPoint = dataPoints.get(index);

                // Measure the X value relative to the axis.
                long xValue = xAxisScaleType == PCAxisScaleType.ONE_TO_ONE ? index :
                        (long)(dataPoint.getX() - xAxisMinimumValue);

                // Convert to screen coordinates.
                float xCoordinate = (float)(contentRect.left + xAxisContentOffset + (xValue * xAxisScale));
                float yCoordinate = (float)(contentRect.bottom - ((dataPoint.getY() * dataPoint.getyMultiplier() - yAxisMinimumValue)
                        + (dataPoint.getStackOffsetY() * dataPoint.getyMultiplier())) * yAxisScale);

                PointF point = new PointF(xCoordinate, yCoordinate);

                PCDataPointIndicator indicator = dataPoint.getIndicator();
                // Priority order: the selected marker at the selected X, then the point's own
                // indicator, then the series default. A point with none of these gets no marker.
                if (this.selectedDataPointIndicator != null && hasSelectedValue && (this.selectedValue == dataPoint.getX())) {
                    // Render selected data point indicator
                    selectedDataPointIndicator.render(canvas, point);
                }
                else if(indicator != null) {
                	// Render data point indicator override
                	indicator.render(canvas, point);
                }
                else if (hasDataPointIndicator) {
                    // Render the data point indicator
                	dataPointIndicator.render(canvas, point);
                }
            }
        }
    }

}
