/*
 * Shows the header row of a recommendation card: an icon on the left, an expand/collapse button on
 * the right, and a title, value and range label between them. The constructor lays these out with
 * RelativeLayout rules. In compact mode the button is hidden and the range label sits beside the
 * value instead of on its own row. setRecommendation and setTargetAllocationRecommendation fill
 * the same four views from two different sources, and toggleView flips the button's expanded
 * state.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.widget.ImageViewCompat;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.ExpandCollapseButton;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendation;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.peacock.core.PCFont;
import com.bridezo.peacock.core.utils.PCStringUtils;

import java.util.Locale;

public class RecommendationHeaderView extends RelativeLayout {
    public ImageView iconImageView;
    public DefaultTextView titleLabel;
    public DefaultTextView valueLabel;
    public DefaultTextView rangeLabel;
    public ExpandCollapseButton expandCollapseButton;

    public RecommendationHeaderView(Context context) {
        this(context, false);
    }

    /**
     * Compact mode hides the expand/collapse button and places the range label on the value's row;
     * the one-argument constructor builds the full layout.
     */
    public RecommendationHeaderView(Context context, boolean isCompact) {
        super(context);
        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        // A quarter of the gutter, used for the small vertical gaps between the stacked labels;
        // for a 16 px gutter it is 4 px.
        int halfGutter = gutter / 4;

        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(gutter, gutter, gutter, gutter);
        setBackgroundColor(PCColors.controlBackgroundTintColor());

        this.iconImageView = new ImageView(context);
        this.iconImageView.setId(R.id.recommendation_icon);
        // The icon is tinted with the brand color, so every drawable loaded later shows in that
        // color.
        ImageViewCompat.setImageTintList(this.iconImageView, ColorStateList.valueOf(FlavorUtils.getBrandColor()));

        RelativeLayout.LayoutParams iconImageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconImageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // With alignWithParent set, RelativeLayout uses the parent as the anchor when a referenced
        // sibling is missing or GONE.
        iconImageViewParams.alignWithParent = true;
        addView(this.iconImageView, iconImageViewParams);

        this.expandCollapseButton = new ExpandCollapseButton(context);
        this.expandCollapseButton.setId(R.id.recommendation_expand_collapse_button);
        this.expandCollapseButton.setVisibility(isCompact ? View.GONE : View.VISIBLE);

        // Measures the height of "Wg" in the default font, treats it as dp and adds the gutter to
        // size a square button. For example, a height of 20 at density 2 gives 40 px, plus a 16 px
        // gutter makes 56 px.
        int fontHeight = (int) PCStringUtils.getFontMetrics("Wg", new PCFont(DefaultTextView.FONT_SIZE_DEFAULT)).size.getHeight();
        int expandButtonWidth = UIUtils.dpToPixel(context, fontHeight) + gutter;
        RelativeLayout.LayoutParams expandCollapseButtonParams = new RelativeLayout.LayoutParams(expandButtonWidth, expandButtonWidth);
        expandCollapseButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        expandCollapseButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        expandCollapseButtonParams.alignWithParent = true;
        expandCollapseButtonParams.setMargins(gutter, gutter, gutter, gutter);
        addView(this.expandCollapseButton, expandCollapseButtonParams);

        RelativeLayout.LayoutParams titleLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLabelParams.addRule(RelativeLayout.RIGHT_OF, this.iconImageView.getId());
        // In compact mode the button is GONE, so the title is not bounded on the right and can use
        // the full width.
        if (!isCompact) {
            titleLabelParams.addRule(RelativeLayout.LEFT_OF, this.expandCollapseButton.getId());
        }
        titleLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLabelParams.alignWithParent = true;
        this.titleLabel = new DefaultTextView(context);
        this.titleLabel.setId(R.id.recommendation_title);
        this.titleLabel.setPadding(gutter, 0, 0, halfGutter);
        this.titleLabel.setLabelTextSize();
        addView(this.titleLabel, titleLabelParams);

        RelativeLayout.LayoutParams valueLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueLabelParams.addRule(RelativeLayout.RIGHT_OF, this.iconImageView.getId());
        if (!isCompact) {
            valueLabelParams.addRule(RelativeLayout.LEFT_OF, this.expandCollapseButton.getId());
        }
        // The value row goes below the title, so both labels sit in the column between the icon
        // and the button.
        valueLabelParams.addRule(RelativeLayout.BELOW, this.titleLabel.getId());
        valueLabelParams.alignWithParent = true;
        this.valueLabel = new DefaultTextView(context);
        this.valueLabel.setId(R.id.recommendation_value);
        this.valueLabel.setPadding(gutter, halfGutter, 0, halfGutter);
        this.valueLabel.setTextColor(PCColors.POSITIVE_COLOR);
        // Sizes are given in pixels and converted to font sizes: 17 for the value and 12 for the
        // range.
        this.valueLabel.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 17.0f));
        addView(this.valueLabel, valueLabelParams);

        this.rangeLabel = new DefaultTextView(context);
        this.rangeLabel.setId(R.id.recommendation_range);
        this.rangeLabel.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 12.0f));
        RelativeLayout.LayoutParams rangeLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Compact mode puts the range on the value's row, aligned to its bottom edge; otherwise it
        // takes its own row below the value, between the icon and the button.
        if (isCompact) {
            rangeLabelParams.addRule(RelativeLayout.RIGHT_OF, this.valueLabel.getId());
            rangeLabelParams.addRule(RelativeLayout.BELOW, this.titleLabel.getId());
            rangeLabelParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.valueLabel.getId());
            this.rangeLabel.setPadding(gutter, halfGutter, 0, 0);
        } else {
            rangeLabelParams.addRule(RelativeLayout.RIGHT_OF, this.iconImageView.getId());
            rangeLabelParams.addRule(RelativeLayout.LEFT_OF, this.expandCollapseButton.getId());
            rangeLabelParams.addRule(RelativeLayout.BELOW, this.valueLabel.getId());
            this.rangeLabel.setPadding(gutter, halfGutter, 0, 0);
        }
        addView(this.rangeLabel, rangeLabelParams);
    }

    /**
     * Reads the button's current state and sets the opposite; the button holds the expanded state,
     * and isExpanded reads it back from there.
     */
    public void toggleView() {
        boolean isExpanded = !expandCollapseButton.isExpanded();
        expandCollapseButton.setExpanded(isExpanded);
    }

    public boolean isExpanded() {
        return this.expandCollapseButton.isExpanded();
    }

    public void setRecommendation(MyLifeRecommendation myLifeRecommendation) {
        Context context = getContext();
        // The icon is looked up by name from the lower-cased type using Locale.US; for example,
        // type "IDLE_CASH" gives "icon_recommendation_idle_cash".
        String resName = "icon_recommendation_" + myLifeRecommendation.type.toLowerCase(Locale.US);
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable matches, and then the current icon is left
        // unchanged.
        if (resId > 0) {
            this.iconImageView.setImageResource(resId);
        }
        this.titleLabel.setText(myLifeRecommendation.takeaway);
        this.valueLabel.setText(myLifeRecommendation.getRangeValueString());
        // The range type is shown in parentheses after the value, for example "(" + type + ")".
        this.rangeLabel.setText("(" + myLifeRecommendation.getRangeTypeString() + ")");
    }

    /**
     * Fills the same labels from MyLife's target-allocation fields with a fixed icon, so this path
     * needs assetClassAllocation to be set.
     */
    public void setTargetAllocationRecommendation(MyLife myLife) {
        this.iconImageView.setImageResource(R.drawable.icon_recommendation_target_allocation);
        this.titleLabel.setText(myLife.assetClassAllocation.takeaway);
        this.valueLabel.setText(myLife.getTargetAllocationRangeValueString());
        this.rangeLabel.setText("(" + myLife.getTargetAllocationRangeTypeString() + ")");
    }

    public ExpandCollapseButton getExpandCollapseButton() {
        return this.expandCollapseButton;
    }
}
