/*
 * Rebuilds the inherited chart header as two stacked rows of views. The top row places the base
 * class's current value, current date and trend value labels at the left, centre and right. The
 * bottom row holds a median-scenario legend on the left, the trend date label in the centre and a
 * poor-scenario legend on the right. The existing labels are detached from their current parent
 * and reused rather than recreated. The two legend items are exposed so that callers can change
 * their text and colours after construction.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.ui.chart.AnnotatedChartHeaderView;
import com.bridezo.pcapandroid.core.ui.chart.AnnotatedChartLegendItemView;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProjection;
import com.bridezo.pcapandroid.util.UIUtils;

public class ForecastProjectedPortfolioChartHeader extends AnnotatedChartHeaderView {

    public AnnotatedChartLegendItemView currentLegendView;
    public AnnotatedChartLegendItemView trendLegendView;

    public ForecastProjectedPortfolioChartHeader(Context context) {
        super(context);

        int gutter = UIUtils.getDimension(context, R.dimen.gutter);
        setPadding(0, 0, 0, 0);
        // Drops the base header's padding and children so its labels can be regrouped into the
        // rows built below; the gutter read above supplies the new padding.
        removeAllViews();

        RelativeLayout chartTitleView = new RelativeLayout(context);
        chartTitleView.setPadding(gutter, gutter, gutter, 0);

        // Current Value
        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextViewUtils.applyChartTitleAttributes(getCurrentValueLabel());
        getCurrentValueLabel().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        // Android refuses to add a view that already has a parent, so each reused label is removed
        // from its current parent first. Without this step, the addView call below would throw.
        ViewGroup vg = (ViewGroup) getCurrentValueLabel().getParent();
        if (vg != null) {
            vg.removeView(getCurrentValueLabel());
        }
        chartTitleView.addView(getCurrentValueLabel(), labelLayoutParams);

        // Current Date
        labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextViewUtils.applyScreenTitleAttributes(getCurrentDateLabel());
        getCurrentDateLabel().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // A gutter of 16 px gives the date 8 px of horizontal padding on each side, which keeps it
        // apart from the left and right labels.
        getCurrentDateLabel().setPadding(gutter / 2, 0, gutter / 2, 0);
        vg = (ViewGroup) getCurrentDateLabel().getParent();
        if (vg != null) {
            vg.removeView(getCurrentDateLabel());
        }
        chartTitleView.addView(getCurrentDateLabel(), labelLayoutParams);

        // Trend Value
        labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextViewUtils.applyChartTitleAttributes(getTrendValueLabel());
        getTrendValueLabel().setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        vg = (ViewGroup) getTrendValueLabel().getParent();
        if (vg != null) {
            vg.removeView(getTrendValueLabel());
        }
        chartTitleView.addView(getTrendValueLabel(), labelLayoutParams);

        addView(chartTitleView);

        // Chart subtitle view
        RelativeLayout chartSubtitleView = new RelativeLayout(context);
        // The top padding is half a gutter so the legend row sits closer to the title row than the
        // gutter used elsewhere.
        chartSubtitleView.setPadding(gutter, gutter / 2, gutter, 0);

        // Current Value Legend
        currentLegendView = new AnnotatedChartLegendItemView(getContext(), MyLifeProjection.forecastMedianPortfolioScenarioColor(), MyLifeProjection.medianSeriesId());
        labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chartSubtitleView.addView(currentLegendView, labelLayoutParams);

        // Trend Time Label
        RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        getTrendDateLabel().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        getTrendDateLabel().setPadding(gutter / 2, 0, gutter / 2, 0);
        // The trend date label is detached in the same way as the title labels before it joins the
        // subtitle row.
        vg = (ViewGroup) getTrendDateLabel().getParent();
        if (vg != null) {
            vg.removeView(getTrendDateLabel());
        }
        chartSubtitleView.addView(getTrendDateLabel(), timeLayoutParams);

        // Trend Value Legend
        trendLegendView = new AnnotatedChartLegendItemView(getContext(), MyLifeProjection.forecastPoorPortfolioScenarioColor(), MyLifeProjection.poorSeriesId());
        labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chartSubtitleView.addView(trendLegendView, labelLayoutParams);

        addView(chartSubtitleView);
    }

    /**
     * Callers such as the allocation chart use these accessors to replace the legend text and
     * colour set in the constructor.
     */
    public AnnotatedChartLegendItemView getCurrentLegendView() {
        return currentLegendView;
    }

    public AnnotatedChartLegendItemView getTrendLegendView() {
        return trendLegendView;
    }
}
