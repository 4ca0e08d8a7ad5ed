/*
 * Lays out two market-mover holding chicklets side by side inside the inherited chicklet
 * container, filling the base class's leftChicklet and rightChicklet fields during setupUI.
 */
package com.bridezo.pcapandroid.core.ui.chart.marketmovers;

import android.content.Context;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.widget.BasePortfolioChickletContainer;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class MarketMoverHoldingsChickletContainer extends BasePortfolioChickletContainer {
    public MarketMoverHoldingsChickletContainer(Context context) {
        super(context);
    }

    @Override
    public void setupUI(Context context) {
        int gutter = UIUtils.getDimension(ApplicationUtils.getApplicationContext(), R.dimen.gutter);

        leftChicklet = new MarketMoverHoldingChicklet(context);
        leftChicklet.setKey("YOU");
        // Width 0 with weight 1.0 on both chicklets makes them split the row evenly, whatever
        // their content.
        leftChicklet.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        // Half a gutter on the inner side of each chicklet adds up to one full gutter between
        // them, matching the outer edges; with a 16px gutter that is 16 outside and 8 + 8 between.
        leftChicklet.setPadding(gutter, gutter, gutter / 2, gutter);
        addView(leftChicklet);

        rightChicklet = new MarketMoverHoldingChicklet(context);
        rightChicklet.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        rightChicklet.setPadding(gutter / 2, gutter, gutter, gutter);
        addView(rightChicklet);
        AutomationUtils.setAutomationTagForComponent("^PC_BLENDEDIndexButton", rightChicklet);
    }
}
