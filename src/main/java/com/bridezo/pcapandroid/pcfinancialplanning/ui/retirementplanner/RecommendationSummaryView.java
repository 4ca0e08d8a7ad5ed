/*
 * Lays out a RelativeLayout with bottom padding that holds one description text view.
 * setRecommendation shows the recommendation's explanation in that view. Subclasses place further
 * views relative to descriptionLabel.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendation;

public class RecommendationSummaryView extends RelativeLayout {
    public DefaultTextView descriptionLabel;

    public RecommendationSummaryView(Context context) {
        super(context);

        Resources resources = context.getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.gutter);
        int bottomPadding = ViewUtils.verticalGroupingOuterPadding(context);
        // Only bottom padding is set on the layout; the label carries its own gutter padding on
        // all sides.
        setPadding(0, 0, 0, bottomPadding);

        descriptionLabel = new DefaultTextView(context);
        // The generated id lets sibling RelativeLayout rules such as BELOW refer to this label;
        // such rules need the view to have an id.
        descriptionLabel.setId(ViewUtils.generateViewId());
        descriptionLabel.setPadding(padding, padding, padding, padding);
        descriptionLabel.setLabelTextSize();
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(descriptionLabel, layout);
    }

    public void setRecommendation(final MyLifeRecommendation recommendation) {
        // Only the explanation text changes; the layout stays as built in the constructor.
        descriptionLabel.setText(recommendation.explanation);
    }
}
