/*
 * Overrides hooks of the shared spending view: a vertical orientation, axis labels placed POST, a
 * separator line as the accessory view, this package's category list adapter, and a loader shown
 * on the chart alone.
 */
package com.bridezo.pcapandroid.core.ui.phone.spending;

import android.content.Context;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.peacock.axis.PCAxisLabelPlacement;

public class SpendingView extends com.bridezo.pcapandroid.core.ui.spending.SpendingView {
    public SpendingView(Context context) {
        super(context);
    }

    @Override
    public void setDefaultOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void createChartView(Context context) {
        super.createChartView(context);
        // spendingChart exists only after the superclass call, so this line has to come after it.
        spendingChart.setAxisLabelPlacement(PCAxisLabelPlacement.POST);
    }

    @Override
    public void createAccessoryView() {
        ViewUtils.addSeparatorLine(this);
    }

    @Override
    public void createListAdapter(Context context) {
        categoryListAdapter = new SpendingCategoryListAdapter(context);
        // Runs after categoryListAdapter holds the new adapter, so configuration applies to that
        // adapter.
        configureListAdapter();
    }

    @Override
    public void displayLoader(boolean show) {
        // Only the chart shows the loader; the list gets no loader here.
        spendingChart.displayLoader(show);
    }
}
