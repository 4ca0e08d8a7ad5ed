/*
 * A dialog-styled variant of the visit-site screen: it applies dialog activity setup before the
 * base initialize, then hides the home icon when there is an action bar.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class AddAccountVisitSiteActivityDialog extends AddAccountVisitSiteActivity {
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
