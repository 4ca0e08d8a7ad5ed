/*
 * Shows the crypto editor as a dialog. Dialog setup runs before the inherited initialize, which
 * EditHoldingActivity.onCreate calls, and the home icon is then hidden when an action bar exists.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class EditCryptocurrencyActivityDialog extends EditCryptocurrencyActivity {
    @Override
    public void initialize() {
        UIUtils.initializeDialogActivity(this);
        super.initialize();
        final ActionBar actionBar = this.getActionBar();
        if (actionBar != null) actionBar.setDisplayShowHomeEnabled(false);
    }
}
