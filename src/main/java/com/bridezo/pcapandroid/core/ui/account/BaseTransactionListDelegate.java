package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.Transaction;

/**
 * Answers a tap on a transaction row: the activity that shows a transaction's details, and the
 * action that opens it.
 */
public interface BaseTransactionListDelegate {
    Class<?> getBaseTransactionListItemDetailClass();

    void onBaseTransactionsListItemSelect(Context context, Transaction transaction);
}
