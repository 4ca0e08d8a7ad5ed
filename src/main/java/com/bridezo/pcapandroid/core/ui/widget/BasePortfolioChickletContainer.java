/*
 * Holds two chicklets side by side and gives both one shared style after each layout that changes
 * this view's bounds. If the left chicklet's estimated WIDE width fits its measured container
 * width, both become WIDE; otherwise both become STACKED. The constructor calls setupUI, where
 * subclasses create the chicklets. layoutChickletChildren reads both fields, so setupUI must
 * assign them.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.util.ViewUtils;

public abstract class BasePortfolioChickletContainer extends LinearLayout {
    public BasePortfolioChicklet leftChicklet;
    public BasePortfolioChicklet rightChicklet;

    public BasePortfolioChickletContainer(Context context) {
        super(context);
        setId(ViewUtils.generateViewId());
        setOrientation(HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setupUI(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-evaluates the style only when this view's bounds have changed.
        if (!changed) {
            return;
        }

        layoutChickletChildren();
    }

    public void layoutChickletChildren() {
        // Only the left chicklet is measured; for example, a 558 px estimate against a 600 px
        // container makes both chicklets WIDE.
        int containerWidth = leftChicklet.containerView.getMeasuredWidth();
        int recommendedContainerWidth = leftChicklet.getMaxWidth();

        if (recommendedContainerWidth <= containerWidth) {
            leftChicklet.setChickletStyle(BasePortfolioChicklet.BasePortfolioChickletStyle.WIDE);
            rightChicklet.setChickletStyle(BasePortfolioChicklet.BasePortfolioChickletStyle.WIDE);
        } else {
            leftChicklet.setChickletStyle(BasePortfolioChicklet.BasePortfolioChickletStyle.STACKED);
            rightChicklet.setChickletStyle(BasePortfolioChicklet.BasePortfolioChickletStyle.STACKED);
        }
    }

    public abstract void setupUI(Context context);
}
