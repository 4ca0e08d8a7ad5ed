/*
 * Builds a vertical, collapsible recommendation block: a thin divider, a header with an
 * expand/collapse button, and a summary that starts hidden. Pressing the button flips the header's
 * state, then sets the summary's visibility and the header and divider colours from that new
 * state. setRecommendation feeds the same recommendation to both header and summary.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendation;
import com.bridezo.pcapandroid.util.UIUtils;

public class RecommendationView extends LinearLayout {

    public RecommendationHeaderView headerView;
    public RecommendationSummaryView summaryView;

    public View dividerView;

    public RecommendationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        ViewUtils.setDefaultBackgroundColor(this);

        // The line drawn between multiple recommendation views.
        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.WHITE);
        addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dpToPixel(context, 2)));

        headerView = new RecommendationHeaderView(context);
        headerView.getExpandCollapseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerView.toggleView();
                // State is read after toggleView so the styling follows the new state: expanded
                // shows the summary, gives the header the default background and the divider the
                // tint colour, and collapsing swaps those two colours back.
                boolean isExpanded = headerView.isExpanded();
                summaryView.setVisibility(isExpanded ? VISIBLE : GONE);
                headerView.setBackgroundColor(isExpanded ? PCColors.defaultBackgroundColor() : PCColors.controlBackgroundTintColor());
                dividerView.setBackgroundColor(isExpanded ? PCColors.controlBackgroundTintColor() : PCColors.defaultBackgroundColor());
            }
        });
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Called last, after the header is added, so the summary sits below it; subclasses
        // override this hook, and because it runs inside this constructor, an override runs before
        // the subclass's own field initializers.
        createSummaryView(context);
    }

    public void createSummaryView(Context context) {
        summaryView = new RecommendationSummaryView(context);
        summaryView.setVisibility(GONE);
        addView(summaryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRecommendation(MyLifeRecommendation recommendation) {
        headerView.setRecommendation(recommendation);
        summaryView.setRecommendation(recommendation);
    }
}
