/*
 * Draws a partial-circle (arc) form of the circle chart. It keeps its own end angle instead of
 * start plus a full turn, and it overrides the layout, background and axis steps that the
 * inherited render sequence calls. When the start and end angles form a straight pair (top/bottom
 * or left/right), layout doubles the span on the open side, sizes preAxisInnerRadius to a quarter
 * of the space, and the renderers move the arc center onto an edge of yAxisRect. The arc is then
 * drawn at twice that radius. The optional arc background fill and stroke paint the band between
 * the outer arc and an inner arc set by the ring widths.
 */
package com.bridezo.peacock.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCMathUtils;
import com.bridezo.peacock.plot.dataseries.PCCircleDataSeries;

public class PCArcChart extends PCCircleChart {
    /**
     * The super constructor sets a top start angle; it is replaced here so the default arc runs
     * from left to right.
     */
    public PCArcChart(Context context) {
        super(context);
        setStartAngle(PCMathUtils.ANGLE_DEGREES_LEFT);
        setEndAngle(PCMathUtils.ANGLE_DEGREES_RIGHT);
    }

    /** fields */
    public float endAngle = PCMathUtils.ANGLE_DEGREES_RIGHT;
    /**
     * Fill and stroke for the band behind the rings; each is drawn only when non-null.
     */
    public PCFill arcBackgroundFill = null;
    public PCStroke arcBackgroundStroke = null;

