/*
 * Holds the transactions behind a transactions list and derives from them a date-keyed map, a list
 * of non-pending transactions and a list of pending ones. populate reads TransactionManager's
 * lookup and filters it through TransactionUtils by date range, filter type and duplicates, plus
 * an optional matcher for accounts, category and merchant. It then rebuilds the derived lists and
 * map. The inner TransactionFilter applies a text search to a copy of transactionList taken under
 * lock and rebuilds the same derived fields on publish. The row count, items and views come from
 * countItems, getItem and getView, and notifyDataSetChanged caches the row count in numberOfItems.
 * Clicks go to the delegate, which is this adapter by default and opens a detail activity.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;
import android.content.Intent;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.transactiondetails.PCTransactionDetailsActivity;
import com.bridezo.pcapandroid.core.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

public class BaseTransactionsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable, BaseTransactionListDelegate {
    public List<Transaction> transactionList = new ArrayList<>();
    /**
     * Built by TransactionManager.mapTransactionsByTime, from the full list in populate or from
     * the filtered results on publish.
     */
    public TreeMap<Date, List<Transaction>> transactionMap;
    /**
     * Rebuilt together with pendingTransactionFilteredList, so that every listed transaction lands
     * in exactly one of the two.
     */
    public List<Transaction> transactionFilteredList = new ArrayList<>();
    public List<Transaction> pendingTransactionFilteredList = new ArrayList<>();

    private DateRangeType dateRangeType;
    public boolean sortDateDescending = true;
    public TimeIntervalType timeIntervalType = TimeIntervalType.DAY;
    public TransactionManager transactionManager;
    /**
     * Null or empty means no filtering by account.
     */
    public HashSet<Long> userAccountIds = null;
    /**
     * -1 means no category. The matcher checks the category only when the id is above 0, so an id
     * of 0 builds a matcher but never rejects on category.
     */
    public long transactionCategoryId = -1;
    public String merchantTransactionId = null;
    public boolean includeDuplicates;
    public TransactionFilterType transactionFilterType;
    /**
     * getCount returns this cached value, which changes only inside notifyDataSetChanged.
     */
    public int numberOfItems;

    public static final String PENDING_TRANSACTIONS_HEADING = "Pending Transactions";

    public BaseTransactionListDelegate delegate = null;
    /**
     * Static, so every instance shares the context of the adapter constructed most recently.
     */
    public static Context context;

    private String mSearchText = null;

    public TransactionFilter transactionFilter;

    /**
     * Guards the swap of transactionList against the copy taken in performFiltering.
     */
    public Object lock;

    public BaseTransactionsListAdapter(Context context, DateRangeType dateRangeType, TransactionFilterType transactionFilterType, boolean includeDuplicates) {
        BaseTransactionsListAdapter.context = context;
        this.dateRangeType = dateRangeType;
        this.transactionManager = TransactionManager.getInstance(context);
        this.lock = new Object();
        this.includeDuplicates = includeDuplicates;
        this.transactionFilterType = transactionFilterType;
        this.numberOfItems = 0;
        userAccountIds = null; // null means all accounts
        setDelegate(this); // current class will handle onBaseTransactionsListItemSelect
    }

    @Override
    public int getCount() {
        return numberOfItems;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void setDelegate(BaseTransactionListDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public Class<?> getBaseTransactionListItemDetailClass() {
        return PCTransactionDetailsActivity.class;
    }

    public void setDateRangeType(DateRangeType dateRangeType) {
        this.dateRangeType = dateRangeType;
    }

    public DateRangeType getDateRangeType() {
        return this.dateRangeType;
    }

    public void setTransactionCategoryId(long transactionCategoryId) {
        this.transactionCategoryId = transactionCategoryId;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    public void setTimeIntervalType(TimeIntervalType timeIntervalType) {
        this.timeIntervalType = timeIntervalType;
    }

    public void setTransactionFilterType(TransactionFilterType transactionFilterType) {
        this.transactionFilterType = transactionFilterType;
    }

    public void setUserAccountIds(HashSet<Long> userAccountIds) {
        this.userAccountIds = userAccountIds;
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setTransactions(List<Transaction> transactionList) { this.transactionList = transactionList; }

    public List<Transaction> getTransactions() {
        return this.transactionList;
    }

    /**
     * This overload notifies observers after populating.
     */
    public void populate() {
        populate(true);
    }

    public void populate(boolean notify) {
        LongSparseArray<Transaction> transactionsLookup = transactionManager.getTransactionsLookup();
        // A matcher is built only when account ids are set, the category id is not -1 or a
        // merchant id is set.
        List<Transaction> filteredTransaction = TransactionUtils.getFilteredTransactions(context, transactionsLookup, dateRangeType, null, transactionFilterType, includeDuplicates, null, userAccountIds != null && !userAccountIds.isEmpty() || transactionCategoryId != -1 || (merchantTransactionId != null && !merchantTransactionId.isEmpty()) ? new TransactionUtils.TransactionFilterMatcher() {
            @Override
            public boolean onTransactionFilterMatcher(Transaction transaction) {
                boolean valid = true;
                if (transactionCategoryId > 0 && transaction.categoryId != transactionCategoryId) {
                    valid = false;
                }
                if (valid && merchantTransactionId != null && !merchantTransactionId.isEmpty() && !transaction.merchantId.equals(merchantTransactionId)) {
                    valid = false;
                }
                // only filter by account when account ids are set
                if (valid && userAccountIds != null && !userAccountIds.isEmpty() && !userAccountIds.contains(transaction.userAccountId)) {
                    valid = false;
                }
                return valid;
            }
        } : null);
        populate(filteredTransaction, notify);
    }

    public void populate(List<Transaction> transactions, boolean notify) {
        // Only the reference swap is locked. The later reads of transactionList in this method
        // happen outside the lock.
        synchronized (lock) {
            setTransactions(transactions);
        }
        // Passes the inverse of sortDateDescending, whether the interval is anything other than
        // DAY, and true.
        transactionMap = transactionManager.mapTransactionsByTime(transactionList, !sortDateDescending, timeIntervalType != TimeIntervalType.DAY, true);
        transactionFilteredList = new ArrayList<>();
        pendingTransactionFilteredList = new ArrayList<>();
        // Splits on isPending, so the two lists together hold the whole list.
        for (Transaction transaction : transactionList) {
            if (transaction.isPending()) {
                pendingTransactionFilteredList.add(transaction);
            } else {
                transactionFilteredList.add(transaction);
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is recomputed before observers are told, so a getCount called during the
        // refresh sees the new value.
        numberOfItems = countItems();
        super.notifyDataSetChanged();
    }

    public int countItems() {
        return 0;
    }

    @Override
    public void onBaseTransactionsListItemSelect(Context context, Transaction transaction) {
        // The target activity comes from getBaseTransactionListItemDetailClass, so overriding that
        // method changes where a tap leads.
        Intent intent = new Intent(context, getBaseTransactionListItemDetailClass());
        intent.putExtra("userTransactionId", transaction.userTransactionId);
        // Cancelling is offered for transactions of the on-us bank (PCB) account.
        Account account = AccountManager.getInstance(context).getAccountWithUserAccountId(transaction.userAccountId);
        // The extra is false when no account matches the transaction's userAccountId.
        intent.putExtra(Transaction.IS_FROM_PCB, account != null && account.isOnUsBank);
        context.startActivity(intent);
    }

    @Override
    public Filter getFilter() {
        // Created lazily on first use and then reused for every later filter call.
        if (transactionFilter == null) {
            transactionFilter = new TransactionFilter();
        }
        return transactionFilter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (delegate != null) {
            // Positions whose item is not a Transaction are ignored.
            Object item = getItem(position);
            if (item instanceof Transaction) {
                Transaction transaction = (Transaction) item;
                delegate.onBaseTransactionsListItemSelect(context, transaction);
            }
        }
    }

    public class TransactionFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            // do my filtering and return a FilterResults object
            FilterResults filterResults = new FilterResults();
            // A null constraint is passed on as a null search string.
            String filterString = constraint != null ? constraint.toString() : null;
            List<Transaction> filteredList;

            synchronized (lock) {
                // The copy lets filtering run off the main thread while populate may replace
                // transactionList.
                filteredList = new ArrayList<>(transactionList); // copy under the lock for synchronized processing
            }

            // No matcher is passed here. The account, category and merchant criteria were already
            // applied when transactionList was built in populate.
            filteredList = TransactionUtils.getFilteredTransactions(context, filteredList, getDateRangeType(), null, transactionFilterType, includeDuplicates, filterString, null);

            // set the Filtered result to return
            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void publishResults(CharSequence constraint, FilterResults results) {
            // transactionList itself is left unchanged, so each new search starts again from the
            // full populated list.
            List<Transaction> filteredList = (List<Transaction>) results.values;
            transactionFilteredList = new ArrayList<>();
            pendingTransactionFilteredList = new ArrayList<>();
            for (Transaction transaction : filteredList) {
                if (transaction.isPending()) {
                    pendingTransactionFilteredList.add(transaction);
                } else {
                    transactionFilteredList.add(transaction);
                }
            }
            transactionMap = transactionManager.mapTransactionsByTime(filteredList, !sortDateDescending, timeIntervalType != TimeIntervalType.DAY, true);
            notifyDataSetChanged();
        }
    }


    public String getSearchText() {
        return mSearchText;
    }

    /**
     * Notifies at once. The stored text is not used in filtering inside this adapter.
     */
    public void setSearchText(String searchText) {
        mSearchText = searchText;
        notifyDataSetChanged();
    }
}
