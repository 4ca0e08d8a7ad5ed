/*
 * Phone variant of the cash-flow screen. It replaces the list header with a plain separator line
 * on containerView, installs the phone category adapter, and registers this fragment as that
 * adapter's delegate.
 */
package com.bridezo.pcapandroid.core.ui.phone.cashflow;

import android.content.Context;

import com.bridezo.pcapandroid.core.ui.cashflow.CashFlowTransactionListAdapter;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class CashFlowFragment extends com.bridezo.pcapandroid.core.ui.cashflow.CashFlowFragment
{
    @Override
    public void createListViewHeader(Context ctx)
    {
        ViewUtils.addSeparatorLine(containerView);
    }

    @Override
    public void createListAdapters(Context ctx)
    {
        transactionsListAdapter = new CashFlowTransactionListAdapter(ctx);
        categoryListAdapter = new CashFlowCategoryListAdapter(ctx);
        categoryListAdapter.setDelegate(this);
    }

    @Override
    public void setTransactionCategoryId(long id)
    {
        // The transactions adapter is updated before the parent call, so it already holds the new
        // id while the parent handles the change.
        transactionsListAdapter.setTransactionCategoryId(id);
        super.setTransactionCategoryId(id);
    }
}
