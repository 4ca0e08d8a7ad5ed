/*
 * Backs the portfolio list with AccountSummary rows and keeps them ordered by the column chosen in
 * the SortHeader. populate swaps in a new list and re-sorts it with the stored column and
 * direction. onSortHeaderSortSelected stores a new column and direction, then sorts in place and
 * redraws. The column index getters, 0 to 3, must match the order in which PortfolioFragment adds
 * its sort header items.
 */
package com.bridezo.pcapandroid.core.ui.tablet.invest.portfolio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.AccountSummary;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultBaseAdapter;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PortfolioListAdapter extends DefaultBaseAdapter implements SortHeader.OnSortHeaderListener {
    /**
     * -1 matches no column, so until a sort is selected, sort leaves the list in the order it was
     * given.
     */
    public int sortIndex = -1;
    public SortHeaderItem.SortDirection sortDirection = SortHeaderItem.SortDirection.SORT_NONE;

    public PortfolioListAdapter(Context context) {
        super(context);
    }

    @Override
    public AccountSummary getItem(int position) {
        return (AccountSummary) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the account's userAccountId rather than the position.
        return getItem(position).userAccountId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountSummary accountSummary = getItem(position);
        PortfolioListItem view;
        // A recycled view is reused only when it is a PortfolioListItem; otherwise a new row is
        // built.
        if (convertView != null && convertView instanceof PortfolioListItem) {
            view = (PortfolioListItem) convertView;
        } else {
            view = new PortfolioListItem(context);
        }
        view.setData(accountSummary);
        return view;
    }

    public void populate(List<AccountSummary> accounts) {
        // The list is kept by reference, so sorting reorders the caller's list as well.
        items = accounts;
        // sort(false) avoids a second notification, since the next line notifies once.
        sort(false);
        notifyDataSetChanged();
    }

    public void sort(boolean updateList) {
        // Null or empty lists are left untouched and trigger no notification.
        if (items != null && !items.isEmpty()) {
            if (sortIndex == getNameColumnIndex()) {
                // Any direction other than ascending, SORT_NONE included, uses the reversed
                // comparator.
                Comparator<? super AccountSummary> comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ?
                        AccountSummary.SORT_NAME : Collections.reverseOrder(AccountSummary.SORT_NAME);
                Collections.sort((List<AccountSummary>) items, comparator);
            } else if (sortIndex == getDayChangeColumnIndex()) {
                Comparator<? super AccountSummary> comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ?
                        AccountSummary.SORT_DAY_CHANGE : Collections.reverseOrder(AccountSummary.SORT_DAY_CHANGE);
                Collections.sort((List<AccountSummary>) items, comparator);
            } else if (sortIndex == getRangeChangeColumnIndex()) {
                Comparator<? super AccountSummary> comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ?
                        AccountSummary.SORT_RANGE_CHANGE : Collections.reverseOrder(AccountSummary.SORT_RANGE_CHANGE);
                Collections.sort((List<AccountSummary>) items, comparator);
            } else if (sortIndex == getValueColumnIndex()) {
                Comparator<? super AccountSummary> comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ?
                        AccountSummary.SORT_VALUE : Collections.reverseOrder(AccountSummary.SORT_VALUE);
                Collections.sort((List<AccountSummary>) items, comparator);
            }

            // Callers such as populate pass false when they notify the list themselves.
            if (updateList) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSortHeaderSortSelected(SortHeader view, int index, SortHeaderItem.SortDirection direction) {
        // The choice is stored so later populate calls re-sort new data the same way.
        sortIndex = index;
        sortDirection = direction;
        sort(true);
    }

    public int getNameColumnIndex() {
        return 0;
    }

    public int getDayChangeColumnIndex() {
        return 1;
    }

    public int getRangeChangeColumnIndex() {
        return 2;
    }

    public int getValueColumnIndex() {
        return 3;
    }
}
