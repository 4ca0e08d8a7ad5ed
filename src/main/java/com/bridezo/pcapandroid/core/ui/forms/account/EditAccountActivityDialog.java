package com.bridezo.pcapandroid.core.ui.forms.account;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

/**
 * This activity displays the Edit Account form within a dialog.
 */
public class EditAccountActivityDialog extends EditAccountActivity {

    // region Initialization

    @Override
    public void initialize() {
        // Dialog setup is applied before the base activity's initialization runs.
        UIUtils.initializeDialogActivity(this);
        super.initialize();

        // Hide the app icon.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    // endregion
}
