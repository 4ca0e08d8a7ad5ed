/*
 * Holds the scale of one chart dimension (an X or Y axis, or a CIRCLE_X/CIRCLE_Y axis for round
 * charts) and draws it. A caller feeds data series or explicit values in through
 * setAxisIncrementFromDataSeries, setAxisIncrementFromMinMaxValues or setManualDataLabelValues,
 * which settle minimumValue, maximumValue and axisIncrement. Then createDataLabelsForMinMaxValues
 * or createDataLabelsFromDataSeries fills the shared dataLabels list, and the layout getters
 * report how much room the axis line, ticks and labels need. The render methods then turn values
 * into pixels with getScaleForRect and getContentStartingPointForRect. One Paint and one Path
 * field are reused by renderStroke to batch runs of line segments into single draw calls. Ranges
 * and labels must be computed before any scale or render call, because X-axis grid lines, ticks
 * and labels are spaced by label count and Y-axis ones by axisIncrement.
 */
package com.bridezo.peacock.axis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bridezo.peacock.annotation.PCAnnotation;
import com.bridezo.peacock.annotation.PCAnnotationPlacement;
import com.bridezo.peacock.core.PCFont;
import com.bridezo.peacock.core.PCPoint;
import com.bridezo.peacock.core.PCSize;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCMathUtils;
import com.bridezo.peacock.core.utils.PCNumberUtils;
import com.bridezo.peacock.core.utils.PCStringUtils;
import com.bridezo.peacock.core.utils.PCUIUtils;
import com.bridezo.peacock.plot.PCDataPointIndicator;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

import static java.lang.Math.abs;
import static java.lang.Math.ceil;
import static java.lang.Math.cos;
import static java.lang.Math.floor;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.round;
import static java.lang.Math.sin;

/**
 * Scale and label values for a chart's dimension.
 */
public class PCAxis implements Serializable {

    /**
     * Public, mutable, static default colors read by defaultGridLineStroke and
     * defaultTickMarkStrokeForType; the X value is chosen only when the type is X, and every other
     * type gets the Y value. Changing one affects every axis built afterwards.
     */
    public static int PCAXIS_X_GRID_LINE_COLOR = 0xffe5e5e5;
    public static int PCAXIS_X_TICK_MARK_COLOR = 0xff999999;
    public static int PCAXIS_Y_GRID_LINE_COLOR = 0xff666666;
    public static int PCAXIS_Y_TICK_MARK_COLOR = 0xff999999;
    /**
     * Default color for the stroke drawn at value 0; the constructor uses it for both the zero
     * grid line and the zero tick mark.
     */
    public static int PCAXIS_ZERO_GRID_LINE_COLOR = 0xff999999;

    /**
     * Y-axis ranges aim for between this minimum and the maximum below of increments between the
     * snapped minimum and maximum.
     */
    public static int PCAXIS_Y_GRID_LINE_MIN_COUNT = 3;
    public static int PCAXIS_Y_GRID_LINE_MAX_COUNT = 5;
    /**
     * Loop bound over PCAXIS_Y_INCREMENT_BASE, so it must not exceed that array's length;
     * candidate increments are a base times a power of PCAXIS_Y_INCREMENT_MULTIPLIER (0.2, 0.5, 1,
     * 2, 5, 10, 20 ...).
     */
    public static int PCAXIS_Y_INCREMENT_BASE_COUNT = 3;
    public static float[] PCAXIS_Y_INCREMENT_BASE = {0.2f, 0.5f, 1.0f};
    public static float PCAXIS_Y_INCREMENT_MULTIPLIER = 10.0f;

    /**
     * Needed for dp-to-pixel conversion and passed to every data label and annotation this axis
     * creates.
     */
    public Context context;
    /**
     * Optional; when null, label text falls back to Double.toString or Long.toString of the value.
     */
    public PCAxisDataSource datasource;

    public PCAxisType type;
    public PCAxisPlacement placement;
    /** Intended padding from data series rendering rect to axis line */
    public float axisPadding;
    public PCStroke axisStroke;
    public float axisContentOffset;                // used for pre/post padding on x-axis only
    public double axisIncrement;                   // what is the amount between each tick mark
    public float minimumDataLabelAreaSize;         // minimum size for axis data labels area
    public PCAxisScaleType axisScaleType;
    public PCStroke majorGridLineStroke;           // used for both x-axis and y-axis; null, if no grid line drawn
    public float majorTickMarkLength;              // 0 for no tick marks
    public PCStroke majorTickMarkStroke;
    public PCStroke zeroGridLineStroke;            // y-axis only; null, if no grid line drawn
    public float zeroTickMarkLength;
    public PCStroke zeroTickMarkStroke;            // y-axis only; null, if no tick mark drawn
    public double minimumValue;
    public double maximumValue;
    /**
     * Bounds the range must cover: the minimum may not end above highestMinimumValue and the
     * maximum may not end below lowestMaximumValue, but only while the matching has-flag is true.
     */
    public double highestMinimumValue;
    public double lowestMaximumValue;
    public boolean hasHighestMinimumValue;
    public boolean hasLowestMaximumValue;
    /**
     * Distinct-value count set by createDataLabelsFromDataSeries; drives ONE_TO_ONE X scaling and
     * the angle step on circle axes, with zero meaning fall back to a default slice count.
     */
    public long numAxisPoints;

    public boolean hasManualDataLabels;
    public PCAxisLabelPlacement dataLabelPlacement;
    public PCFont dataLabelFont;
    public int dataLabelTextColor;
    public int activeDataLabelTextColor;
    public int zeroDataLabelTextColor;
    public int dataLabelTextBackgroundColor;
    /**
     * Shared list rebuilt by the create methods and read by every renderer; on X axes the list
     * size, not the values, sets the spacing of grid lines, ticks and labels.
     */
    public ArrayList<PCAxisDataLabel> dataLabels;
    public float axisDataLabelsAreaSize;           // actual size for axis data labels area
    /**
     * Selection state: selectedIndex -1 means no index, and selectedValue counts only while
     * hasSelectedValue is true.
     */
    public double selectedValue;
    public int selectedIndex;
    public boolean hasSelectedValue;
    /**
     * Reused across renderStroke calls so several segments can be appended to one Path and drawn
     * once; renderStroke resets both when it starts a new path.
     */
    public Paint paint;
    public Path path;
    /**
     * Sweep direction for circle axes: CW walks angles forward from startAngle, anything else
     * walks backward from endAngle.
     */
    public Path.Direction direction = Path.Direction.CW;

    public ArrayList<PCAnnotation> annotations;
    /**
     * Indicator drawn in place of the ordinary tick line at the selected label's position; null
     * keeps plain ticks.
     */
    public PCDataPointIndicator selectedMajorTickMark;

    /**
     * Allocates and sets axis information and path and paint resources.
     *
     * @param context context for properly calculating metrics
     * @param type X, Y or a circle axis
     * @param placement location of the axis
     */
    public PCAxis(Context context, PCAxisType type, PCAxisPlacement placement) {
        // Every field is first given a neutral value, then the defaults derived from context and
        // type are applied through the setters below.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.path = null;

        this.highestMinimumValue = 0.0;
        this.hasHighestMinimumValue = false;
        // These two values do not last: clearMinimumMaximumValues further down sets the lowest
        // maximum back to 0 and its flag to false.
        this.lowestMaximumValue = 10.0;
        this.hasLowestMaximumValue = true;
        this.hasManualDataLabels = false;
        this.axisDataLabelsAreaSize = 0.0f;

        this.selectedValue = -1.0;
        this.selectedIndex = -1;
        this.hasSelectedValue = false;

        this.numAxisPoints = 0L;
        this.datasource = null;
        // Overwritten below with the type argument; the placeholder only keeps the field non-null
        // until then.
        this.type = PCAxisType.X;
        this.axisPadding = 0.0f;
        this.axisStroke = null;
        this.axisContentOffset = 0.0f;
        this.axisIncrement = 1.0;
        this.axisScaleType = PCAxisScaleType.LINEAR;
        this.majorGridLineStroke = null;
        this.majorTickMarkLength = 0.0f;
        this.selectedMajorTickMark = null;
        this.majorTickMarkStroke = null;
        this.zeroGridLineStroke = null;
        this.zeroTickMarkLength = 0.0f;
        this.zeroTickMarkStroke = null;
        this.minimumValue = 0.0;
        this.maximumValue = 0.0;
        this.dataLabelPlacement = PCAxisLabelPlacement.NONE;
        this.direction = Path.Direction.CW;
        this.dataLabelFont = null;
        this.dataLabelTextColor = 0;
        this.activeDataLabelTextColor = 0;
        this.dataLabelTextBackgroundColor = 0;
        this.dataLabels = new ArrayList<PCAxisDataLabel>();
        this.zeroDataLabelTextColor = 0;
        this.minimumDataLabelAreaSize = 0.0f;
        this.annotations = new ArrayList<PCAnnotation>();
        this.context = context;

        this.type = type;

        this.setPlacement(placement);
        this.axisPadding = PCUIUtils.dpToPixel(context, 5);
        // The setter sees a null field here, so it wraps the default stroke in a new PCStroke
        // instance instead of keeping the returned object.
        this.setAxisStroke(defaultGridLineStroke(context, this.type));

        this.setMajorGridLineStroke(defaultGridLineStroke(context, this.type));
        this.majorTickMarkLength = PCUIUtils.dpToPixel(context, 10);
        this.setMajorTickMarkStroke(defaultTickMarkStrokeForType(context, this.type));

        this.setZeroGridLineStroke(new PCStroke(PCAXIS_ZERO_GRID_LINE_COLOR, defaultGridLineThickness(context)));
        // The zero tick mark starts with the same stroke settings as the zero grid line.
        this.setZeroTickMarkStroke(this.zeroGridLineStroke);

        // Nothing is selected yet, so this only resets selectedIndex to -1; no label colors are
        // touched.
        this.clearSelectedValue();
        this.clearMinimumMaximumValues();

        this.setDataLabelFont(PCAxisDataLabel.defaultDataLabelFont(context));
        this.setDataLabelPlacement(PCAxis.defaultAxisDataLabelsPlacementForType(type, placement));
        this.setDataLabelTextColor(PCAxisDataLabel.defaultDataLabelTextColor());
        this.setActiveDataLabelTextColor(PCAxisDataLabel.activeDataLabelTextColor());
        this.setZeroDataLabelTextColor(PCAxisDataLabel.zeroDataLabelTextColor());
        // Until labels are built, the reserved label area equals this minimum; the create methods
        // later replace it with measured sizes.
        this.setMinimumDataLabelAreaSize(PCAxis.defaultMinimumDataLabelAreaSize(context));
        this.axisDataLabelsAreaSize = this.minimumDataLabelAreaSize;
    }

    public PCAxis(Context context, PCAxisType type) {
        // Uses POST placement for X axes and PRE placement for every other type.
        this(context, type, PCAxis.defaultAxisPlacement(type));
    }

