/*
 * Builds one horizontal row of a sector table: a colored strip, then columns for the sector name,
 * total percent change, one-day percent change and amount. The constructor creates all views up
 * front. Each label sits in its own RelativeLayout, which takes a share of the row width by
 * weight. setData then fills the labels and reveals the strip. Callers can reach every layout and
 * label through the public fields.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.ChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

/*
 * chicklet | asset class           |  total %    |  one day %    |  amount
 */

public class PCStockSectorListItem extends LinearLayout {
    /**
     * Colored strip at the left edge. It stays invisible until setData gives it the sector's
     * color.
     */
    public View chicklet;
    public RelativeLayout classLayout;
    public DefaultTextView classLabel;
    public RelativeLayout totalPercentLayout;
    public DefaultTextView totalPercentLabel;
    public RelativeLayout oneDayPercentLayout;
    public DefaultTextView oneDayPercentLabel;
    public RelativeLayout amountLayout;
    public DefaultTextView amountLabel;

    public PCStockSectorListItem(Context context) {
        super(context);

        Resources resources = context.getResources();
        // The gutter drives all cell paddings below; the strip width comes from its own dimension.
        int gutter = getResources().getDimensionPixelSize(R.dimen.gutter);
        int chickletWidth = getResources().getDimensionPixelSize(R.dimen.chicklet_width);

        // Setup the general cell layout
        setOrientation(HORIZONTAL);
        Math.min(resources.getDisplayMetrics().density, 2.0f);

        // Setup the general content layout params
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Add a left chicklet representing the current class
        this.chicklet = new View(context);
        this.chicklet.setBackgroundColor(PCColors.SELECTED_HOLDING);
        this.chicklet.setVisibility(INVISIBLE);
        // Fixed width and parent height, so the strip spans the full row height whatever the text
        // height.
        LayoutParams chickletParams = new LayoutParams(chickletWidth, LayoutParams.MATCH_PARENT);
        addView(chicklet, chickletParams);

        // Add a label for the class
        this.classLayout = new RelativeLayout(context);
        // Zero width with weight 8, against weight 4 for each of the other three columns, gives
        // this column 8/20 (40%) of the width left after the strip. Each numeric column gets 20%.
        LayoutParams weighting = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 8.0f);
        classLayout.setLayoutParams(weighting);
        // Only this column has padding on its left (half a gutter); the numeric columns have none
        // there and half a gutter on their right.
        classLayout.setPadding(gutter / 2, gutter, gutter, gutter);
        classLayout.setGravity(Gravity.LEFT);
        this.classLabel = new DefaultTextView(context);
        this.classLabel.setListLabelTextSize();
        this.classLabel.setGravity(Gravity.LEFT);
        this.classLabel.setId(ViewUtils.generateViewId());
        classLayout.addView(this.classLabel, contentParams);
        addView(classLayout);

        // Add a label for the total session gain
        totalPercentLayout = new RelativeLayout(context);
        LayoutParams weightingPercentTotal = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 4.0f);
        totalPercentLayout.setLayoutParams(weightingPercentTotal);
        totalPercentLayout.setPadding(0, gutter, gutter / 2, gutter);
        totalPercentLayout.setGravity(Gravity.RIGHT);
        this.totalPercentLabel = new DefaultTextView(context);
        this.totalPercentLabel.setListLabelTextSize();
        this.totalPercentLabel.setGravity(Gravity.RIGHT);
        this.totalPercentLabel.setId(ViewUtils.generateViewId());
        totalPercentLayout.addView(totalPercentLabel, contentParams);
        addView(totalPercentLayout);

        // Add a label for the one day gain
        oneDayPercentLayout = new RelativeLayout(context);
        LayoutParams weightingPercentOneDay = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 4.0f);
        oneDayPercentLayout.setLayoutParams(weightingPercentOneDay);
        oneDayPercentLayout.setPadding(0, gutter, gutter / 2, gutter);
        oneDayPercentLayout.setGravity(Gravity.RIGHT);
        this.oneDayPercentLabel = new DefaultTextView(context);
        this.oneDayPercentLabel.setListLabelTextSize();
        this.oneDayPercentLabel.setGravity(Gravity.RIGHT);
        this.oneDayPercentLabel.setId(ViewUtils.generateViewId());
        oneDayPercentLayout.addView(oneDayPercentLabel, contentParams);
        addView(oneDayPercentLayout);

        // Add a label for the total amount
        amountLayout = new RelativeLayout(context);
        LayoutParams weightingAmount = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 4.0f);
        amountLayout.setLayoutParams(weightingAmount);
        amountLayout.setPadding(0, gutter, gutter / 2, gutter);
        amountLayout.setGravity(Gravity.RIGHT);
        this.amountLabel = new DefaultTextView(context);
        this.amountLabel.setListLabelTextSize();
        this.amountLabel.setGravity(Gravity.RIGHT);
        // Only the amount label is forced onto one line; the other labels may wrap within their
        // columns.
        this.amountLabel.setSingleLine();
        this.amountLabel.setId(ViewUtils.generateViewId());
        amountLayout.addView(amountLabel, contentParams);
        addView(amountLayout);

    }

    public void setData(String className, double totalAmount, double totalPercentChange, double oneDayPercentChange) {
        classLabel.setText(className);
        // Both percentages and the amount go through FormatNumberUtils with the same flag and
        // precision arguments.
        totalPercentLabel.setText(FormatNumberUtils.formatPercent(totalPercentChange, true, false, 2));
        oneDayPercentLabel.setText(FormatNumberUtils.formatPercent(oneDayPercentChange, true, false, 2));
        amountLabel.setText(FormatNumberUtils.formatCurrency(totalAmount, true, false, 2));
        // The strip is shown and recolored on every call, with the color chosen by ChartUtils from
        // the sector name.
        this.chicklet.setVisibility(VISIBLE);
        this.chicklet.setBackgroundColor(ChartUtils.colorForSectorName(className));

        // Set the color on the gain metrics
        int oneDayColor = PCColors.investmentPerformanceColor(oneDayPercentChange, 1.0f);
        oneDayPercentLabel.setTextColor(oneDayColor);
    }

}
