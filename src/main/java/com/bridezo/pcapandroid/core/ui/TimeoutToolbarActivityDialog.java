/*
 * Tablet variant picked by the launch helpers: initialize applies UIUtils dialog setup before the
 * parent's session checks, then hides the action bar home icon.
 */
package com.bridezo.pcapandroid.core.ui;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class TimeoutToolbarActivityDialog extends TimeoutToolbarActivity {

    @Override
    public void initialize() {
        UIUtils.initializeDialogActivity(this);
        super.initialize();
        ActionBar abar = getActionBar();
        if (abar != null) {
            abar.setDisplayShowHomeEnabled(false);
        }
    }

}