    public void setType( PCAxisType type) {
        // Only the circle types change other settings: they drop the axis line, tick marks and
        // labels and force a linear scale. Switching back to X or Y restores none of these.
        this.type = type;
        if (this.type == PCAxisType.CIRCLE_X) {
            this.setAxisStroke(null);
            this.majorTickMarkLength = 0.0f;
            this.dataLabelPlacement = PCAxisLabelPlacement.NONE;
            this.axisScaleType = PCAxisScaleType.LINEAR;
            this.setMinimumDataLabelAreaSize(0.0f);
        } else if (this.type == PCAxisType.CIRCLE_Y) {
            this.setAxisStroke(null);
            this.majorTickMarkLength = 0.0f;
            this.dataLabelPlacement = PCAxisLabelPlacement.NONE;
            this.axisScaleType = PCAxisScaleType.LINEAR;
            this.setMinimumDataLabelAreaSize(0.0f);
        }
    }

    public PCAxisType type() {
        return this.type;
    }

    public PCAxisDataSource getDatasource() {
        return this.datasource;
    }

    public void setDataSource(PCAxisDataSource datasource) {
        this.datasource = datasource;
    }

    public PCAxisType getType() {
        return this.type;
    }

    public PCAxisPlacement getPlacement() {
        return this.placement;
    }

    public void setPlacement(PCAxisPlacement placement) {
        this.placement = placement;
    }

    public float getAxisPadding() {
        return this.axisPadding;
    }

    public void setAxisPadding(float value) {
        this.axisPadding = value;
    }

    /**
     * Shared pattern for the stroke setters: null removes the stroke, the first non-null value
     * creates a new PCStroke, and later values update the existing instance in place with set(),
     * so anything holding the old reference sees the change.
     */
    public void setAxisStroke(PCStroke value) {
        if (value == null) {
            this.axisStroke = null;
        } else if (this.axisStroke == null) {
            this.axisStroke = new PCStroke(value);
        } else {
            this.axisStroke.set(value);
        }
    }

    public float getAxisContentOffset() {
        return this.axisContentOffset;
    }

    public void setAxisContentOffset(float axisContentOffset) {
        this.axisContentOffset = axisContentOffset;
    }

    public double getAxisIncrement() {
        return this.axisIncrement;
    }

    public void setNumAxisPoints(long numAxisPoints) {
        this.numAxisPoints = numAxisPoints;
    }

    public PCAxisScaleType getAxisScaleType() {
        return this.axisScaleType;
    }

    public void setAxisScaleType(PCAxisScaleType axisScaleType) {
        this.axisScaleType = axisScaleType;
    }

    /**
     * Same null / create / update-in-place pattern as setAxisStroke; a null stroke turns off major
     * grid lines and leaves tick marks to majorTickMarkStroke alone.
     */
    public void setMajorGridLineStroke(PCStroke value) {
        if (value == null) {
            this.majorGridLineStroke = null;
        } else if (this.majorGridLineStroke == null) {
            this.majorGridLineStroke = new PCStroke(value);
        } else {
            this.majorGridLineStroke.set(value);
        }
    }

    public float getMajorTickMarkLength() {
        return this.majorTickMarkLength;
    }

    public void setMajorTickMarkLength(float majorTickMarkLength) {
        this.majorTickMarkLength = majorTickMarkLength;
    }

    /**
     * Same null / create / update-in-place pattern, applied to the selection indicator drawn on
     * the selected tick.
     */
    public void setSelectedMajorTickMark(PCDataPointIndicator value) {
        if (value == null) {
            this.selectedMajorTickMark = null;
        } else if (this.selectedMajorTickMark == null) {
            this.selectedMajorTickMark = new PCDataPointIndicator(value);
        } else {
            this.selectedMajorTickMark.set(value);
        }
    }

    /**
     * Same pattern; when this stroke is null, the tick renderers fall back to majorGridLineStroke.
     */
    public void setMajorTickMarkStroke(PCStroke value) {
        if (value == null) {
            this.majorTickMarkStroke = null;
        } else if (this.majorTickMarkStroke == null) {
            this.majorTickMarkStroke = new PCStroke(value);
        } else {
            this.majorTickMarkStroke.set(value);
        }
    }

    /**
     * Same pattern; a null stroke means no separately drawn zero line in renderGridLines.
     */
    public void setZeroGridLineStroke(PCStroke value) {
        if (value == null) {
            this.zeroGridLineStroke = null;
        } else if (this.zeroGridLineStroke == null) {
            this.zeroGridLineStroke = new PCStroke(value);
        } else {
            this.zeroGridLineStroke.set(value);
        }
    }

    public void setZeroTickMarkLength(float zeroTickMarkLength) {
        this.zeroTickMarkLength = zeroTickMarkLength;
    }

    /**
     * Same pattern; when null, the Y-axis tick renderer falls back to zeroGridLineStroke at value
     * 0.
     */
    public void setZeroTickMarkStroke(PCStroke value) {
        if (value == null) {
            this.zeroTickMarkStroke = null;
        } else if (this.zeroTickMarkStroke == null) {
            this.zeroTickMarkStroke = new PCStroke(value);
        } else {
            this.zeroTickMarkStroke.set(value);
        }
    }

    public double getMinimumValue() {
        return this.minimumValue;
    }

    public double getMaximumValue() {
        return this.maximumValue;
    }

    public PCAxisLabelPlacement getDataLabelPlacement() {
        return this.dataLabelPlacement;
    }

    public void setDataLabelPlacement(PCAxisLabelPlacement dataLabelPlacement) {
        this.dataLabelPlacement = dataLabelPlacement;
    }

    public PCFont getDataLabelFont() {
        return this.dataLabelFont;
    }

    public void setDataLabelFont(PCFont dataLabelFont) {
        // There is no null branch, so the value is always handed to the PCFont constructor or to
        // set(); the font can be updated but not removed.
        if (this.dataLabelFont == null) {
            this.dataLabelFont = new PCFont(dataLabelFont);
        } else {
            this.dataLabelFont.set(dataLabelFont);
        }
    }

    public int getDataLabelTextColor() {
        return this.dataLabelTextColor;
    }

    public void setDataLabelTextColor(int dataLabelTextColor) {
        this.dataLabelTextColor = dataLabelTextColor;
    }

    public void setActiveDataLabelTextColor(int activeDataLabelTextColor) {
        this.activeDataLabelTextColor = activeDataLabelTextColor;
    }

    public void setZeroDataLabelTextColor(int zeroDataLabelTextColor) {
        this.zeroDataLabelTextColor = zeroDataLabelTextColor;
    }

    public ArrayList<PCAxisDataLabel> getDataLabels() {
        return this.dataLabels;
    }

    public float getMinimumDataLabelAreaSize() {
        return this.minimumDataLabelAreaSize;
    }

    public void setMinimumDataLabelAreaSize(float minimumDataLabelAreaSize) {
        this.minimumDataLabelAreaSize = minimumDataLabelAreaSize;
    }

    public static float defaultMinimumDataLabelAreaSize(Context context) {
        return PCUIUtils.dpToPixel(context, 20);
    }

    public static PCAxisPlacement defaultAxisPlacement(PCAxisType type) {
        // Only X axes default to POST placement; Y and both circle types default to PRE.
        return (type == PCAxisType.X) ? PCAxisPlacement.POST : PCAxisPlacement.PRE;
    }

    public static PCAxisLabelPlacement defaultAxisDataLabelsPlacementForType(PCAxisType type, PCAxisPlacement placement) {
        // The result depends on placement alone: PRE gives PRE labels, POST gives POST labels, and
        // any other placement gives NONE.
        if (placement == PCAxisPlacement.PRE) {
            return PCAxisLabelPlacement.PRE;
        } else if (placement == PCAxisPlacement.POST) {
            return PCAxisLabelPlacement.POST;
        } else {
            return PCAxisLabelPlacement.NONE;
        }
    }

    public static float defaultGridLineThickness(Context context) {
        return PCUIUtils.dpToPixel(context, 1);
    }
    public static PCStroke defaultGridLineStroke(Context context, PCAxisType type) {
        // The stroke thickness is 1dp converted to pixels for the given context; only the color
        // depends on the type.
        return new PCStroke(((type == PCAxisType.X) ? PCAXIS_X_GRID_LINE_COLOR : PCAXIS_Y_GRID_LINE_COLOR), defaultGridLineThickness(context));
    }

    public static PCStroke defaultTickMarkStrokeForType(Context context, PCAxisType type) {
        return new PCStroke(((type == PCAxisType.X) ? PCAXIS_X_TICK_MARK_COLOR : PCAXIS_Y_TICK_MARK_COLOR), defaultGridLineThickness(context));
    }

    /**
     * Drops both range bounds and their flags, so the next range computation is driven only by
     * data and annotations.
     */
    public void clearMinimumMaximumValues() {
        this.minimumValue = 0.0;
        this.maximumValue = 0.0;
        this.highestMinimumValue = 0.0;
        this.lowestMaximumValue = 0.0;
        this.hasHighestMinimumValue = false;
        this.hasLowestMaximumValue = false;
    }

    public void setLowestMaximumValue( double lowestMaximumValue, boolean setAxisRange) {
        // Records a floor for the maximum. The range is recomputed only if the current maximum is
        // below it or the caller forces it; for example, max 4 with a lowest maximum of 10 sets
        // max to 10 and recomputes from the current minimum.
        this.lowestMaximumValue = lowestMaximumValue;
        this.hasLowestMaximumValue = true;

        if (this.maximumValue < lowestMaximumValue || setAxisRange) {
            this.maximumValue = lowestMaximumValue;
            this.setAxisIncrementFromMinMaxValues(this.minimumValue, lowestMaximumValue);
        }
    }

    public void setHighestMinimumValue( double highestMinimumValue, boolean setAxisRange) {
        // Mirror of setLowestMaximumValue: records a ceiling for the minimum and pulls the minimum
        // down to it when it is higher or when forced.
        this.highestMinimumValue = highestMinimumValue;
        this.hasHighestMinimumValue = true;

        if (this.minimumValue > highestMinimumValue || setAxisRange) {
            this.minimumValue = highestMinimumValue;
            this.setAxisIncrementFromMinMaxValues(highestMinimumValue, this.maximumValue);
        }
    }

    /**
     * Sets both bounds and recomputes at most once. lowestValue is the lowest maximum and
     * highestValue is the highest minimum, despite the ordering of the parameter names.
     */
    public void setLowestMaximumHighestMinimumValues( double lowestValue, double highestValue, boolean setAxisRange) {

        boolean updateAxisRange = false;

        this.lowestMaximumValue = lowestValue;
        this.hasLowestMaximumValue = true;

        if (this.maximumValue < lowestValue || setAxisRange) {
            this.maximumValue = lowestValue;
            updateAxisRange = true;
        }

        this.highestMinimumValue = highestValue;
        this.hasHighestMinimumValue = true;

        if (this.minimumValue > highestValue || setAxisRange) {
            this.minimumValue = highestValue;
            updateAxisRange = true;
        }

        if (updateAxisRange) {
            this.setAxisIncrementFromMinMaxValues(this.minimumValue, this.maximumValue);
        }
    }

