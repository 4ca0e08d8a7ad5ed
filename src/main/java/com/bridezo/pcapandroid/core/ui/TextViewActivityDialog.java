/*
 * Shows the text screen as a dialog activity. TextViewActivity calls initialize in onCreate,
 * before it builds the content view.
 */
package com.bridezo.pcapandroid.core.ui;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class TextViewActivityDialog extends TextViewActivity {
    @Override
    public void initialize() {
        UIUtils.initializeDialogActivity(this);
        super.initialize();

        ActionBar toolbar = getActionBar();
        if (toolbar != null) {
            // Hides the home icon on the framework action bar, when one exists.
            toolbar.setDisplayShowHomeEnabled(false);
        }
    }
}
