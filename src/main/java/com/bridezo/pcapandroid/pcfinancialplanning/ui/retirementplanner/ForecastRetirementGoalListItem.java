/*
 * Extends the base goal list row with a monthly spending power view placed under the tax label and
 * beside the icon. setData fills the base row first, then sets the power view's two uppercase
 * titles and its pair of numbers. The first title reads either projected savings or monthly
 * projected, depending on the showProjectedSavings flag.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;

public class ForecastRetirementGoalListItem extends ForecastGoalListItem {

    public ForecastMonthlySpendingPowerView monthlySpendingPowerView;

    public ForecastRetirementGoalListItem(Context context) {
        super(context);

        // Casting the dimension to int drops any fraction, so a gutter of 16.5 becomes 16.
        int gutter = (int)context.getResources().getDimension(R.dimen.gutter);

        // Monthly Spending Power View
        monthlySpendingPowerView = new ForecastMonthlySpendingPowerView(context);
        // A generated id gives the power view a unique identity within the layout.
        monthlySpendingPowerView.setId(ViewUtils.generateViewId());
        setPowerViewPadding(gutter);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, taxLabel.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // alignWithParent makes RelativeLayout fall back to the parent when the tax label or the
        // icon is missing or gone, instead of dropping the rule.
        layoutParams.alignWithParent = true;
        addView(monthlySpendingPowerView, layoutParams);
    }

    public void setPowerViewPadding(int padding) {
        // Only the left and top sides are padded: a value of 16 gives 16 on the left, 8 on top and
        // 0 on the right and bottom.
        monthlySpendingPowerView.setPadding(padding, padding / 2, 0, 0);
    }

    public void setData(MyLifeGoal goal, String date, int value, String desiredSpending, double projectedSavings, double desiredSpendingValue, boolean showProjectedSavings) {
        // The base row receives the goal, date, value and spending text; the two doubles go only
        // to the power view.
        super.setData(goal, date, value, desiredSpending);
        int projectValue = R.string.monthly_projected;
        if (showProjectedSavings) {
            projectValue = R.string.projected_savings;
        }
        monthlySpendingPowerView.setTitleLabels(StringUtils.getResourceString(projectValue).toUpperCase(), StringUtils.getResourceString(R.string.desired).toUpperCase());
        monthlySpendingPowerView.setDesiredSpending(projectedSavings, desiredSpendingValue);
    }
}
