/*
 * Reuses the investable cash bar chart for the emergency fund, changing only its default title,
 * its info text and where its data is requested.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner;

import android.content.Context;

import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.SavingsPlannerManager;

/**
 * A {@link InvestableCashChart} that queries data for Emergency Fund.
 */

public class EmergencyFundChart extends InvestableCashChart {

    public EmergencyFundChart(Context context) {
        this(context, 0);
    }

    public EmergencyFundChart(Context context, int title) {
        super(context);
        // A title of 0 keeps the emergency fund title that the parent constructor already set
        // through the overridden getDefaultTitleText.
        if (title != 0) {
            setTitle(StringUtils.getResourceString(title));
        }
    }

    @Override
    public int getDefaultTitleText() {
        return R.string.emergency_fund;
    }

    @Override
    public int getInfoText() {
        return R.string.emergency_fund_info;
    }

    @Override
    public void queryData() {
        SavingsPlannerManager.getInstance().queryEmergencyFund(this);
    }
}
