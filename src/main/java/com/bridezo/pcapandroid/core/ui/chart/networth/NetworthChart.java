/*
 * Stacks the net worth line chart at full size with a 150 by 150 pixel loading spinner centred
 * above it; the spinner is added second, so it draws on top. setNetWorthType and displayLoader
 * simply forward to those two views.
 */
package com.bridezo.pcapandroid.core.ui.chart.networth;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class NetworthChart extends FrameLayout {

	public PCProgressBar loadingView;
    public AnnotatedNetworthChart chartView;


    public NetworthChart(Context context) {
        super(context, null);
        setId(ViewUtils.generateViewId());
        createChart(context);

        LayoutParams params = new LayoutParams(150, 150, Gravity.CENTER);
        loadingView = new PCProgressBar(context);
        // The spinner starts with animate(false); displayLoader(true) switches it on.
        loadingView.animate(false);
        loadingView.setLayoutParams(params);
        addView(loadingView);
    }

    public void createChart(Context context) {
        chartView = new AnnotatedNetworthChart(context);
        this.addView(chartView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void setNetWorthType(NetworthType nwType) {
        chartView.setNetWorthType(nwType);
    }

    public void displayLoader(boolean show) {
        loadingView.animate(show);
    }
}
