/*
 * Fills one tablet row of the asset allocation list either from a Classification group or from a
 * single Holding. It reuses the inherited name, value and chicklet views and adds two
 * right-aligned columns, one for percent of total and one for one-day change. setClassification
 * and setHolding each write every column, so the same row can be switched between the two kinds of
 * data.
 */
package com.bridezo.pcapandroid.core.ui.tablet.invest;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.widget.StackedListItem;
import com.bridezo.pcapandroid.core.util.ChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class AssetAllocationListItem extends com.bridezo.pcapandroid.core.ui.invest.AssetAllocationListItem {

    public AssetAllocationListItem(Context context) {
        super(context);
    }

    public StackedListItem percentTotalListItem;
    public StackedListItem changeListItem;

    @Override
    public void createMiddleListItems(Context context) {
        // Both middle columns get width 0 and weight 1, so they split the space left in the row
        // equally. Percent of total is added before change, which fixes their left-to-right order.
        percentTotalListItem = new StackedListItem(context);
        percentTotalListItem.setAlignmentGravity(Gravity.RIGHT);
        addView(percentTotalListItem, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        changeListItem = new StackedListItem(context);
        changeListItem.setAlignmentGravity(Gravity.RIGHT);
        addView(changeListItem, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void setClassification(Classification classification) {
        // Group rows hide the color chicklet and setHolding makes it visible again, so each setter
        // sets visibility itself rather than relying on the row's prior state.
        chicklet.setVisibility(View.GONE);
        double oneDayChange = classification.oneDayPercentChange;
        nameListItem.setTitle(classification.classificationTypeName);
        // Subtitles are blanked because setHolding fills all of them, and text from an earlier
        // holding would otherwise stay on the same view.
        nameListItem.setSubtitle("");
        percentTotalListItem.setTitle(FormatNumberUtils.formatPercent(classification.percentOfTMV, true, false, 2));
        percentTotalListItem.setSubtitle("");
        changeListItem.setTitle(FormatNumberUtils.formatPercent(oneDayChange, true, true, 2));
        changeListItem.setTitleColor(PCColors.investmentPerformanceColor(oneDayChange, 1.0F));
        changeListItem.setSubtitle("");
        valueListItem.setTitle(FormatNumberUtils.formatCurrency(classification.value, true, false, 2));
        valueListItem.setSubtitle("");

    }

    public void setHolding(Holding holding) {
        int chickletColor = ChartUtils.colorForClassificationHolding(holding);
        chicklet.setBackgroundColor(chickletColor);
        chicklet.setVisibility(View.VISIBLE);
        // Crypto holdings show the cryptocurrency and its exchange in place of ticker and
        // description.
        nameListItem.setTitle(holding.isCrypto() ? holding.getCryptocurrency() : holding.ticker);
        nameListItem.setSubtitle(holding.isCrypto() ? holding.getExchange() : holding.description);
        percentTotalListItem.setTitle(FormatNumberUtils.formatPercent(holding.percentOfTMV, true, false, 2));
        percentTotalListItem.setSubtitle("");
        changeListItem.setTitle(FormatNumberUtils.formatPercent(holding.oneDayPercentChange, true, true, 2));
        changeListItem.setTitleColor(PCColors.investmentPerformanceColor(holding.oneDayPercentChange, 1.0F));
        // The change column carries both the percent change and the currency change, and each is
        // colored from its own value.
        changeListItem.setSubtitle(FormatNumberUtils.formatCurrency(holding.oneDayValueChange, true, true, 2));
        changeListItem.setSubtitleColor(PCColors.investmentPerformanceColor(holding.oneDayValueChange, 1.0F));
        valueListItem.setTitle(holding.getFormattedMarketValue(true, 2));
        // The subtitle reads as the formatted share count, then " @ ", then the formatted price.
        valueListItem.setSubtitle(holding.getFormattedShares(true, 2) + " @ " + holding.getFormattedPrice(true, true, 2));
    }
}
