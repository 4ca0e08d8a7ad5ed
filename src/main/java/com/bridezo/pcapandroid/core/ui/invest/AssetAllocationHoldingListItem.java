/*
 * Fills one holding row in the allocation drill-down, reusing the three columns of the parent row
 * class. For crypto holdings the name column shows the coin and exchange; for other holdings it
 * shows the ticker and description. The middle column shows the one-day percent and value change,
 * each coloured by PCColors.investmentPerformanceColor. The right column shows the share of total
 * market value and the formatted market value.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class AssetAllocationHoldingListItem extends HoldingsAssetListItem {
    public AssetAllocationHoldingListItem(Context context) {
        super(context);
    }

    @Override
    public void setData(Holding holding) {
        this.nameListItem.setTitle(holding.isCrypto() ? holding.getCryptocurrency() : holding.ticker);
        this.nameListItem.setSubtitle(holding.isCrypto() ? holding.getExchange() : holding.description);

        // Title and subtitle are coloured separately, each from its own value, so a percent change
        // and a value change of different sign can show different colours.
        this.changeListItem.setTitle(FormatNumberUtils.formatPercent(holding.oneDayPercentChange,
                true, true, 2));
        this.changeListItem.setTitleColor(PCColors.investmentPerformanceColor(
                holding.oneDayPercentChange, 1));
        this.changeListItem.setSubtitle(FormatNumberUtils.formatCurrency(holding.oneDayValueChange,
                true, true, 2));
        this.changeListItem.setSubtitleColor(PCColors.investmentPerformanceColor(
                holding.oneDayValueChange, 1));
        this.valueListItem.setTitle(FormatNumberUtils.formatPercent(holding.percentOfTMV, true, false, 2));
        this.valueListItem.setSubtitle(holding.getFormattedMarketValue(true, 2));
    }
}
