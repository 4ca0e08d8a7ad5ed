/*
 * Lays out the portfolio detail screen as a vertical column in which the chart frame and the
 * holdings list split the height equally, with a sort header between them. A thin shadow separator
 * is overlaid at the top, and a progress spinner is centered over the chart. While the view is
 * attached to a window, a global layout listener moves the shadow's top margin to the chart's
 * measured height so the shadow follows the chart's bottom edge. The fragment reaches these pieces
 * through the getters and switches the spinner with displayLoader.
 */
package com.bridezo.pcapandroid.core.ui.phone.invest.portfolio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.ui.chart.AnnotatedPortfolioDetailChart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.sort.HoldingSortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class PortfolioDetailFragmentView extends RelativeLayout
{

    public AnnotatedPortfolioDetailChart chartView;
    public DefaultListView listView;
    public HoldingSortHeader sortHeaderView;
    public PCProgressBar loadingView;
    public View chartShadow;

    public PortfolioDetailFragmentView(final Context ctx)
    {
        super(ctx);

        this.setId(ViewUtils.generateViewId());
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(rootLayoutParams);

        LinearLayout containerView = new LinearLayout(ctx);
        containerView.setId(ViewUtils.generateViewId());
        containerView.setOrientation(LinearLayout.VERTICAL);

        // A height of 0 combined with both top and bottom alignment stretches the column over this
        // whole layout.
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(containerView, containerLayoutParams);

        // Zero height with weight 1. The list below gets this same params object, so chart and
        // list each take half of what the sort header leaves: 1000 px with a 100 px header gives
        // each 450 px.
        LinearLayout.LayoutParams chartContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        chartContainerLayoutParams.weight = 1;
        RelativeLayout chartFrame = new RelativeLayout(ctx);
        chartFrame.setId(ViewUtils.generateViewId());
        containerView.addView(chartFrame, chartContainerLayoutParams);

        chartView = new AnnotatedPortfolioDetailChart(ctx);
        chartView.setId(ViewUtils.generateViewId());
        chartFrame.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Starts at column 1 descending, and the fragment applies the same default again.
        sortHeaderView = new HoldingSortHeader(ctx, true, true);
        sortHeaderView.setSort(1, SortHeaderItem.SortDirection.SORT_DESCENDING);
        containerView.addView(sortHeaderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        listView = new DefaultListView(ctx);
        listView.setId(android.R.id.list);
        containerView.addView(listView, chartContainerLayoutParams);
        // Gives the list's empty view the same weighted size as the list itself.
        listView.setEmptyViewLayoutParams(chartContainerLayoutParams);

        chartShadow = ViewUtils.newShadowSeparator(ctx);
        chartShadow.setId(ViewUtils.generateViewId());
        // Four pixels tall and pinned to the top. The layout listener pushes it down by setting
        // its top margin.
        RelativeLayout.LayoutParams shadowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 4);
        shadowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(chartShadow, shadowLayoutParams);

        // A fixed 150 by 150 pixels, centered in the chart frame, and not animating until
        // displayLoader(true) is called.
        RelativeLayout.LayoutParams loadingSize = new RelativeLayout.LayoutParams(150, 150);
        loadingSize.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView = new PCProgressBar(ctx);
        loadingView.animate(false);
        chartFrame.addView(loadingView, loadingSize);
    }

    // Keeps the shadow line positioned right below the chart.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            int chartHeight = chartView.getHeight();
            LayoutParams chartShadowLayoutParams = (RelativeLayout.LayoutParams) chartShadow.getLayoutParams();

            // The margin is compared before asking for a layout because requestLayout leads to
            // another global layout pass. Without the check, each pass would trigger the next one.
            if (chartShadowLayoutParams.topMargin != chartHeight)
            {
                chartShadowLayoutParams.topMargin = chartHeight;
                requestLayout();
            }
        }
    };

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so the tree observer does not keep
        // this listener after the view leaves the window.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    public AnnotatedPortfolioDetailChart getChartView() { return chartView; }

    public DefaultListView getListView() {
        return listView;
    }

    public SortHeader getSortHeader() {
        return sortHeaderView;
    }

    public void displayLoader(boolean display) {
        loadingView.animate(display);
    }


}
