/*
 * Builds the tablet header above the portfolio chart and fills it from account history.
 * configureHeader creates a RelativeLayout with two rows: the title and total balance on the top
 * row, and the selected-range change and one-day change below them. The four value views are kept
 * in public fields. updateHeader writes to those fields, so it only works after configureHeader
 * has run. It queries the history manager for the balance and two changes at a single end date,
 * and writes each result or a not-available string when the manager returns null.
 */
package com.bridezo.pcapandroid.core.ui.tablet.invest.portfolio;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.Date;
import java.util.HashSet;

/**
 * Only the two header hooks are overridden here; everything else comes from the base
 * PortfolioChart.
 */
public class PortfolioChart extends com.bridezo.pcapandroid.core.ui.invest.portfolio.PortfolioChart {

    /**
     * Shows the portfolio balance at the range end date in the fixed PCColors.YOU_INDEX color,
     * unlike the two change values, whose color is computed from the change itself.
     */
    public DefaultTextView chartValueTextView;
    /**
     * Text comes from getDateRangeLabel() on every update; dateRangeValueTextView is laid out
     * directly to its right.
     */
    public DefaultTextView dateRangeLabelTextView;
    public DefaultTextView dateRangeValueTextView;
    public DefaultTextView oneDayLabelTextView;
    public DefaultTextView oneDayValueTextView;
    
    public PortfolioChart(Context context) {
        super(context);
    }

