/*
 * Builds the tablet account-details transaction list, reusing or creating one row view per
 * transaction and tagging it with the current search text. populate(filter, refreshing) builds a
 * matcher from the inherited category, income and account-selection state. It hands the matcher,
 * with the inherited date range, filter type and duplicate flag, to
 * TransactionUtils.getFilteredTransactions, then passes the result to the inherited populate
 * overload. The matcher reads transactionCategoryId and userAccountIds each time it runs, not when
 * it is built.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.core.model.AccountDetailFilter;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.account.BaseTransactionsListAdapter;
import com.bridezo.pcapandroid.core.ui.tablet.widget.PCTransactionTabletListItem;
import com.bridezo.pcapandroid.core.util.TransactionUtils;

public class AccountDetailsTransactionListAdapter extends TransactionListAdapter
{
    public AccountDetailsTransactionListAdapter(Context context, DateRangeType defaultDateRangeType)
    {
        super(context, defaultDateRangeType, TransactionFilterType.All, true);
    }

    @Override
    public View getDefaultView(Transaction t, View recycledView)
    {
        PCTransactionTabletListItem transactionListItem;

        // Only rows of this exact item class are rebound; any other recycled view is dropped and a
        // fresh item is created.
        if (recycledView != null && recycledView instanceof  AccountDetailsTransactionListItem)
        {
            transactionListItem = (AccountDetailsTransactionListItem)recycledView;
        }
        else
        {
            transactionListItem = new AccountDetailsTransactionListItem(BaseTransactionsListAdapter.context);
        }

        transactionListItem.setTransaction(t, null, true, getSearchText());

        return transactionListItem;
    }

    public void populate(final AccountDetailFilter filterType, boolean refreshingTransactions)
    {
        TransactionUtils.TransactionFilterMatcher filterMatcher = null;
        // The matcher is built only if at least one test applies; otherwise null is passed on as
        // the matcher. The category check here uses != -1 while the matcher uses > -1, so a value
        // such as -2 builds a matcher whose category test is skipped.
        if (transactionCategoryId != -1 ||
                filterType == AccountDetailFilter.INCOME ||
                (userAccountIds != null && !userAccountIds.isEmpty()))
        {
            filterMatcher = new TransactionUtils.TransactionFilterMatcher()
            {
                @Override
                public boolean onTransactionFilterMatcher(Transaction t)
                {
                    // Each test can only narrow the result. Example: category 5, INCOME, accounts
                    // {10}; a transaction with category 5, isIncome true and userAccountId 12
                    // passes the first two tests and fails the account test.
                    boolean transactionMatchSoFar = true;

                    // Does this transaction fall with the right category?
                    if (transactionCategoryId > -1)
                    {
                        transactionMatchSoFar = t.categoryId == transactionCategoryId;
                    }
                    // Does this transaction fall with the right income?
                    if (filterType == AccountDetailFilter.INCOME)
                    {
                        transactionMatchSoFar = transactionMatchSoFar && t.isIncome;
                    }
                    // If one or more accounts are selected, make sure the transaction
                    // matches one of them
                    if (transactionMatchSoFar && userAccountIds != null && !userAccountIds.isEmpty())
                    {
                        transactionMatchSoFar = userAccountIds.contains(t.userAccountId);
                    }

                    return transactionMatchSoFar;
                }
            };
        }

        populate(TransactionUtils.getFilteredTransactions(context, transactionManager.getTransactionsLookup(), getDateRangeType(), null,
                transactionFilterType, includeDuplicates, null, filterMatcher), refreshingTransactions);
    }
}
