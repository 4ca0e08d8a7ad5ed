/*
 * Turns Savings Planner screen constants, view ids and wizard types into AnalyticsManager calls.
 * View events use fixed labels plus an extra map that depends on the screen. Click events map each
 * known view id to exactly one event, mixing static postEvent calls with instance methods on
 * AnalyticsManager.getInstance().
 */
package com.bridezo.pcapandroid.pcfinancialplanning.analytics;

import android.content.Context;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SPWizardType;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPScreen;

import java.util.HashMap;

public class SPAnalyticsUtils {

    /**
     * sourceCardType is matched against FPScreen int constants. The three string arguments passed
     * to postViewEvent never change, and only the contents of the extra map vary.
     */
    public static void sendSPViewMixpanelEvent(Context context, int sourceCardType) {
        HashMap<String, Object> extraEventInfo = new HashMap<>();
        // Only RETIREMENT_SAVING, EMERGENCY_FUND and DEBT_PAYDOWN add a "screen" entry. Any other
        // value posts the view event with an empty map.
        switch (sourceCardType) {
            case FPScreen.RETIREMENT_SAVING:
                extraEventInfo.put("screen", "Retirement Savings");
                break;
            case FPScreen.EMERGENCY_FUND:
                extraEventInfo.put("screen", "Emergency Fund");
                break;
            case FPScreen.DEBT_PAYDOWN:
                extraEventInfo.put("screen", "Debt Paydown");
                break;
        }
        AnalyticsManager.postViewEvent(context, "Savings Planner", "Savings Planner",
                "SOURCE_SAVING_PLANNER_PAGE", extraEventInfo);
    }

    /**
     * Compares resId against six ids in order and sends at most one event. An id that matches none
     * of them sends nothing. For example, R.id.fp_debt_paydown_detail posts "Click on Debt Paydown
     * Widget" with "Debt Paydown" and the planner source.
     */
    public static void sendSPClickMixpanelEvent(Context context, int resId) {
        if (resId == R.id.fp_retirement_savings_detail) {
            AnalyticsManager.postEvent(context, "Click on Retirement Savings", "Retirement Savings Widget", null,
                    "SOURCE_SAVING_PLANNER_PAGE");
        } else if (resId == R.id.fp_emergency_fund_detail) {
            AnalyticsManager.postEvent(context, "Click on Emergency Fund Widget", "Emergency Fund", null,
                    "SOURCE_SAVING_PLANNER_PAGE");
        } else if (resId == R.id.fp_debt_paydown_detail) {
            AnalyticsManager.postEvent(context, "Click on Debt Paydown Widget", "Debt Paydown", null,
                    "SOURCE_SAVING_PLANNER_PAGE");
        } else if (resId == R.id.forecast_button_more_improvement) {
            // source is financial planning
            AnalyticsManager.getInstance().clickForecastSeeRecommendation(context, "Financial Planning");
        } else if (resId == R.id.fp_education_planning_detail) {
            // Both education ids go through clickGenericButton with "Education Planner" and the
            // planner source. They differ only in the first label: "Education Planner" here and
            // "Add New Goal" below.
            AnalyticsManager.getInstance().clickGenericButton(context, "Education Planner", null,
                    "Education Planner", null, "SOURCE_SAVING_PLANNER_PAGE");
        } else if (resId == R.id.fp_education_planning_button) {
            AnalyticsManager.getInstance().clickGenericButton(context, "Add New Goal", null,
                    "Education Planner", null, "SOURCE_SAVING_PLANNER_PAGE");
        }
    }

    public static void sendSPWizardViewMixpanelEvent(Context context, SPWizardType wizardType, String eventName, HashMap<String, Object> extraEventInfo) {
        // Only DEBT_MANAGEMENT_REVIEW selects the debt label. Every other wizardType, null
        // included, yields "Personal Savings Strategy Wizard Modal". The caller's eventName and
        // map are forwarded as given.
        AnalyticsManager.postViewEvent(context, eventName,
                wizardType == SPWizardType.DEBT_MANAGEMENT_REVIEW ?
                        "Debt Management Review Wizard Modal" :
                        "Personal Savings Strategy Wizard Modal",
                (String) null, extraEventInfo);
    }
}
