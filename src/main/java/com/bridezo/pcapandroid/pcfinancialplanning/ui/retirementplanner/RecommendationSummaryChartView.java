/*
 * Adds a chart below the description of a recommendation summary and picks the chart class from
 * the recommendation's type string. setRecommendation sets the text through the parent and then
 * calls updateChart. updateChart creates the chart on its first call and passes the recommendation
 * to it on every call.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendation;

public class RecommendationSummaryChartView extends RecommendationSummaryView {
    /**
     * Null until the first updateChart call.
     */
    public RecommendationSummaryChart chartView;

    public RecommendationSummaryChartView(final Context context) {
        super(context);
    }

    public void createChartView(final MyLifeRecommendation recommendation) {
        Context context = getContext();

        // type must not be null, since equals is called on it; unknown types get the base chart,
        // which draws nothing.
        if (recommendation.type.equals("IDLE_CASH")) {
            chartView = new RecommendationIdleCashChart(context);
        } else if (recommendation.type.equals("FUND_FEE")) {
            chartView = new RecommendationFundFeeChart(context);
        } else if (recommendation.type.equals("ASSET_LOCATION")) {
            chartView = new RecommendationAllocationLocationChart(context);
        } else {
            chartView = new RecommendationSummaryChart(context);
        }

        // Height comes from the chart's default, and the BELOW rule places the chart under the
        // label through the label's generated id.
        RelativeLayout.LayoutParams chartViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, chartView.getDefaultChartHeight());
        chartViewLayout.addRule(RelativeLayout.BELOW, descriptionLabel.getId());
        chartViewLayout.alignWithParent = true;
        chartView.setLayoutParams(chartViewLayout);
        addView(chartView);
    }

    @Override
    public void setRecommendation(final MyLifeRecommendation recommendation) {
        super.setRecommendation(recommendation);
        updateChart(recommendation);
    }

    public void updateChart(final MyLifeRecommendation recommendation) {
        // The chart is created only once, so a later recommendation of a different type is drawn
        // by the class chosen first.
        if (chartView == null) {
            createChartView(recommendation);
        }

        chartView.setRecommendation(recommendation);
    }
}
