/*
 * Builds one horizontal table row, a colored strip followed by three stacked title/subtitle cells,
 * and fills it from an AccountSummary. The constructor fixes the child order as strip, name,
 * one-day change, value. setData writes text and colors into those cells and marks them closed or
 * open through setAccountClosed. Cell widths and weights must stay in step with the header built
 * in PortfolioFragment.configureHeader, or columns drift out of alignment.
 */
package com.bridezo.pcapandroid.core.ui.phone.invest.portfolio;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.AccountSummary;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.widget.StackedListItem;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class PortfolioListItem extends LinearLayout {
    /**
     * Color strip; its background is set to the account color on every setData call.
     */
    public View chicklet;
    public StackedListItem nameListItem;
    public StackedListItem dayChangeListItem;
    public StackedListItem valueListItem;

    public PortfolioListItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Rows are at least the table row height even when cell text is short.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(new DefaultSelector());

        Resources res = getResources();

        chicklet = new View(context);
        // Full row height and a fixed width equal to the header's left padding.
        addView(chicklet, new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.chicklet_width), ViewGroup.LayoutParams.MATCH_PARENT));

        nameListItem = new StackedListItem(context);
        // Width 0 with weight 2 lets this cell and the day-change cell share the width left by the
        // strip and the fixed value cell equally.
        addView(nameListItem, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));

        dayChangeListItem = new StackedListItem(context);
        // Right alignment keeps the change figures aligned with the header column.
        dayChangeListItem.setAlignmentGravity(Gravity.RIGHT);
        addView(dayChangeListItem, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));

        valueListItem = new StackedListItem(context);
        valueListItem.setAlignmentGravity(Gravity.RIGHT);
        // Fixed width from balance_list_item_width, the same dimension the header uses for the
        // balance column.
        addView(valueListItem, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.balance_list_item_width), LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setData(AccountSummary accountSummary) {
        chicklet.setBackgroundColor(accountSummary.color);
        nameListItem.setTitle(accountSummary.siteName);
        nameListItem.setSubtitle(accountSummary.accountName);
        // Title shows the account's percent of total, and the subtitle shows the current balance
        // as currency, both with two decimals.
        valueListItem.setTitle(FormatNumberUtils.formatPercent(accountSummary.percentOfTotal, accountSummary.currentBalance, true, false, 2));
        valueListItem.setSubtitle(FormatNumberUtils.formatCurrency(accountSummary.currentBalance, true, false, 2));
        // Closed state is applied to all three text cells before the day-change colors are set
        // below.
        setAccountClosed(accountSummary.isClosed());

        // Shows the one-day change both as a percent and as a currency value.
        dayChangeListItem.setTitle(FormatNumberUtils.formatPercent(accountSummary.oneDayBalancePercentageChange, accountSummary.oneDayBalanceValueChange, true, true, 2));
        dayChangeListItem.setSubtitle(FormatNumberUtils.formatCurrency(accountSummary.oneDayBalanceValueChange, true, true, 2));
        // Closed accounts skip the performance coloring, so their day-change cell gets only the
        // styling from setClosed.
        if (!accountSummary.isClosed()) {
            dayChangeListItem.setTitleColor(PCColors.investmentPerformanceColor(accountSummary.oneDayBalanceValueChange, 1.0f));
            dayChangeListItem.setSubtitleColor(PCColors.investmentPerformanceColor(accountSummary.oneDayBalanceValueChange, 1.0f));
        }
    }

    /**
     * Touches the three text cells only; the chicklet keeps its account color.
     */
    public void setAccountClosed(boolean accountClosed) {
        nameListItem.setClosed(accountClosed);
        valueListItem.setClosed(accountClosed);
        dayChangeListItem.setClosed(accountClosed);
    }
}
