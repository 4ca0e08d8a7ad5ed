/*
 * Shows one college planner goal as a row built on the forecast goal row, with the icon slot
 * replaced by a narrow frame strip. setData first fills the shared fields through the parent. It
 * then shows one of two looks. With no projected income, it shows a legacy message on a tinted
 * background. Otherwise it shows the spending power view, comparing projected savings with the
 * total desired cost. Both branches end by applying gutter-based padding that depends on whether
 * the row appears in a summary view.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;
import com.bridezo.pcapandroid.util.UIUtils;

public class EducationPlannerGoalListItem extends ForecastRetirementGoalListItem {

    public EducationPlannerGoalListItem(Context context) {
        super(context);
    }

    @Override
    public void getIconImageView(Context context) {
        // The icon slot becomes a plain FrameLayout 10dp wide and 118dp tall, pinned left and
        // vertically centered. alignWithParent makes the layout use the parent as the anchor when
        // an anchor cannot be found.
        iconImageView = new FrameLayout(context);
        iconImageView.setId(ViewUtils.generateViewId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UIUtils.dpToPixel(getContext(), 10), UIUtils.dpToPixel(getContext(), 118));
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        lp.alignWithParent = true;
        addView(iconImageView, lp);
    }

    /**
     * Only the right edge gets padding, and the vpadding value is used for it.
     */
    public void setItemPadding(int vpadding) {
        setPadding(0, 0, vpadding, 0);
    }

    public void setTitleLabelPadding(int vpadding, int hpadding, int bottomPadding) {
        // Arguments land as left = vpadding, top and right = hpadding, bottom = bottomPadding.
        titleLabel.setPadding(vpadding, hpadding, hpadding, bottomPadding);
    }

    public void setAmountLabelPadding(int vpadding, int hpadding, int bottomPadding) {
        // Unlike the title, the amount label gets no right padding, and vpadding is ignored.
        amountLabel.setPadding(hpadding, hpadding, 0, bottomPadding);
    }

    public void setPowerViewPadding(int vpadding) {
        // Vertical padding is split in half above and below. For example, 16 gives 8 on top and 8
        // on the bottom.
        monthlySpendingPowerView.setPadding(vpadding, vpadding/2, 0, vpadding/2);
    }

    /**
     * A null projectedIncome selects the legacy layout. Any value, including zero, selects the
     * projection layout.
     */
    public void setData(CollegePlannerProfile.CollegePlannerGoal goal, Double projectedIncome, int goalIndex, boolean summaryView) {
        super.setData(goal, goalIndex);

        // Legacy goals have no projection
        if(projectedIncome == null) {
            goalMessage.setVisibility(View.VISIBLE);
            monthlySpendingPowerView.setVisibility(View.GONE);

            // Legacy rows get the subtitle color at 20% alpha, while projected rows use the
            // selector background.
            setBackgroundColor(PCColors.colorWithAlpha(PCColors.subtitleColor(), 0.2f));
            goalMessage.setText(StringUtils.getResourceString(R.string.education_planner_legacy_goal_message));

            subtitleLeftLabel.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 13));
            subtitleLeftLabel.setDefaultTextColor();
            subtitleRightLabel.setDefaultTextColor();

            setEducationGoalPadding(summaryView);
        } else {
            goalMessage.setVisibility(View.GONE);
            monthlySpendingPowerView.setVisibility(View.VISIBLE);

            setBackground(new DefaultSelector());
            subtitleLeftLabel.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 12));
            subtitleLeftLabel.setSubtitleTextColor();
            subtitleRightLabel.setSubtitleTextColor();

            monthlySpendingPowerView.setHighlightColor(PCColors.defaultTextColor());
            monthlySpendingPowerView.setTitleLabels(StringUtils.getResourceString(R.string.projected_savings).toUpperCase(),
                    StringUtils.getResourceString(R.string.desired).toUpperCase());

            CollegePlannerProfile.CollegePlannerGoalDetail collegePlannerGoalDetail = goal.collegeGoal;
            // The desired amount is the annual cost times the duration. For example, 20000 a year
            // for 4 years gives 80000, which is set beside the projected income passed in.
            monthlySpendingPowerView.setDesiredSpending(collegePlannerGoalDetail.annualCostToBeCovered * collegePlannerGoalDetail.collegeDuration, projectedIncome);

            setEducationGoalPadding(summaryView);
        }

    }

    private void setEducationGoalPadding(boolean summaryView) {
        // The casts truncate, so with a 16px gutter small is 8px and tiny is 4px.
        int gutter = (int) getContext().getResources().getDimension(R.dimen.gutter);
        int gutterSmall = gutter / 2;
        int gutterTiny = gutterSmall / 2;

        // Summary rows indent the message by one gutter; full rows indent it by two.
        goalMessage.setPadding(summaryView ? gutter :gutter * 2, gutterSmall, gutter, gutterSmall);

        setTitleLabelPadding(summaryView ? 0: gutter, gutterSmall, gutterTiny);
        subtitleLeftLabel.setPadding(summaryView ? 0: gutter, gutterTiny, gutterSmall, gutterTiny);
    }
}
