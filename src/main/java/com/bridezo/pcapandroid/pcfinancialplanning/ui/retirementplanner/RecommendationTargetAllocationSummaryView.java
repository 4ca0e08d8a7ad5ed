/*
 * Builds the target allocation recommendation screen as a vertical stack: a link-coloured strategy
 * label, a three-row return and risk table, a risk definition note, then the projection chart.
 * Each view is placed with a BELOW rule on the id of the view above it, starting under the
 * superclass's descriptionLabel. The constructor creates the table rows with empty values.
 * setTargetAllocationRecommendation fills the description text, hands the MyLife to the chart and
 * writes formatted percentages into the current and target rows. getStrategyButton exposes the
 * label so a caller can attach click handling.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProjection;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class RecommendationTargetAllocationSummaryView extends RecommendationSummaryChartView {
    private DefaultTextView strategyButton;
    private RecommendationTargetAllocationListItem riskReturnTitleView;
    private RecommendationTargetAllocationListItem riskReturnCurrentView;
    private RecommendationTargetAllocationListItem riskReturnTargetView;
    private DefaultTextView riskDefinitionTextView;

    public RecommendationTargetAllocationSummaryView(Context context) {
        super(context);

        Resources r = context.getResources();
        int padding = r.getDimensionPixelSize(R.dimen.gutter);

        ViewUtils.setDefaultBackgroundColor(this);

        strategyButton = new DefaultTextView(context);
        // Each stacked view gets a fixed id because the next view's BELOW rule refers to it.
        strategyButton.setId(R.id.recommendation_target_allocation_strategy_button);
        strategyButton.setPadding(padding, padding, padding, padding);
        strategyButton.setLinkColor();
        strategyButton.setLabelTextSize();
        strategyButton.setText(R.string.how_will_my_strategy_be_allocated);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // descriptionLabel comes from the superclass and must exist when super returns.
        // alignWithParent makes the rule fall back to the parent if that anchor is gone.
        layoutParams.addRule(RelativeLayout.BELOW, descriptionLabel.getId());
        layoutParams.alignWithParent = true;
        addView(strategyButton, layoutParams);

        int halfPadding = padding / 2;

        riskReturnTitleView = new RecommendationTargetAllocationListItem(context);
        riskReturnTitleView.setId(R.id.recommendation_target_allocation_riskreturn_title);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, halfPadding, padding, halfPadding);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.BELOW, strategyButton.getId());
        layoutParams.alignWithParent = true;
        // Header row: bold text, with its border in the background colour. Return is the value0
        // column and Risk the value1 column, which is the order setTargetAllocationRecommendation
        // fills later.
        riskReturnTitleView.setData(context.getString(R.string.asset_allocation),
                context.getString(R.string.return_), context.getString(R.string.risk), true,
                PCColors.defaultBackgroundColor());
        addView(riskReturnTitleView, layoutParams);

        riskReturnCurrentView = new RecommendationTargetAllocationListItem(context);
        riskReturnCurrentView.setId(R.id.recommendation_target_allocation_riskreturn_current);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, halfPadding, padding, halfPadding);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.BELOW, riskReturnTitleView.getId());
        layoutParams.alignWithParent = true;
        // The current row starts with empty values until data arrives. Its border uses the median
        // scenario colour, the same colour as the chart's current legend.
        riskReturnCurrentView.setData(context.getString(R.string.current), "", "", false,
                MyLifeProjection.forecastMedianPortfolioScenarioColor());
        addView(riskReturnCurrentView, layoutParams);

        riskReturnTargetView = new RecommendationTargetAllocationListItem(context);
        riskReturnTargetView.setId(R.id.recommendation_target_allocation_riskreturn_target);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, halfPadding, padding, halfPadding);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.BELOW, riskReturnCurrentView.getId());
        layoutParams.alignWithParent = true;
        addView(riskReturnTargetView, layoutParams);
        // The target row's border uses the target colour, matching the chart's target series.
        riskReturnTargetView.setData(context.getString(R.string.target), "", "", false,
                MyLifeProjection.forecastTargetPortfolioScenarioColor());

        riskDefinitionTextView = new DefaultTextView(context);
        riskDefinitionTextView.setId(R.id.recommendation_target_allocation_risk_definition);
        riskDefinitionTextView.setPadding(padding, halfPadding, padding, padding);
        // The 12.0f size passes through UIUtils.convertPixelToFontSize before being set.
        riskDefinitionTextView.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 12.0f));
        riskDefinitionTextView.setText(R.string.allocation_risk_definition);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.BELOW, riskReturnTargetView.getId());
        layoutParams.alignWithParent = true;
        addView(riskDefinitionTextView, layoutParams);

        // The chart is created last because its BELOW rule needs riskDefinitionTextView to already
        // have an id.
        createChartView();
    }

    public void createChartView() {
        Context context = getContext();
        chartView = new RecommendationTargetAllocationChart(context);
        // The height is computed once at creation from the chart's getDefaultChartHeight, which is
        // half of the longer screen side.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, chartView.getDefaultChartHeight());
        layoutParams.addRule(RelativeLayout.BELOW, riskDefinitionTextView.getId());
        chartView.setLayoutParams(layoutParams);
        addView(chartView);
    }

    public void setTargetAllocationRecommendation(MyLife myLife) {
        descriptionLabel.setText(myLife.assetClassAllocation.explanation);

        updateChart(myLife);

        // Expected return goes in the Return column and standard deviation in the Risk column. All
        // four values use the same formatPercent arguments.
        riskReturnCurrentView.setData(
                FormatNumberUtils.formatPercent(myLife.assetClassAllocation.summary.userExpectedReturn, true, false, 1),
                FormatNumberUtils.formatPercent(myLife.assetClassAllocation.summary.userStandardDeviation, true, false, 1));

        riskReturnTargetView.setData(
                FormatNumberUtils.formatPercent(myLife.assetClassAllocation.summary.targetExpectedReturn, true, false, 1),
                FormatNumberUtils.formatPercent(myLife.assetClassAllocation.summary.targetStandardDeviation, true, false, 1));
    }

    /**
     * The cast only holds because createChartView assigns a RecommendationTargetAllocationChart to
     * chartView; it also resets the chart's scenario data and age range.
     */
    public void updateChart(MyLife myLife) {
        ((RecommendationTargetAllocationChart)chartView).setTargetAllocationRecommendation(myLife);
    }

    /**
     * Only the view is returned; no click listener is set here.
     */
    public View getStrategyButton() {
        return strategyButton;
    }
}
