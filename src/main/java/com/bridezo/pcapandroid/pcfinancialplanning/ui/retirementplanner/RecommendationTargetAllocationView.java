/*
 * Specializes the recommendation chart view for target-allocation advice: it puts a
 * target-allocation summary under the header, hands one MyLife to both the header and that
 * summary, and exposes the summary's strategy button.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;

public class RecommendationTargetAllocationView extends RecommendationChartView {

    public RecommendationTargetAllocationView(Context context) {
        super(context);
    }

    /**
     * Stores the target-allocation subtype in summaryView, starting hidden; the casts in the two
     * methods below depend on this override having created it.
     */
    @Override
    public void createSummaryView(Context context) {
        summaryView = new RecommendationTargetAllocationSummaryView(context);
        summaryView.setVisibility(GONE);
        addView(summaryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTargetAllocationRecommendation(MyLife myLife) {
        headerView.setTargetAllocationRecommendation(myLife);
        ((RecommendationTargetAllocationSummaryView) summaryView).setTargetAllocationRecommendation(myLife);
    }

    public View getStrategyButton() {
        return ((RecommendationTargetAllocationSummaryView) summaryView).getStrategyButton();
    }
}
