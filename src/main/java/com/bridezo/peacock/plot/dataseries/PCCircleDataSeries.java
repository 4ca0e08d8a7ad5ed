package com.bridezo.peacock.plot.dataseries;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCShadow;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCMathUtils;
import com.bridezo.peacock.core.utils.PCUIUtils;
import com.bridezo.peacock.plot.PCBarDataSeriesPlacement;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;

/**
 * A circle type implementation of the PCDataSeries base class.
 * This data series can represent a pie slice, an arc slice, or an arc ring slice depending
 * on the configuration.
 */
public class PCCircleDataSeries extends PCBarDataSeries {

    /** The radius direction of the data series. */
    public Path.Direction direction = Path.Direction.CW;

    /** The string identifier that represents the circle grouping of this data series. */
    public String circleGroupSeriesId = null;

    /**
     * The convenience value that represents pie slice, a series without a hole in the middle,
     * versus an arc or arc ring of a finite bar width.
     * @return The convenience value.
     */
    public static float pieSeriesBarWidth() {
        // A sentinel width marking a pie series. render compares against it with exact equality.
        return Float.MAX_VALUE;
    }

    /**
     * Gets the default bar width of a ring series.
     * @param context The application context.
     * @return The convenience value of the ring series default bar width.
     */
    public static float defaultRingSeriesBarWidth(Context context) {
        // 15 dp converted to pixels for the given context.
        return PCUIUtils.dpToPixel(context, 15);
    }

    /**
     * Gets the default bar width of an arc series.
     * @param context The application context.
     * @return The convenience value of the arc series default bar width.
     */
    public static float defaultArcSeriesBarWidth(Context context) {
        // 40 dp converted to pixels for the given context.
        return PCUIUtils.dpToPixel(context, 40);
    }

    /**
     * Constructor with default configuration parameters.
     *
     * @param dataSeriesId The ID of the data series.
     * @param dataSeriesStroke The stroke of the data series.
     * @param dataSeriesFill The fill of the data series.
     * @param dataSeriesShadow The shadow of the data series.
     */
    public PCCircleDataSeries(String dataSeriesId, PCStroke dataSeriesStroke, PCFill dataSeriesFill, PCShadow dataSeriesShadow) {
        super(dataSeriesId, dataSeriesStroke, dataSeriesFill, dataSeriesShadow);
        setType(PCDataSeriesType.CIRCLE);
        setRenderAboveGridLines(false);
    }

    /**
     * Sets the type of data series.
     * @param value The type of data series.
     */
    @Override
    public void setType(PCDataSeriesType value) {
        // The base constructor calls this override with BAR, and this constructor then sets
        // CIRCLE.
        super.type = value;
    }

    /**
     * Sets the circle direction of the data series.
     * @param value The direction of the data series.
     */
    public void setDirection(Path.Direction value) {
        direction = value;
    }

    /**
     * Sets the group series id of the data series.
     * @param value The group series id of the data series.
     */
    @Override
    public void setStackGroupSeriesId(String value) {
        super.setStackGroupSeriesId(value);
        // Keeps the circle group id in step with the stack group id.
        setCircleGroupSeriesId(value);
    }

    /**
     * Returns the circle group series id of the {@link com.bridezo.peacock.plot.PCPlot}.
     * @return The {@link java.lang.String} value of the group series id.
     */
    public String getCircleGroupSeriesId() {
        return circleGroupSeriesId;
    }

    /**
     * Sets the group series id of the {@link com.bridezo.peacock.plot.PCPlot}.
     * @param value The {@link java.lang.String} value of the group series id.
     */
    public void setCircleGroupSeriesId(String value) {
        if (value == null) {
            circleGroupSeriesId = null;
        } else {
            // Stores a distinct String instance with the same characters.
            circleGroupSeriesId = new String(value);
        }
    }

    /**
     * Adds a data point to the data series.
     * @param dataPoint The X and Y information of the data point.
     */
    @Override
    public void addDataPoint(PCDataPoint dataPoint) {
        super.addDataPoint(dataPoint);
    }

    /**
     * Adds a data point with the Y value to the data series.
     * @param dataPointY The Y value of the data point.
     */
    public void addDataPoint(double dataPointY) {
        // Every point added this way has x 0. Only y and the stack offset place a slice.
        addDataPoint(new PCDataPoint(type, seriesId, 0L, dataPointY));
    }

