/*
 * Describes a recommendation's subheader value: either one number or a low/high range, chosen by
 * type. Each number carries a format that picks currency, percent or plain number output.
 * getRangeValueString combines them into display text, and getRangeTypeString returns the tag.
 * clone copies each part so the copy stands alone.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import android.text.TextUtils;

import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;

public class MyLifeRecommendationSubheader implements Serializable, Cloneable {
    public static final String SINGLE_VALUE = "single_value";
    public static final String RANGE = "range";
    public static final String NUMBER = "number";
    public static final String CURRENCY = "currency";
    public static final String PERCENTAGE = "percentage";
    public String tag;
    public String type;
    public MyLifeRecommendationSubheaderNumber number;
    public MyLifeRecommendationSubheaderNumber lowNum;
    public MyLifeRecommendationSubheaderNumber highNum;

    @Override
    public Object clone() {
        // Empty tag or type strings become null in the clone, and each non-null number is cloned.
        MyLifeRecommendationSubheader clonedObj = new MyLifeRecommendationSubheader();
        if (!TextUtils.isEmpty(tag)) {
            clonedObj.tag = new String(tag);
        }
        if (!TextUtils.isEmpty(type)) {
            clonedObj.type = new String(type);
        }
        if (number != null) {
            clonedObj.number = (MyLifeRecommendationSubheaderNumber) number.clone();
        }
        if (lowNum != null) {
            clonedObj.lowNum = (MyLifeRecommendationSubheaderNumber) lowNum.clone();
        }
        if (highNum != null) {
            clonedObj.highNum = (MyLifeRecommendationSubheaderNumber) highNum.clone();
        }
        return clonedObj;
    }

    /**
     * type must be non-null, or equals throws. A "range" type needs both bounds and gives "low to
     * high"; "single_value" needs number. Any other type, or a missing number, gives "". Example:
     * range with low 1000 and high 5000 in currency gives the two formatted amounts joined by " to
     * ".
     */
    public String getRangeValueString() {
        String rangeValueString = "";
        if (type.equals(RANGE) && highNum != null && lowNum != null) {
            rangeValueString = lowNum.getFormattedValue() + " to " + highNum.getFormattedValue();
        } else if (type.equals(SINGLE_VALUE) && number != null) {
            rangeValueString = number.getFormattedValue();
        }
        return rangeValueString;
    }

    public String getRangeTypeString() {
        return tag != null ? tag : "";
    }

    /**
     * A non-static inner class, so each number is tied to an enclosing subheader. Its clone keeps
     * the original's enclosing instance.
     */
    public class MyLifeRecommendationSubheaderNumber implements Serializable, Cloneable {
        public String format;
        public Double value = null;

        @Override
        public Object clone() {
            MyLifeRecommendationSubheaderNumber clonedObj = new MyLifeRecommendationSubheaderNumber();
            if (!TextUtils.isEmpty(format)) {
                clonedObj.format = new String(format);
            }
            if (value != null) {
                clonedObj.value = value;
            }
            return clonedObj;
        }

        public String getFormattedValue() {
            // A null value is formatted as 0.
            double value = this.value != null && this.value instanceof Double ? this.value : 0;
            // format must be non-null, or equals throws. "currency" gives whole-unit currency and
            // "percentage" a percent with one decimal. Any other format goes to formatCurrency
            // with its first flag false and no decimals.
            if (format.equals(CURRENCY)) {
                return FormatNumberUtils.formatCurrency(value, true, false, 0);
            } else if (format.equals(PERCENTAGE)) {
                return FormatNumberUtils.formatPercent(value, true, false, 1);
            } else {
                return FormatNumberUtils.formatCurrency(value, false, false, 0);
            }
        }
    }
}
