/*
 * A vertical view with a text summary above a PCEducationGoalsChart. updateData builds the summary
 * by adding up current savings, target cost and projected value over all goals, then passes the
 * same data on to the chart. getDefaultChartHeight returns two fifths of the display height.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class EducationGoalsChartView extends LinearLayout {

    private DefaultTextView suggestionView;
    private PCEducationGoalsChart barChart;

    public EducationGoalsChartView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        createHeaderView(context);
        createChartView(context);
    }

    private void createHeaderView(Context context) {
        // The gutter size is used as padding on all four sides of the summary text.
        int mHorizontalPadding = UIUtils.getDimension(context, R.dimen.gutter);

        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        suggestionView = new DefaultTextView(context);
        suggestionView.setTextSize(DefaultTextView.getLargeTextSize());
        suggestionView.setPadding(mHorizontalPadding, mHorizontalPadding, mHorizontalPadding, mHorizontalPadding);
        this.addView(suggestionView, params);
    }

    private void createChartView(Context context) {
        barChart = new PCEducationGoalsChart(context);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        this.addView(barChart, params);
    }

    public void updateData(CollegePlanner collegePlannerData) {
        updateSuggestionView(collegePlannerData);
        updateChartData(collegePlannerData);
    }

    public void updateSuggestionView(CollegePlanner collegePlannerData) {
        double targetFunding = 0;
        double projectedFunding = 0;
        double actualValue = 0;

        for (CollegePlannerProfile.CollegePlannerGoal goalItem: collegePlannerData.profile.collegeGoals) {
            CollegePlannerProfile.AnnualCollegeSavings savingsItem = goalItem.accountSummary.currentAccountValues;
            // Goals whose preference is "USER_INPUT" count the value the user entered. All other
            // goals count the calculated value.
            if (savingsItem.calculatedValuePreference.equals("USER_INPUT")) {
                actualValue += savingsItem.userInputValue;
            }
            else {
                actualValue += savingsItem.calculatedValue;
            }
            CollegePlannerProfile.CollegePlannerGoalDetail goalDetail = goalItem.collegeGoal;
            // The target is annual cost times duration. For example, 20000 a year for 4 years adds
            // 80000.
            targetFunding += (goalDetail.annualCostToBeCovered * goalDetail.collegeDuration);

            // A goal with no entry in projectedAccountValues adds nothing to the projected total.
            if (collegePlannerData.result.projectedAccountValues.containsKey(goalDetail.mylifeGoalId)) {
                projectedFunding += collegePlannerData.result.projectedAccountValues.get(goalItem.collegeGoal.mylifeGoalId);
            }
        }

        double differenceProjected = targetFunding - projectedFunding;
        double absoluteDifferenceProjected = Math.abs(differenceProjected);
        String suggestion = "";
        // Within 1% of the target the goal is on track, within 5% it is roughly on track, and
        // beyond that the message shows the shortfall or surplus. Example with a target of 80000:
        // projected 77000 is 3000 off, which is 3.75%, so roughly on track; projected 70000 is a
        // shortfall of 10000. When both totals are 0, no branch matches and the suggestion stays
        // empty.
        if (absoluteDifferenceProjected < (0.05 * targetFunding)) {
            if (absoluteDifferenceProjected < 0.01 * targetFunding) {
                suggestion = StringUtils.getResourceString(R.string.education_planner_suggestion_on_track);
            }
            else {
                suggestion = StringUtils.getResourceString(R.string.education_planner_suggestion_roughly_on_track);
            }
        }
        else if (projectedFunding < targetFunding) {
            suggestion = StringUtils.getResourceString(R.string.education_planner_suggestion_shortfall, FormatNumberUtils.formatCurrency(differenceProjected, true, false, 0));
        }
        else if (projectedFunding > targetFunding) {
            suggestion = StringUtils.getResourceString(R.string.education_planner_suggestion_surplus, FormatNumberUtils.formatCurrency(projectedFunding - targetFunding, true, false, 0));
        }
        // The lead sentence carries the current value and the target. The suggestion is appended
        // directly, with no separator.
        String text = StringUtils.getResourceString(R.string.education_planner_suggestion_text,FormatNumberUtils.formatCurrency(actualValue,true,false,0),FormatNumberUtils.formatCurrency(targetFunding, true,false,0));

        String charSequence;
        charSequence = text + suggestion;

        // Dollar amounts in the combined text are shown in bold.
        suggestionView.setText(StringUtils.getSpannableWithBoldDollarValues(charSequence));
    }

    private void updateChartData(CollegePlanner collegePlannerData) {
        barChart.updateChartData(collegePlannerData);
    }

    public int getDefaultChartHeight() {
        Context context = this.getContext();
        // Returns 0 when there is no context to measure the display.
        if (context == null) {
            return 0;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // The division happens first in integer arithmetic. For example, a height of 2400 gives
        // 480 × 2 = 960, and 2404 also gives 960.
        return metrics.heightPixels / 5 * 2;
    }
}
