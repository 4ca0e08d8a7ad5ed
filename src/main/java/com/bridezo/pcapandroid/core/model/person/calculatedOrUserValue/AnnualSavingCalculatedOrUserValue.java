/*
 * Holds an annual savings figure that comes either from aggregated data or from the user's own
 * entry, together with a second pair of outside-contribution values that follow the same inherited
 * preference flag. The preference decides what getValue, getAnnualSavingsOutsideValue and both
 * JSON builders read, and any user update of either pair switches that flag to user input for
 * both. Equality adds a field-by-field check of the two main savings values on top of the base
 * comparison, while the hash code covers all seven Double fields.
 */
package com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AnnualSavingCalculatedOrUserValue extends CalculatedOrUserValue {
    public static final String AGGREGATED_ANNUAL_SAVINGS = "aggregatedAnnualSavings";
    public static final String USER_INPUT_ANNUAL_SAVING = "userInputAnnualSavings";
    public static final String USER_INPUT_ANNUAL_SAVINGS_OUTSIDE_VALUE = "userInputAnnualSavingsOutsideValue";
    public static final String ANNUAL_SAVING_OUTSIDE_CONTRIBUTION = "aggregatedOutsideValue";
    public static final String EMPLOYEE_CONTRIBUTION = "inPlanEmployeeContribution";
    public static final String EMPLOYER_CONTRIBUTION = "inPlanEmployerMatch";

    /**
     * Bounds that getErrorMessage formats as whole-currency amounts for the validation message.
     */
    public static final int MAX_VALUE = 999999999;
    public static final int MIN_VALUE =  0;

    public Double aggregatedAnnualSavings;
    public Double userInputAnnualSavings;

    public Double aggregatedOutsideValue;
    public Double userInputAnnualSavingsOutsideValue;

    public Double currentYearTargetSavingsOutsideValue;
    public Double inPlanEmployeeContribution;
    public Double inPlanEmployerMatch;

    @Override
    public AnnualSavingCalculatedOrUserValue copy() {
        AnnualSavingCalculatedOrUserValue retVal = new AnnualSavingCalculatedOrUserValue();
        if (this.calculatedValuePreference != null) {
            retVal.calculatedValuePreference = new String(this.calculatedValuePreference);
        }
        if (this.aggregatedAnnualSavings != null) {
            retVal.aggregatedAnnualSavings = new Double(this.aggregatedAnnualSavings.doubleValue());
        }
        if (this.userInputAnnualSavings != null) {
            retVal.userInputAnnualSavings = new Double(this.userInputAnnualSavings.doubleValue());
        }

        if (this.userInputAnnualSavingsOutsideValue != null) {
            retVal.userInputAnnualSavingsOutsideValue = this.userInputAnnualSavingsOutsideValue;
        }
        if (this.aggregatedOutsideValue != null) {
            retVal.aggregatedOutsideValue = this.aggregatedOutsideValue;
        }
        if (this.currentYearTargetSavingsOutsideValue != null) {
            retVal.currentYearTargetSavingsOutsideValue = this.currentYearTargetSavingsOutsideValue;
        }
        if (this.inPlanEmployeeContribution != null) {
            retVal.inPlanEmployeeContribution = this.inPlanEmployeeContribution;
        }
        if (this.inPlanEmployerMatch != null) {
            retVal.inPlanEmployerMatch = this.inPlanEmployerMatch;
        }
        return retVal;
    }

    @Override
    public Double getCalculatedValue() {
        return aggregatedAnnualSavings;
    }

    @Override
    public Double getUserInputValue() {
        return userInputAnnualSavings;
    }

    @Override
    public String getUserInputValueKey() {
        return USER_INPUT_ANNUAL_SAVING;
    }

    @Override
    public void updateUserInputValue(Double value) {
        if (value == null) {
            userInputAnnualSavings = null;
        } else {
            userInputAnnualSavings = new Double(value.doubleValue());
        }
        // Runs even when value is null, so clearing the entry still moves getValue to the now-null
        // user field.
        setCalculated(false);
    }

    public Double getAnnualSavingsOutsideValue(){
        // Reads the same preference flag as getValue, so the outside pair cannot be calculated
        // while the main pair is user input.
        return isCalculated()?aggregatedOutsideValue:userInputAnnualSavingsOutsideValue;
    }

    public void updateUserInputAnnualSavingsOutsideValue(Double value) {
        // Stored as the same reference with no null branch, and it flips the shared flag, which
        // also moves getValue to userInputAnnualSavings.
        userInputAnnualSavingsOutsideValue = value;
        setCalculated(false);
    }

    public boolean canUseOutsideContributionValueDashboardData() {
        // User whose outside contribution is aggregated, one which is greater than zero.
        return (isCalculated() || (aggregatedOutsideValue != null && aggregatedOutsideValue > 0));
    }

    public String getJsonStringForAnnualSavingsOutside(String key) {
        // Under CALCULATED the value written is getCalculatedValue, the aggregated main savings,
        // not aggregatedOutsideValue; e.g. 1200.0 gives
        // {"calculatedValuePreference":"CALCULATED","aggregatedAnnualSavings":1200.0}. Under user
        // input a null outside value prints as the literal null through %s.
        String postFix = String.format("{\"%s\":\"%s\",\"%s\":%s}",
                CALCULATED_VALUE_PREFERENCE, isCalculated() ? CALCULATED : USER_INPUT,
                isCalculated() ? AGGREGATED_ANNUAL_SAVINGS : USER_INPUT_ANNUAL_SAVINGS_OUTSIDE_VALUE,
                isCalculated() ? getCalculatedValue() : getAnnualSavingsOutsideValue());
        // Produces a key-value member with no enclosing braces, so the caller must place it inside
        // a JSON object.
        return String.format("\"%s\":%s", key, postFix);
    }

    public static String getErrorMessage() {
        return StringUtils.getResourceString(R.string.form_error_annualsavings,
                FormatNumberUtils.formatCurrency(MIN_VALUE, true, false, 0),
                FormatNumberUtils.formatCurrency(MAX_VALUE, true, false, 0));
    }

    @Override
    public boolean equals(Object obj) {

        // Starts false so that if reflection cannot find a listed field, the stack trace is
        // printed and the objects count as unequal.
        boolean isEquals = false;
        try {
            List<Field> fieldList = new ArrayList<>();
            // getDeclaredField searches only the runtime class, so these names must be declared on
            // that class itself.
            fieldList.add(this.getClass().getDeclaredField("aggregatedAnnualSavings"));
            fieldList.add(this.getClass().getDeclaredField("userInputAnnualSavings"));

            // The base check covers the preference and user input; the extra step also compares
            // the aggregated value, which the base ignores.
            isEquals = super.equals(obj) && ModelUtils.isEqual(this, obj, fieldList);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        // The preference string is not part of the hash.
        return Objects.hash(aggregatedAnnualSavings, userInputAnnualSavings, aggregatedOutsideValue, userInputAnnualSavingsOutsideValue, currentYearTargetSavingsOutsideValue, inPlanEmployeeContribution, inPlanEmployerMatch);
    }
}
