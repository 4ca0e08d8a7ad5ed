/*
 * Supplies portfolio rows as PortfolioListItem views and reports column positions that match that
 * row layout. A passed-in view is reused only when it is already a PortfolioListItem; otherwise a
 * new row is built, and either way setData refills it.
 */
package com.bridezo.pcapandroid.core.ui.phone.invest.portfolio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.AccountSummary;

public class PortfolioListAdapter extends com.bridezo.pcapandroid.core.ui.tablet.invest.portfolio.PortfolioListAdapter {

    public PortfolioListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AccountSummary accountSummary = getItem(position);
        PortfolioListItem portfolioListItem;
        // Reuse only a view of the matching type; any other view, or null, leads to a fresh row.
        if (view != null && view instanceof PortfolioListItem) {
            portfolioListItem = (PortfolioListItem) view;
        } else {
            portfolioListItem = new PortfolioListItem(context);
        }
        portfolioListItem.setData(accountSummary);
        return portfolioListItem;
    }

    @Override
    public int getValueColumnIndex() {
        // Index 2 is the balance column, the third after account and one-day change in the header
        // and row.
        return 2;
    }

    @Override
    public int getRangeChangeColumnIndex() {
        // The row has only three columns, so -1 is returned for the range-change column.
        return -1;
    }
}