    @Override
    public void configureHeader(Context context) {
        Resources resources = context.getResources();
        // The single gutter size serves as every margin in the header.
        int innerMargin = resources.getDimensionPixelSize(R.dimen.gutter);

        RelativeLayout headerView = new RelativeLayout(context);
        headerView.setId(ViewUtils.generateViewId());

        DefaultTextView titleTextView = new DefaultTextView(context);
        titleTextView.setHeaderTitleSize();
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These rules carry no anchor id, so with alignWithParent set RelativeLayout falls back to
        // the parent's edges, pinning the title to the top-left corner.
        titleLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
        titleLayoutParams.alignWithParent = true;
        titleLayoutParams.topMargin = innerMargin;
        titleLayoutParams.leftMargin = innerMargin;
        titleTextView.setText(resources.getString(R.string.portfolio_balances));
        headerView.addView(titleTextView, titleLayoutParams);

        chartValueTextView = new DefaultTextView(context);
        chartValueTextView.setHeaderTitleSize();
        chartValueTextView.setTextColor(PCColors.YOU_INDEX);
        RelativeLayout.LayoutParams chartValueTextViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same parent fallback pins the balance to the top-right corner, opposite the title.
        chartValueTextViewLp.addRule(RelativeLayout.ALIGN_RIGHT);
        chartValueTextViewLp.addRule(RelativeLayout.ALIGN_TOP);
        chartValueTextViewLp.alignWithParent = true;
        chartValueTextViewLp.topMargin = innerMargin;
        chartValueTextViewLp.rightMargin = innerMargin;
        headerView.addView(chartValueTextView, chartValueTextViewLp);

        dateRangeLabelTextView = new DefaultTextView(context);
        dateRangeLabelTextView.setFontStyleLight();
        dateRangeLabelTextView.setHeaderSubtitleSize();
        RelativeLayout.LayoutParams dateRangeLabelTextViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Second row, left side: placed below the title by its view id.
        dateRangeLabelTextViewLp.addRule(RelativeLayout.BELOW, titleTextView.getId());
        dateRangeLabelTextViewLp.addRule(RelativeLayout.ALIGN_LEFT);
        dateRangeLabelTextViewLp.alignWithParent = true;
        dateRangeLabelTextViewLp.leftMargin = innerMargin;
        dateRangeLabelTextViewLp.rightMargin = innerMargin;
        headerView.addView(dateRangeLabelTextView, dateRangeLabelTextViewLp);
        
        dateRangeValueTextView = new DefaultTextView(context);
        dateRangeValueTextView.setFontStyleLight();
        dateRangeValueTextView.setHeaderSubtitleSize();
        RelativeLayout.LayoutParams dateRangeValueTextViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateRangeValueTextViewLp.addRule(RelativeLayout.BELOW, titleTextView.getId());
        // Has no margins or parent rule of its own; it follows the label directly, so its
        // horizontal position depends on the label's width.
        dateRangeValueTextViewLp.addRule(RelativeLayout.RIGHT_OF, dateRangeLabelTextView.getId());
        headerView.addView(dateRangeValueTextView, dateRangeValueTextViewLp);

        oneDayValueTextView = new DefaultTextView(context);
        oneDayValueTextView.setFontStyleLight();
        oneDayValueTextView.setHeaderSubtitleSize();
        RelativeLayout.LayoutParams oneDayValueTextViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Second row, right side: placed below the balance and pinned to the right edge through
        // the parent fallback.
        oneDayValueTextViewLp.addRule(RelativeLayout.BELOW, chartValueTextView.getId());
        oneDayValueTextViewLp.addRule(RelativeLayout.ALIGN_RIGHT);
        oneDayValueTextViewLp.alignWithParent = true;
        oneDayValueTextViewLp.rightMargin = innerMargin;
        oneDayValueTextViewLp.leftMargin = innerMargin;
        headerView.addView(oneDayValueTextView, oneDayValueTextViewLp);

        oneDayLabelTextView = new DefaultTextView(context);
        oneDayLabelTextView.setFontStyleLight();
        oneDayLabelTextView.setHeaderSubtitleSize();
        RelativeLayout.LayoutParams oneDayLabelTextViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oneDayLabelTextViewLp.addRule(RelativeLayout.BELOW, chartValueTextView.getId());
        // Anchored to the left of the one-day value, so the pair reads label then value while
        // hugging the right edge.
        oneDayLabelTextViewLp.addRule(RelativeLayout.LEFT_OF, oneDayValueTextView.getId());
        headerView.addView(oneDayLabelTextView, oneDayLabelTextViewLp);
        oneDayLabelTextView.setText(getContext().getResources().getString(R.string.one_day));

        // The header spans the full chart width and is as tall as its two rows.
        addView(headerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void updateHeader(AccountHistoryManager historyManager, PCDateRange dateRange, HashSet<Long> accountIds) {
        // Every view written in this method is created in configureHeader, which must therefore
        // have run first.
        dateRangeLabelTextView.setText(getDateRangeLabel());

        // One end date feeds all three queries, so the balance and both changes describe the same
        // day.
        Date endDate = dateRange.getEndDate(true);
        Double portfolioBalance = historyManager.getInvestmentPortfolioBalance(accountIds, endDate);
        // A null balance means the manager has no value, and the not-available string is shown
        // instead of a number.
        if (portfolioBalance == null) {
            chartValueTextView.setText(getContext().getString(R.string.data_not_available));
        } else {
            String formattedBalance = FormatNumberUtils.formatCurrency(portfolioBalance, true, false, 2);
            chartValueTextView.setText(formattedBalance);
        }
        // Change over the selected range's day count; for example, a 30-day range asks for the
        // change across the 30 days ending at endDate.
        Double dateRangeChange = historyManager.getInvestmentPortfolioBalanceChange(accountIds, endDate, dateRange.getNumDays());
        if (dateRangeChange == null) {
            dateRangeValueTextView.setText(getContext().getString(R.string.data_not_available));
            // With no data, the color is computed as if the change were 0.
            dateRangeValueTextView.setTextColor(PCColors.investmentPerformanceColor(0, 1));
        } else {
            String formattedDateRangeChange = FormatNumberUtils.formatCurrency(dateRangeChange, true, true, 0);
            dateRangeValueTextView.setText(formattedDateRangeChange);
            dateRangeValueTextView.setTextColor(PCColors.investmentPerformanceColor(dateRangeChange, 1));
        }
        // Same query as the range change, but with a fixed window of 1 day.
        Double oneDayChange = historyManager.getInvestmentPortfolioBalanceChange(accountIds, endDate, 1);
        if (oneDayChange == null) {
            oneDayValueTextView.setText(getContext().getString(R.string.data_not_available));
            oneDayValueTextView.setTextColor(PCColors.investmentPerformanceColor(0, 1));
        } else {
            String formattedOneDayChange = FormatNumberUtils.formatCurrency(oneDayChange, true, true, 0);
            oneDayValueTextView.setText(formattedOneDayChange);
            oneDayValueTextView.setTextColor(PCColors.investmentPerformanceColor(oneDayChange, 1));
        }
    }
}
