/*
 * Extends the chart library's XY series with a display color, a list of line chart markers and
 * direct control over the cached min and max bounds. X values are treated as epoch milliseconds:
 * the date constructor seeds two zero-valued points at the start and end times, and
 * xAxisDateLabels turns the X bounds back into "M/d/yyyy" strings. initRange rebuilds the bounds
 * from the stored points after they have been overwritten.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.achartengine.model.XYSeries;

public class PCXYSeries extends XYSeries {
    private static final long serialVersionUID = -8302540561246344424L;
    /**
     * Only stored and returned by this class; white until setColor is called.
     */
    public int color = Color.WHITE;
    public ArrayList<PCLineChartMarker> markers = new ArrayList<>();

    /**
     * Creates a new series with a title.
     *
     * @param title title of the series
     */
    public PCXYSeries(String title) {
        super(title);
    }

    public PCXYSeries(String title, int scaleNumber) {
        super(title, scaleNumber);
    }

    /**
     * Add a blank series and populate the minX and maxX values
     *
     * @param title     title of the series
     * @param startDate starting Date for the x-axis
     * @param endDate   ending Date for the x-axis
     */
    public PCXYSeries(String title, Date startDate, Date endDate) {
        super(title);
        long minMillis = DateUtils.convertDateToLong(startDate);
        long maxmillis = DateUtils.convertDateToLong(endDate);

        // Two points are needed so that getItemCount() exceeds 1 and xAxisDateLabels returns
        // labels spanning the two dates.
        add(minMillis, 0);
        add(maxmillis, 0);
    }

    /**
     * These setters change only the cached bounds, not the points; a later initRange call
     * recomputes all four from the data.
     */
    public void setMinX(double minValue) {
        mMinX = minValue;
    }

    public void setMaxX(double maxValue) {
        mMaxX = maxValue;
    }

    public void setMinY(double minValue) {
        mMinY = minValue;
    }

    public void setMaxY(double maxValue) {
        mMaxY = maxValue;
    }

    /**
     * Expects order [minX, maxX, minY, maxY]; an array shorter than four elements throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setRange(double[] range) {
        mMinX = range[0];
        mMaxX = range[1];
        mMinY = range[2];
        mMaxY = range[3];
    }

    public void initRange() {
        // Extreme sentinels so the first point sets all four bounds; with no points the mins stay
        // above the maxes.
        mMinX = Double.MAX_VALUE;
        mMaxX = -Double.MAX_VALUE;
        mMinY = Double.MAX_VALUE;
        mMaxY = -Double.MAX_VALUE;
        int length = getItemCount();
        for (int k = 0; k < length; k++) {
            updateRange(getX(k), getY(k));
        }
    }

    public void addMarker(PCLineChartMarker marker) {
        markers.add(marker);
    }

    public List<String> xAxisDateLabels() {
        // With zero or one point there is no span to label, and null is returned, so callers must
        // check for it.
        if (getItemCount() > 1) {
            // The double bound is cast to long milliseconds, dropping any fractional part.
            Date startDate = new Date((long) getMinX());
            Date endDate = new Date((long) getMaxX());
            return Arrays.asList(
                    DateUtils.convertDateToFormattedString(startDate, "M/d/yyyy", true),
                    DateUtils.convertDateToFormattedString(endDate, "M/d/yyyy", true)
            );
        }
        return null;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns the live list, so changes made by the caller affect this series.
     */
    public @NonNull ArrayList<PCLineChartMarker> getMarkers() {
        return markers;
    }
}