    public void setAxisIncrementFromDataSeries( List<PCDataSeries> dataSeriesArray) {

        // Manual labels fix the range and CIRCLE_X keeps its range elsewhere, so neither is
        // rescanned from data.
        if (this.hasManualDataLabels || this.type == PCAxisType.CIRCLE_X) {
            return; // don't set for manual range
        }

        double minValue = 0.0;
        double maxValue = 0.0;

        // Seeds come from the bounds only when their flags are set; otherwise the scan starts from
        // 0.
        if (this.hasHighestMinimumValue) {
            minValue = min(this.minimumValue, this.highestMinimumValue);
        }
        if (this.hasLowestMaximumValue) {
            maxValue = max(this.maximumValue, this.lowestMaximumValue);
        }

        // These flags force the first data point to overwrite the seeds, so a lone point at x=5
        // yields min 5 rather than 0; the bounds are applied again inside
        // setAxisIncrementFromMinMaxValues.
        boolean determineMax = false;
        boolean determineMin = false;

        if (dataSeriesArray != null) {
            for (PCDataSeries dataSeries : dataSeriesArray) {
                List<PCDataPoint> dataPoints = dataSeries.getDataPoints();
                for (PCDataPoint dataPoint: dataPoints) {
                    if (this.type == PCAxisType.X) {
                        if (dataPoint.getX() > maxValue || !determineMax) {
                            maxValue = dataPoint.getX();
                            determineMax = true;
                        }

                        if (dataPoint.getX() < minValue || !determineMin) {
                            minValue = dataPoint.getX();
                            determineMin = true;
                        }
                    } else {
                        // Y-like axes measure the top of a stacked point, its own y plus the
                        // offset of the series below it.
                        double itemValue = dataPoint.getY();
                        itemValue = itemValue + dataPoint.getStackOffsetY();

                        if (itemValue > maxValue || !determineMax) {
                            maxValue = itemValue;
                            determineMax = true;
                        }

                        if (itemValue < minValue || !determineMin) {
                            minValue = itemValue;
                            determineMin = true;
                        }
                    }
                }
            }
        }
        // With a null list or no points, the range stays at the seeds (0, or the bound values) and
        // is still normalized by the call.
        this.setAxisIncrementFromMinMaxValues(minValue, maxValue);
    }

    public final void setAxisIncrementFromMinMaxValues(double minimumValue, double maximumValue) {
        // make sure annotations fit on chart
        if (this.annotations != null) {
            // Annotations widen the range so they stay on the chart: the annotation's coordinate
            // on this axis and, if present, its boundary value both push the minimum or maximum
            // outward.
            for (PCAnnotation annotation : this.annotations) {
                PCPoint dataPoint = annotation.getDataPoint();
                if (dataPoint != null) {
                    double annotationValue = ((this.type() == PCAxisType.X) ? dataPoint.x : dataPoint.y);
                    // Annotations whose coordinate equals Long.MAX_VALUE as a double are skipped
                    // and do not affect the range.
                    if (annotationValue != (double) Long.MAX_VALUE) {
                        if (annotationValue > maximumValue) {
                            maximumValue = annotationValue;
                        }
                        if (annotationValue < minimumValue) {
                            minimumValue = annotationValue;
                        }
                        Double boundaryValue = annotation.getBoundaryValue();
                        if (boundaryValue != null) {
                            if (boundaryValue > maximumValue) {
                                maximumValue = boundaryValue;
                            }
                            if (boundaryValue < minimumValue) {
                                minimumValue = boundaryValue;
                            }
                        }
                    }
                }
            }
        }

        if (this.hasHighestMinimumValue) {     // showing 0 at bottom, even if not data to show
            minimumValue = min(minimumValue, this.highestMinimumValue);
        }

        if (this.hasLowestMaximumValue) {
            maximumValue = max(maximumValue, this.lowestMaximumValue);
        }

        // Guarantees maximum >= minimum for every branch below.
        maximumValue = max(minimumValue, maximumValue);

        // Circle-X axes keep the raw range clamped at zero and a unit increment; no rounding is
        // done.
        if (this.type() == PCAxisType.CIRCLE_X) {
            this.axisIncrement = 1.0;
            this.minimumValue = (minimumValue < 0.0) ? 0.0 : minimumValue;
            this.maximumValue = max(0.0, maximumValue);
            return;
        } else if (this.type() == PCAxisType.CIRCLE_Y) {
            this.minimumValue = 0.0;
            this.maximumValue = max(0.0, maximumValue);
            this.axisIncrement = (this.numAxisPoints > 0 && this.maximumValue > 0.0) ? (this.maximumValue - this.minimumValue) / this.numAxisPoints : 1.0;
            return;
        } else if (this.type == PCAxisType.X) {
            this.axisIncrement = 1.0;
            this.minimumValue = minimumValue;
            this.maximumValue = maximumValue;
            return;
        }

        // determine the highest order of magnitude range of the axis
        double rangeValue = (maximumValue - minimumValue);
        // The rounding works on the larger absolute end of the range, so negative-only ranges are
        // sized by their magnitude.
        double rangeMinimumValue = abs(minimumValue);
        double rangeMaximumValue = abs(maximumValue);
        double rangeHighestValue = max(rangeMinimumValue, rangeMaximumValue);

        // The magnitude step only applies when the larger absolute end is at least 1; smaller
        // ranges go straight to the increment search.
        double baseIncrementFactor = pow(10.0, 0);    // 10^0
        if (baseIncrementFactor <= rangeHighestValue) {
            int incrementFactorIndex = 0;
            // Finds the first power of ten not below the highest value, then steps back one. For
            // 450 the loop stops at 1000 and the base is 100; for exactly 100 it stops at 100 and
            // the base is 10.
            while (pow(10.0, incrementFactorIndex) < rangeHighestValue) {
                incrementFactorIndex++;
            }

            incrementFactorIndex--;
            baseIncrementFactor = pow(10.0, incrementFactorIndex);

            // A finer step within that magnitude: base / (exponent * 10). Exponent 2 gives 100/20
            // = 5, and exponent 1 gives 10/10 = 1.
            double fineIncrementFactor = (incrementFactorIndex > 0) ? baseIncrementFactor / (incrementFactorIndex * 10) : baseIncrementFactor;
            // Handles a nearly flat series far from zero. For values 450 to 452 (range 2, fine
            // step 5), sums from 100 climb in steps of 5 until past 452, giving 455.
            if (fineIncrementFactor > rangeValue) {
                double baseIncrementSum = baseIncrementFactor;
                int baseIncrementSumIndex = 1;
                while (baseIncrementSum + baseIncrementSumIndex * fineIncrementFactor <= rangeHighestValue) {
                    baseIncrementSumIndex++;
                }

                baseIncrementSum += baseIncrementSumIndex * fineIncrementFactor;

                // When the positive side dominates, the top becomes that sum and the bottom drops
                // by one fine step: 450..452 becomes 445..455. The other branch mirrors this for
                // negative-dominant ranges.
                if (rangeMaximumValue > rangeMinimumValue || (maximumValue > 0.0 && minimumValue > 0.0)) {
                    minimumValue = min(minimumValue, (minimumValue - fineIncrementFactor));
                    maximumValue = baseIncrementSum;
                } else {
                    minimumValue = baseIncrementSum * -1.0;
                    maximumValue = max(maximumValue, (maximumValue + fineIncrementFactor));
                }

                // From here the search treats the span as a single fine step, so the increment
                // chosen below is sized to it.
                rangeValue = fineIncrementFactor;
            }
        }

        // determine the finest increment of total range size
        double axisSliceIncrement = 0.0;
        int axisSliceIncrementSum = 0;
        int axisSliceBaseIndex = 0;
        boolean determineGridLineIncrementSumIndex = true;

        // A range smaller than three of the smallest base step (about 0.6) is too narrow for the
        // grid search, so the increment is fixed at 0.2 scaled up by one power of ten (2) instead.
        if (rangeValue / PCAXIS_Y_INCREMENT_BASE[0] < PCAXIS_Y_GRID_LINE_MIN_COUNT) {
            determineGridLineIncrementSumIndex = false;
            axisSliceIncrement = PCAXIS_Y_INCREMENT_BASE[0] * PCAXIS_Y_INCREMENT_MULTIPLIER;

            // widen the range if it is outside the lowest base increment range
            if (!(rangeMinimumValue < axisSliceIncrement && rangeMaximumValue < axisSliceIncrement)) {
                // Widening happens when either end is at least 2 away from zero. The range is
                // padded by 2 on each side, but one-sided ranges are not pushed across zero:
                // 5..5.3 becomes 3..7.3 and later snaps to 2..8 with step 2.
                axisSliceIncrementSum = 1;
                axisSliceIncrement = PCAXIS_Y_INCREMENT_BASE[axisSliceBaseIndex] * (long)pow(PCAXIS_Y_INCREMENT_MULTIPLIER, axisSliceIncrementSum);
                if (maximumValue >= 0.0 && minimumValue >= 0.0) {
                    minimumValue = max(0.0, (minimumValue - axisSliceIncrement));
                    maximumValue = maximumValue + axisSliceIncrement;
                } else if (maximumValue <= 0.0 && minimumValue <= 0.0) {
                    minimumValue = minimumValue - axisSliceIncrement;
                    maximumValue = min(0.0, maximumValue + axisSliceIncrement);
                } else {
                    minimumValue = minimumValue - axisSliceIncrement;
                    maximumValue = maximumValue + axisSliceIncrement;
                }
            }
        }

        // determine slice base index from min/max values grid count range
        while (determineGridLineIncrementSumIndex) {
            long incrementMultiplier = (long) pow(PCAXIS_Y_INCREMENT_MULTIPLIER, axisSliceIncrementSum);

            for (int axisSliceIndex = 0; axisSliceIndex < PCAXIS_Y_INCREMENT_BASE_COUNT; axisSliceIndex++) {
                axisSliceIncrement = PCAXIS_Y_INCREMENT_BASE[axisSliceIndex] * incrementMultiplier;

                double gridLineCount = rangeValue / axisSliceIncrement;
                if (gridLineCount >= PCAXIS_Y_GRID_LINE_MIN_COUNT && gridLineCount <= PCAXIS_Y_GRID_LINE_MAX_COUNT) {
                    axisSliceBaseIndex = axisSliceIndex;
                    determineGridLineIncrementSumIndex = false;
                    break;
                } else if (gridLineCount < PCAXIS_Y_GRID_LINE_MIN_COUNT) {
                    axisSliceBaseIndex = axisSliceIndex;
                    if (axisSliceBaseIndex == 0) {
                        axisSliceIncrementSum--;
                        axisSliceBaseIndex = PCAXIS_Y_INCREMENT_BASE_COUNT - 1;
                    } else {
                        axisSliceBaseIndex--;
                    }

                    determineGridLineIncrementSumIndex = false;
                    break;
                }
            }

            // No candidate at this power of ten fitted, so the search moves to the next power.
            if (determineGridLineIncrementSumIndex) {
                axisSliceIncrementSum++;
            }
        }

        // Steps below 1 are replaced by 1 when the range reaches at least magnitude 1. For 0..1.5
        // the search picks 0.5, this forces 1, and the snap below gives 0..3.
        if (axisSliceIncrement < 1.0 && (maximumValue > 0 && maximumValue >= 1 || minimumValue < 0 && minimumValue <= -1)) {
            axisSliceBaseIndex = 2;
            axisSliceIncrementSum = 0;
        }

        // rangeValue is reused to hold the chosen increment; the minimum and maximum are then
        // snapped outward to multiples of it.
        rangeValue = (long) pow(PCAXIS_Y_INCREMENT_MULTIPLIER, axisSliceIncrementSum) * PCAXIS_Y_INCREMENT_BASE[axisSliceBaseIndex];
        double incrementSumMinimumValue = floor(minimumValue / rangeValue) * rangeValue;
        double incrementSumMaximumValue = ceil(maximumValue / rangeValue) * rangeValue;
        double gridLineCount = (incrementSumMaximumValue - incrementSumMinimumValue) / rangeValue;
        // Too few slices: the step is kept and the maximum is extended to exactly three steps
        // above the snapped minimum, as in 0..2 with step 1 becoming 0..3.
        if (gridLineCount < PCAXIS_Y_GRID_LINE_MIN_COUNT) {
            this.axisIncrement = rangeValue;
            this.minimumValue = incrementSumMinimumValue;
            this.maximumValue = incrementSumMinimumValue + (rangeValue * PCAXIS_Y_GRID_LINE_MIN_COUNT);
        } else if (gridLineCount > PCAXIS_Y_GRID_LINE_MAX_COUNT) {
            // determine the next bigger increment value up from the original
            axisSliceBaseIndex++;
            // The bound here is the grid-line minimum count; with both constants at 3, the step
            // after 1*10^k wraps to 0.2*10^(k+1). For 0..57 the search gives step 10 and six
            // slices, so this moves to step 20 and 0..60.
            if (axisSliceBaseIndex >= PCAXIS_Y_GRID_LINE_MIN_COUNT) {
                axisSliceBaseIndex = 0;
                axisSliceIncrementSum++;
            }

            // recalculate the increment values
            axisSliceIncrement = (long) pow(PCAXIS_Y_INCREMENT_MULTIPLIER, axisSliceIncrementSum) * PCAXIS_Y_INCREMENT_BASE[axisSliceBaseIndex];
            this.axisIncrement = axisSliceIncrement;
            this.minimumValue = floor(incrementSumMinimumValue / this.axisIncrement) * this.axisIncrement;
            this.maximumValue = ceil(incrementSumMaximumValue / this.axisIncrement) * this.axisIncrement;
        } else {
            // Three to five slices: the chosen increment stands and the range is snapped to its
            // multiples.
            axisSliceIncrement = (long) pow(PCAXIS_Y_INCREMENT_MULTIPLIER, axisSliceIncrementSum) * PCAXIS_Y_INCREMENT_BASE[axisSliceBaseIndex];
            this.axisIncrement = axisSliceIncrement;
            this.minimumValue = floor(incrementSumMinimumValue / this.axisIncrement) * this.axisIncrement;
            this.maximumValue = ceil(incrementSumMaximumValue / this.axisIncrement) * this.axisIncrement;
        }
    }

