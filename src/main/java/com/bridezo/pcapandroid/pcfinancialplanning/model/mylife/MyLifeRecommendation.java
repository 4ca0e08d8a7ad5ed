/*
 * Describes one recommendation: a type that is one of the four constants, text for the takeaway
 * and explanation, an optional subheader and chart series. clone copies text fields and
 * deep-copies the subheader and every series. The range getters pass through to the subheader.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyLifeRecommendation implements Serializable, Cloneable {
    public static final String IDLE_CASH = "IDLE_CASH";
    public static final String FUND_FEE = "FUND_FEE";
    public static final String HARVESTING_BENEFIT = "HARVESTING_BENEFIT";
    public static final String ASSET_LOCATION = "ASSET_LOCATION";
    public String type;
    public String takeaway;
    public String explanation;
    public MyLifeRecommendationSubheader subheader;
    public List<MyLifeRecommendationSeries> series;

    /**
     * Empty strings are not copied, so a field holding "" becomes null in the clone.
     */
    @Override
    public Object clone() {
        MyLifeRecommendation clonedObj = new MyLifeRecommendation();
        if (!TextUtils.isEmpty(type)) {
            clonedObj.type = new String(type);
        }
        if (!TextUtils.isEmpty(takeaway)) {
            clonedObj.takeaway = new String(takeaway);
        }
        if (!TextUtils.isEmpty(explanation)) {
            clonedObj.explanation = new String(explanation);
        }
        if (subheader != null) {
            clonedObj.subheader = (MyLifeRecommendationSubheader) subheader.clone();
        }
        if (series != null) {
            ArrayList<MyLifeRecommendationSeries> newSeries = new ArrayList<MyLifeRecommendationSeries>();
            for (int i = 0; i < series.size(); i++) {
                newSeries.add((MyLifeRecommendationSeries) series.get(i).clone());
            }
            clonedObj.series = newSeries;
        }
        return clonedObj;
    }

    /**
     * Returns "" when no subheader is present; otherwise the subheader formats the range.
     */
    public String getRangeValueString() {
        return subheader != null ? subheader.getRangeValueString() : "";
    }

    public String getRangeTypeString() {
        return subheader != null ? subheader.getRangeTypeString() : "";
    }
}
