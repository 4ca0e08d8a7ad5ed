/*
 * Builds the allocation screen: an AssetAllocationChart on the top half, a list container
 * (sort-header slot plus single-choice list) on the bottom half, and a progress bar centred over
 * both. The header slot is a FrameLayout that stacks two headers in the same spot; the holdings
 * header starts GONE and the classification header shows, so callers switch between them by
 * toggling visibility. onLayout first lets RelativeLayout place every child, then moves the chart
 * and the list container into their halves by hand. The create methods run inside the constructor
 * and are public, so a subclass can override them, but each override must still assign the fields
 * that later code reads.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.chart.treemap.AssetAllocationChart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.sort.ClassificationHoldingSortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class AssetAllocationFragmentView extends RelativeLayout {
    public AssetAllocationChart chartView;
    public DefaultListView listView;
    public LinearLayout listViewContainer;
    public FrameLayout sortHeaderParent;
    public SortHeader classificationHeader;
    public SortHeader holdingSortHeader;
    public PCProgressBar loadingView;

    public AssetAllocationFragmentView(Context context, String allocationStyle) {
        super(context);
        setId(R.id.container_view);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ViewUtils.setDefaultBackgroundColor(this);

        // The chart must exist before the next line adds it, so an override of createChartView
        // that leaves chartView unassigned passes null to addView.
        createChartView(context, allocationStyle);
        this.addView(this.chartView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // The list container is added after the chart and the progress bar after both, so the bar
        // draws above everything else.
        createListView(context);
        this.loadingView = new PCProgressBar(context);
        // The bar starts with its animation off; setIsLoading switches it on and off.
        this.loadingView.animate(false);
        // RelativeLayout.LayoutParams takes sizes in pixels, so the bar is 150 by 150 pixels
        // whatever the screen density.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingView.setLayoutParams(layoutParams);
        this.addView(loadingView);
    }

    /**
     * Matches the SORT_DESCENDING default held in AssetAllocationListAdapter.sortDirection.
     */
    public SortHeaderItem.SortDirection defaultSortDirection() {
        return SortHeaderItem.SortDirection.SORT_DESCENDING;
    }

    public void createChartView(Context context, String allocationStyle) {
        chartView = new AssetAllocationChart(context, allocationStyle, true);
    }

    public void createListView(Context context) {
        this.listViewContainer = new LinearLayout(context);
        this.listViewContainer.setId(ViewUtils.generateViewId());
        this.listViewContainer.setOrientation(LinearLayout.VERTICAL);

        this.sortHeaderParent = new FrameLayout(context);
        this.sortHeaderParent.setId(ViewUtils.generateViewId());
        this.createHoldingsSortHeader(context);
        // Both headers share one FrameLayout at full width, so only one may be visible at a time
        // or they would overlap.
        this.holdingSortHeader.setVisibility(GONE);
        this.sortHeaderParent.addView(this.holdingSortHeader, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.createClassificationSortHeader(context);
        this.sortHeaderParent.addView(this.classificationHeader, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.listViewContainer.addView(this.sortHeaderParent, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        this.listView = new DefaultListView(context);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listViewContainer.addView(this.listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.addView(this.listViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void createClassificationSortHeader(Context context) {
        Resources resources = this.getContext().getResources();
        this.classificationHeader = new SortHeader(context);
        this.classificationHeader.addUnsortHeaderItem(resources.getString(R.string.class_title),
                false, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        this.classificationHeader.addUnsortHeaderItem(resources.getString(R.string.percent_total), true,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
    }

    public void createHoldingsSortHeader(Context context) {
        this.holdingSortHeader = new ClassificationHoldingSortHeader(context, true);
    }

    /**
     * In AssetAllocationListAdapter.sort, column 2 for holdings means ordering by percent of total
     * market value.
     */
    public int defaultHoldingSortedColumnIndex() {
        return 2;
    }

    public AssetAllocationChart getChartView() {
        return this.chartView;
    }

    public DefaultListView getListView() {
        return this.listView;
    }

    public SortHeader getClassificationHeader() {
        return this.classificationHeader;
    }

    public SortHeader getHoldingHeader() {
        return this.holdingSortHeader;
    }

    /**
     * The container is laid out first because that pass also lays out sortHeaderParent, whose
     * fresh height then sets where the list starts. The list is placed again in the container's
     * own coordinates, from the bottom of the header down to the container's bottom.
     */
    public void layoutListView(int l, int t, int r, int b) {
        this.listViewContainer.layout(l, t , r, b);
        this.listView.layout(0, this.sortHeaderParent.getHeight(), this.listViewContainer.getWidth(),
                this.listViewContainer.getHeight());
    }

    @Override
    public void onLayout (boolean changed, int l, int t, int r, int b) {
        // The super call places every child, including the centred progress bar; the chart and
        // list placements below then replace what RelativeLayout gave those two.
        super.onLayout(changed, l, t, r, b);

        int width = r - l;
        int height = b - t;

        // Example: with a height of 1001, height / 2 is 500, so the chart takes 0 to 500 and the
        // list container takes 500 to 1001, and the odd pixel goes to the list.
        this.chartView.layout(0, 0, width, height / 2);
        this.layoutListView(0, height / 2, width, height);
    }

    public void setIsLoading(final boolean isLoading) {
        this.loadingView.animate(isLoading);
    }
}
