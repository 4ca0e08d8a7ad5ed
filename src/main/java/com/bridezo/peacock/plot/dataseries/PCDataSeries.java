/*
 * Holds the shared state of one plotted series: its id, its stroke, fill and shadow styles with
 * their selected variants, its data points, a selection value and a reusable anti-aliased Paint.
 * Width, bar layout and drawing are left to subclasses. The style setters never keep the caller's
 * instance: they copy into an existing object or build a new one. Each normal-style setter also
 * overwrites the matching selected style. The fill setter reads the series type, so subclasses set
 * the type before calling initialize. Two static helpers look up a point in an X-sorted list by
 * halving the list recursively.
 */
package com.bridezo.peacock.plot.dataseries;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.java.util.PCArrayList;
import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCShadow;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * The base class for an object that defines a series of data points.  Individual PCDataSeries
 * classes are expected to define the following features of a data series:
 *      1. Properties
 *      2. Methods
 *      3. Render operations
 */
public abstract class PCDataSeries implements Serializable
{

    /**
     * Shared by every draw of the series. Subclasses call resetPaint before drawing so that
     * settings left from a previous render do not carry over.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public String seriesId;
    public PCStroke stroke;
    public PCStroke selectedStroke;
    public PCFill fill;
    public PCFill selectedFill;
    public PCShadow shadow;
    public PCShadow selectedShadow;

    public PCDataSeriesType type = PCDataSeriesType.UNKNOWN;
    public boolean renderAboveGridLines = true;
	/**
	 * Kept in the order callers add them. The lookup helpers expect ascending X, and render walks
	 * the list in index order.
	 */
	public PCArrayList<PCDataPoint> dataPoints = new PCArrayList<>();
    /**
     * selectedValue is an X value and only counts while this flag is true. Clearing the flag
     * leaves the old number in selectedValue.
     */
    public boolean hasSelectedValue;
    public long selectedValue;
    public boolean isSelectable = true;
    public String stackGroupSeriesId = null;
    public int annotationColor;
    public PCDataSeriesAxisOffsetRenderStyle axisOffsetRenderStyle = PCDataSeriesAxisOffsetRenderStyle.NONE;

    /**
     * Applies the id and the three styles through their setters, then clears any selection. A null
     * style leaves both that style and its selected variant null.
     */
    public void initialize(String dataSeriesId, PCStroke stroke, PCFill fill, PCShadow shadow) {
        this.setSeriesId(dataSeriesId);
        this.setStroke(stroke);
        this.setFill(fill);
        this.setShadow(shadow);
        this.clearSelectedValue();
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String value) {
        // A null id is stored as an empty string, so getSeriesId never returns null; any other id
        // is kept as a fresh copy.
        seriesId = (value == null) ? "" : new String(value);
    }

    public PCDataSeriesType getType() {
        return type;
    }

    public abstract float getDataPointWidth();

    public abstract void setRenderBarWidth(float width);

    public abstract void setRenderBarOffset(float offset);

    public void setType(PCDataSeriesType type) {
        this.type = type;
    }

    public PCStroke getStroke() {
        return stroke;
    }

    /**
     * Reuses the existing stroke object when there is one, so a reference obtained earlier from
     * getStroke sees the new values; null drops the stroke. The selected stroke is then
     * overwritten as well, so a distinct selected style must be set after this call.
     */
    public void setStroke(PCStroke value) {
        if (value == null) {
            stroke = null;
        }
        else if (hasStroke()) {
            stroke.set(value);
        }
        else {
            stroke = new PCStroke(value);
        }
        setSelectedStroke(value);
    }

    public boolean hasStroke() {
        return (stroke != null);
    }

    public void setSelectedStroke(PCStroke value) {
        if (value == null) {
            selectedStroke = null;
        }
        else if (selectedStroke == null) {
            selectedStroke = new PCStroke(value);
        }
        else {
            selectedStroke.set(value);
        }
    }

    public PCFill getFill() {
        return fill;
    }

    /**
     * Uses the same copy-in-place rule as setStroke, and the selected fill follows the new value.
     */
    public void setFill(PCFill value) {
        if (value == null) {
            fill = null;
        }
        else if (hasFill()) {
            fill.set(value);
        }
        else {
            fill = new PCFill(value);
        }
        setSelectedFill(value);
        
        // A filled LINE or STEPPED series is drawn beneath the grid lines; any other type, or a
        // line with no fill, stays above them. For example, type LINE with a fill gives false, and
        // type LINE with a null fill gives true.
        setRenderAboveGridLines(((type != PCDataSeriesType.LINE && type != PCDataSeriesType.STEPPED) || fill == null));
    }

    public boolean hasFill() {
        return (fill != null);
    }

    public void setSelectedFill(PCFill value) {
        if (value == null) {
            selectedFill = null;
        }
        else if (selectedFill == null) {
            selectedFill = new PCFill(value);
        }
        else {
            selectedFill.set(value);
        }
    }

    public PCShadow getShadow() {
        return shadow;
    }

    /**
     * Uses the same copy-in-place rule as setStroke, and the selected shadow follows the new
     * value.
     */
    public void setShadow(PCShadow value) {
        if (value == null) {
            shadow = null;
        }
        else if (hasShadow()) {
            shadow.set(value);
        }
        else {
            shadow = new PCShadow(value);
        }
        
        setSelectedShadow(value);
    }

    public boolean hasShadow() {
        return (shadow != null);
    }

    public void setSelectedShadow(PCShadow value) {
        if (value == null) {
            selectedShadow = null;
        }
        else if (selectedShadow == null) {
            selectedShadow = new PCShadow(value);
        }
        else {
            selectedShadow.set(value);
        }
    }

    public boolean getRenderAboveGridLines() { return renderAboveGridLines; }

