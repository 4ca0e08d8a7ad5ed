/*
 * Base for figures that come either from aggregated data or from a user entry, with the choice
 * kept as a string preference. Subclasses map getCalculatedValue, getUserInputValue and
 * getUserInputValueKey to their own fields, and getValue, hasValue, canUseDashboardData,
 * getJsonString and equals build on those hooks.
 */
package com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue;

import java.io.Serializable;
import java.util.Locale;

public abstract class CalculatedOrUserValue implements Serializable {

    public abstract CalculatedOrUserValue copy();
    public static final String CALCULATED = "CALCULATED";
    public static final String USER_INPUT = "USER_INPUT";

    public static final String CALCULATED_VALUE_PREFERENCE = "calculatedValuePreference";
    /**
     * The default "" reads as user input; a null here makes isCalculated throw
     * NullPointerException.
     */
    public String calculatedValuePreference = "";

    public boolean isCalculated()
    {
        // Case-insensitive, so "calculated" also counts as calculated.
        return calculatedValuePreference.equalsIgnoreCase(CALCULATED);
    }

    public void setCalculated(boolean isCalculated)
    {
        calculatedValuePreference = isCalculated ? CALCULATED : USER_INPUT;
    }

    public abstract Double getCalculatedValue();
    public abstract Double getUserInputValue();

    public abstract void updateUserInputValue(Double userValue);

    public abstract String getUserInputValueKey();

    public Double getValue()
    {
        return isCalculated() ? getCalculatedValue() : getUserInputValue();
    }

    public boolean hasValue()
    {
        return getValue() != null;
    }

    public boolean canUseDashboardData() {
        // Under user input this is true only when the aggregated value is above zero; e.g. 0.0 or
        // null gives false.
        return (isCalculated() || (getCalculatedValue() != null && getCalculatedValue() > 0));
    }

    public String getJsonString(String parentJsonKey)
    {
        String calculatedOrUserInputValueString = isCalculated() ? CALCULATED : USER_INPUT;
        // Locale.US keeps a dot as the decimal mark; e.g. key "netWorth" with user input 1500.0
        // gives "netWorth": { "calculatedValuePreference": "USER_INPUT","userInputNetworth":
        // 1500.000000}, since %f prints six decimals.
        String jsonString = String.format(Locale.US,"\"%s\": { \"%s\": \"%s\"",
                parentJsonKey, CALCULATED_VALUE_PREFERENCE, calculatedOrUserInputValueString);

        if (getUserInputValue() != null) {
            jsonString += String.format(Locale.US,",\"%s\": %f", getUserInputValueKey(), getUserInputValue());
        } else {
            // Only the user value is written, never the calculated one, and a missing value
            // becomes JSON null.
            jsonString += String.format(",\"%s\": null", getUserInputValueKey());
        }

        jsonString += "}";
        return jsonString;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the preference and the user input; calculated values are ignored, two null
        // user inputs count as equal, and one null against a number does not.
        if (obj == null) { return false; }
        if (!(obj instanceof CalculatedOrUserValue)) return false;

        if (this.isCalculated() != ((CalculatedOrUserValue) obj).isCalculated())
            return false;
        else if ( this.getUserInputValue() == null || ((CalculatedOrUserValue) obj).getUserInputValue() == null)
        {
            return !(this.getUserInputValue() != null ||
                    ((CalculatedOrUserValue) obj).getUserInputValue() != null);
        }
        else
            return  this.getUserInputValue().equals(((CalculatedOrUserValue) obj).getUserInputValue());
    }
}
