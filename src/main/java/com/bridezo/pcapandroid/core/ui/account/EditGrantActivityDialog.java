/*
 * Shows the same grant editor as a dialog-styled activity with the home icon hidden. Back closes
 * it.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.annotation.SuppressLint;
import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class EditGrantActivityDialog extends EditGrantActivity {

    @SuppressLint("NewApi")
    @Override
    public void initialize()
    {
        // The dialog setup runs before the superclass's initialize.
        UIUtils.initializeDialogActivity(this);
        super.initialize();
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly instead of taking the default back handling.
        finish();
    }
}