    public void setRenderAboveGridLines(boolean value) { renderAboveGridLines = value; }
    
    public PCArrayList<PCDataPoint> getDataPoints() {
    	return dataPoints;
    }

    /**
     * Assumes dataPoints is sorted by ascending X. It compares value with the middle element, then
     * recurses into the half before or after it through subList views. It returns null for a null
     * or empty list or when the value is absent. Example with X values 1, 3, 5, 7 and value 3:
     * index 2 holds 5, and 3 is smaller, so it searches [1, 3], whose index 1 holds 3. Matching is
     * exact equality against each point's X.
     */
    public static PCDataPoint dataPointWithValue(double value, List<PCDataPoint> dataPoints) {
        int count = (dataPoints == null) ? 0 : dataPoints.size();

        if (count == 0) {
            return null;
        }
        else if (count == 1) {
            PCDataPoint dataPoint = dataPoints.get(0);
            return value == dataPoint.getX() ? dataPoint : null;
        }
        else {
            // Use a "binary search" to find a data point at the desired X value.
            int index = count / 2;
            PCDataPoint dataPoint = dataPoints.get(index);

            if(value == dataPoint.getX()) {
                // We found the data point we want!
                return dataPoint;
            }
            else if(value < dataPoint.getX()) {
                // Look only in the lower half of dataPoints for another match.
                return (index > 0) ? PCDataSeries.dataPointWithValue(value, dataPoints.subList(0, index)) : null;
            }
            else {
                // Look only in the upper half of dataPoints for another match.
                return (index+1 < count) ? PCDataSeries.dataPointWithValue(value,
                        dataPoints.subList(index + 1, dataPoints.size())) : null;
            }
        }
    }

    /**
     * Tests the middle element with containsPoint. On a miss it recurses into the lower half when
     * buffer is below that element's X, and into the upper half otherwise, so only the points on
     * that path are ever tested. It returns null for a null or empty list or when no tested point
     * contains (x, y).
     */
    public static PCDataPoint dataPointAtPoint(long x, float y, double buffer, boolean trackX, RectF contentRect,
                                                  List<PCDataPoint> dataPointCollection, boolean trackY) {
        int count = (dataPointCollection == null) ? 0 : dataPointCollection.size();

        if (count == 0) {
            return null;
        }
        else if (count == 1) {
            PCDataPoint dataPoint = dataPointCollection.get(0);
            return (dataPoint.containsPoint(x, y, trackX, contentRect, trackY) ? dataPoint : null);
        }
        else {
            // Use a "binary search" to find a data point at the desired X value.
            int index = count / 2;
            PCDataPoint dataPoint = dataPointCollection.get(index);

            if(dataPoint.containsPoint(x, y, trackX, contentRect, trackY)) {
                // We found the data point we want!
                return dataPoint;
            }
            else if(buffer < dataPoint.getX()) {
                // Look only in the lower half of dataPointCollection for another match.
                return (index > 0) ? PCDataSeries.dataPointAtPoint(x, y, buffer, trackX, contentRect,
                        dataPointCollection.subList(0, index), trackY) : null;
            }
            else {
                // Look only in the upper half of dataPointCollection for another match.
                return (index+1 < count) ? PCDataSeries.dataPointAtPoint(x, y, buffer, trackX, contentRect,
                        dataPointCollection.subList(index + 1, dataPointCollection.size()), trackY) : null;
            }
        }
    }

    public boolean getIsSelectable() {
        return isSelectable;
    }

    public void setIsSelectable(boolean value) {
        isSelectable = value;
    }

    public String getStackGroupSeriesId() {
        return stackGroupSeriesId;
    }

    /**
     * Keeps a copy of a non-null id, and null clears it.
     */
    public void setStackGroupSeriesId(String value) {
        if (value == null) {
            stackGroupSeriesId = null;
        }
        else {
            stackGroupSeriesId = new String(value);
        }
    }

    public int getAnnotationColor() {
        return annotationColor;
    }

    public void setAnnotationColor(int value) {
        annotationColor = value;
    }

    public void setAxisOffsetRenderStyle(PCDataSeriesAxisOffsetRenderStyle value) {
        axisOffsetRenderStyle = value;
    }

    public void removeAllDataPoints() {
        dataPoints.clear();
    }

    public void addDataPoints(Collection<PCDataPoint> additionalDataPoints) {
        dataPoints.addAll(additionalDataPoints);
    }

    public void addDataPoint(long x, double y) {
    	// The new point is tagged with this series' current type and id, so the type should be set
    	// before points are added this way.
    	addDataPoint(new PCDataPoint(type, seriesId, x, y));
    }
    
    public void addDataPoint(PCDataPoint dataPoint) {
    	dataPoints.add(dataPoint);
    }

    /**
     * Replaces the contents in place, keeping the same list object that getDataPoints returned.
     */
    public void setDataPoints(Collection<PCDataPoint> dataPoints) {
        removeAllDataPoints();
        addDataPoints(dataPoints);
    }
    
    public abstract void render(Canvas canvas, float xAxisContentOffset,
    		double xAxisScale, PCAxisScaleType xAxisScaleType, double xAxisMinimumValue, double xAxisMaximumValue,
    		double yAxisScale, double yAxisMinimumValue, double yAxisMaximumValue, RectF contentRect);

    public abstract boolean isBarWidthSet();

    public void setSelectedValue(long value) {
        selectedValue = value;
        hasSelectedValue = true;
    }
    
    public void clearSelectedValue() {
        hasSelectedValue = false;
    }

    // Can be used by subclasses to reset the internal paint object.
    public void resetPaint() {
        paint.reset();
        // Paint.reset also clears the flags, so anti-aliasing has to be switched back on.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

}
