/*
 * Runs the add-account flow as a dialog-styled activity: `initialize` applies dialog setup before
 * the base initialization, then hides the action bar's home icon.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class AddAccountActivityDialog extends AddAccountActivity {
    @Override
    public void initialize() {
        UIUtils.initializeDialogActivity(this);
        super.initialize();

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(false);
        }
    }

}
