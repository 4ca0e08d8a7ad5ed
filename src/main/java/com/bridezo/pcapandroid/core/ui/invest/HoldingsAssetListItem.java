/*
 * Builds a horizontal three-column row that shows an asset's name, its change and its value, with
 * a title and a subtitle in each column. The constructor calls initChildViews to create the
 * columns, and one of the setData overloads then fills them from either a Holding or an
 * AccountSummary. The Checkable methods keep a checked flag that can only be turned on while
 * isCheckabled is set. The selector background is redrawn whenever that flag changes.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.AccountSummary;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.widget.StackedListItem;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class HoldingsAssetListItem extends LinearLayout implements Checkable {
    public StackedListItem nameListItem;
    public StackedListItem changeListItem;
    public StackedListItem valueListItem;
    public boolean checked;
    public boolean isCheckabled;

    public HoldingsAssetListItem(Context context) {
        super(context);
        setId(ViewUtils.generateViewId());
        this.setOrientation(LinearLayout.HORIZONTAL);
        initChildViews(context);
    }

    //
    //region - Initialize UI
    //
    public void initChildViews(Context context) {
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(new DefaultSelector());
        nameListItem = new StackedListItem(context);
        // The name and change columns both have width 0 and weight 1, so they split evenly
        // whatever width the fixed-size value column leaves.
        addView(nameListItem, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        changeListItem = new StackedListItem(context);
        changeListItem.setAlignmentGravity(Gravity.RIGHT);
        addView(changeListItem, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        valueListItem = new StackedListItem(context);
        valueListItem.setAlignmentGravity(Gravity.RIGHT);
        // The value column has a fixed width from balance_list_item_width, so values line up
        // across rows whatever the length of their text.
        addView(valueListItem, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.balance_list_item_width), LayoutParams.WRAP_CONTENT));
    }

    public void setData(Holding holding) {
        // Crypto holdings show the coin and its exchange, and other holdings show the ticker and
        // the description.
        nameListItem.setTitle(holding.isCrypto() ? holding.getCryptocurrency() : holding.ticker);
        nameListItem.setSubtitle(holding.isCrypto() ? holding.getExchange() : holding.description);

        // The percent change is the title and the value change is the subtitle, and each gets a
        // color computed from its own number.
        changeListItem.setTitle(FormatNumberUtils.formatPercent(holding.oneDayPercentChange, true, true, 2));
        changeListItem.setTitleColor(PCColors.investmentPerformanceColor(holding.oneDayPercentChange, 1.0f));
        changeListItem.setSubtitle(FormatNumberUtils.formatCurrency(holding.oneDayValueChange, true, true, 2));
        changeListItem.setSubtitleColor(PCColors.investmentPerformanceColor(holding.oneDayValueChange, 1.0f));

        valueListItem.setTitle(holding.getFormattedMarketValue(true, 2));
        // The subtitle joins the formatted share count and the formatted price with " @ " between
        // them.
        valueListItem.setSubtitle(holding.getFormattedShares(true, 2) + " @ " + holding.getFormattedPrice(true, true, 2));
    }

    /**
     * Account rows set only the titles and the change title color, and leave every subtitle as it
     * is.
     */
    public void setData(AccountSummary accountSummary) {
        nameListItem.setTitle(accountSummary.siteName);

        changeListItem.setTitle(FormatNumberUtils.formatPercent(accountSummary.dateRangeBalancePercentageChange, true, true, 2));
        changeListItem.setTitleColor(PCColors.investmentPerformanceColor(accountSummary.dateRangeBalancePercentageChange, 1.0f));

        valueListItem.setTitle(FormatNumberUtils.formatCurrency(accountSummary.currentBalance, true, false, 2));
    }
    //
    //endregion - Initialize UI
    //


    //
    //region - Checkable
    //
    public boolean isCheckable() {
        return isCheckabled;
    }

    public void setIsCheckable(boolean isCheckable) {
        this.isCheckabled = isCheckable;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean _checked) {
        // A row not marked checkable refuses only to become checked, so a row that is already
        // checked can still be cleared.
        if ((!isCheckabled) && _checked) {
            return;
        }

        // The drawable state is refreshed only on a real change, so repeated calls with the same
        // value do no redraw work.
        if (checked != _checked) {
            checked = _checked;

            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
    //
    //endregion - Checkable
    //
}
