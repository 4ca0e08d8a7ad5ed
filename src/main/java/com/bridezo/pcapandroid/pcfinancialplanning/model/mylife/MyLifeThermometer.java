/*
 * Holds the retirement thermometer figures and finds localized text for the shape string. It works
 * by building resource names at runtime from the shape value.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.content.Context;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;
import java.util.Locale;

public class MyLifeThermometer implements Serializable, Cloneable {
    public float targetPercentageOfMiss = 0;
    public float percentageOfMiss = 0;
    /**
     * A value of -1 means the age or amount was not supplied.
     */
    public int age = -1;
    public int retirementAge = -1;
    public int lifeExpectancy = -1;
    public int annualRetirementSpendingPotential = -1;
    public String shape = null;
    public String targetShape = null;

    /**
     * Returns the inverse of the miss percentage, capped at 99. For example, a miss of 20 gives
     * 80, and a miss of 0.5 gives 99.5, which is cut to 99.
     */
    public float getSupportRetirementPercentage() {
        return Math.min(99f, 100f - this.percentageOfMiss);
    }

    public int annualTargetRetirementSpendingPotential;
    public Boolean recommendationFlag;

    public int getRetirementAge() {
        return this.retirementAge;
    }


    @Override
    public Object clone() {
        MyLifeThermometer oCopy = new MyLifeThermometer();
        ModelUtils.cloneModelFromFields(this, oCopy, MyLifeThermometer.class.getDeclaredFields(), null);
        return oCopy;
    }

    public int getShapeDescriptionLinkedStringId(Context context) {
        int fieldResourceId = -1;
        // An empty or null shape returns -1. Otherwise getIdentifier looks up the string named
        // "mylifethermometer_shape_" plus the lowercased shape, and it returns 0 when there is no
        // such resource. Locale.US keeps the lowercasing the same on every device locale.
        if (!TextUtils.isEmpty(shape)) {
            fieldResourceId = context.getResources().getIdentifier("mylifethermometer_shape_" + shape.toLowerCase(Locale.US), "string", context.getPackageName());
        }
        return fieldResourceId;
    }

    public String getShapeDescriptionLinkedTextLink(Context context) {
        if (!TextUtils.isEmpty(shape)) {
            // Uses the same lookup with the "_link_" prefix. It returns null when the shape is
            // empty or no matching resource exists.
            int fieldResourceId = context.getResources().getIdentifier("mylifethermometer_shape_link_" + shape.toLowerCase(Locale.US), "string", context.getPackageName());
            if (fieldResourceId > 0) {
                return context.getString(fieldResourceId);
            }
        }
        return null;
    }
}
