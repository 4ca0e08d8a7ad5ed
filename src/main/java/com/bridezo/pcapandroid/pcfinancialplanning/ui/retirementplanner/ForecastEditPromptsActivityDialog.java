/*
 * Presents the same edit flow as a dialog-style activity: it applies the dialog setup before the
 * parent's initialize, then hides the action bar's home icon when an action bar exists.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class ForecastEditPromptsActivityDialog extends ForecastEditPromptsActivity {

    public void initialize() {
        UIUtils.initializeDialogActivity(this);
        super.initialize();
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(false);
        }
    }
}
