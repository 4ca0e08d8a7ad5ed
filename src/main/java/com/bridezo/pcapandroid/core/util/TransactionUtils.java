package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Selection of the transactions a list shows, and the order of its date groups.
 */
public class TransactionUtils {

    /**
     * A caller's own test, applied after the built-in filters.
     */
    public interface TransactionFilterMatcher {
        boolean onTransactionFilterMatcher(Transaction transaction);
    }

    /**
     * Newest date group first (the pending group is dated in the far future, so it comes first).
     * Callers reverse it for oldest first: mapTransactionsByTime with isDescending, and the tablet
     * cash flow list for its ascending sort.
     */
    public static final Comparator<Date> DATE_TRANSACTION_GROUP = new Comparator<Date>() {
        @Override
        public int compare(Date d1, Date d2) {
            return d2.compareTo(d1);
        }
    };

    public static List<Transaction> getFilteredTransactions(Context context, LongSparseArray<Transaction> transactions, DateRangeType dateRangeType, PCDateRange dateRange,
                                                            TransactionFilterType filterType, boolean includeDuplicates, String searchText, TransactionFilterMatcher matcher) {
        List<Transaction> transactionList = new ArrayList<>();
        if (transactions != null) {
            for (int i = 0; i < transactions.size(); i++) {
                transactionList.add(transactions.valueAt(i));
            }
        }
        return getFilteredTransactions(context, transactionList, dateRangeType, dateRange, filterType, includeDuplicates, searchText, matcher);
    }

    /**
     * The transactions, in their order, that fall in dateRange (or, when it is null, in the range
     * selected for dateRangeType; no date test when both are null), match filterType, are not
     * duplicates unless includeDuplicates, match searchText when it is not empty, and pass the
     * matcher when there is one.
     */
    public static List<Transaction> getFilteredTransactions(Context context, List<Transaction> transactions, DateRangeType dateRangeType, PCDateRange dateRange,
                                                            TransactionFilterType filterType, boolean includeDuplicates, String searchText, TransactionFilterMatcher matcher) {
        List<Transaction> result = new ArrayList<>();
        if (transactions == null) {
            return result;
        }
        if (dateRange == null && dateRangeType != null) {
            dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType);
        }
        Date startDate = dateRange != null ? dateRange.getStartDate(true) : null;
        Date endDate = dateRange != null ? dateRange.getEndDate(false) : null;
        String search = TextUtils.isEmpty(searchText) ? null : searchText.trim().toLowerCase(Locale.US);

        for (Transaction transaction : transactions) {
            if (transaction == null) {
                continue;
            }
            if (!includeDuplicates && transaction.isDuplicate) {
                continue;
            }
            Date date = transaction.date();
            if (date != null && ((startDate != null && date.before(startDate)) || (endDate != null && date.after(endDate)))) {
                continue;
            }
            if (!matchesFilterType(context, transaction, filterType)) {
                continue;
            }
            if (search != null && !search.isEmpty() && !transaction.matchesSearch(search, null, Float.NaN)) {
                continue;
            }
            if (matcher != null && !matcher.onTransactionFilterMatcher(transaction)) {
                continue;
            }
            result.add(transaction);
        }
        return result;
    }

    private static boolean matchesFilterType(Context context, Transaction transaction, TransactionFilterType filterType) {
        if (filterType == null) {
            return true;
        }
        switch (filterType) {
            case Income:
                return transaction.isIncome;
            case Expense:
                return transaction.includeInCashManager && !transaction.isIncome;
            case Spending:
                return transaction.isSpending;
            case CashManager:
                return transaction.includeInCashManager;
            case Cash:
            case Credit:
            case Investment:
            case Loan: {
                Account account = AccountManager.getInstance(context).getAccountWithUserAccountId(transaction.userAccountId);
                if (account == null || account.productType == null) {
                    return false;
                }
                if (filterType == TransactionFilterType.Cash) {
                    return account.isBank();
                } else if (filterType == TransactionFilterType.Credit) {
                    return account.isProductType(ProductType.CREDIT_CARD);
                } else if (filterType == TransactionFilterType.Investment) {
                    return account.isInvestment();
                }
                return account.isProductType(ProductType.LOAN) || account.isProductType(ProductType.MORTGAGE);
            }
            default:
                return true;
        }
    }
}
