package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;

/**
 * Phone transaction list of the account details screen: every transaction type, duplicates
 * included, narrowed to the screen's account by the user account ids the screen sets.
 */
public class AccountDetailsTransactionListAdapter extends TransactionListAdapter {

    public AccountDetailsTransactionListAdapter(Context context, DateRangeType defaultDateRangeType) {
        super(context, defaultDateRangeType, TransactionFilterType.All, true);
    }
}
