package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.account.BaseTransactionsListAdapter;
import com.bridezo.pcapandroid.core.ui.phone.widget.PCTransactionListItem;
import com.bridezo.pcapandroid.core.ui.widget.PCSectionHeaderListItem;
import com.bridezo.pcapandroid.core.util.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Phone transaction list grouped by date: each group of transactionMap is one section header (its
 * date, or the pending heading) followed by its transactions. With 3 transactions on the first
 * date, the header is at 0, the rows at 1-3 and the next header at 4.
 */
public class TransactionListAdapter extends BaseTransactionsListAdapter {

    public TransactionListAdapter(Context context, DateRangeType dateRangeType, TransactionFilterType transactionFilterType, boolean includeDuplicates) {
        super(context, dateRangeType, transactionFilterType, includeDuplicates);
    }

    @Override
    public int countItems() {
        int count = 0;
        if (transactionMap != null) {
            for (List<Transaction> transactions : transactionMap.values()) {
                count += transactions.size() + 1;
            }
        }
        return count;
    }

    /**
     * A section header position gives its Date, or the pending heading for the pending group; any
     * other position gives its Transaction.
     */
    @Override
    public Object getItem(int position) {
        if (transactionMap == null) {
            return null;
        }
        int index = 0;
        for (Map.Entry<Date, List<Transaction>> entry : transactionMap.entrySet()) {
            List<Transaction> transactions = entry.getValue();
            if (position == index) {
                return entry.getKey().equals(TransactionManager.PENDING_TRANSACTION_DATE) ? PENDING_TRANSACTIONS_HEADING : entry.getKey();
            }
            if (position <= index + transactions.size()) {
                return transactions.get(position - index - 1);
            }
            index += transactions.size() + 1;
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof String || item instanceof Date) {
            PCSectionHeaderListItem sectionView;
            if (convertView instanceof PCSectionHeaderListItem) {
                sectionView = (PCSectionHeaderListItem) convertView;
            } else {
                sectionView = new PCSectionHeaderListItem(context);
            }
            if (item instanceof String) {
                sectionView.setData(item.toString(), null);
            } else if (timeIntervalType != TimeIntervalType.DAY) {
                sectionView.setData(DateUtils.convertDateToDateMonthHeader((Date) item), "");
            } else {
                sectionView.setData(DateUtils.convertDateToDateHeader((Date) item), "");
            }
            return sectionView;
        } else if (item instanceof Transaction) {
            PCTransactionListItem transactionView;
            if (convertView instanceof PCTransactionListItem) {
                transactionView = (PCTransactionListItem) convertView;
            } else {
                transactionView = new PCTransactionListItem(context);
            }
            setTransactionData(transactionView, (Transaction) item);
            return transactionView;
        }
        // A position past the data gives a zero-size view, so the list never receives null.
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return view;
    }

    /**
     * Binds a row; subclasses change the subtitle or the status styling.
     */
    public void setTransactionData(PCTransactionListItem item, Transaction transaction) {
        item.setTransaction(transaction, null, transactionFilterType != TransactionFilterType.CashManager, getSearchText());
    }
}