    public void setSelectedValue( double selectedValue) {

        // Starts true when nothing was selected before, so the loop may stop as soon as the new
        // label is colored.
        boolean deselectLastValue = !this.hasSelectedValue;
        double lastSelectedValue = this.selectedValue;
        this.selectedValue = selectedValue;
        this.selectedIndex = -1;
        this.hasSelectedValue = true;

        boolean activeDataLabelSet = false;

        if (this.dataLabels != null) {
            for (PCAxisDataLabel dataLabel : this.dataLabels) {
                // Matching uses exact double equality, so the selected value must equal a label's
                // value exactly to highlight it.
                if (dataLabel.getValue() == this.selectedValue) {
                    dataLabel.setTextColor(this.activeDataLabelTextColor);
                    activeDataLabelSet = true;
                } else if (dataLabel.getValue() == lastSelectedValue) {
                    // A previously selected label goes back to its normal color, except that on Y
                    // axes the 0 label gets the zero color.
                    int textColor = ((this.type == PCAxisType.Y) && (dataLabel.getValue() == 0)) ? this.zeroDataLabelTextColor : this.dataLabelTextColor;
                    dataLabel.setTextColor(textColor);
                    deselectLastValue = true;
                }

                if (activeDataLabelSet && deselectLastValue)
                    break;
            }
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        // Only stored here; the create methods apply it by calling setSelectedValue when they
        // reach this index.
        this.selectedIndex = selectedIndex;
    }

    public void clearSelectedValue() {
        this.selectedIndex = -1;
        // Colors are restored only if something was selected, and only for the first label whose
        // value matches.
        if (this.hasSelectedValue) {
            this.hasSelectedValue = false;
            if (this.dataLabels != null) {
                for (PCAxisDataLabel dataLabel : this.dataLabels) {
                    if (dataLabel.getValue() == this.selectedValue) {
                        int textColor = ((this.type == PCAxisType.Y) && (dataLabel.getValue() == 0)) ? this.zeroDataLabelTextColor : this.dataLabelTextColor;
                        dataLabel.setTextColor(textColor);
                        break;
                    }
                }
            }
        }
    }

    public void setManualDataLabelValues(ArrayList<? extends Number> dataLabels) {
        // A null or empty list switches manual labels off and clears the range bounds, so data
        // scanning takes over again.
        final int count = dataLabels == null ? 0 : dataLabels.size();
        this.hasManualDataLabels = count > 0;

        if (!this.hasManualDataLabels) {
            this.clearMinimumMaximumValues();
            return;
        }

        ArrayList<PCAxisDataLabel> newDataLabels = new ArrayList<PCAxisDataLabel>(count);
        final float minimumDataLabelAreaSize = this.minimumDataLabelAreaSize;
        // Cleared before the loop, so the setSelectedValue call below finds no labels to recolor
        // and only records the value; coloring happens in the second loop.
        this.dataLabels.clear();

        for (int index = 0; index < count; index++) {
            // Values are truncated to long, so 2.7 becomes a label at 2.
            long value = dataLabels.get(index).longValue();
            if (index == this.selectedIndex) {
                this.setSelectedValue(value);
            }

            // The first entry becomes the forced minimum and the last entry the forced maximum,
            // each recomputing the range; for [0, 50, 100] the range is set to 0..100. Position,
            // not size, decides which entries are used.
            if (newDataLabels.isEmpty()) {
                this.setHighestMinimumValue(value, true);
            } else if (newDataLabels.size() + 1 == count) {
                this.setLowestMaximumValue(value, true);
            }

            // Text starts empty and is filled in by the second pass once every label is in
            // dataLabels.
            PCAxisDataLabel newDataLabel = new PCAxisDataLabel(this.context, "", value);
            newDataLabel.setFont(this.dataLabelFont);
            newDataLabel.setTextColor(this.dataLabelTextColor);
            newDataLabel.setTextBackgroundColor(this.dataLabelTextBackgroundColor);
            newDataLabels.add(newDataLabel);
        }
        this.dataLabels.addAll(newDataLabels);

        for (int index = 0; index < count; index++) {
            long value = dataLabels.get(index).longValue();
            // The datasource gets the label's index and truncated value; without one, the text is
            // the plain long value.
            String valueText = (this.datasource != null) ? this.datasource.axisDataLabelText(this, index, value) : Long.toString(value);
            PCAxisDataLabel dataLabel = this.dataLabels.get(index);

            dataLabel.setText(valueText);
            dataLabel.setTextAlignment(Paint.Align.CENTER);
            if (hasSelectedValue && value == selectedValue) {
                dataLabel.setTextColor(activeDataLabelTextColor);
            } else if (value == 0) {
                dataLabel.setTextColor(zeroDataLabelTextColor);
            }
        }

        // The area is the line height of the font, measured on a sample string with an ascender
        // and descender; label widths are not measured here, even for Y axes.
        this.axisDataLabelsAreaSize = (minimumDataLabelAreaSize != 0) ? PCStringUtils.getFontMetrics("Wg", this.dataLabelFont).size.getHeight() : 0.0f;
    }

    public boolean hasManualDataLabelValues() {
        return this.hasManualDataLabels;
    }

    public ArrayList<PCAxisDataLabel> createDataLabelsForMinMaxValues( double minimumValue,  double maximumValue,  double incrementFactor) {

        if (this.hasManualDataLabels) {
            return null;
        }

        // Number of whole steps in the range, rounded; for 0..10 by 2 it is 5. incrementFactor
        // must be positive because the loop below only advances by adding it.
        int count = (int) round((maximumValue - minimumValue) / incrementFactor);
        if (count < 0)
            count = 0;

        ArrayList<PCAxisDataLabel> newDataLabels = new ArrayList<PCAxisDataLabel>(count);
        float minimumDataLabelAreaSize = this.minimumDataLabelAreaSize;

        int index = 0;
        double value = minimumValue;
        // Circle-Y labels start one step in, so 0..100 by 25 gives labels 25, 50, 75 and 100.
        if (this.type == PCAxisType.CIRCLE_Y) {
            value += incrementFactor;
        }
        this.dataLabels.clear();
        // The loop runs while the value is within range or fewer than count labels exist, so
        // floating-point drift in the running sum cannot drop the last label; 0..10 by 2 yields
        // six labels, 0 through 10.
        while (value <= maximumValue || index < count) {
            String valueText = null;
            if (this.datasource != null) {
                valueText = this.datasource.axisDataLabelText(this, index, value);
            } else {
                valueText = Double.toString(value);
            }

            if (valueText == null) {
                valueText = "";
            }

            PCAxisDataLabel newDataLabel = new PCAxisDataLabel(this.context, valueText, value);
            newDataLabel.setFont(this.dataLabelFont);
            newDataLabel.setTextColor(this.dataLabelTextColor);

            if (this.selectedIndex == index) {
                this.setSelectedValue(value);
            }

            if ((this.type == PCAxisType.X) || (this.type == PCAxisType.CIRCLE_Y)) {
                newDataLabel.setTextAlignment(Paint.Align.CENTER);
            } else {
                // Y labels hug the axis: right-aligned when they sit before it (PRE) and
                // left-aligned otherwise.
                newDataLabel.setTextAlignment((this.dataLabelPlacement == PCAxisLabelPlacement.PRE) ? Paint.Align.RIGHT : Paint.Align.LEFT);
            }

            if (hasSelectedValue && value == selectedValue) {
                newDataLabel.setTextColor(activeDataLabelTextColor);
            } else if (value == 0) {
                newDataLabel.setTextColor(zeroDataLabelTextColor);
            }

            newDataLabel.setTextBackgroundColor(this.dataLabelTextBackgroundColor);
            newDataLabels.add(newDataLabel);

            index++;
            value += incrementFactor;

            // Y-like axes reserve room for the widest label text, starting from the minimum area.
            if ((this.type == PCAxisType.Y) || (this.type == PCAxisType.CIRCLE_Y)) {
                PCSize valueLabelSize = PCStringUtils.getFontMetrics(valueText, newDataLabel.getFont()).size;
                float dataLabelWidth = valueLabelSize.getWidth();
                if (dataLabelWidth > minimumDataLabelAreaSize)      // find the largest width label in the array - other labels will be same height
                {
                    minimumDataLabelAreaSize = dataLabelWidth;
                }
            }
        }

        // Y axes use the measured width. Other types use one line of text height, or 0 when the
        // minimum area is 0; for those types the width scan only matters for that zero test.
        if (this.type == PCAxisType.Y) {
            this.axisDataLabelsAreaSize = minimumDataLabelAreaSize;
        } else {
            this.axisDataLabelsAreaSize = (minimumDataLabelAreaSize != 0.0f) ? PCStringUtils.getFontMetrics("Wg", this.dataLabelFont).size.getHeight() : 0.0f;
        }

        // The same label objects are stored on the axis and returned to the caller.
        this.dataLabels.addAll(newDataLabels);
        return newDataLabels;
    }

    public ArrayList<PCAxisDataLabel> createDataLabelsFromDataSeries(@NonNull Vector<PCDataSeries> dataSeriesArray, boolean changeDataLabelArray) {
        // Like the range scan, manual labels and CIRCLE_X skip building labels from data and
        // return null.
        if (this.hasManualDataLabels || this.type == PCAxisType.CIRCLE_X)
            return null;

        if (dataSeriesArray.isEmpty()) {
            // Turn this into a number line to allow annotations outside the actual data
            if (this.minimumValue == this.maximumValue) {
                this.numAxisPoints = 0;
                dataSeriesArray = null;
            } else {
                // Otherwise a synthetic two-point line series at the range ends (truncated to
                // long) lets the axis still show labels across its range.
                dataSeriesArray = new Vector<PCDataSeries>();
                PCLineDataSeries dataSeries = new PCLineDataSeries(null, null, null,null);
                dataSeries.addDataPoint(new PCDataPoint(PCDataSeriesType.LINE, null, (long)this.minimumValue, 0.0));
                dataSeries.addDataPoint(new PCDataPoint(PCDataSeriesType.LINE, null, (long)this.maximumValue, 0.0));
                dataSeriesArray.add(dataSeries);
            }
        }

        ArrayList<PCAxisDataLabel> axisDataLabels = null;
        float minimumDataLabelAreaSize = this.minimumDataLabelAreaSize;
        if (dataSeriesArray != null) {
            PCDataSeries firstDataSeries = dataSeriesArray.firstElement();
            List<PCDataPoint> firstDataPointArray = firstDataSeries.getDataPoints();
            // Distinct values across every series in visit order: x for X axes, stacked y for
            // others. The contains check compares with Double.equals, and the lookup is linear per
            // point.
            ArrayList<Double> uniqueValues = new ArrayList<Double>(firstDataPointArray.size());

            for (int index = 0; index < dataSeriesArray.size(); index++) {
                PCDataSeries dataSeries = dataSeriesArray.get(index);
                List<PCDataPoint> dataPoints = dataSeries.getDataPoints();
                for (PCDataPoint dataPoint : dataPoints) {
                    Double value = new Double((this.type == PCAxisType.X) ? dataPoint.getX() : dataPoint.getY() + dataPoint.getStackOffsetY());
                    if (!uniqueValues.contains(value)) {
                        uniqueValues.add(value);
                    }
                }
            }

            // Labels are emitted in ascending value order, matching the left-to-right and
            // bottom-to-top positions the renderers give by index.
            Collections.sort(uniqueValues);

            // The distinct count feeds ONE_TO_ONE scaling and circle-axis angle steps.
            this.numAxisPoints = uniqueValues.size();
            axisDataLabels = new ArrayList<PCAxisDataLabel>((int) this.numAxisPoints);

            for (int index = 0; index < this.numAxisPoints; index++) {
                double value = uniqueValues.get(index);
                String valueText = null;
                if (this.datasource != null) {
                    valueText = this.datasource.axisDataLabelText(this, index, value);
                } else {
                    valueText = Double.toString(value);
                }

                PCAxisDataLabel newDataLabel = new PCAxisDataLabel(this.context, valueText, value);
                newDataLabel.setFont(this.dataLabelFont);
                newDataLabel.setTextColor(this.dataLabelTextColor);

                if (index == this.selectedIndex) {
                    this.setSelectedValue(value);
                }

                if (this.type == PCAxisType.X) {
                    newDataLabel.setTextAlignment(Paint.Align.CENTER);
                } else {
                    newDataLabel.setTextAlignment((this.dataLabelPlacement == PCAxisLabelPlacement.PRE) ? Paint.Align.RIGHT : Paint.Align.LEFT);
                }

                if (hasSelectedValue && value == selectedValue) {
                    newDataLabel.setTextColor(activeDataLabelTextColor);
                }

                newDataLabel.setTextBackgroundColor(this.dataLabelTextBackgroundColor);
                axisDataLabels.add(newDataLabel);

                if (this.type == PCAxisType.Y) {
                    PCSize dataLabelSize = PCStringUtils.getFontMetrics(valueText, newDataLabel.getFont()).size;
                    float dataLabelWidth = dataLabelSize.getWidth();
                    if (dataLabelWidth > minimumDataLabelAreaSize) {     // find the largest width label in the array - other labels will be same height
                        minimumDataLabelAreaSize = dataLabelWidth;
                    }
                }
            }

            // When changeDataLabelArray is false, the caller gets the labels without changing the
            // axis's own list.
            if (changeDataLabelArray) {
                this.dataLabels.clear();
                this.dataLabels.addAll(axisDataLabels);
            }
        }

        // Runs even when no labels were built, so the area falls back to the minimum size or to
        // one line of text height.
        if ((this.type == PCAxisType.Y) || (this.type == PCAxisType.CIRCLE_Y)) {
            this.axisDataLabelsAreaSize = minimumDataLabelAreaSize;
        } else {
            this.axisDataLabelsAreaSize = (minimumDataLabelAreaSize != 0.0f) ? PCStringUtils.getFontMetrics("Wg", this.dataLabelFont).size.getHeight() : 0.0f;
        }

        return axisDataLabels;
    }

    public final float getAxisDataLabelMinimumSize() {
        // Axes without labels take no space; before any labels exist the configured minimum is
        // reserved, and after that the measured size is used.
        if (this.dataLabelPlacement == PCAxisLabelPlacement.NONE) {
            return 0.0f;
        }

        if (this.dataLabels.isEmpty()) {
            return this.minimumDataLabelAreaSize;
        } else {
            return this.axisDataLabelsAreaSize;
        }
    }

    public float getAxisLineAndDataLabelAreaSize() {

        // Total thickness the axis needs across its length: line plus ticks plus labels.
        float lineAndMarkerAreaSize = this.getAxisLineAndTickMarkAreaSize();
        float dataLabelAreaSize = this.getAxisDataLabelAreaSize();

        return lineAndMarkerAreaSize + dataLabelAreaSize;
    }

    public PCSize getOuterLineAndDataLabelSize() {
        float axisLineSize = this.getAxisLineAndTickMarkAreaSize();
        float dataLabelWidth = 0.0f;
        float dataLabelHeight = 0.0f;

        // Only labels placed before the axis add to the outer size: their area plus padding on one
        // side, and text height plus padding on the other. Other placements report the line area
        // for both.
        if (this.dataLabelPlacement == PCAxisLabelPlacement.PRE) {
            axisLineSize += this.axisPadding;

            dataLabelWidth = this.getAxisDataLabelAreaSize();
            dataLabelHeight = PCStringUtils.getFontMetrics("Wg", this.dataLabelFont).size.getHeight() + this.axisPadding;
        }

        return new PCSize(dataLabelWidth + axisLineSize, axisLineSize + dataLabelHeight);
    }

    public float getAxisLineAndTickMarkAreaSize() {
        float size = 0.0f;
        // Without an axis line, tick marks still need padding plus their length; with one, the
        // size is the stroke thickness plus tick length, for example 3 + 30 = 33 pixels.
        if (this.axisStroke == null) {
            if (this.majorTickMarkLength > 0.0f) {
                size += (this.axisPadding + this.majorTickMarkLength);
            }
        } else {
            size += (this.axisStroke.getThickness() + this.majorTickMarkLength);
        }
        return size;
    }

    public float getAxisDataLabelAreaSize() {
        float dataLabelAreaSize = this.getAxisDataLabelMinimumSize();
        // Only Y-like axes add padding between their labels and the line; X axes add it during
        // layout instead.
        if ((dataLabelAreaSize > 0.0f) && ((this.type == PCAxisType.Y) || (this.type == PCAxisType.CIRCLE_Y))) {
            dataLabelAreaSize += this.axisPadding;
        }

        return dataLabelAreaSize;
    }

    /// Returns a trimmed string for the given amount, appends a letter for thousands (K), millions (M),
    /// billions (B) or trillions (T) if the amount is large enough.
    ///
    /// @param  value  - Amount to convert
    ///
    /// @returns String for amount
    public String getCurrencyLabelForValue(double value, boolean includeSymbol, boolean includeSeparator, boolean alwaysShowSign) {
        String label = "";

        double absValue = abs(value);
        // Values below 1000 in magnitude are formatted whole, with no letter.
        if (absValue >= 1000.0) {
            int logIndex = 3;
            if (pow(10.0, logIndex) >= absValue) {
                logIndex = 3;
            } else {
                // Steps the exponent by 3 until 10^n exceeds the value, then steps back. For
                // 2,500,000 it passes 10^3 and 10^6 and stops at 10^9, so the divisor is 10^6 and
                // the letter is M.
                while (pow(10.0, logIndex) <= absValue) {
                    logIndex += 3;
                }

                logIndex -= 3;
            }

            long divisor = (long) pow(10.0, logIndex);
            String divisorAbbrev = "";
            // Divisors are powers of 1000, and the first threshold the divisor reaches picks the
            // suffix letter.
            if (divisor >= 100000000000L) {
                divisorAbbrev = "T";
            } else if (divisor >= 1000000000) {
                divisorAbbrev = "B";
            } else if (divisor >= 1000000) {
                divisorAbbrev = "M";
            } else if (divisor > 0) {
                divisorAbbrev = "K";
            }

            double dividedValue = value / divisor;
            // Two fraction digits are requested only when the quotient is not whole: 2,500,000
            // gives 2.5 and asks for 2 digits, while 3,000,000 gives 3 and asks for none.
            int fractionDigits = ((int)dividedValue * divisor) != value ? 2 : 0;
            String amountText = PCNumberUtils.formatAmount(dividedValue, fractionDigits, includeSymbol, includeSeparator, alwaysShowSign);

            label = amountText + divisorAbbrev;
        } else {
            label = PCNumberUtils.formatAmount(value, 0, includeSymbol, includeSeparator, alwaysShowSign);
        }

        return label;
    }

    public PCAnnotation getAnnotationWithId(String annotationId) {
        PCAnnotation foundAnnotation = null;
        // Linear scan that returns the first annotation with an equal id; annotations without an
        // id are skipped, and a null id finds nothing.
        for (PCAnnotation annotation : this.annotations) {
            if ((annotation.getAnnotationId() != null) && annotation.getAnnotationId().equals(annotationId)) {
                foundAnnotation = annotation;
                break;
            }
        }
        return foundAnnotation;
    }

    public void removeAllAnnotations() {
        this.annotations.clear();
    }

    public void removeAnnotationWithId(String annotationId) {
        PCAnnotation foundAnnotation = this.getAnnotationWithId(annotationId);
        if (foundAnnotation != null) {
            this.annotations.remove(foundAnnotation);
        }
    }

    public PCAnnotation addTextAnnotation(Context context, final String annotationLabel, double annotationValue) {
        EnumSet<PCAnnotationPlacement> defaultAnnotationPlacement = null;
        // Default side for the annotation: X axes use BOTTOM when placed PRE and TOP otherwise;
        // other axes use RIGHT when placed PRE and LEFT otherwise.
        if (this.type == PCAxisType.X) {
            defaultAnnotationPlacement = EnumSet.of((this.placement == PCAxisPlacement.PRE) ? PCAnnotationPlacement.BOTTOM : PCAnnotationPlacement.TOP);
        } else {
            defaultAnnotationPlacement = EnumSet.of((this.placement == PCAxisPlacement.PRE) ? PCAnnotationPlacement.RIGHT : PCAnnotationPlacement.LEFT);
        }

        return this.addTextAnnotation(context, annotationLabel, annotationValue, defaultAnnotationPlacement);
    }

    public PCAnnotation addTextAnnotation(Context context, final String annotationLabel, double annotationValue, EnumSet<PCAnnotationPlacement> annotationPlacement) {

        // The new annotation is tied to this axis and appended; it widens the range only the next
        // time setAxisIncrementFromMinMaxValues runs.
        PCAnnotation newAnnotation = new PCAnnotation(context, annotationLabel, PCAnnotation.defaultAxisAnnotationTextColor(), annotationValue, this, annotationPlacement);

        this.annotations.add(newAnnotation);

        return newAnnotation;
    }

    /// Returns the scale amount for the given rect that will be used with a given plot source data value to
    /// yield a proportionate size for rendering in a plot rect.
    ///
    /// @param  rect  - Plot rect
    ///
    /// @returns Scale amount for x-axis or y-axis when maximum fits in given rect
    public double getScaleForRect(RectF rect) {
        double scale = 0.0;

        // Returns pixels per axis unit; X axes remove the content offset from both sides before
        // dividing.
        if (this.type == PCAxisType.X) {
            float rectWidth = rect.width() - (this.axisContentOffset * 2.0f);
            if (this.axisScaleType == PCAxisScaleType.ONE_TO_ONE) {
                // ONE_TO_ONE spaces points evenly by index: width 600 with 7 points gives 100
                // pixels per step.
                long axisSlices = (this.numAxisPoints != 0) ? (this.numAxisPoints - 1) : 1L;
                scale = rectWidth / axisSlices;
            } else if ((this.maximumValue - this.minimumValue) == 0) {
                scale = rectWidth;
            } else
                scale = (float) (rectWidth / (this.maximumValue - this.minimumValue));
        } else {
            if ((this.maximumValue - this.minimumValue) == 0)
                scale = rect.height();
            else
                scale = rect.height() / (this.maximumValue - this.minimumValue);
        }

        return scale;
    }

    // this function requires maximumValue, minimumValue be set
    public double getScale(float valueA, float valueB) {
        // A zero range returns the raw distance instead of dividing by zero.
        if ((this.maximumValue - this.minimumValue) == 0) {
            return abs(valueB - valueA);
        }

        double scale = 0.0f;
        scale = abs(valueB - valueA) / (this.maximumValue - this.minimumValue);
        return scale;
    }

    public double getLinearInverseScaleForRect(RectF rect) {
        // Units per pixel; the reciprocal of getScaleForRect wherever the range is non-zero.
        if (this.type == PCAxisType.X) {
            return (this.axisScaleType == PCAxisScaleType.ONE_TO_ONE) ?
                    (this.numAxisPoints != 0 ? (this.numAxisPoints - 1) : 1L) /
                            (rect.width() - (this.axisContentOffset * 2)) :
                    (this.maximumValue - this.minimumValue) / (rect.width() -
                            (this.axisContentOffset * 2));
        } else {
            return (this.maximumValue - this.minimumValue) / (rect.height());
        }
    }

    public float getContentStartingPointForRect(RectF containerRect) {
        float startingPoint = 0.0f;
        // Pixel origin for value positions: X counts rightward from the left edge plus the content
        // offset, Y counts upward by subtracting from the bottom, CIRCLE_Y starts at 0, and any
        // other type gets 0.
        if (this.type == PCAxisType.X) {
            startingPoint = containerRect.left + this.axisContentOffset;
        } else if (this.type == PCAxisType.Y) {
            startingPoint = containerRect.bottom;
        } else if (this.type == PCAxisType.CIRCLE_Y) {
            startingPoint = 0.0f;   // start from top
        }
        return startingPoint;
    }

    public double getScaledAxisIncrementForRect(RectF rect) {
        // X spacing comes from the label count, not the values: width divided by (labels - 1).
        if (this.type == PCAxisType.X) {
            float rectWidth = rect.width() - (this.axisContentOffset * 2.0f);
            return rectWidth / (this.dataLabels != null ? (this.dataLabels.size() - 1) : 1);
        }

        // Y spacing is one increment converted to pixels: an increment of 20 at 5 pixels per unit
        // gives 100.
        final double axisSlices = this.axisIncrement;
        final double pointsPerSlice = this.getScaleForRect(rect);
        return axisSlices * pointsPerSlice;
    }

    public final void renderStroke(Canvas canvas, float startingPointX, float startingPointY, float lineX, float lineY, PCStroke stroke) {
        // Single-segment form: starts a fresh path and draws it right away.
        this.renderStroke(canvas, startingPointX, startingPointY, lineX, lineY, stroke, true, true);
    }

    public final void renderStroke(Canvas canvas, float startingPointX, float startingPointY, float lineX, float lineY, PCStroke stroke, boolean createPath, boolean renderLine) {
        // createPath resets the paint (dropping any previous stroke settings) and starts a new
        // Path. Because the path starts out null, the first call must pass true. Calls with false
        // append to the previous path.
        if (createPath) {
            this.paint.reset();
            this.paint.setFlags( Paint.ANTI_ALIAS_FLAG);
            if (stroke != null)
                stroke.setStroke(this.paint, true);
            this.path = new Path();
        }

        this.path.moveTo(startingPointX, startingPointY);
        this.path.lineTo(lineX, lineY);

        // The accumulated path is drawn only when renderLine is set, so a run of segments costs
        // one drawPath.
        if (renderLine && stroke != null) {
            stroke.setStroke(this.paint, createPath);
            canvas.drawPath(this.path, this.paint);
        }
    }

    public void renderGridLines(Canvas canvas, RectF rect) {
        // no grid lines for circle axes
        if (this.type == PCAxisType.CIRCLE_X || this.type == PCAxisType.CIRCLE_Y)
            return;

        // For Y axes this holds the bottom edge, not an x coordinate.
        float startingPointX = this.getContentStartingPointForRect(rect);
        boolean createPath = true;

        if (this.type == PCAxisType.X) {
            if ((this.majorGridLineStroke != null) && !this.dataLabels.isEmpty()) {
                final double axisSlices = this.getScaledAxisIncrementForRect(rect);
                for (int index = 0; index < this.dataLabels.size(); index++) {
                    // Vertical lines at every label position are appended to one path and drawn
                    // once with the last.
                    boolean renderLine = (index == (this.dataLabels.size() - 1));

                    this.renderStroke(canvas, startingPointX, rect.bottom, startingPointX, rect.top, this.majorGridLineStroke, createPath, renderLine);

                    createPath = renderLine;
                    startingPointX += axisSlices;
                }
            }
            return;
        }

        if (this.majorGridLineStroke != null) {
            final double pointsPerSlice = this.getScaleForRect(rect);

            createPath = true;
            boolean includedMajorGridLines = false;
            // Lines run from minimum to maximum inclusive: 0..60 by 20 gives 4 lines.
            int gridLineCount = (int) ((this.maximumValue - this.minimumValue) / this.axisIncrement) + 1;
            double lineValue = this.minimumValue;
            PCStroke gridLineStroke = null;

            for (int lineIndex = 0; lineIndex < gridLineCount; lineIndex++) {
                boolean renderLine = false;
                // A line at exactly 0 gets its own stroke, drawn alone. The next line starts a new
                // path with the major stroke.
                if (this.zeroGridLineStroke != null && lineValue == 0.0) {
                    gridLineStroke = this.zeroGridLineStroke;
                    includedMajorGridLines = false;
                    renderLine = true;
                    createPath = true;   // zero line is always separated from rest of axis
                } else if (!includedMajorGridLines) {
                    gridLineStroke = this.majorGridLineStroke;
                    includedMajorGridLines = true;
                    renderLine = false;
                    createPath = true;
                }

                // The pending batch is drawn on the last line, or just before a zero line so it is
                // flushed before the zero stroke resets the paint.
                if (!renderLine && (lineIndex == (gridLineCount - 1) || ((this.zeroGridLineStroke != null) && (lineValue + this.axisIncrement == 0)))) {
                    renderLine = true;           // this is the last line (maximumValue reached) or zero-value; render the line
                }

                // y = bottom - (value - min) * pixelsPerUnit; bottom 500, min 0, scale 5 and value
                // 20 give y 400.
                float gridLineYPosition = (float) (startingPointX - (lineValue - this.minimumValue) * pointsPerSlice);
                this.renderStroke(canvas, rect.left, gridLineYPosition, rect.right, gridLineYPosition, gridLineStroke, createPath, renderLine);

                createPath = renderLine;
                lineValue += this.axisIncrement;
            }
        } else if (this.zeroGridLineStroke != null && ((this.minimumValue <= 0.0) && (0.0 <= this.maximumValue))) {
            // no major grid lines; draw only the zero grid line when zero is within the axis range
            final double pointsPerSlice = this.getScaleForRect(rect);
            PCStroke gridLineStroke = (this.zeroGridLineStroke != null) ? this.zeroGridLineStroke : this.majorGridLineStroke;
            float gridLineYPosition = (float) (startingPointX - (0.0 - this.minimumValue) * pointsPerSlice);
            this.renderStroke(canvas, rect.left, gridLineYPosition, rect.right, gridLineYPosition, gridLineStroke);
        }
    }

    public void renderAxisLines(Canvas canvas, RectF axisRect, RectF dataSeriesRect) {
        // position of axis line derived from data label size / presence
        if (this.dataLabelPlacement == PCAxisLabelPlacement.NONE) {
            // Line and tick layout depends on label placement; axes without labels draw no line or
            // ticks here.
            return;
        }

        if (this.type == PCAxisType.CIRCLE_X)
            return;
        if (this.type == PCAxisType.CIRCLE_Y)
            return;

        float axisLineX = 0.0F, axisLineY = 0.0F, axisLineSize = 0.0F;
        float tickMarkOffset = 0.0F;
        RectF axisTickRect;

        if (this.type == PCAxisType.X) {
            axisLineX = axisRect.left;
            axisLineSize = axisRect.width();

            if (this.dataLabelPlacement == PCAxisLabelPlacement.PRE) {
                // X with labels before it: labels at the top, then ticks, then the line below
                // them. Half the stroke thickness is added because the stroke is centered on its
                // path.
                tickMarkOffset = axisRect.top + this.getAxisDataLabelMinimumSize();
                axisLineY = tickMarkOffset + this.majorTickMarkLength + (this.axisStroke != null ? this.axisStroke.getThickness()/2.0f : 0.0f);
                // Without ticks, padding keeps the line off the labels.
                if (this.majorTickMarkLength == 0)
                    axisLineY += this.axisPadding;
            } else {
                // Labels after the line: the line sits at the top, and ticks start just below its
                // full thickness.
                axisLineY = axisRect.top + (this.axisStroke != null ? this.axisStroke.getThickness()/2.0f : 0.0f);
                tickMarkOffset = axisLineY + (this.axisStroke != null ? this.axisStroke.getThickness()/2.0f : 0.0f);
            }

            axisTickRect = new RectF(axisRect.left, tickMarkOffset, axisRect.right, tickMarkOffset + this.majorTickMarkLength);
        } else {
            axisLineY = axisRect.top;
            axisLineSize = axisRect.height();

            if (this.dataLabelPlacement == PCAxisLabelPlacement.PRE) {
                // Y with labels before it and PRE placement runs left to right as labels, padding,
                // ticks, then line.
                if (this.placement == PCAxisPlacement.PRE) {
                    // There is a gap between tick and data labels
                    tickMarkOffset = axisRect.left + this.getAxisDataLabelMinimumSize() + this.axisPadding;
                    axisLineX = tickMarkOffset + this.majorTickMarkLength;
                } else {
                    // If this axis does not have pre placement, the tick marks start right after the axis line
                    tickMarkOffset = axisRect.left + (this.axisStroke != null ? this.axisStroke.getThickness() : 0.0f);
                    axisLineX = tickMarkOffset + this.axisPadding + this.getAxisDataLabelMinimumSize();
                }
            } else {
                tickMarkOffset = axisRect.left + (this.axisStroke != null ? this.axisStroke.getThickness() : 0.0f);
                axisLineX = axisRect.left;
            }
            axisTickRect = new RectF(tickMarkOffset, axisLineY, tickMarkOffset + this.majorTickMarkLength, axisRect.bottom);
            // Shifts the line by half its thickness so the centered stroke stays inside its space.
            axisLineX = axisLineX + (this.axisStroke != null ? (this.axisStroke.getThickness()/2.0f) : 0.0f);
        }

        // Ticks are drawn first, so the axis line paints over where they meet.
        this.renderMajorTickLines(canvas, axisTickRect);
        this.renderAxisLine(canvas, new PointF(axisLineX, axisLineY), axisLineSize);
    }

    public final void renderMajorTickLines(Canvas canvas, RectF rect) {
        float startingPointX = this.getContentStartingPointForRect(rect);

        // Nothing is drawn without a positive tick length and at least one usable stroke; the tick
        // stroke falls back to the grid stroke.
        if (this.majorTickMarkLength <= 0.0f || ((this.majorTickMarkStroke == null) && (this.majorGridLineStroke == null)))
            return;

        boolean createPath = true;
        if (this.type == PCAxisType.X) {
            if (!this.dataLabels.isEmpty()) {
                PCStroke tickMarkStroke = (this.majorTickMarkStroke != null) ? this.majorTickMarkStroke : this.majorGridLineStroke;
                final double axisSlices = this.getScaledAxisIncrementForRect(rect);
                for (int index = 0; index < this.dataLabels.size(); index++) {
                    boolean renderLine = (index == (this.dataLabels.size() - 1));

                    PCAxisDataLabel dataLabel = this.dataLabels.get(index);
                    // The selected label's tick is replaced by the indicator, centered on the tick
                    // area, and the next tick starts a fresh path.
                    boolean selectedDataLabel = hasSelectedValue && selectedValue == dataLabel.getValue() && (this.selectedMajorTickMark != null);
                    if (selectedDataLabel) {
                        this.selectedMajorTickMark.render(canvas, new PointF(startingPointX, rect.centerY()));
                        createPath = true;
                    } else {
                        // If the next label is the selected one, the pending batch is drawn now so
                        // the indicator is drawn after every earlier tick.
                        if (hasSelectedValue && index < this.dataLabels.size()-1) {
                            dataLabel = this.dataLabels.get(index+1);
                            if (selectedValue == dataLabel.getValue()) {    // keep at same location as selected tick mark
                                renderLine = true;
                                this.renderStroke(canvas, startingPointX, rect.top, startingPointX, rect.bottom, tickMarkStroke, createPath, renderLine);
                                createPath = true;
                            } else {
                                // there is a selected datapoint but we are using the datalabel spacing
                                this.renderStroke(canvas, startingPointX, rect.top, startingPointX, rect.bottom, tickMarkStroke, createPath, renderLine);
                                createPath = renderLine;
                            }
                        } else {
                            this.renderStroke(canvas, startingPointX, rect.top, startingPointX, rect.bottom, tickMarkStroke, createPath, renderLine);
                            createPath = renderLine;
                        }
                    }
                    startingPointX += axisSlices;
                }
            }
            return;
        }

        final double pointsPerSlice = this.getScaleForRect(rect);

        PCStroke tickLineStroke = null;
        boolean includedMajorTickLines = false;
        // Y ticks follow the same value walk and batching as renderGridLines, with the zero tick
        // stroke (or the zero grid stroke) at value 0.
        int lineCount = (int) ((this.maximumValue - this.minimumValue) / this.axisIncrement) + 1;
        double lineValue = this.minimumValue;

        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            boolean renderLine = false;
            if ((this.zeroTickMarkStroke != null || this.zeroGridLineStroke != null) && (lineValue == 0.0)) {
                tickLineStroke = (this.zeroTickMarkStroke != null) ? this.zeroTickMarkStroke : this.zeroGridLineStroke;
                renderLine = true;
                includedMajorTickLines = false;
                createPath = true;   // zero line is always separated from rest of axis
            } else if (!includedMajorTickLines) {
                tickLineStroke = (this.majorTickMarkStroke != null) ? this.majorTickMarkStroke : this.majorGridLineStroke;
                renderLine = false;
                includedMajorTickLines = true;
                createPath = true;
            }

            // The batch is flushed on the last tick or when the next value is 0 and a zero tick
            // stroke exists.
            if (!renderLine && (lineIndex == lineCount - 1 || ((this.zeroTickMarkStroke != null) && (lineValue + this.axisIncrement) == 0))) {
                renderLine = true;
            }

            float tickLineYPosition = (float) (startingPointX - (lineValue - this.minimumValue) * pointsPerSlice);
            this.renderStroke(canvas, rect.left, tickLineYPosition, rect.right, tickLineYPosition, tickLineStroke, createPath, renderLine);

            createPath = renderLine;
            lineValue += this.axisIncrement;
        }
    }

