/*
 * Holds one planning result: a thermometer, a projection, the what-if and current profiles, an
 * asset class allocation and display text. clone builds a fresh instance and passes the declared
 * fields to ModelUtils.cloneModelFromFields. It adds a delegate that replaces the nested model
 * fields with their own clones, so the copy does not share them. The other methods make display
 * decisions and build strings. They decide whether recommendations show and whether a target
 * allocation recommendation applies. They also build a value and label pair for the allocation
 * range, chosen from the allocation summary's returnType.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.lang.reflect.Field;

public class MyLife implements Serializable, Cloneable {
    public static final String SAVE = "SAVE";
    public static final String PREVIEW = "PREVIEW";
    public static final String GOAL_UPDATED = "GOAL_UPDATED";
    public static final String GOAL_REMOVED = "GOAL_REMOVED";
    public static final String PERSON_UPDATED = "PERSON_UPDATED";

    public static final String WHAT_IF = "whatIf";

    public MyLife() {
        thermometer = null;
        mainTakeaway = null;
        explanation = null;
        footer = "";
        projection = null;
        whatIf = null;
        profile = null;
        assetClassAllocation = null;
    }

    /**
     * Returns Object, so callers must cast to MyLife. When the delegate is called for a field, it
     * sets each non-null thermometer, projection, profile or allocation to that object's clone.
     * The profile branch covers both whatIf and profile, since both are MyLifeProfile. A null
     * source value returns early, leaving the new instance's null default. A field of any other
     * type is left untouched by the delegate.
     */
    public Object clone() {
        MyLife life = new MyLife();
        ModelUtils.cloneModelFromFields(this, life, MyLife.class.getDeclaredFields(), new ModelUtils.CloneModelFromUnhandledFieldDelegate() {
            @Override
            public void onCloneModelFromUnhandledField(Object fromModel, Object toModel, Field field) {
                try {
                    Object object = field.get(fromModel);
                    if (object == null) {
                        return;
                    }

                    if (field.getType().equals(MyLifeThermometer.class)) {
                        field.set(toModel, ((MyLifeThermometer) object).clone());
                    } else if (field.getType().equals(MyLifeProjection.class)) {
                        field.set(toModel, ((MyLifeProjection) object).clone());
                    } else if (field.getType().equals(MyLifeProfile.class)) {
                        field.set(toModel, ((MyLifeProfile) object).clone());
                    } else if (field.getType().equals(MyLifeAssetClassAllocation.class)) {
                        field.set(toModel, ((MyLifeAssetClassAllocation) object).clone());
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
        return life;
    }

    public MyLifeThermometer thermometer = null;
    public String mainTakeaway = null;
    public String explanation = null;
    public String footer = "";
    public MyLifeProjection projection = null;
    public MyLifeProfile whatIf = null;
    public MyLifeProfile profile = null;
    public MyLifeAssetClassAllocation assetClassAllocation = null;

    /**
     * Gated on FlavorUtils.isPC(), so other flavors never show recommendations, whatever the
     * thermometer says.
     */
    public boolean shouldDisplayRecommendations() {
        if (!FlavorUtils.isPC()) {
            return false;
        }

        return hasRecommendations();
    }

    /**
     * Defaults to true when there is no thermometer or its recommendationFlag is null. Only an
     * explicit false hides recommendations.
     */
    public boolean hasRecommendations() {
        if (thermometer == null || !(thermometer instanceof MyLifeThermometer) || thermometer.recommendationFlag == null || !(thermometer.recommendationFlag instanceof Boolean)) {
            return true;
        }

        return thermometer.recommendationFlag;
    }

    /**
     * False when no allocation is loaded. Otherwise the allocation decides, and it defers in turn
     * to its summary's returnType.
     */
    public boolean shouldDisplayTargetAllocationRecommendation() {
        if (assetClassAllocation != null) {
            return assetClassAllocation.shouldDisplayTargetAllocationRecommendation();
        }

        return false;
    }

    /**
     * Pairs with getTargetAllocationRangeTypeString, which branches on the same returnType values,
     * so this value and that label always match. Returns "" when the allocation, summary or
     * returnType is missing, or when returnType is none of the three known values.
     */
    public String getTargetAllocationRangeValueString() {
        String value = "";

        if (assetClassAllocation != null
                && assetClassAllocation.summary != null
                && !TextUtils.isEmpty(assetClassAllocation.summary.returnType)) {
            if (assetClassAllocation.summary.returnType.equals(MyLifeAssetClassAllocationSummary.CONSERVATIVE)
                    || assetClassAllocation.summary.returnType.equals(MyLifeAssetClassAllocationSummary.TOO_CONSERVATIVE)) {
                // Without a thermometer the conservative case has no figure, so the value stays
                // "".
                if (thermometer != null) {
                    // The annual spending shortfall becomes a monthly figure. For example, a
                    // target of 60000 against 48000 gives 12000, and 12000 divided by 12 is 1000,
                    // which is passed to formatCurrency.
                    double spendDiff = thermometer.annualTargetRetirementSpendingPotential - thermometer.annualRetirementSpendingPotential;
                    value = FormatNumberUtils.formatCurrency(spendDiff / 12.0, true, false, 0);
                }
            } else if (assetClassAllocation.summary.returnType.equals(MyLifeAssetClassAllocationSummary.TOO_AGGRESSIVE)) {
                // Excess risk is the user's standard deviation minus the target's. For example,
                // 0.18 minus 0.12 gives 0.06, which is passed to formatPercent.
                double riskDiff = assetClassAllocation.summary.userStandardDeviation - assetClassAllocation.summary.targetStandardDeviation;
                value = FormatNumberUtils.formatPercent(riskDiff, true, false, 0);
            }
        }

        return value;
    }

    /**
     * Returns a localized label from resource strings for the same branches as the value method,
     * and "" otherwise. Unlike the value method, the conservative label does not need a
     * thermometer.
     */
    public String getTargetAllocationRangeTypeString() {
        String rangeType = "";

        if (assetClassAllocation != null
                && assetClassAllocation.summary != null
                && !TextUtils.isEmpty(assetClassAllocation.summary.returnType)) {
            if (assetClassAllocation.summary.returnType.equals(MyLifeAssetClassAllocationSummary.CONSERVATIVE)
                    || assetClassAllocation.summary.returnType.equals(MyLifeAssetClassAllocationSummary.TOO_CONSERVATIVE)) {
                rangeType = StringUtils.getResourceString(R.string.extra_monthly_retirement_spending);
            } else if (assetClassAllocation.summary.returnType.equals(MyLifeAssetClassAllocationSummary.TOO_AGGRESSIVE)) {
                rangeType = StringUtils.getResourceString(R.string.less_risk_per_year);
            }
        }

        return rangeType;
    }
}