    /**
     * Renders the data series onto the view.
     * @param canvas The view canvas to render the data series.
     * @param startAngle The start pie angle.
     * @param endAngle The end pie angle.
     * @param percentageStart The percentage start pie angle.
     * @param backgroundFill The background fill.
     * @param backgroundStroke The background stroke.
     * @param groupSeriesBarWidth The pie bar width.
     * @param yAxisScale The view y axis scale.
     * @param yAxisMinimumValue The y axis minimum value.
     * @param yAxisMaximumValue The y axis maximum value.
     * @param contentRect The rectangle that establishes the pie size.
     */
    public void render(Canvas canvas, float startAngle, float endAngle, float percentageStart, PCFill backgroundFill, PCStroke backgroundStroke, float groupSeriesBarWidth, double yAxisScale, double yAxisMinimumValue, double yAxisMaximumValue, RectF contentRect) {
        resetPaint();

        // Example: a 200 by 100 rect gives a radius of 50.
        float radius = Math.min(contentRect.width() / 2, contentRect.height() / 2);
        float cx = contentRect.centerX();
        // For these paired angle constants the centre moves to an edge of the rect and the radius
        // becomes the full width or height, so a half circle fills the rect.
        if (startAngle == PCMathUtils.ANGLE_DEGREES_TOP && endAngle == PCMathUtils.ANGLE_DEGREES_BOTTOM) {
            cx = contentRect.left;
            radius = contentRect.width();
        } else if (startAngle == PCMathUtils.ANGLE_DEGREES_BOTTOM && endAngle == PCMathUtils.ANGLE_DEGREES_TOP) {
            cx = contentRect.right;
            radius = contentRect.width();
        }
        float cy = contentRect.centerY();
        if (startAngle == PCMathUtils.ANGLE_DEGREES_LEFT && endAngle == PCMathUtils.ANGLE_DEGREES_RIGHT) {
            cy = contentRect.bottom;
            radius = contentRect.height();
        } else if (startAngle == PCMathUtils.ANGLE_DEGREES_RIGHT && endAngle == PCMathUtils.ANGLE_DEGREES_LEFT) {
            cy = contentRect.top;
            radius = contentRect.height();
        }
        float barWidth;
        if (isBarWidthSet) {
            barWidth = getDataPointWidth();
        } else {
            barWidth = renderBarWidth;
        }
        // Exact comparison with the sentinel; any other width is drawn as an arc or ring.
        boolean isPieSeries = barWidth == pieSeriesBarWidth();

        // adjust the radius for arc and ring series back fill
        if (!isPieSeries) {
            // Example: radius 100, group width 40 and bar width 20 give an outer radius of 70, an
            // inner radius of 50 and a middle radius of 60.
            radius -= (groupSeriesBarWidth - barWidth / 2);
        }

        // Calculate the layers of the containing rectangles
        RectF contentRectMaxCircle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // A pie has no hole, so the inner and middle circles equal the outer one.
        float radiusMinCircle = isPieSeries ? radius : radius - barWidth;
        RectF contentRectMinCircle = new RectF(cx - radiusMinCircle, cy - radiusMinCircle, cx + radiusMinCircle, cy + radiusMinCircle);
        float radiusIdealCircle = radiusMinCircle + (isPieSeries ? 0 : barWidth / 2);
        RectF contentRectIdealCircle = new RectF(cx - radiusIdealCircle, cy - radiusIdealCircle, cx + radiusIdealCircle, cy + radiusIdealCircle);

        // The sweep is not reduced by percentageStart. Clockwise shifts the start forward, and
        // otherwise the end moves back.
        float sweep = Math.abs(endAngle - startAngle);
        if (direction == Path.Direction.CW) {
            startAngle += percentageStart;
        } else {
            endAngle -= percentageStart;
        }

        // draw the circle color (if there is a background fill) before rendering anything else.
        Path groupBackgroundPath = new Path();
        if (backgroundFill != null) {
            if (isPieSeries) {
                // pie - fill the whole sector with backgroundFill
                if (direction == Path.Direction.CW) {
                    groupBackgroundPath.addArc(contentRectMaxCircle, startAngle, sweep);
                } else {
                    groupBackgroundPath.addArc(contentRectMaxCircle, endAngle, -sweep);
                }
                if (sweep < PCMathUtils.ANGLE_DEGREES_TOTAL) {
                    groupBackgroundPath.lineTo(cx, cy);
                }
                groupBackgroundPath.close();
                backgroundFill.setFill(paint, true);
                canvas.drawPath(groupBackgroundPath, paint);
            } else {
                // arc - set backgroundFill via a single, thick path
                PCStroke backgroundPathStroke = new PCStroke(backgroundFill.getColor(), barWidth);
                backgroundPathStroke.setStroke(paint, true);

                if (direction == Path.Direction.CW) {
                    groupBackgroundPath.addArc(contentRectIdealCircle, startAngle, sweep);
                } else {
                    groupBackgroundPath.addArc(contentRectIdealCircle, endAngle, -sweep);
                }

                canvas.drawPath(groupBackgroundPath, paint);

                PCStroke.clearStroke(paint);
            }
        }

        // draw the group series background stroke (if there is one) on top of the fill
        if (backgroundStroke != null) {
            backgroundStroke.setStroke(paint, true);

            if (isPieSeries) {
                // When there is a fill, the pie sector path built for it is reused for the stroke.
                if (backgroundFill == null) {
                    // pie series, no fill available, build the sector path for the stroke
                    if (direction == Path.Direction.CW) {
                        groupBackgroundPath.addArc(contentRectMaxCircle, startAngle, sweep);
                    } else {
                        groupBackgroundPath.addArc(contentRectMaxCircle, endAngle, -sweep);
                    }
                    if (sweep < PCMathUtils.ANGLE_DEGREES_TOTAL) {
                        groupBackgroundPath.lineTo(cx, cy);
                    }
                    groupBackgroundPath.close();
                }
                canvas.drawPath(groupBackgroundPath, paint);
            } else {
                // draw a single path for the whole series stroke, using a line to connect subsections
                groupBackgroundPath.reset();
                if (direction == Path.Direction.CW) {
                    groupBackgroundPath.addArc(contentRectMaxCircle, startAngle, sweep);
                } else {
                    groupBackgroundPath.addArc(contentRectMaxCircle, endAngle, -sweep);
                }

                if (direction == Path.Direction.CW) {
                    groupBackgroundPath.arcTo(contentRectMinCircle, startAngle + sweep, -sweep, false);
                } else {
                    groupBackgroundPath.arcTo(contentRectMinCircle, endAngle - sweep, sweep, false);
                }
                groupBackgroundPath.close();

                canvas.drawPath(groupBackgroundPath, paint);
            }

            PCStroke.clearStroke(paint);
        }

        // Draw the circle slices
        int numberOfDataPoints = dataPoints.size();
        PCDataPoint dataPoint;
        PCFill pieFill;
        PCShadow pieShadow;
        PCStroke pieStroke;
        Path pieSlicePath = new Path();
        // An empty series still gets its backdrop drawn above.
        if (numberOfDataPoints > 0) {

            for (int i = 0; i < numberOfDataPoints; ++i) {
                pieSlicePath.reset();

                dataPoint = dataPoints.get(i);
                // Angles come from the stacked values. Example: minimum 0, scale 3.6, stack offset
                // 25, y 50 and multiplier 1 give a start of 90 and a width of 180.
                float startAngleRing = (float)((dataPoint.getStackOffsetY() * dataPoint.getyMultiplier() - yAxisMinimumValue) * yAxisScale);
                float widthAngleRing = (float)((dataPoint.getY() * dataPoint.getyMultiplier() - yAxisMinimumValue + dataPoint.getStackOffsetY() * dataPoint.getyMultiplier()) * yAxisScale) - startAngleRing;
                // A point's own fill, shadow or stroke overrides the series value.
                pieFill = dataPoint.getFill() == null ? getFill() : dataPoint.getFill();
                pieShadow = dataPoint.getShadow() == null ? getShadow() : dataPoint.getShadow();
                pieStroke = dataPoint.getStroke() == null ? getStroke() : dataPoint.getStroke();

                if (isPieSeries) {
                    if (direction == Path.Direction.CW) {
                        pieSlicePath.addArc(contentRectMaxCircle, startAngle + startAngleRing, widthAngleRing);
                    } else {
                        pieSlicePath.addArc(contentRectMaxCircle, endAngle - startAngleRing, -widthAngleRing);
                    }

                    // Only a slice narrower than the full sweep gets the line to the centre before
                    // closing.
                    if (widthAngleRing < sweep) {
                        pieSlicePath.lineTo(cx, cy);
                    }

                    pieSlicePath.close();

                    // Draw the fill and shadow at the same time
                    if (pieFill != null) {
                        pieFill.setFill(paint, true);
                        if (pieShadow != null) {
                            pieShadow.setShadow(paint);
                        }

                        canvas.drawPath(pieSlicePath, paint);

                        if (pieShadow != null) {
                            PCShadow.clearShadow(paint);
                        }
                    }

                    // Draw the stroke up after the fill
                    if (pieStroke != null) {
                        pieStroke.setStroke(paint, true);

                        if (pieShadow != null && pieFill == null) {
                            pieShadow.setShadow(paint);
                        }

                        canvas.drawPath(pieSlicePath, paint);

                        if (pieShadow != null && pieFill == null) {
                            PCShadow.clearShadow(paint);
                        }

                        PCStroke.clearStroke(paint);
                    }
                } else {
                    // are we on an arc or a (mini) ring slice?
                    if (widthAngleRing < PCMathUtils.ANGLE_DEGREES_TOTAL) {
                        if (direction == Path.Direction.CW) {
                            pieSlicePath.addArc(contentRectMaxCircle, startAngle + startAngleRing, widthAngleRing);
                            // The inner arc runs back the other way, so the closed path outlines
                            // the band between the circles.
                            pieSlicePath.arcTo(contentRectMinCircle, startAngle + startAngleRing + widthAngleRing, -widthAngleRing, false);
                        } else {
                            pieSlicePath.addArc(contentRectMaxCircle, endAngle - startAngleRing, -widthAngleRing);
                            pieSlicePath.arcTo(contentRectMinCircle, endAngle - startAngleRing - widthAngleRing, widthAngleRing, false);
                        }

                        pieSlicePath.close();

                        // ring slice, draw the fill and shadow at the same time
                        if (pieFill != null) {
                            pieFill.setFill(paint, true);

                            if (pieShadow != null) {
                                pieShadow.setShadow(paint);
                            }

                            canvas.drawPath(pieSlicePath, paint);

                            if (pieShadow != null) {
                                PCShadow.clearShadow(paint);
                            }
                        }

                        // draw the stroke up after the fill
                        if (pieStroke != null) {
                            pieStroke.setStroke(paint, true);

                            if (pieShadow != null && pieFill == null) {
                                pieShadow.setShadow(paint);
                            }

                            canvas.drawPath(pieSlicePath, paint);

                            if (pieShadow != null && pieFill == null) {
                                PCShadow.clearShadow(paint);
                            }
                            PCStroke.clearStroke(paint);
                        }
                    } else {
                        // degenerative arc cases that cannot be drawn with a single path
                        // e.g. arc is 360 degrees, that has no starting point
                        // This renders:
                        // 1. a thick stroke along contentRectIdealCircle for the fill
                        // 2. a circle stroke across contentRectMaxCircle
                        // 3. a circle stroke across contentRectMinCircle
                        if (pieFill != null) {
                            // fill it with a BLOCK path
                            PCStroke pieFillStroke = new PCStroke(pieFill.getColor(), barWidth);
                            pieFillStroke.setStroke(paint, true);

                            if (direction == Path.Direction.CW) {
                                pieSlicePath.addArc(contentRectIdealCircle, startAngle + startAngleRing, widthAngleRing);
                            } else {
                                pieSlicePath.addArc(contentRectIdealCircle, endAngle - startAngleRing, -widthAngleRing);
                            }
                            pieSlicePath.close();

                            if (pieShadow != null) {
                                pieShadow.setShadow(paint);
                            }

                            canvas.drawPath(pieSlicePath, paint);

                            if (pieShadow != null) {
                                PCShadow.clearShadow(paint);
                            }

                            PCStroke.clearStroke(paint);
                        }

                        if (pieStroke != null) {
                            // rings are constructed by adding two full circles to a reset path
                            pieSlicePath.reset();

                            // The ring outline is two full circles, at the outer radius and at the
                            // inner radius, drawn with the same stroke.
                            pieSlicePath.addCircle(cx, cy, radius, direction);
                            pieStroke.setStroke(paint, true);

                            if (pieShadow != null && pieFill == null) {
                                pieShadow.setShadow(paint);
                            }

                            canvas.drawPath(pieSlicePath, paint);

                            pieSlicePath.reset();

                            pieSlicePath.addCircle(cx, cy, radiusMinCircle, direction);
                            canvas.drawPath(pieSlicePath, paint);

                            if (pieShadow != null && pieFill == null) {
                                PCShadow.clearShadow(paint);
                            }

                            PCStroke.clearStroke(paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty implementation over the base class.  Use the function parameters from
     * {@link PCCircleDataSeries#render(Canvas, float, float, float, PCFill, PCStroke, float, double, double, double, RectF)}.
     */
    @Override
    public void render(Canvas canvas, float xAxisContentOffset, double xAxisScale, PCAxisScaleType xAxisScaleType, double xAxisMinimumValue, double xAxisMaximumValue, double yAxisScale, double yAxisMinimumValue, double yAxisMaximumValue, RectF contentRect) {
    }

    /**
     * Circle series ignore the bar placement render.
     */
    @Override
    public void render(Canvas canvas, PCBarDataSeriesPlacement barDataSeriesPlacement, float xAxisContentOffset, double xAxisScale, PCAxisScaleType xAxisScaleType, double xAxisMinimumValue, double xAxisMaximumValue, double yAxisScale, double yAxisMinimumValue, double yAxisMaximumValue, RectF contentRect) {
    }
}