    public final void renderAxisLine(Canvas canvas, PointF startingPoint, float lineSize) {
        if (this.axisStroke == null)
            return;

        // X draws rightward from the start point and Y draws downward; circle types draw nothing
        // through this overload.
        if (this.type == PCAxisType.X) {
            this.renderStroke(canvas, startingPoint.x, startingPoint.y, startingPoint.x + lineSize, startingPoint.y, this.axisStroke);
        } else if (this.type == PCAxisType.Y) {
            this.renderStroke(canvas, startingPoint.x, startingPoint.y, startingPoint.x, startingPoint.y + lineSize, this.axisStroke);
        }
    }

    public final void renderAxisLine( Canvas canvas,  float startAngle,  float endAngle, PointF circleCenterPoint, float radius) {
        if (this.axisStroke == null)
            return;

        this.paint.reset();
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.axisStroke.setStroke(this.paint, true);
        this.path = new Path();
        final RectF arcRect = new RectF(circleCenterPoint.x - radius, circleCenterPoint.y - radius, circleCenterPoint.x + radius, circleCenterPoint.y + radius);
        // Sweep angles are in degrees for Path.addArc. CW sweeps forward from startAngle; the
        // other direction starts at endAngle and sweeps backward by the same amount.
        if (this.direction == Path.Direction.CW) {
            this.path.addArc(arcRect, startAngle, (abs(endAngle - startAngle)));
        } else {
            this.path.addArc(arcRect, endAngle, -(abs(endAngle - startAngle)));
        }
        canvas.drawPath(this.path, this.paint);
        // Clears the stroke settings on the shared paint after drawing so the next user starts
        // clean.
        PCStroke.clearStroke(this.paint);
    }


