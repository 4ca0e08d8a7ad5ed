package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;

/**
 * Goal row for the annual savings goal: the yearly savings amount and its increase, with the
 * investible assets "today" below. Once the household is retired there are no more yearly savings,
 * so only the investible assets are shown.
 */
public class ForecastAnnualSavingsGoalListItem extends ForecastGoalListItem {

    public ForecastAnnualSavingsGoalListItem(Context context) {
        super(context);
    }

    public void setRetired(boolean retired) {
        this.amountLabel.setVisibility(retired ? GONE : VISIBLE);
        this.subtitleRightLabel.setVisibility(retired ? GONE : VISIBLE);
    }
}
