/*
 * Stores investable assets as an aggregated figure and a user-entered figure, with the inherited
 * preference choosing which one getValue returns. Entering a user value switches that preference
 * to user input.
 */
package com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue;

public class InvestableAssetsInfoCalculatedOrUserValue extends CalculatedOrUserValue {
    public static final String USER_INPUT_INVESTABLE_ASSET = "userInputInvestableAssets";

    public Double investableAssets;
    public Double userInputInvestableAssets;

    @Override
    public InvestableAssetsInfoCalculatedOrUserValue copy() {
        // A null preference in the source leaves the copy with the default "", which reads as not
        // calculated.
        InvestableAssetsInfoCalculatedOrUserValue retVal = new InvestableAssetsInfoCalculatedOrUserValue();
        if (this.calculatedValuePreference != null) {
            retVal.calculatedValuePreference = new String(this.calculatedValuePreference);
        }
        if (this.investableAssets != null) {
            retVal.investableAssets = new Double(this.investableAssets.doubleValue());
        }
        if (this.userInputInvestableAssets != null) {
            retVal.userInputInvestableAssets = new Double(this.userInputInvestableAssets.doubleValue());
        }
        return retVal;
    }

    @Override
    public Double getCalculatedValue() {
        return investableAssets;
    }

    @Override
    public Double getUserInputValue() {
        return userInputInvestableAssets;
    }

    @Override
    public String getUserInputValueKey() {
        return USER_INPUT_INVESTABLE_ASSET;
    }

    @Override
    public void updateUserInputValue(Double value) {
        if (value == null) {
            userInputInvestableAssets = null;
        } else {
            userInputInvestableAssets = new Double(value.doubleValue());
        }
        // Runs even for null, so clearing the entry leaves getValue returning null until the
        // preference is set back to calculated.
        this.setCalculated(false);
    }
}
