/*
 * Feeds the tablet transaction list, showing an optional pending section ahead of the posted
 * transactions, each under a text heading. countItems, getItem and getView share one flat position
 * layout: when the pending list has P items, position 0 is the pending heading, 1 to P are pending
 * rows, P+1 is the posted heading and later positions are posted rows; with no pending items,
 * positions map straight onto the posted list. setTransactions stores the posted list and sorts
 * it, and onSortHeaderSortSelected stores sortIndex and sortDirection, which sort reads to pick
 * one comparator for both lists.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.account.BaseTransactionsListAdapter;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.ui.tablet.widget.PCTransactionTabletListItem;
import com.bridezo.pcapandroid.core.ui.transactiondetails.PCTransactionDetailsActivityDialog;
import com.bridezo.pcapandroid.core.ui.widget.PCSectionHeaderListItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TransactionListAdapter extends BaseTransactionsListAdapter implements SortHeader.OnSortHeaderListener {
    /**
     * getView renders any String item as a section header, so this constant and the pending
     * heading text are shown as headings rather than rows.
     */
    public static final String POSTED_TRANSACTIONS_HEADING = "Posted Transactions";

    public TransactionListAdapter(Context context, DateRangeType dateRangeType, TransactionFilterType transactionFilterType, boolean customView) {
        super(context, dateRangeType, transactionFilterType, customView);
    }

    @Override
    public void setTransactions(List<Transaction> transactions) {
        super.setTransactions(transactions);

        // The list passed in is stored by reference, so the sort that follows reorders the
        // caller's list in place, because Collections.sort mutates it.
        this.transactionFilteredList = transactions;
        sort(true);
    }

    @Override
    public int countItems() {
        // A null list counts as zero, and the two headings add 2 rows only when pending items
        // exist; for example, 3 pending and 10 posted give 15.
        int transactionCount = transactionFilteredList == null ? 0 : transactionFilteredList.size();
        int pendingCount = pendingTransactionFilteredList == null ? 0 : pendingTransactionFilteredList.size();
        transactionCount += pendingCount;
        return pendingCount > 0 ? transactionCount + 2 : transactionCount;
    }

    @Override
    public Object getItem(int position) {
        // if we have pending transactions, then go this way.
        if (pendingTransactionFilteredList.size() > 0) {
            if (position == 0) {
                return "Pending Transactions";
            } else if (position <= pendingTransactionFilteredList.size()) {
                return pendingTransactionFilteredList.get(position - 1);
            } else if (position == pendingTransactionFilteredList.size() + 1) {
                return POSTED_TRANSACTIONS_HEADING;
            }

            // Posted rows come after P pending rows and two headings; with P = 3, position 5 maps
            // to posted index 5 - 3 - 2 = 0.
            return transactionFilteredList.get(position - pendingTransactionFilteredList.size() - 2);
        } else {
            // no pending transactions so simple implementation.
            return transactionFilteredList.get(position);
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup vg) {
        // {pending heading}, {pending transactions}, {POSTED_HEADING},

        Object o = getItem(position);

        // Handle SectionHeader
        if (o instanceof String) {
            PCSectionHeaderListItem hv;
            // A recycled view is reused only when it is already a section header, because a
            // transaction row cannot be repurposed as a heading.
            if (v != null && (v instanceof PCSectionHeaderListItem)) {
                hv = (PCSectionHeaderListItem) v;
            } else {
                hv = new PCSectionHeaderListItem(context);
            }
            hv.setData(o.toString(), null);
            return hv;
        } else if (o instanceof Date) {
            return new View(context);
        } else if (o instanceof Transaction) {
            return getDefaultView((Transaction) o, v);
        } else {
            // Any unrecognised item gets a zero-sized view, so it takes no visible space in the
            // list.
            View pcv = new View(context);
            pcv.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            return pcv;
        }
    }

    public View getDefaultView(Transaction transaction, View v) {
        PCTransactionTabletListItem pctv;
        if (v != null && (v instanceof PCTransactionTabletListItem)) {
            pctv = (PCTransactionTabletListItem) v;
        } else {
            pctv = new PCTransactionTabletListItem(context);
        }

        // The third argument is false only under the CashManager filter and true for every other
        // filter type, and the current search text is passed to the row along with the
        // transaction.
        pctv.setTransaction(transaction, null, transactionFilterType != TransactionFilterType.CashManager, getSearchText());
        return pctv;
    }

    @Override
    public Class<?> getBaseTransactionListItemDetailClass() {
        return PCTransactionDetailsActivityDialog.class;
    }

    //SortHeaderListener
    public int sortIndex = 0;
    /**
     * Together with sortIndex 0, this default makes sort use the reversed date comparator until
     * the header reports a choice.
     */
    public SortHeaderItem.SortDirection sortDirection = SortHeaderItem.SortDirection.SORT_DESCENDING;

    @Override
    public void onSortHeaderSortSelected(SortHeader sortHeader, int sortIndex, SortHeaderItem.SortDirection sortDirection) {
        // Both values are stored before sorting, because sort reads the fields rather than taking
        // them as parameters.
        this.sortIndex = sortIndex;
        this.sortDirection = sortDirection;

        sort(true);
    }

    public void sort(boolean refreshView) {
        // When both lists are null or empty the method returns at once, and no refresh happens
        // even if refreshView is true.
        if ((transactionFilteredList == null || transactionFilteredList.isEmpty()) &&
                (pendingTransactionFilteredList == null || pendingTransactionFilteredList.isEmpty())) {
            return;
        }
        Comparator<Transaction> comparator;

        // Index 0 is date, 1 description, 2 account and 3 amount; only SORT_ASCENDING uses the
        // comparator as-is, any other direction reverses it, and an index outside 0 to 3 falls
        // back to reversed date.
        if (sortIndex == 0) {
            comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Transaction.SORT_DATE : Collections.reverseOrder(Transaction.SORT_DATE);
        } else if (sortIndex == 1) {
            comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Transaction.SORT_DESCRIPTION : Collections.reverseOrder(Transaction.SORT_DESCRIPTION);
        } else if (sortIndex == 2) {
            comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Transaction.SORT_ACCOUNT : Collections.reverseOrder(Transaction.SORT_ACCOUNT);
        } else if (sortIndex == 3) {
            comparator = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Transaction.SORT_AMOUNT : Collections.reverseOrder(Transaction.SORT_AMOUNT);
        } else {
            comparator = Collections.reverseOrder(Transaction.SORT_DATE);
        }

        if (transactionFilteredList != null && !transactionFilteredList.isEmpty()) {
            // Each list is sorted on its own with the same comparator, so pending rows stay inside
            // their own section and never mix with posted ones.
            Collections.sort(transactionFilteredList, comparator);
        }

        if (pendingTransactionFilteredList != null && !pendingTransactionFilteredList.isEmpty()) {
            Collections.sort(pendingTransactionFilteredList, comparator);
        }

        // Passing false lets a caller reorder the data without triggering a list redraw; both
        // shown callers pass true.
        if (refreshView) {
            notifyDataSetChanged();
        }
    }
}
