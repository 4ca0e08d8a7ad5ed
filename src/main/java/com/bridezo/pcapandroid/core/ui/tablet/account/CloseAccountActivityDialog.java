/*
 * Shows the phone close-account screen as a tablet dialog: the dialog setup runs before the
 * inherited initialization, and the action bar's home icon is hidden.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.app.ActionBar;

import com.bridezo.pcapandroid.core.ui.phone.account.CloseAccountActivity;
import com.bridezo.pcapandroid.util.UIUtils;

public class CloseAccountActivityDialog extends CloseAccountActivity {

    @Override
    public void initialize() {
        UIUtils.initializeDialogActivity(this);

        super.initialize();

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this dialog activity.
        finish();
    }
}
