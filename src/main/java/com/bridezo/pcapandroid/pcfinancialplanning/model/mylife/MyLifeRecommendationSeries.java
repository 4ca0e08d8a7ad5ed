/*
 * Holds a named chart series of (x, y) points, with a long x and a double y. clone makes a new
 * list and clones each point, so the copy's data can be edited alone.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyLifeRecommendationSeries implements Serializable, Cloneable {
    public String name;
    public List<MyLifeRecommendationSeriesDataPoint> data;

    /**
     * An empty name is treated like a missing one and left null in the clone; a null data list
     * also stays null.
     */
    @Override
    public Object clone() {
        MyLifeRecommendationSeries clonedObj = new MyLifeRecommendationSeries();
        if (!TextUtils.isEmpty(name)) {
            clonedObj.name = new String(name);
        }
        if (data != null) {
            ArrayList<MyLifeRecommendationSeriesDataPoint> newData = new ArrayList<MyLifeRecommendationSeriesDataPoint>(data.size());
            for (int i = 0; i < data.size(); i++) {
                newData.add((MyLifeRecommendationSeriesDataPoint) data.get(i).clone());
            }
            clonedObj.data = newData;
        }
        return clonedObj;
    }

    public class MyLifeRecommendationSeriesDataPoint implements Serializable, Cloneable {
        public long x = 0;
        public double y = 0;

        @Override
        public Object clone() {
            MyLifeRecommendationSeriesDataPoint clonedObj = new MyLifeRecommendationSeriesDataPoint();
            clonedObj.x = x;
            clonedObj.y = y;
            return clonedObj;
        }
    }
}
