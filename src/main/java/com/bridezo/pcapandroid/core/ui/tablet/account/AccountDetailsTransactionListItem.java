package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;

import com.bridezo.pcapandroid.core.ui.tablet.widget.PCTransactionTabletListItem;

/**
 * Transaction row of one account's details: the list shows a single account, so the account
 * column is left out (as the screen's sort header hides it) and the description takes its width.
 */
public class AccountDetailsTransactionListItem extends PCTransactionTabletListItem {

    public AccountDetailsTransactionListItem(Context context) {
        super(context);

        topRow.hideAccountInfo();
        bottomRow.hideAccountInfo();
    }
}
