/*
 * Stores an annual spending goal as an aggregated figure and a user-entered figure, with the
 * inherited preference choosing which one getValue returns. Any call to updateUserInputValue
 * switches that preference to user input, and getJsonString writes only the user-entered figure
 * under its own key.
 */
package com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue;

public class AnnualSpendingGoalCalculatedOrUserValue extends CalculatedOrUserValue {
    public static final String USER_INPUT_ANNUAL_SPENDING_GOAL = "userInputAnnualSpendingGoal";

    public Double aggregatedAnnualSpendingGoal;
    public Double userInputAnnualSpendingGoal;

    @Override
    public AnnualSpendingGoalCalculatedOrUserValue copy() {
        // A null preference in the source leaves the copy with the default "", so the copy reads
        // as user input.
        AnnualSpendingGoalCalculatedOrUserValue retVal = new AnnualSpendingGoalCalculatedOrUserValue();
        if (this.calculatedValuePreference != null) {
            retVal.calculatedValuePreference = new String(this.calculatedValuePreference);
        }
        if (this.aggregatedAnnualSpendingGoal != null) {
            retVal.aggregatedAnnualSpendingGoal = new Double(this.aggregatedAnnualSpendingGoal.doubleValue());
        }
        if (this.userInputAnnualSpendingGoal != null) {
            retVal.userInputAnnualSpendingGoal = new Double(this.userInputAnnualSpendingGoal.doubleValue());
        }
        return retVal;
    }

    @Override
    public Double getCalculatedValue() {
        return aggregatedAnnualSpendingGoal;
    }

    @Override
    public Double getUserInputValue() {
        return userInputAnnualSpendingGoal;
    }

    @Override
    public String getUserInputValueKey() {
        return USER_INPUT_ANNUAL_SPENDING_GOAL;
    }

    @Override
    public void updateUserInputValue(Double value) {
        if (value == null) {
            userInputAnnualSpendingGoal = null;
        } else {
            userInputAnnualSpendingGoal = new Double(value.doubleValue());
        }
        // Runs even for null, so clearing the goal also drops the calculated choice and getValue
        // then returns null.
        this.setCalculated(false);
    }
}
