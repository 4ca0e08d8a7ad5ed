/*
 * Compares total assets with total liabilities as two stacked, labelled bars beneath an empty
 * horizontal row. updateNetworth scales the larger amount to a full bar and the smaller to its
 * share of it. It hands both percentages to the bars to animate, then writes the amounts as
 * currency, with liabilities shown negated.
 */
package com.bridezo.pcapandroid.core.ui.chart.networth;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class NetworthBarChart extends LinearLayout {

    private NetworthBarChartBar assetsBar;
    private NetworthBarChartBar liabilitiesBar;

    public NetworthBarChart(Context context) {
        super(context);
        init();
    }
    public NetworthBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        Context context = getContext();
        Resources resources = getResources();
        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);
        setBackgroundColor(PCColors.defaultBackgroundColor());

        // The same params object goes to all three addView calls, so any later change to it
        // affects each of those views.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(gutter, 0, gutter, gutter);
        lp.bottomMargin = gutter;

        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(HORIZONTAL);
        addView(topLayout, lp);

        assetsBar = new NetworthBarChartBar(context, resources.getString(R.string.assets), "");
        assetsBar.setBarColor(PCColors.getGraphModeColor(PCColors.NETWORTH_ASSET_BAR));
        addView(assetsBar, lp);

        liabilitiesBar = new NetworthBarChartBar(context, resources.getString(R.string.liabilities),"");
        liabilitiesBar.setBarColor(PCColors.getGraphModeColor(PCColors.NETWORTH_LIABILITY_BAR));
        addView(liabilitiesBar, lp);
    }

    public void updateNetworth(Double assets, Double liabilties) {

        // A null in either amount shows the not-available text in both bars and leaves the bar
        // lengths as they were.
        if (assets == null || liabilties == null) {
            assetsBar.setValue(getContext().getString(R.string.data_not_available));
            liabilitiesBar.setValue(getContext().getString(R.string.data_not_available));
            return;
        }

        int assetsPercent, liabilitiesPercent;
        // Amounts under 1 count as zero; with assets 200000 and liabilities 50000, the assets bar
        // gets 100 and the liabilities bar gets (int)(100*50000/200000) = 25.
        if (assets < 1 && liabilties < 1) {
            assetsPercent = 0;
            liabilitiesPercent = 0;
        } else if (assets >= liabilties) {
            assetsPercent = 100;
            liabilitiesPercent = liabilties < 1 ? 0 : (int) (100*liabilties/assets);
        } else {
            assetsPercent = assets < 1 ? 0 : (int) (100*assets/liabilties);
            liabilitiesPercent = 100;
        }

        double maxValue = 100;
        assetsBar.updateBar(assetsPercent, maxValue);
        liabilitiesBar.updateBar(liabilitiesPercent, maxValue);

        assetsBar.setValue(FormatNumberUtils.formatCurrency(assets, true, false, 0));
        // The liability amount is negated for display, so 50000 is formatted as a negative
        // currency value.
        liabilitiesBar.setValue(FormatNumberUtils.formatCurrency(-liabilties, true, false, 0));

    }
}
