/*
 * Builds one row of the tablet portfolio table and fills it from an AccountSummary. The
 * constructor creates all the cells once, in left-to-right order: a colour chicklet, the name
 * cell, the day-change cell, the range-change cell and the value cell. setData then writes the
 * formatted text, applies closed styling through setAccountClosed, and sets gain or loss colours
 * on the change cells.
 */
package com.bridezo.pcapandroid.core.ui.tablet.invest.portfolio;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.AccountSummary;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.widget.StackedListItem;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class PortfolioListItem extends LinearLayout {
    public View chicklet;

    public StackedListItem nameListItem;

    public StackedListItem valueListItem;
    public StackedListItem dayChangeListItem;
    public StackedListItem rangeChangeListItem;

    public PortfolioListItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Uses the shared table row height as a minimum, so a row stays at least that tall even
        // when the cells' text needs less.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(new DefaultSelector());

        // Create the color chicklet
        Resources res = getResources();
        chicklet = new View(context);
        // The chicklet has a fixed width and fills the row height, so it shows as a full-height
        // colour bar at the left edge.
        LayoutParams lp = new LayoutParams(res.getDimensionPixelSize(R.dimen.chicklet_width), LayoutParams.MATCH_PARENT);
        addView(chicklet, lp);

        // Create the name
        nameListItem = new StackedListItem(context);
        // Width 0 with weight 2 lets the name share leftover space with the two change cells,
        // which have weight 1 each. The chicklet and value widths are fixed, so with 800px left
        // over the name gets 400px and each change cell gets 200px.
        lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
        addView(nameListItem, lp);

        dayChangeListItem = new StackedListItem(context);
        dayChangeListItem.setAlignmentGravity(Gravity.RIGHT);
        lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(dayChangeListItem, lp);

        rangeChangeListItem = new StackedListItem(context);
        rangeChangeListItem.setAlignmentGravity(Gravity.RIGHT);
        lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(rangeChangeListItem, lp);

        // Value
        valueListItem = new StackedListItem(context);
        valueListItem.setAlignmentGravity(Gravity.RIGHT);
        // The value column uses a fixed width and no weight, so its position does not depend on
        // the other cells.
        lp = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.balance_list_item_width), LayoutParams.WRAP_CONTENT);
        addView(valueListItem, lp);
    }

    public void setData(AccountSummary accountSummary) {
        // Set the fields from the account summary
        chicklet.setBackgroundColor(accountSummary.color);
        nameListItem.setTitle(accountSummary.siteName);
        nameListItem.setSubtitle(accountSummary.accountName);
        valueListItem.setTitle(FormatNumberUtils.formatCurrency(accountSummary.currentBalance, true, false, 2));
        valueListItem.setSubtitle(FormatNumberUtils.formatPercent(accountSummary.percentOfTotal, accountSummary.currentBalance, true, false,2));
        // Applies closed styling before the performance colours below, so the colours are set
        // after it for open accounts.
        setAccountClosed(accountSummary.isClosed());
        dayChangeListItem.setTitle(FormatNumberUtils.formatPercent(accountSummary.oneDayBalancePercentageChange, accountSummary.oneDayBalanceValueChange, true, true,2));
        dayChangeListItem.setSubtitle(FormatNumberUtils.formatCurrency(accountSummary.oneDayBalanceValueChange, true, true,2));
        rangeChangeListItem.setTitle(FormatNumberUtils.formatPercent(accountSummary.dateRangeBalancePercentageChange, accountSummary.dateRangeBalanceValueChange, true, true,2));
        rangeChangeListItem.setSubtitle(FormatNumberUtils.formatCurrency(accountSummary.dateRangeBalanceValueChange, true, true,2));

        // Closed accounts skip this block, so their change cells keep whatever text colours
        // setClosed or an earlier binding of this row left.
        if (!accountSummary.isClosed()) {
            // The colour comes from the value change, not the percentage, and the title and
            // subtitle of each cell get the same colour.
            dayChangeListItem.setTitleColor(PCColors.investmentPerformanceColor(accountSummary.oneDayBalanceValueChange, 1));
            dayChangeListItem.setSubtitleColor(PCColors.investmentPerformanceColor(accountSummary.oneDayBalanceValueChange, 1));
            rangeChangeListItem.setTitleColor(PCColors.investmentPerformanceColor(accountSummary.dateRangeBalanceValueChange, 1));
            rangeChangeListItem.setSubtitleColor(PCColors.investmentPerformanceColor(accountSummary.dateRangeBalanceValueChange, 1));
        }
    }

    /**
     * Passes the flag to the four text cells; the chicklet colour is not affected.
     */
    public void setAccountClosed(boolean closed) {
        nameListItem.setClosed(closed);
        valueListItem.setClosed(closed);
        dayChangeListItem.setClosed(closed);
        rangeChangeListItem.setClosed(closed);
    }
}