    public void renderAxisDataLabels(Canvas canvas, RectF axisRect, RectF dataSeriesRect) {
        if (this.dataLabelPlacement == PCAxisLabelPlacement.NONE)
            return;

        if (this.type == PCAxisType.CIRCLE_X)
            return;
        if (this.type == PCAxisType.CIRCLE_Y)
            return;

        float labelOffset = 0;
        RectF axisDataRect = null;

        if (this.type == PCAxisType.X) {
            // X labels before the axis sit at the top of the axis rect; after it, they sit below
            // the full line thickness and the tick length.
            labelOffset = (this.dataLabelPlacement == PCAxisLabelPlacement.PRE) ? axisRect.top : axisRect.top + (this.axisStroke != null ? this.axisStroke.getThickness()/2.0f : 0) + (this.axisStroke != null ? this.axisStroke.getThickness()/2.0f : 0) + this.majorTickMarkLength;
            // Without ticks, labels placed after the line get padding from it.
            if ((this.majorTickMarkLength == 0) && (this.dataLabelPlacement != PCAxisLabelPlacement.PRE))
                labelOffset += this.axisPadding;

            axisDataRect = new RectF(axisRect.left, labelOffset, axisRect.right, labelOffset + this.getAxisDataLabelMinimumSize());
        } else {
            labelOffset = 0;

            // Y label positions mirror renderAxisLines: at the left edge, after line and padding,
            // or after line, ticks and padding.
            if (this.dataLabelPlacement == PCAxisLabelPlacement.PRE) {
                if (this.placement == PCAxisPlacement.PRE) {
                    // There is a gap between data labels and data plot
                    labelOffset = axisRect.left;
                } else {
                    // If this axis does not have pre placement, the data labels follow the axis line and padding
                    labelOffset = axisRect.left + (this.axisStroke != null ? this.axisStroke.getThickness() : 0.0f) + this.axisPadding;
                }
            } else {
                labelOffset = axisRect.left + (this.axisStroke != null ? this.axisStroke.getThickness() : 0.0f) + this.majorTickMarkLength + this.axisPadding;
            }
            // The label strip is as wide as the reserved label area and as tall as the axis.
            axisDataRect = new RectF(labelOffset, axisRect.top, labelOffset + this.getAxisDataLabelMinimumSize(), axisRect.bottom);
        }
        this.renderDataLabels(canvas, axisDataRect, dataSeriesRect);
    }

