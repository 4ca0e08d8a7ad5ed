/*
 * Holds one plotted value: its series id, series type, an x as a long and a y as a double,
 * optional style objects, and the on-screen rectangle it was last laid out into. The layout
 * rectangle is transient and drives hit testing: getPathPoint gives its center, and containsPoint
 * tests a position either against the rectangle or against the vertical band it spans across the
 * view. A point with no rectangle, or with a zero-width one, counts as not drawn.
 */
package com.bridezo.peacock.plot.datapoint;

import android.graphics.PointF;
import android.graphics.RectF;

import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCShadow;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.plot.PCDataPointIndicator;
import com.bridezo.peacock.plot.PCDataSeriesType;

import java.io.Serializable;

public class PCDataPoint implements Serializable {

    public PCStroke stroke;
    public PCFill fill;
    public PCShadow shadow;
    public PCDataPointIndicator indicator;
    public PCStroke backgroundStroke;
    public PCFill backgroundFill;

    /**
     * Screen rectangles are not serialized, so a deserialized point has none until it is laid out
     * again.
     */
    public transient RectF pathRect = null;
    public transient RectF dragPathRect = null;
    public String seriesId;
    public PCDataSeriesType type = PCDataSeriesType.UNKNOWN;
    public long x = 0L;
    public double y = 0;
    public double stackOffsetY = 0;
    public double yMultiplier = 1d;


    public PCDataPoint(PCDataSeriesType type, String seriesId, long x, double y) {
        super();
        setType(type);
        initialize(seriesId, x, y);
    }


    public void initialize(String seriesId, long x, double y) {
        setSeriesId(seriesId);
        setX(x);
        setY(y);
    }


    public String getSeriesId() {
        return this.seriesId;
    }


    /**
     * Stores a new String copy of a non-null id.
     */
    public void setSeriesId(String seriesId) {
        if ( seriesId == null ) {
            this.seriesId = null;
        } else {
            this.seriesId = new String(seriesId);
        }
    }


    public void setType(PCDataSeriesType type) {
        this.type = type;
    }


    public long getX() {
        return this.x;
    }


    public void setX(long x) {
        if ( this.type == PCDataSeriesType.CIRCLE ) {}
        this.x = x;
    }


    public double getY() {
        return this.y;
    }


    public void setY(double y) {
        this.y = y;
    }


    public double getStackOffsetY() {
        return this.stackOffsetY;
    }


    public void setStackOffsetY(double stackOffsetY) {
        this.stackOffsetY = stackOffsetY;
    }


    public double getyMultiplier() {
        return this.yMultiplier;
    }


    public void setyMultiplier(double yMultiplier) {
        this.yMultiplier = yMultiplier;
    }


    public PCDataPointIndicator getIndicator() {
        return indicator;
    }


    public PCStroke getStroke() {
        return stroke;
    }


    public PCFill getFill() {
        return fill;
    }


    public PCShadow getShadow() {
        return shadow;
    }


    public PCStroke getBackgroundStroke() {
        return backgroundStroke;
    }


    public PCFill getBackgroundFill() {
        return backgroundFill;
    }


    public RectF getPathRect() {
        return pathRect;
    }


    /**
     * Copies the values, so the caller may keep reusing its RectF.
     */
    public void setPathRect(RectF rect) {
        if ( this.pathRect == null ) {
            this.pathRect = new RectF(rect);
        } else {
            this.pathRect.set(rect);
        }
    }


    /**
     * Returns a fresh PointF on each call, so callers may change it without moving the point.
     */
    public PointF getPathPoint() {
        return this.pathRect == null || this.pathRect.width() == 0 ? null : new PointF(this.pathRect.centerX(), this.pathRect.centerY());
    }


    /**
     * Highlight mode needs a direct hit on pathRect; otherwise only the horizontal span matters,
     * stretched to viewRect's full height. With pathRect (10,40,20,60) and a viewRect with top 0
     * and bottom 200, the position (15,150) misses in highlight mode but hits otherwise.
     */
    public boolean containsPoint(long x, float y, boolean forPointHighlight, RectF viewRect, boolean forInfoViews) {

        boolean result;

        if ( this.pathRect == null || this.pathRect.width() == 0 ) {
            result = false;

        } else if ( forPointHighlight ) {
            result = this.pathRect.contains(x, y);

        } else {
            RectF rect = this.pathRect;

            // Info views use the horizontal span of a nonempty dragPathRect in place of
            // pathRect's.
            if ( forInfoViews && this.dragPathRect != null && this.dragPathRect.width() != 0 ) {
                rect = this.dragPathRect;
            }

            rect = new RectF(rect.left, viewRect.top, rect.right, viewRect.bottom);
            result = rect.contains(x, y);
        }

        return result;
    }

}
