/*
 * Presents the parent account activity as a dialog: the dialog window setup runs before the
 * parent's initialization, then the action bar's home icon is hidden if an action bar exists.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public final class SPEmployerMatchAccountActivityDialog extends SPEmployerMatchAccountActivity {
    @Override
    public void initialize() {
        UIUtils.initializeDialogActivity(SPEmployerMatchAccountActivityDialog.this);

        super.initialize();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }
}
