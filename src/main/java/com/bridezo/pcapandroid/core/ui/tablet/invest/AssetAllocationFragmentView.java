/*
 * Tablet asset allocation view that builds a chart using this view as data source for both its
 * treemap and its grouped bar chart, and four-column headers for the classification and holdings
 * lists. Every data source method forwards to chartView and returns "", 0 or null when chartView
 * is null. The two label methods add ": " and the item's percentOfTMV, formatted by
 * FormatNumberUtils.formatPercent, to the chart's own label.
 */
package com.bridezo.pcapandroid.core.ui.tablet.invest;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.ui.chart.treemap.AssetAllocationChart;
import com.bridezo.pcapandroid.core.ui.chart.treemap.AssetAllocationGroupedBarChart;
import com.bridezo.pcapandroid.core.ui.chart.treemap.AssetAllocationTreeMap;
import com.bridezo.pcapandroid.core.ui.chart.treemap.AssetAllocationTreeMapNode;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.List;

public class AssetAllocationFragmentView extends com.bridezo.pcapandroid.core.ui.invest.AssetAllocationFragmentView implements AssetAllocationTreeMap.AssetAllocationTreeMapDataSource, AssetAllocationGroupedBarChart.AssetAllocationGroupedBarChartDataSource {

    public AssetAllocationFragmentView(Context context, String allocationStyle) {
        super(context, allocationStyle);
    }

    @Override
    public void createChartView(Context context, String allocationStyle) {
        // this is passed twice, as treemap source and as grouped bar chart source, so the chart's
        // calls come back through the methods below.
        chartView = new AssetAllocationChart(context, allocationStyle, true, this, this);
    }

    @Override
    public void createClassificationSortHeader(Context context) {
        Resources r = getContext().getResources();

        // Classification columns use addUnsortHeaderItem, so this header cannot be sorted, unlike
        // the holdings header.
        classificationHeader = new SortHeader(context);
        classificationHeader.setSortViewPadding(0, 0, 0, 0);

        // The first three columns have weight 1 and split the remaining width equally; the value
        // column has a fixed width from balance_list_item_width.
        classificationHeader.addUnsortHeaderItem(r.getString(R.string.class_title), false, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        classificationHeader.addUnsortHeaderItem(r.getString(R.string.percent_total), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        classificationHeader.addUnsortHeaderItem(r.getString(R.string.one_day), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        classificationHeader.addUnsortHeaderItem(r.getString(R.string.value), true, new LinearLayout.LayoutParams(r.getDimensionPixelSize(R.dimen.balance_list_item_width), LinearLayout.LayoutParams.WRAP_CONTENT));
     }

    @Override
    public void createHoldingsSortHeader(Context context) {
        Resources r = getContext().getResources();
        holdingSortHeader = new SortHeader(context);
        holdingSortHeader.setSortViewPadding(0, 0, 0, 0);

        // Column order holding, percent total, one day, value matches sort indexes 0 to 3 that the
        // tablet list adapter maps to name, percent, day change and value.
        holdingSortHeader.addSortHeaderItem(r.getString(R.string.holding), false, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        holdingSortHeader.addSortHeaderItem(r.getString(R.string.percent_total), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        holdingSortHeader.addSortHeaderItem(r.getString(R.string.one_day), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        holdingSortHeader.addSortHeaderItem(r.getString(R.string.value), true, new LinearLayout.LayoutParams(r.getDimensionPixelSize(R.dimen.balance_list_item_width), LinearLayout.LayoutParams.WRAP_CONTENT));
        // Starts on column 1, percent total, in descending order.
        holdingSortHeader.setSort(defaultHoldingSortedColumnIndex(), SortHeaderItem.SortDirection.SORT_DESCENDING);
    }

    @Override
    public String labelForGroupedBarChartItem(Classification classification) {
        if (chartView == null) return "";
        String label = chartView.labelForGroupedBarChartItem(classification);
        // A null or empty chart label gives "" with no percent, so the item shows no label; a
        // label such as "Cash" becomes "Cash: " followed by the formatted percent.
        if (label == null || label.isEmpty()) {
            return "";
        }
        return label + ": " + FormatNumberUtils.formatPercent(classification.percentOfTMV, true, false, 2);
    }

    @Override
    public int colorForGroupedBarChartItem(AssetAllocationGroupedBarChart barChart, Classification classification) {
        if (chartView == null) return 0;
        return chartView.colorForGroupedBarChartItem(barChart, classification);
    }

    @Override
    public int textColorForGroupedBarChartItem(AssetAllocationGroupedBarChart barChart, Classification classification) {
        if (chartView == null) return 0;
        return chartView.textColorForGroupedBarChartItem(barChart, classification);
    }

    @Override
    public String labelForTreeMapNode(AssetAllocationTreeMapNode node) {
        if (chartView == null) return "";
        // There is no empty-label check here, so any non-null chart gets the percent appended.
        return chartView.labelForTreeMapNode(node) + ": " + FormatNumberUtils.formatPercent(node.holding.percentOfTMV, true, false, 2);
    }

    @Override
    public int colorForTreeMapNode(AssetAllocationTreeMapNode node) {
        if (chartView == null) return 0;
        return chartView.colorForTreeMapNode(node);
    }

    @Override
    public int textColorForTreeMapNode(AssetAllocationTreeMapNode node) {
        if (chartView == null) return 0;
        return chartView.textColorForTreeMapNode(node);
    }

    @Override
    public double valueForTreeMapNode(AssetAllocationTreeMapNode node) {
        if (chartView == null) return 0;
        return chartView.valueForTreeMapNode(node);
    }

    @Override
    public List<? extends Object> valuesForTreeMap(AssetAllocationTreeMap treeMap) {
        // Returns null, not an empty list, when there is no chart.
        if (chartView == null) return null;
        return chartView.valuesForTreeMap(treeMap);
    }

    @Override
    public int defaultHoldingSortedColumnIndex() {
        // Column 1 is the percent-of-total column in the holdings header.
        return 1;
    }
}