    public final void renderDataLabels(Canvas canvas, RectF labelRect, RectF clipRect) {
        // A label strip with no width or height draws nothing.
        if ((this.dataLabels == null) || (labelRect.width() <= 0.0f) || (labelRect.height() <= 0.0f))
            return;

        float startingPointX = this.getContentStartingPointForRect(labelRect);

        if (this.type == PCAxisType.X) {
            // Label centers use the same spacing as X grid lines and ticks, so each label lines up
            // with its line.
            double dataLabelSpacing = this.getScaledAxisIncrementForRect(labelRect);  // labels align with gridlines
            double dataLabelCenterX = startingPointX;

            PCSize dataLabelSize = null;
            float dataLabelPositionX = 0.0f, dataLabelPositionY = 0.0f;
            for (PCAxisDataLabel dataLabel : this.dataLabels) {
                String labelText = dataLabel.getText();
                if (labelText != null && !labelText.isEmpty()) {
                    dataLabelSize = PCStringUtils.getFontMetrics(labelText, dataLabel.getFont()).size;

                    dataLabelPositionX = (float) (dataLabelCenterX - dataLabelSize.getWidth() / 2.0f);
                    // Center alignment is the default; LEFT starts the text at the grid position
                    // and RIGHT ends it there.
                    if (dataLabel.getTextAlignment() == Paint.Align.LEFT) {
                        dataLabelPositionX = (float) dataLabelCenterX;
                    } else if (dataLabel.getTextAlignment() == Paint.Align.RIGHT) {
                        dataLabelPositionX = (float) (dataLabelCenterX - dataLabelSize.getWidth());
                    }

                    float dataLabelWidth = dataLabelSize.getWidth();
                    float dataLabelHeight = labelRect.height();
                    // Each X label fills the full strip height, anchored at its bottom.
                    dataLabelPositionY = labelRect.bottom - dataLabelHeight;

                    // Adjust for dataset that doesn't fill left side of chart. Right-side handled below.
                    float minXCoord = clipRect.left;
                    // Labels crossing the clip rect's left edge are pinned to it; those crossing
                    // its right edge are pinned to the strip's right edge. The alignment is
                    // changed on the label itself, so it stays changed for later renders.
                    if (dataLabelPositionX < minXCoord) {
                        dataLabel.setTextAlignment(Paint.Align.LEFT);
                        dataLabelPositionX = minXCoord;

                    } else if(dataLabelPositionX + dataLabelWidth > clipRect.right) {
                        dataLabelPositionX = labelRect.right - dataLabelWidth;
                        dataLabel.setTextAlignment(Paint.Align.RIGHT);
                    }

                    RectF dataLabelRect = new RectF(dataLabelPositionX, dataLabelPositionY, dataLabelPositionX+dataLabelWidth, dataLabelPositionY+dataLabelHeight);
                    dataLabel.render(canvas, dataLabelRect);
                }
                dataLabelCenterX += dataLabelSpacing;
            }
            return;
        }

        double axisSlices = this.getScaleForRect(labelRect);
        PCSize dataLabelSize = null;
        float dataLabelPositionY = 0.0f;

        for (PCAxisDataLabel dataLabel : this.dataLabels) {
            String labelText = dataLabel.getText();
            if (!TextUtils.isEmpty(labelText)) {
                dataLabelSize = PCStringUtils.getFontMetrics(labelText, dataLabel.getFont()).size;
                // A Y label's bottom edge sits on its value's grid line, so the text is drawn just
                // above the line.
                dataLabelPositionY = (float) (startingPointX - ((dataLabel.getValue() - this.minimumValue) * axisSlices) - dataLabelSize.getHeight());

                RectF dataLabelRect = new RectF(labelRect.left, dataLabelPositionY, labelRect.right, dataLabelPositionY +dataLabelSize.getHeight());
                dataLabel.render(canvas, dataLabelRect);
            }
        }
    }

