/*
 * Provides the chart variant of the recommendation view by making its summary a
 * RecommendationSummaryChartView. The summary starts hidden and is added full-width to this
 * layout.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class RecommendationChartView extends RecommendationView {

    public RecommendationChartView(Context context) {
        super(context);
    }

    @Override
    public void createSummaryView(Context context) {
        summaryView = new RecommendationSummaryChartView(context);
        summaryView.setVisibility(View.GONE);
        this.addView(summaryView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
