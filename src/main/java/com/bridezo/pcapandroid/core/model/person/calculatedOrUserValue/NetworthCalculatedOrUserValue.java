/*
 * Stores net worth as an aggregated figure and a user-entered figure, with the inherited
 * preference choosing which one getValue returns. Entering a user value switches that preference
 * to user input.
 */
package com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue;

public class NetworthCalculatedOrUserValue extends CalculatedOrUserValue {
    public static final String USER_INPUT_NETWORTH = "userInputNetworth";

    public Double netWorth;
    public Double userInputNetworth;

    @Override
    public NetworthCalculatedOrUserValue copy() {
        // A null preference in the source leaves the copy with the default "", which reads as not
        // calculated.
        NetworthCalculatedOrUserValue retVal = new NetworthCalculatedOrUserValue();
        if (this.calculatedValuePreference != null) {
            retVal.calculatedValuePreference = new String(this.calculatedValuePreference);
        }
        if (this.netWorth != null) {
            retVal.netWorth = new Double(this.netWorth.doubleValue());
        }
        if (this.userInputNetworth != null) {
            retVal.userInputNetworth = new Double(this.userInputNetworth.doubleValue());
        }
        return retVal;
    }

    @Override
    public Double getCalculatedValue() {
        return netWorth;
    }

    @Override
    public Double getUserInputValue() {
        return userInputNetworth;
    }

    @Override
    public String getUserInputValueKey() {
        return USER_INPUT_NETWORTH;
    }

    @Override
    public void updateUserInputValue(Double value) {
        if (value == null) {
            userInputNetworth = null;
        } else {
            userInputNetworth = new Double(value.doubleValue());
        }
        // Runs even for null, so hasValue turns false after the entry is cleared.
        this.setCalculated(false);
    }
}
