/*
 * Compares the user's allocation with the target allocation: the expected return and standard
 * deviation of each, target labels, and a returnType classifying the user's allocation. The
 * doubles start at 0.0. clone copies through ModelUtils.cloneModelFromFields with no delegate.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;

public class MyLifeAssetClassAllocationSummary implements Serializable, Cloneable {
    public static final String CONSERVATIVE = "CONSERVATIVE";
    public static final String TOO_AGGRESSIVE = "TOO_AGGRESSIVE";
    public static final String TOO_CONSERVATIVE = "TOO_CONSERVATIVE";

    public MyLifeAssetClassAllocationSummary() {
        userExpectedReturn = 0.0;
        userStandardDeviation = 0.0;
        targetExpectedReturn = 0.0;
        targetStandardDeviation = 0.0;
    }

    public Object clone() {
        MyLifeAssetClassAllocationSummary summary = new MyLifeAssetClassAllocationSummary();
        ModelUtils.cloneModelFromFields(this, summary, MyLifeAssetClassAllocationSummary.class.getDeclaredFields(), null);
        return summary;
    }

    public double userExpectedReturn;
    public double userStandardDeviation;
    public double targetExpectedReturn;
    public double targetStandardDeviation;

    public String targetAllocationLabel;
    public String targetAllocationDescription;

    public String returnType;

    /**
     * True only for CONSERVATIVE, TOO_CONSERVATIVE or TOO_AGGRESSIVE. Null, empty or any other
     * value gives false. A value that differs only in case also gives false, since equals is
     * case-sensitive.
     */
    public boolean shouldDisplayTargetAllocationRecommendation() {

        if (TextUtils.isEmpty(returnType)) {
            return false;
        }

        return returnType.equals(CONSERVATIVE) || returnType.equals(TOO_CONSERVATIVE) || returnType.equals(TOO_AGGRESSIVE);
    }

}
