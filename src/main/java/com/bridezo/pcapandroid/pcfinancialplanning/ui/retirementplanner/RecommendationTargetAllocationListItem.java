/*
 * Lays out one row of a three-column table, a title and two values, over a rectangle background
 * whose stroke colour can change. Each visible text view is pinned on all four sides to an
 * invisible twin view. The twins carry text, padding, size and boldness and decide where each
 * column sits and how wide it is. setGhostData sets the twins' text, gravity, boldness and
 * anchoring, so rows given the same ghost data line up. The five-argument setData fills the
 * visible texts, boldness and stroke colour, and the two-argument setData changes only the two
 * value columns.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.drawables.RectDrawable;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.util.UIUtils;

public class RecommendationTargetAllocationListItem extends RelativeLayout {
    /**
     * Kept as a field so setData can change its stroke colour after construction.
     */
    private RectDrawable backgroundDrawable;
    public DefaultTextView titleTextView;
    public DefaultTextView value0TextView;
    public DefaultTextView value1TextView;
    // Invisible views that size each column; the visible views align to their bounds
    private DefaultTextView titleTextViewGhost;
    private DefaultTextView value0TextViewGhost;
    private DefaultTextView value1TextViewGhost;

    public RecommendationTargetAllocationListItem(Context context) {
        super(context);

        setGravity(Gravity.CENTER_VERTICAL);

        Resources r = context.getResources();
        int padding = r.getDimensionPixelSize(R.dimen.gutter);
        // Vertical padding is half the gutter: a 16 px gutter gives 8 px top and bottom and 16 px
        // left and right.
        int verticalPadding = padding / 2;

        // Both colour arguments start as the default background colour, with a 1dp width converted
        // to pixels; setData later replaces the stroke colour.
        backgroundDrawable = new RectDrawable(0.0f, PCColors.defaultBackgroundColor(), PCColors.defaultBackgroundColor(), UIUtils.dpToPixel(context, 1));
        setBackgroundDrawable(backgroundDrawable);

        // Until setGhostData runs, the title column is as wide as the asset allocation label,
        // since this text sizes the column.
        titleTextViewGhost = new DefaultTextView(context);
        titleTextViewGhost.setId(ViewUtils.generateViewId());
        titleTextViewGhost.setPadding(padding, verticalPadding, padding, verticalPadding);
        titleTextViewGhost.setLabelTextSize();
        titleTextViewGhost.setBold(true);
        titleTextViewGhost.setText(R.string.asset_allocation);
        titleTextViewGhost.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.alignWithParent = true;
        titleTextViewGhost.setLayoutParams(layoutParams);
        addView(titleTextViewGhost);

        // The visible title copies the ghost's padding, text size and boldness so both measure
        // text the same way, and the four align rules below force it into exactly the ghost's
        // bounds.
        titleTextView = new DefaultTextView(context);
        titleTextView.setId(ViewUtils.generateViewId());
        titleTextView.setPadding(padding, verticalPadding, padding, verticalPadding);
        titleTextView.setLabelTextSize();
        titleTextView.setBold(true);
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_LEFT, titleTextViewGhost.getId());
        layoutParams.addRule(ALIGN_RIGHT, titleTextViewGhost.getId());
        layoutParams.addRule(ALIGN_TOP, titleTextViewGhost.getId());
        layoutParams.addRule(ALIGN_BOTTOM, titleTextViewGhost.getId());
        titleTextView.setLayoutParams(layoutParams);
        addView(titleTextView);

        // Until setGhostData runs, the value0 column is sized by the return label and placed to
        // the right of the title column.
        value0TextViewGhost = new DefaultTextView(context);
        value0TextViewGhost.setId(ViewUtils.generateViewId());
        value0TextViewGhost.setPadding(padding, verticalPadding, padding, verticalPadding);
        value0TextViewGhost.setLabelTextSize();
        value0TextViewGhost.setBold(true);
        value0TextViewGhost.setText(R.string.return_);
        value0TextViewGhost.setVisibility(INVISIBLE);
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RIGHT_OF, titleTextViewGhost.getId());
        value0TextViewGhost.setLayoutParams(layoutParams);
        addView(value0TextViewGhost);

        value0TextView = new DefaultTextView(context);
        value0TextView.setId(ViewUtils.generateViewId());
        value0TextView.setPadding(padding, verticalPadding, padding, verticalPadding);
        value0TextView.setLabelTextSize();
        value0TextView.setBold(true);
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_LEFT, value0TextViewGhost.getId());
        layoutParams.addRule(ALIGN_RIGHT, value0TextViewGhost.getId());
        layoutParams.addRule(ALIGN_TOP, value0TextViewGhost.getId());
        layoutParams.addRule(ALIGN_BOTTOM, value0TextViewGhost.getId());
        value0TextView.setLayoutParams(layoutParams);
        addView(value0TextView);

        // value1 is also sized by the return label by default and sits to the right of value0,
        // which completes the left-to-right chain.
        value1TextViewGhost = new DefaultTextView(context);
        value1TextViewGhost.setId(ViewUtils.generateViewId());
        value1TextViewGhost.setPadding(padding, verticalPadding, padding, verticalPadding);
        value1TextViewGhost.setLabelTextSize();
        value1TextViewGhost.setBold(true);
        value1TextViewGhost.setText(R.string.return_);
        value1TextViewGhost.setVisibility(INVISIBLE);
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RIGHT_OF, value0TextViewGhost.getId());
        value1TextViewGhost.setLayoutParams(layoutParams);
        addView(value1TextViewGhost);

        value1TextView = new DefaultTextView(context);
        value1TextView.setId(ViewUtils.generateViewId());
        value1TextView.setPadding(padding, verticalPadding, padding, verticalPadding);
        value1TextView.setLabelTextSize();
        value1TextView.setBold(true);
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_LEFT, value1TextViewGhost.getId());
        layoutParams.addRule(ALIGN_RIGHT, value1TextViewGhost.getId());
        layoutParams.addRule(ALIGN_TOP, value1TextViewGhost.getId());
        layoutParams.addRule(ALIGN_BOTTOM, value1TextViewGhost.getId());
        value1TextView.setLayoutParams(layoutParams);
        addView(value1TextView);
    }

    /**
     * Rebuilds each ghost's layout params from scratch, so earlier rules are dropped. A RIGHT
     * gravity chains that column from the right: value1 goes to the parent's right edge, value0 to
     * the left of value1, and the title is stretched from the parent's left edge to value0. With
     * every gravity set to RIGHT, the value columns hug the right edge and the title fills the
     * rest. isBold applies only to the ghosts because boldness changes the measured width; the
     * visible views take boldness from setData.
     */
    public void setGhostData(String title, String value0, String value1, int titleGravity, int value0Gravity, int value1Gravity, boolean isBold) {
        titleTextViewGhost.setBold(isBold);
        titleTextViewGhost.setGravity(titleGravity);
        titleTextView.setGravity(titleGravity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        // Keeping ALIGN_PARENT_LEFT together with LEFT_OF pins both edges, so a right-aligned
        // title spans the space left of value0.
        if(titleGravity == Gravity.RIGHT) {
            layoutParams.addRule(LEFT_OF, value0TextViewGhost.getId());
        }
        layoutParams.alignWithParent = true;
        titleTextViewGhost.setLayoutParams(layoutParams);
        titleTextViewGhost.setText(title);

        value0TextViewGhost.setBold(isBold);
        value0TextViewGhost.setGravity(value0Gravity);
        value0TextView.setGravity(value0Gravity);
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A right-aligned value0 drops its RIGHT_OF link to the title and follows value1 instead.
        if(value0Gravity == Gravity.RIGHT) {
            layoutParams.addRule(LEFT_OF, value1TextViewGhost.getId());
        }
        else layoutParams.addRule(RIGHT_OF, titleTextViewGhost.getId());
        value0TextViewGhost.setLayoutParams(layoutParams);
        value0TextViewGhost.setText(value0);

        value1TextViewGhost.setBold(isBold);
        value1TextViewGhost.setGravity(value1Gravity);
        value1TextView.setGravity(value1Gravity);
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if(value1Gravity == Gravity.RIGHT) {
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.alignWithParent = true;
        }
        else layoutParams.addRule(RIGHT_OF, value0TextViewGhost.getId());
        value1TextViewGhost.setLayoutParams(layoutParams);
        value1TextViewGhost.setText(value1);
    }

    /**
     * Sets the visible texts and boldness, which should match the ghosts for the text to fit, and
     * recolours the row border.
     */
    public void setData(String title, String value0, String value1, boolean isBold, int strokeColor) {
        titleTextView.setBold(isBold);
        titleTextView.setText(title);

        value0TextView.setBold(isBold);
        value0TextView.setText(value0);

        value1TextView.setBold(isBold);
        value1TextView.setText(value1);

        backgroundDrawable.setStrokeColor(strokeColor);
    }

    /**
     * Updates only the two value columns; title, boldness and stroke colour stay as set before.
     */
    public void setData(String value0, String value1) {
        value0TextView.setText(value0);
        value1TextView.setText(value1);
    }
}
