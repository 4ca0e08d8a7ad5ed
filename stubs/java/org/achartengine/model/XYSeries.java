// Stand-in for AChartEngine's XY series (org.achartengine, a chart renderer not served by Maven
// Central): holds its points in the order they are added and keeps the range of its values.
// The range fields and updateRange are open to subclasses, which set or rebuild the range.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYSeries implements Serializable {
    private final String mTitle;
    private final int mScaleNumber;
    private final List<double[]> mPoints = new ArrayList<>();

    protected double mMinX = Double.MAX_VALUE;
    protected double mMaxX = -Double.MAX_VALUE;
    protected double mMinY = Double.MAX_VALUE;
    protected double mMaxY = -Double.MAX_VALUE;

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        mTitle = title;
        mScaleNumber = scaleNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Appends the point (x, y) and widens the range to hold it. */
    public synchronized void add(double x, double y) {
        mPoints.add(new double[] {x, y});
        updateRange(x, y);
    }

    /** Removes every point and resets the range to its empty state. */
    public synchronized void clear() {
        mPoints.clear();
        mMinX = Double.MAX_VALUE;
        mMaxX = -Double.MAX_VALUE;
        mMinY = Double.MAX_VALUE;
        mMaxY = -Double.MAX_VALUE;
    }

    protected void updateRange(double x, double y) {
        mMinX = Math.min(mMinX, x);
        mMaxX = Math.max(mMaxX, x);
        mMinY = Math.min(mMinY, y);
        mMaxY = Math.max(mMaxY, y);
    }

    public synchronized int getItemCount() {
        return mPoints.size();
    }

    public synchronized double getX(int index) {
        return mPoints.get(index)[0];
    }

    public synchronized double getY(int index) {
        return mPoints.get(index)[1];
    }

    public double getMinX() {
        return mMinX;
    }

    public double getMaxX() {
        return mMaxX;
    }

    public double getMinY() {
        return mMinY;
    }

    public double getMaxY() {
        return mMaxY;
    }
}
