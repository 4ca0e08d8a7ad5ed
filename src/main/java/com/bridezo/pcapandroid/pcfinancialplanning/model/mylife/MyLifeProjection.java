/*
 * Holds projected portfolio values as four lists of (age, value) points: worse and median series,
 * plus worse and median target series. Static helpers supply localized series labels and the chart
 * colors for each scenario. The poor-scenario color depends on the app flavor. clone rebuilds each
 * non-null list point by point.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyLifeProjection implements Serializable, Cloneable {
    public List<MyLifeProjectionDataPoint> worseSeries;
    public List<MyLifeProjectionDataPoint> medianSeries;
    public List<MyLifeProjectionDataPoint> worseTargetSeries;
    public List<MyLifeProjectionDataPoint> medianTargetSeries;

    /**
     * Labels are looked up from string resources on each call, so they follow the current locale.
     */
    public static String poorSeriesId() {
        return StringUtils.getResourceString(R.string.poor_scenario);
    }

    public static String medianSeriesId() {
        return StringUtils.getResourceString(R.string.median_scenario);
    }

    public static String currentSeriesId() {
        return StringUtils.getResourceString(R.string.current_allocation);
    }

    public static String targetSeriesId() {
        return StringUtils.getResourceString(R.string.target_allocation);
    }

    public static int forecastMedianPortfolioScenarioColor() {
        return PCColors.MEDIAN_PERCENTILE;
    }

    /**
     * The PC flavor reuses the shared investment color; other flavors get a fixed color constant.
     */
    public static int forecastPoorPortfolioScenarioColor() {
        if (FlavorUtils.isPC()) {
            return PCColors.NETWORTH_INVESTMENT;
        }
        return 0xFF0092C0;
    }

    public static int forecastTargetPortfolioScenarioColor() {
        return 0xFF3FC29B;
    }

    /**
     * A null series stays null in the copy; a non-null one becomes a new list of cloned points, so
     * the copy's points can change without affecting this projection.
     */
    @Override
    public Object clone() {
        MyLifeProjection clonedObject = new MyLifeProjection();

        if (worseSeries != null) {
            clonedObject.worseSeries = new ArrayList<MyLifeProjectionDataPoint>();
            for (MyLifeProjectionDataPoint item : worseSeries) {
                clonedObject.worseSeries.add((MyLifeProjectionDataPoint) item.clone());
            }
        }

        if (medianSeries != null) {
            clonedObject.medianSeries = new ArrayList<MyLifeProjectionDataPoint>();
            for (MyLifeProjectionDataPoint item : medianSeries) {
                clonedObject.medianSeries.add((MyLifeProjectionDataPoint) item.clone());
            }
        }

        if (worseTargetSeries != null) {
            clonedObject.worseTargetSeries = new ArrayList<MyLifeProjectionDataPoint>();
            for (MyLifeProjectionDataPoint item : worseTargetSeries) {
                clonedObject.worseTargetSeries.add((MyLifeProjectionDataPoint) item.clone());
            }
        }

        if (medianTargetSeries != null) {
            clonedObject.medianTargetSeries = new ArrayList<MyLifeProjectionDataPoint>();
            for (MyLifeProjectionDataPoint item : medianTargetSeries) {
                clonedObject.medianTargetSeries.add((MyLifeProjectionDataPoint) item.clone());
            }
        }

        return clonedObject;
    }

    /**
     * A non-static inner class, so each point holds a reference to an enclosing projection. Its
     * clone creates the new point with the same enclosing instance as the original, not with the
     * projection clone being built.
     */
    public class MyLifeProjectionDataPoint implements Serializable, Cloneable {
        public double value = 0;
        public int age = 0;

        @Override
        public Object clone() {
            MyLifeProjectionDataPoint clonedObject = new MyLifeProjectionDataPoint();
            clonedObject.value = value;
            clonedObject.age = age;
            return clonedObject;
        }
    }
}
