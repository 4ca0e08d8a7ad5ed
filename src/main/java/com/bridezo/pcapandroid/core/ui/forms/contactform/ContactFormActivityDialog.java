/*
 * Shows the contact form in a dialog-styled activity: dialog setup runs before the parent's
 * initialization, and the action bar icon is then hidden.
 */
package com.bridezo.pcapandroid.core.ui.forms.contactform;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class ContactFormActivityDialog extends ContactFormActivity {

    @Override
    public void initialize()
    {
        UIUtils.initializeDialogActivity(this);
        super.initialize();

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }
}
