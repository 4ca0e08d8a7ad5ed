/*
 * Stores annual spending as an aggregated figure and a user-entered figure, with the inherited
 * preference choosing which one getValue returns. Entering a user value switches that preference
 * to user input.
 */
package com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue;

public class AnnualSpendingCalculatedOrUserValue extends CalculatedOrUserValue {
    public static final String USER_INPUT_ANNUAL_SPENDING = "userInputAnnualSpending";

    public Double aggregatedAnnualSpending;
    public Double userInputAnnualSpending;

    @Override
    public AnnualSpendingCalculatedOrUserValue copy() {
        // A null preference in the source leaves the copy with the default "", which reads as not
        // calculated.
        AnnualSpendingCalculatedOrUserValue retVal = new AnnualSpendingCalculatedOrUserValue();
        if (this.calculatedValuePreference != null) {
            retVal.calculatedValuePreference = new String(this.calculatedValuePreference);
        }
        if (this.aggregatedAnnualSpending != null) {
            retVal.aggregatedAnnualSpending = new Double(this.aggregatedAnnualSpending.doubleValue());
        }
        if (this.userInputAnnualSpending != null) {
            retVal.userInputAnnualSpending = new Double(this.userInputAnnualSpending.doubleValue());
        }
        return retVal;
    }

    @Override
    public Double getCalculatedValue() {
        return aggregatedAnnualSpending;
    }

    @Override
    public Double getUserInputValue() {
        return userInputAnnualSpending;
    }

    @Override
    public String getUserInputValueKey() {
        return USER_INPUT_ANNUAL_SPENDING;
    }

    @Override
    public void updateUserInputValue(Double value) {
        if (value == null) {
            userInputAnnualSpending = null;
        } else {
            userInputAnnualSpending = new Double(value.doubleValue());
        }
        // Runs even for null, so after clearing the entry getValue returns null and hasValue is
        // false.
        this.setCalculated(false);
    }
}
