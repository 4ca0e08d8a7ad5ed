/*
 * Tablet cash-flow transaction list that can be sorted by column from a sort header. Sort index 0
 * or below keeps the parent's date-grouped layout, reordering the date groups and the transactions
 * inside each group by direction. Indexes 1 to 3 flatten the list to the filtered transactions
 * alone, sorted by description, account or amount. Sorting runs after every populate and on each
 * header selection, and a selection that changes index or direction is reported to the optional
 * delegate. getView draws String and Date items as section headers, transactions as tablet rows,
 * and anything else as a zero-size view.
 */
package com.bridezo.pcapandroid.core.ui.tablet.cashflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.ui.tablet.widget.PCTransactionTabletListItem;
import com.bridezo.pcapandroid.core.ui.transactiondetails.PCTransactionDetailsActivityDialog;
import com.bridezo.pcapandroid.core.ui.widget.PCSectionHeaderListItem;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.TransactionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CashFlowTransactionListAdapter extends com.bridezo.pcapandroid.core.ui.cashflow.CashFlowTransactionListAdapter implements SortHeader.OnSortHeaderListener {
    /**
     * Told after a header selection changes the sort; startDate stays null unless the list is
     * date-sorted and has at least one date group.
     */
    public interface CashFlowTransactionListAdapterSortDelegate {
        void onCashFlowTransactionListAdapterSortChanged(CashFlowTransactionListAdapter adapter, int sortIndex, SortHeaderItem.SortDirection sortDirection, Date startDate);
    }
    public CashFlowTransactionListAdapterSortDelegate sortDelegate;
    public void setSortDelegate(CashFlowTransactionListAdapterSortDelegate delegate) {
        sortDelegate = delegate;
    }
    public CashFlowTransactionListAdapter(Context context) {
        super(context);
    }

    /**
     * Header column in use: 0 is date, and sort maps 1 to description, 2 to account and 3 to
     * amount; any other positive value sorts by date descending without grouping.
     */
    public int sortIndex = 0;
    public SortHeaderItem.SortDirection sortDirection = SortHeaderItem.SortDirection.SORT_DESCENDING;
    @Override
    public boolean isSortedByDate() {
        // Negative indexes also count as date sorting, so only positive indexes flatten the list
        // and drop its section headers.
        return sortIndex <= 0;
    }

    @Override
    public int countItems() {
        if (isSortedByDate()) {
            return super.countItems();
        } else {
            // Flattened mode has no header rows, so the count is just the filtered transactions;
            // pendingTransactionFilteredList adds nothing on this path.
            return transactionFilteredList == null ? 0 : transactionFilteredList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (isSortedByDate()) {
            return super.getItem(position);
        } else {
            // A position past the end yields null, which getView turns into a zero-size view.
            if (position < transactionFilteredList.size()) {
                return transactionFilteredList.get(position);
            }
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // String items become headers with a null second value; Date items below pass "" instead.
        if (item instanceof String) {
            PCSectionHeaderListItem sectionView;
            if (convertView != null && convertView instanceof PCSectionHeaderListItem)
                sectionView = (PCSectionHeaderListItem) convertView;
            else
                sectionView = new PCSectionHeaderListItem(context);

            sectionView.setData(item.toString(), null);

            return sectionView;
        }
        if (item instanceof Date) {
            Date date = (Date)item;

            PCSectionHeaderListItem sectionView;
            if (convertView != null && convertView instanceof PCSectionHeaderListItem)
                sectionView = (PCSectionHeaderListItem)convertView;
            else
                sectionView = new PCSectionHeaderListItem(context);
            // Any interval other than DAY gets a month-style header; DAY gets a per-date header.
            if (timeIntervalType != TimeIntervalType.DAY) {
                sectionView.setData(DateUtils.convertDateToDateMonthHeader(date), "");
            } else {
                sectionView.setData(DateUtils.convertDateToDateHeader(date), "");
            }
            return sectionView;
        }
        else if (item instanceof Transaction) {
            return getDefaultView((Transaction) item, convertView);
        }
        else {
            // A zero-by-zero view lets an unknown or null item take a row slot without using any
            // space.
            View view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            return view;
        }
    }

    public View getDefaultView(Transaction transaction, View convertView) {
        PCTransactionTabletListItem rowView;
        if (convertView != null && convertView instanceof PCTransactionTabletListItem)
            rowView = (PCTransactionTabletListItem)convertView;
        else
            rowView = new PCTransactionTabletListItem(context);

        // Only the search text varies between rows; the other arguments are fixed for every row.
        rowView.setTransaction(transaction, null, false, getSearchText());
        return rowView;
    }

    @Override
    public void onSortHeaderSortSelected(SortHeader sortHeader, int sortIndex, SortHeaderItem.SortDirection sortDirection) {
        // Both changes are worked out before the fields are overwritten, since they compare
        // against the old values.
        boolean sortIndexChanged = this.sortIndex != sortIndex;
        boolean sortDirectionChanged = this.sortDirection != sortDirection;

        this.sortIndex = sortIndex;
        this.sortDirection = sortDirection;

        // Re-sorts and refreshes the list even when neither value changed; only the delegate call
        // depends on a change.
        sort(true);

        if (sortDelegate != null && (sortIndexChanged || sortDirectionChanged)) {
            Date startDate = null;
            if (isSortedByDate()) {
                // transactionMapInfo has just been rebuilt by sort, so its first entry follows the
                // new order.
                Map.Entry<Date, DateGroupedTransactionInfo> first = transactionMapInfo.firstEntry();
                if (first != null) {
                    startDate = first.getValue().date;
                }
            }
            sortDelegate.onCashFlowTransactionListAdapterSortChanged(this, this.sortIndex, this.sortDirection, startDate);
        }
    }

    @Override
    public void populate(List<Transaction> transactionList, boolean reload) {
        // The parent fills the lists first so sort works on the new data; the list is refreshed
        // only when reload is true.
        super.populate(transactionList, reload);
        sort(reload);
    }

    public void sort(boolean refresh) {
        // With both lists null or empty nothing is sorted and no refresh happens, even when
        // refresh is true.
        if ((transactionFilteredList == null || transactionFilteredList.isEmpty()) && (pendingTransactionFilteredList == null || pendingTransactionFilteredList.isEmpty())) return;
        if (isSortedByDate()) {
            // Tells the parent which way the date groups run.
            sortDateDescending = (sortDirection == SortHeaderItem.SortDirection.SORT_DESCENDING);
            // A TreeMap's order is fixed when it is built, so a new map is needed; descending uses
            // DATE_TRANSACTION_GROUP as given and ascending its reverse, and putAll re-keys every
            // group under it, keeping only the last of any keys the comparator finds equal.
            TreeMap<Date, List<Transaction>> newTransactionMap = new TreeMap<Date, List<Transaction>>(sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Collections.reverseOrder(TransactionUtils.DATE_TRANSACTION_GROUP) : TransactionUtils.DATE_TRANSACTION_GROUP);
            newTransactionMap.putAll(transactionMap);

            for (Date key : newTransactionMap.keySet()) {
                // Inside each group ascending uses SORT_DATE as given and descending its reverse;
                // the lists are sorted in place, so these are the same list objects the old map
                // held.
                Collections.sort(newTransactionMap.get(key), sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Transaction.SORT_DATE : Collections.reverseOrder(Transaction.SORT_DATE));
            }

            // The map must be replaced before refreshTransactionMapInfo, which rebuilds the group
            // info from transactionMap.
            transactionMap = newTransactionMap;

            refreshTransactionMapInfo();

        } else {
            Comparator<Transaction> comparator;
            if (sortIndex == 1) {
                comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Transaction.SORT_DESCRIPTION : Collections.reverseOrder(Transaction.SORT_DESCRIPTION);
            }
            else if (sortIndex == 2) {
                comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Transaction.SORT_ACCOUNT : Collections.reverseOrder(Transaction.SORT_ACCOUNT);
            }
            else if (sortIndex == 3) {
                comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Transaction.SORT_AMOUNT : Collections.reverseOrder(Transaction.SORT_AMOUNT);
            }
            else {
                // Reached for positive indexes above 3, which sort newest first whatever the
                // direction.
                comparator = Collections.reverseOrder(Transaction.SORT_DATE);
            }

            // Only transactionFilteredList is reordered here; pendingTransactionFilteredList keeps
            // its order.
            if (transactionFilteredList != null && !transactionFilteredList.isEmpty()) Collections.sort(transactionFilteredList, comparator);
        }

        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the tablet details dialog activity as the detail class for rows of this list.
     */
    @Override
    public Class<?> getBaseTransactionListItemDetailClass() {
        return PCTransactionDetailsActivityDialog.class;
    }
}
