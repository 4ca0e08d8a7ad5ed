/*
 * Phone variant of the portfolio chart header. configureHeader adds an AnnotatedChartHeaderView at
 * full width, and updateHeader must run after it because it writes into that view. updateHeader
 * shows the portfolio balance at the range's end date, the date range label, and the balance
 * change over the range's number of days. The change is colored by its value, and any missing
 * figure is replaced by the "data not available" text.
 */
package com.bridezo.pcapandroid.core.ui.phone.invest.portfolio;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.ui.chart.AnnotatedChartHeaderView;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.Date;
import java.util.HashSet;

public class PortfolioChart extends com.bridezo.pcapandroid.core.ui.invest.portfolio.PortfolioChart
{
    /**
     * Assigned only in configureHeader, and stays null until that method runs.
     */
    private AnnotatedChartHeaderView header;

    public PortfolioChart(Context ctx) { super(ctx); }

    @Override
    public void configureHeader(Context ctx)
    {
        RelativeLayout headerContainer = new RelativeLayout(ctx);
        headerContainer.setId(ViewUtils.generateViewId());

        DefaultTextView headerTitle = new DefaultTextView(ctx);
        headerTitle.setHeaderTitleSize();

        header = new AnnotatedChartHeaderView(ctx);
        addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void updateHeader(AccountHistoryManager accountMgr, PCDateRange pcDateRange, HashSet<Long> selectedUserAccounts)
    {
        // The same end date anchors both the balance lookup and the change lookup, so both figures
        // describe the same point in time.
        Date endDate = pcDateRange.getEndDate(true);

        final Double portfolioBalance = accountMgr.getInvestmentPortfolioBalance(selectedUserAccounts, endDate);
        TextView currentValue = header.getCurrentValueLabel();
        if (portfolioBalance == null)
        {
            currentValue.setText(getContext().getString(R.string.data_not_available));
        }
        else
        {
            currentValue.setText(FormatNumberUtils.formatCurrency(portfolioBalance, true, false, true, 2));
        }

        TextView trendLabel = header.getTrendDateLabel();
        trendLabel.setText(getDateRangeLabel());

        DefaultTextView changeLabel = header.getTrendValueLabel();
        final Double portfolioBalanceChange = accountMgr.getInvestmentPortfolioBalanceChange(selectedUserAccounts, endDate, pcDateRange.getNumDays());
        if (portfolioBalanceChange == null)
        {
            changeLabel.setText(getContext().getString(R.string.data_not_available));
            // With no change value, the color is computed for 0.0, so the placeholder text gets
            // the same color a zero change would.
            changeLabel.setTextColor(PCColors.investmentPerformanceColor(0.0, 1.0f));
        }
        else
        {
            // The change uses a shorter formatCurrency overload whose last argument is 0, while
            // the balance passes 2.
            changeLabel.setText(FormatNumberUtils.formatCurrency(portfolioBalanceChange, true, true, 0));
            changeLabel.setTextColor(PCColors.investmentPerformanceColor(portfolioBalanceChange, 1.0f));
        }
    }
}
