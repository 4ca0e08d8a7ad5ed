/*
 * Shows the same transaction-details flow as a dialog-styled activity, applying dialog setup
 * before the base initialization and hiding the action bar's home icon.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class PCTransactionDetailsActivityDialog extends PCTransactionDetailsActivity {
    @Override
    public void initialize() {
        UIUtils.initializeDialogActivity(this);
        super.initialize();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }
}