    public void renderAnnotations(Canvas canvas, RectF rect) {
        if (!this.annotations.isEmpty()) {
            for (PCAnnotation annotation: this.annotations) {
                // Each annotation renders itself, with this axis passed in for value-to-pixel
                // conversion.
                annotation.render(canvas, rect, this);
            }
        }
    }

    //
    // Rendering for Donut/Pie Chart Axis
    //
    public void renderAxisLineAndDataLabels( Canvas canvas,  float startAngle,  float endAngle, PointF circleCenterPoint, float outerDataSeriesRadius, float innerDataSeriesRadius) {
        float axisRadiusSize = 0.0f;
        float dataRadiusSize = 0.0f;

        if (this.placement == PCAxisPlacement.PRE) {
            axisRadiusSize = outerDataSeriesRadius;
            if (this.axisStroke != null) {
                axisRadiusSize += this.axisStroke.getThickness() / 2.0f;
                outerDataSeriesRadius = axisRadiusSize;
                axisRadiusSize += (this.axisStroke.getThickness() / 2.0f);
                if (this.majorTickMarkLength > 0.0f) {
                    axisRadiusSize += this.axisPadding;
                }
            }
            dataRadiusSize = axisRadiusSize;
            if (this.majorTickMarkLength > 0.0f) {
                dataRadiusSize += this.majorTickMarkLength;
                if (this.dataLabelPlacement == PCAxisLabelPlacement.PRE) {
                    dataRadiusSize += this.axisPadding;
                }
            } else if (this.dataLabelPlacement == PCAxisLabelPlacement.PRE) {
                dataRadiusSize += this.axisPadding;
            }

            // POST labels sit inside the ring, padding in from the inner radius.
            if (this.dataLabelPlacement == PCAxisLabelPlacement.POST) {
                dataRadiusSize = innerDataSeriesRadius - this.axisPadding;
            }
        } else {
            // Other placements put the axis inside the inner radius, subtracting the same
            // thickness and padding steps.
            axisRadiusSize = innerDataSeriesRadius;
            if (this.axisStroke != null) {
                axisRadiusSize -= this.axisStroke.getThickness() / 2.0f;
                outerDataSeriesRadius = axisRadiusSize;
                axisRadiusSize -= (this.axisStroke.getThickness() / 2.0f);
                if (this.majorTickMarkLength > 0.0f) {
                    axisRadiusSize -= this.axisPadding;
                }
            }
            dataRadiusSize = axisRadiusSize;
            if (this.majorTickMarkLength > 0.0f) {
                dataRadiusSize += this.majorTickMarkLength;
                if (this.dataLabelPlacement == PCAxisLabelPlacement.PRE) {
                    dataRadiusSize += this.axisPadding;
                }
            } else if (this.dataLabelPlacement == PCAxisLabelPlacement.PRE) {
                dataRadiusSize += this.axisPadding;
            }

            if (this.dataLabelPlacement == PCAxisLabelPlacement.POST) {
                dataRadiusSize = axisRadiusSize - this.axisPadding;
            }
        }

        // Ticks first, then the arc, then the labels, so the arc paints over where the ticks meet
        // it.
        this.renderMajorTickLines(canvas, startAngle, endAngle, circleCenterPoint, axisRadiusSize);
        this.renderAxisLine(canvas, startAngle, endAngle, circleCenterPoint, outerDataSeriesRadius);
        if (this.dataLabelPlacement != PCAxisLabelPlacement.NONE) {
            this.renderDataLabels(canvas, startAngle, endAngle, circleCenterPoint, dataRadiusSize);
        }
    }

    public final void renderMajorTickLines( Canvas canvas,  float startAngle,  float endAngle, PointF circleCenterPoint, float axisRadiusSize) {
        if (this.dataLabels.isEmpty())
            return;

        // Ticks grow outward for PRE placement and inward otherwise.
        final double outerRadius = (this.placement == PCAxisPlacement.PRE) ?
                axisRadiusSize + this.majorTickMarkLength :
                axisRadiusSize - this.majorTickMarkLength;

        if (this.majorTickMarkLength > 0.0f && (this.majorTickMarkStroke != null || this.majorGridLineStroke != null)) {
            PCStroke tickMarkStroke = (this.majorTickMarkStroke != null) ? this.majorTickMarkStroke : this.majorGridLineStroke;
            final long tickMarkCount = this.numAxisPoints;
            // The sweep is split into numAxisPoints steps, and tick i sits at step i+1: 360
            // degrees and 4 points give 90, 180, 270 and 360.
            final float increment = abs(endAngle - startAngle) / tickMarkCount;
            boolean dataLabelIsSelected = false;
            boolean createPath = true;
            boolean renderLine = false;
            this.path = new Path();

            for (int index = 0; index < this.dataLabels.size(); index++) {
                renderLine = (index == (this.dataLabels.size() - 1));

                PCAxisDataLabel dataLabel = this.dataLabels.get(index);
                dataLabelIsSelected = hasSelectedValue && selectedValue == dataLabel.getValue() && (this.selectedMajorTickMark != null);
                float centerAngle = (this.direction == Path.Direction.CW) ? startAngle + increment * (index + 1) : endAngle - increment * (index + 1);
                double centerAngleRadians = PCMathUtils.degreesToRadians(centerAngle, true);

                // Points use x = cx + sin(a)*r and y = cy - cos(a)*r at the inner and outer
                // radius.
                float innerX = (float)(circleCenterPoint.x + sin(centerAngleRadians) * axisRadiusSize);
                float innerY = (float)(circleCenterPoint.y - cos(centerAngleRadians) * axisRadiusSize);
                float outerX = (float)(circleCenterPoint.x + sin(centerAngleRadians) * outerRadius);
                float outerY = (float)(circleCenterPoint.y - cos(centerAngleRadians) * outerRadius);

                this.path.moveTo(innerX, innerY);
                this.path.lineTo(outerX, outerY);

                // The selected tick gets the indicator at the midpoint of its line, and the next
                // tick starts a fresh path.
                if (dataLabelIsSelected) {
                    float lineCenterX = innerX + (outerX - innerX) / 2.0f;
                    float lineCenterY = innerY + (outerY - innerY) / 2.0f;
                    this.selectedMajorTickMark.render(canvas, new PointF(lineCenterX, lineCenterY));
                    createPath = true;
                } else {
                    // If the next label is selected, the pending batch is drawn first, as in the
                    // straight-axis version.
                    if (hasSelectedValue && index < this.dataLabels.size()-1) {
                        dataLabel = this.dataLabels.get(index+1);
                        if (selectedValue == dataLabel.getValue()) {
                            renderLine = true;
                            this.renderStroke(canvas, innerX, innerY, outerX, outerY, tickMarkStroke, createPath, renderLine);
                            createPath = true;
                        } else {
                            this.renderStroke(canvas, innerX, innerY, outerX, outerY, tickMarkStroke, createPath, renderLine);
                            createPath = false;
                        }
                    } else {
                        this.renderStroke(canvas, innerX, innerY, outerX, outerY, tickMarkStroke, createPath, renderLine);
                        createPath = false;
                    }
                }
            }
        }
    }

    public final void renderDataLabels( Canvas canvas,  float startAngle,  float endAngle, PointF circleCenterPoint, float axisRadiusSize) {
        if (this.dataLabels.isEmpty())
            return;
        if (this.dataLabelPlacement == PCAxisLabelPlacement.NONE)
            return;

        final float tickMarkCount = this.numAxisPoints;
        // Uses the same angle step and index+1 offset as the circle ticks, so each label sits on
        // its tick.
        final float increment = abs(endAngle - startAngle) / tickMarkCount;
        PCSize dataLabelSize = null;
        for (int index = 0; index < this.dataLabels.size(); index++) {
            PCAxisDataLabel dataLabel = this.dataLabels.get(index);

            // Circle labels are always centered; any earlier alignment is overwritten.
            dataLabel.setTextAlignment(Paint.Align.CENTER);
            String labelText = dataLabel.getText();
            if ((labelText != null) && !labelText.isEmpty()) {
                dataLabelSize = PCStringUtils.getFontMetrics(labelText, dataLabel.getFont()).size;

                float centerAngle = (this.direction == Path.Direction.CW) ? startAngle + (increment * (index + 1)) : endAngle - (increment * (index + 1));
                double centerAngleRadians = PCMathUtils.degreesToRadians(centerAngle, true);

                // The label center is pushed half its width (in x) and half its height (in y)
                // beyond the radius for PRE placement, or inside it for other placements, so the
                // text clears the ring.
                float labelCenterX = (float)(circleCenterPoint.x + sin(centerAngleRadians) * ((this.dataLabelPlacement == PCAxisLabelPlacement.PRE) ? (axisRadiusSize + dataLabelSize.getWidth() / 2.0f) : (axisRadiusSize - dataLabelSize.getWidth() / 2.0f)));
                float labelCenterY = (float)(circleCenterPoint.y - cos(centerAngleRadians) * ((this.dataLabelPlacement == PCAxisLabelPlacement.PRE) ? (axisRadiusSize + dataLabelSize.getHeight() / 2.0f) : (axisRadiusSize - dataLabelSize.getHeight() / 2.0f)));

                RectF dataLabelRect = new RectF(labelCenterX - dataLabelSize.getWidth()/2.0f, labelCenterY - dataLabelSize.getHeight()/2.0f, labelCenterX + dataLabelSize.getWidth()/2.0f, labelCenterY + dataLabelSize.getHeight()/2.0f);
                dataLabel.render(canvas, dataLabelRect);
            }
        }
    }
}