    /** getters/setters */
    @Override
    public float getEndAngle() {
        return endAngle;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    /**
     * Used for rings with no width of their own, and as the band thickness fallback in
     * renderCircleBackgroundFill.
     */
    @Override
    public float defaultSeriesBarWidth() {
        return PCCircleDataSeries.defaultArcSeriesBarWidth(getContext());
    }

    public PCFill getArcBackgroundFill() {
        return arcBackgroundFill;
    }

    /**
     * Null clears the field. The first non-null value builds a new PCFill from it, and later
     * values go through set on that same instance, so the chart keeps one object of its own.
     */
    public void setArcBackgroundFill(PCFill arcBackgroundFill) {
        if (arcBackgroundFill == null) {
            this.arcBackgroundFill = arcBackgroundFill;
        } else if (this.arcBackgroundFill == null) {
            this.arcBackgroundFill = new PCFill(arcBackgroundFill);
        } else {
            this.arcBackgroundFill.set(arcBackgroundFill);
        }
    }

    public PCStroke getArcBackgroundStroke() {
        return arcBackgroundStroke;
    }

    /**
     * Same null, first-value and later-value handling as setArcBackgroundFill.
     */
    public void setArcBackgroundStroke(PCStroke arcBackgroundStroke) {
        if (arcBackgroundStroke == null) {
            this.arcBackgroundStroke = arcBackgroundStroke;
        } else if (this.arcBackgroundStroke == null) {
            this.arcBackgroundStroke = new PCStroke(arcBackgroundStroke);
        } else {
            this.arcBackgroundStroke.set(arcBackgroundStroke);
        }
    }

    /** methods */
    @Override
    public void initializeChartRects(RectF rect) {
        // If there is an general inset, offset and resize for it
        RectF innerRect = new RectF(
                rect.left + inset.getLeft(),
                rect.top + inset.getTop(),
                rect.right - inset.getRight(),
                rect.bottom - inset.getBottom());

        // Pad the rect for the axis lines
        float availableWidth = innerRect.width();
        float availableHeight = innerRect.height();

        // We need to reduce the data rect by what the axis line takes
        preAxisSize = yAxis.getOuterLineAndDataLabelSize();

        // A top/bottom arc is a half circle bulging sideways, so its full diameter fits in twice
        // the width. Example: a 200 x 400 rect becomes 400 x 400, giving a radius of 100, which is
        // drawn as 200.
        if ((this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_TOP && this.endAngle == PCMathUtils.ANGLE_DEGREES_BOTTOM) ||
                (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_BOTTOM && this.endAngle == PCMathUtils.ANGLE_DEGREES_TOP)) {
            availableWidth *= 2;
        }
        // Likewise a left/right half circle needs only half its diameter in height. Example: 400 x
        // 200 becomes 400 x 400, so preAxisInnerRadius is 100.
        if ((this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_LEFT && this.endAngle == PCMathUtils.ANGLE_DEGREES_RIGHT) ||
                (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_RIGHT && this.endAngle == PCMathUtils.ANGLE_DEGREES_LEFT)) {
            availableHeight *= 2;
        }

        // Removes the axis line and label size from both sides before the radius is chosen.
        availableWidth -= preAxisSize.getWidth() * 2;
        availableHeight -= preAxisSize.getHeight() * 2;

        // Radius of the arc, a quarter of the available space
        preAxisInnerRadius = Math.min(availableWidth / 4f, availableHeight / 4f);

        // Start from the center
        float x = innerRect.centerX();
        float y = innerRect.centerY();

        // Shifts the center toward one side. Continuing the 200 x 400 example: x = left + |200 -
        // 100| = left + 100, so dataSeriesRect spans the whole width.
        if ((this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_TOP && this.endAngle == PCMathUtils.ANGLE_DEGREES_BOTTOM) ||
                (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_BOTTOM && this.endAngle == PCMathUtils.ANGLE_DEGREES_TOP)) {
            x = innerRect.left + Math.abs(innerRect.width() - preAxisInnerRadius);
        }

        // For the 400 x 200 example, y = top + |200 - 100| = top + 100, so dataSeriesRect covers
        // top to top + 200.
        if ((this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_LEFT && this.endAngle == PCMathUtils.ANGLE_DEGREES_RIGHT) ||
                (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_RIGHT && this.endAngle == PCMathUtils.ANGLE_DEGREES_LEFT)) {
            y = innerRect.top + Math.abs(innerRect.height() - preAxisInnerRadius);
        }

        // Create the data series rect
        dataSeriesRect = new RectF(x - preAxisInnerRadius, y - preAxisInnerRadius, x + preAxisInnerRadius, y + preAxisInnerRadius);

        // The arc chart has no x axis, so its rect is empty.
        xAxisRect = new RectF(0, 0, 0, 0);

        // yAxisRect and dataSeriesRect are the same RectF object, so changing one changes the
        // other.
        yAxisRect = dataSeriesRect;

    }

    @Override
    public void renderCircleBackgroundFill(Canvas canvas) {
        // Skips all path building when none of the three background styles is set.
        if (circleBackgroundFill != null || arcBackgroundFill != null || arcBackgroundStroke != null) {
            float x = yAxisRect.centerX();
            // Places the arc center on the flat edge for straight angle pairs. Example: for left
            // to right, y becomes yAxisRect.bottom, so a radius-200 half circle fills the 400 x
            // 200 rect from the layout example.
            if (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_TOP && this.endAngle == PCMathUtils.ANGLE_DEGREES_BOTTOM) {
                x = yAxisRect.left;
            } else if (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_BOTTOM && this.endAngle == PCMathUtils.ANGLE_DEGREES_TOP) {
                x = yAxisRect.right;
            }

            float y = yAxisRect.centerY();
            if (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_LEFT && this.endAngle == PCMathUtils.ANGLE_DEGREES_RIGHT) {
                y = yAxisRect.bottom;
            } else if (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_RIGHT && this.endAngle == PCMathUtils.ANGLE_DEGREES_LEFT) {
                y = yAxisRect.top;
            }

            Path path = new Path();
            // The drawn radius is twice preAxisInnerRadius, matching the doubled radius passed to
            // the axis.
            RectF arcRect = new RectF(x - preAxisInnerRadius * 2, y - preAxisInnerRadius * 2, x + preAxisInnerRadius * 2, y + preAxisInnerRadius * 2);
            // The sweep is the absolute angle difference, so the arc always runs in the positive
            // direction from the start angle.
            float arcSize = Math.abs(this.endAngle - this.getStartAngle());
            path.addArc(arcRect, this.getStartAngle(), arcSize);

            Paint arcPaint = new Paint();
            // The circle background is drawn from the outer arc alone, before the inner arc is
            // added to the path.
            if (circleBackgroundFill != null) {
                circleBackgroundFill.setFill(arcPaint, true);
                canvas.drawPath(path, arcPaint);
            }

            if (arcBackgroundFill != null || arcBackgroundStroke != null) {
                // Band thickness equals the gap left after the rings. Example: pre 100 and post 60
                // inset the arc rect by 40, so the outer radius is 200 and the inner radius is
                // 160. A negative gap falls back to the default bar width.
                float radius = preAxisInnerRadius - postAxisOuterRadius;
                if (radius < 0) {
                    radius = defaultSeriesBarWidth();
                }
                arcRect.inset(radius, radius);
                // Traces the inner arc backwards from the end angle without moving the pen, so
                // close() joins the two arcs into one closed band shape.
                path.arcTo(arcRect, this.getStartAngle() + arcSize, -arcSize, false);
                path.close();
                if (arcBackgroundFill != null) {
                    arcBackgroundFill.setFill(arcPaint, true);
                    canvas.drawPath(path, arcPaint);
                }
                if (arcBackgroundStroke != null) {
                    arcBackgroundStroke.setStroke(arcPaint, true);
                    canvas.drawPath(path, arcPaint);
                }
            }
        }
    }

    @Override
    public void renderAxisLineAndDataLabels(Canvas canvas) {
        // Uses the same center rules as renderCircleBackgroundFill so the axis sits on the drawn
        // arc.
        float x = yAxisRect.centerX();
        if (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_TOP && this.endAngle == PCMathUtils.ANGLE_DEGREES_BOTTOM) {
            x = yAxisRect.left;
        } else if (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_BOTTOM && this.endAngle == PCMathUtils.ANGLE_DEGREES_TOP) {
            x = yAxisRect.right;
        }

        float y = yAxisRect.centerY();
        if (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_LEFT && this.endAngle == PCMathUtils.ANGLE_DEGREES_RIGHT) {
            y = yAxisRect.bottom;
        } else if (this.getStartAngle() == PCMathUtils.ANGLE_DEGREES_RIGHT && this.endAngle == PCMathUtils.ANGLE_DEGREES_LEFT) {
            y = yAxisRect.top;
        }

        // Radii are doubled to match the arc drawn at twice preAxisInnerRadius.
        yAxis.renderAxisLineAndDataLabels(canvas, this.getStartAngle(),
                this.getEndAngle(), new PointF(x, y), preAxisInnerRadius * 2, postAxisOuterRadius * 2);
    }
}
