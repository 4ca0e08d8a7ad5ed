/*
 * Compares projected with desired monthly spending. The projected title and amount sit on top, two
 * thin stacked bars sit in the middle, and the desired title and amount sit below. The background
 * bar gets a value of 100 once and is never touched again, so it acts as a fixed track. The
 * foreground bar is resized by setDesiredSpending, which passes both amounts to Bar.updateBounds.
 * The titles come from setTitleLabels and the projected row's color from setHighlightColor.
 * Callers must make these calls after construction, because the constructor applies the title
 * fields while they are still null.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.ui.chart.networth.Bar;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class ForecastMonthlySpendingPowerView extends RelativeLayout {

    private double desiredSpending = 0;

    private DefaultTextView desiredTitleLabel;
    private DefaultTextView desiredAmountLabel;

    private DefaultTextView projectedAmountLabel;
    private DefaultTextView projectedTitleLabel;

    private double projectedSpending = 0;


    private Bar bar;
    private Bar backgroundBar;
    private String projectedTitleLabelText;
    private String desiredTitleLabelText;
    private int highlightColor;

    public ForecastMonthlySpendingPowerView(Context context){
        super(context);

        // Integer division gives halfPadding as half the gutter and padding as a quarter. For a
        // 16px gutter that is 8 and 4, and for a 15px gutter it is 7 and 3.
        int halfPadding = (int)context.getResources().getDimension(R.dimen.gutter)/2;
        int padding = halfPadding / 2;

        this.setGravity(Gravity.CENTER_VERTICAL);

        {
            LayoutParams layoutParameters = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParameters.addRule(ALIGN_PARENT_RIGHT);
            layoutParameters.addRule(ALIGN_PARENT_TOP, TRUE);
            // alignWithParent makes any anchor rule whose target view is gone fall back to the
            // parent's edges.
            layoutParameters.alignWithParent = true;

            projectedAmountLabel = new DefaultTextView(context);
            projectedAmountLabel.setTextColor(PCColors.YOU_INDEX);
            projectedAmountLabel.setPadding(halfPadding,padding, 0, padding);
            projectedAmountLabel.setTextSize(UIUtils.convertPixelToFontSize(context, 12));
            projectedAmountLabel.setId(ViewUtils.generateViewId());
            projectedAmountLabel.setGravity(Gravity.RIGHT);
            addView(projectedAmountLabel, layoutParameters);
        }

        {
            LayoutParams layoutParameters = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParameters.addRule(ALIGN_PARENT_LEFT);
            layoutParameters.addRule(LEFT_OF, projectedAmountLabel.getId());
            // The title fills the space left of the amount and shares its baseline, so the two
            // stay on one text line.
            layoutParameters.addRule(ALIGN_BASELINE, projectedAmountLabel.getId());
            layoutParameters.addRule(ALIGN_PARENT_TOP, TRUE);
            layoutParameters.alignWithParent = true;

            projectedTitleLabel = new DefaultTextView(context);
            projectedTitleLabel.setTextColor(PCColors.YOU_INDEX);
            projectedTitleLabel.setPadding(0,padding, halfPadding, padding);
            projectedTitleLabel.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 12));
            projectedTitleLabel.setId(ViewUtils.generateViewId());
            // At this point projectedTitleLabelText is still null, so the label starts out empty.
            projectedTitleLabel.setText(projectedTitleLabelText);

            addView(projectedTitleLabel, layoutParameters);
        }

        {
            backgroundBar = new Bar(context);
            backgroundBar.setId(ViewUtils.generateViewId());
            backgroundBar.setBackgroundColor(PCColors.controlBackgroundTintColor());

            // Both bars are 2dp tall and sit directly below the projected title.
            LayoutParams layoutParameters = new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dpToPixel(context, 2));
            layoutParameters.addRule(BELOW, projectedTitleLabel.getId());

            addView(backgroundBar, layoutParameters);

            backgroundBar.setCurrentValue(100);
        }

        {
            bar = new Bar(context);
            bar.setId(ViewUtils.generateViewId());
            bar.setBackgroundColor(PCColors.YOU_INDEX);

            LayoutParams layoutParameters = new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dpToPixel(context, 2));
            // These params match the background bar's, so the two bars overlap. Because this bar
            // is added later, it draws on top.
            layoutParameters.addRule(BELOW, projectedTitleLabel.getId());

            addView(bar, layoutParameters);
        }



        {
            LayoutParams layoutParameters = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParameters.addRule(ALIGN_PARENT_RIGHT);
            // The desired row hangs under the bars and is pinned to the bottom edge, so the view's
            // height is the two text rows plus the bar.
            layoutParameters.addRule(BELOW, backgroundBar.getId());
            layoutParameters.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            layoutParameters.alignWithParent = true;

            desiredAmountLabel = new DefaultTextView(context);
            desiredAmountLabel.setSubtitleTextColor();
            desiredAmountLabel.setPadding(halfPadding,padding, 0, padding);
            desiredAmountLabel.setTextSize(UIUtils.convertPixelToFontSize(context, 12));
            desiredAmountLabel.setId(ViewUtils.generateViewId());
            desiredAmountLabel.setGravity(Gravity.RIGHT);
            addView(desiredAmountLabel, layoutParameters);
        }

        {
            LayoutParams layoutParameters = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParameters.addRule(ALIGN_PARENT_LEFT);
            layoutParameters.addRule(BELOW, backgroundBar.getId());
            layoutParameters.addRule(LEFT_OF, desiredAmountLabel.getId());
            layoutParameters.addRule(ALIGN_BASELINE, desiredAmountLabel.getId());
            layoutParameters.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            layoutParameters.alignWithParent = true;

            desiredTitleLabel = new DefaultTextView(context);
            desiredTitleLabel.setSubtitleTextColor();
            desiredTitleLabel.setPadding(0,padding, halfPadding, padding);
            desiredTitleLabel.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 12));
            desiredTitleLabel.setId(ViewUtils.generateViewId());
            desiredTitleLabel.setText(desiredTitleLabelText);

            addView(desiredTitleLabel, layoutParameters);
        }




    }

    /**
     * Only the projected row and the foreground bar change color. The desired row keeps its
     * subtitle color.
     */
    public void setHighlightColor(int color) {
        highlightColor = color;
        projectedAmountLabel.setTextColor(color);
        projectedTitleLabel.setTextColor(color);
        bar.setBackgroundColor(color);
    }

    /**
     * The texts are kept in fields as well as pushed to the labels.
     */
    public void setTitleLabels(String projectedLabel, String desiredLabel) {
        projectedTitleLabelText = projectedLabel;
        desiredTitleLabelText = desiredLabel;

        projectedTitleLabel.setText(projectedLabel);
        desiredTitleLabel.setText(desiredLabel);
    }


    /**
     * Both amounts go through formatCurrency with the same options, so they show in one style. The
     * bar gets projected as its first bound and desired as its second.
     */
    public void setDesiredSpending(double desiredSpending, double projectedSpending) {

        this.desiredSpending = desiredSpending;
        this.projectedSpending = projectedSpending;

        projectedAmountLabel.setText(FormatNumberUtils.formatCurrency(projectedSpending, true, false, 0));
        desiredAmountLabel.setText(FormatNumberUtils.formatCurrency(this.desiredSpending, true, false, 0));

        bar.updateBounds(projectedSpending, desiredSpending);

    }

}
