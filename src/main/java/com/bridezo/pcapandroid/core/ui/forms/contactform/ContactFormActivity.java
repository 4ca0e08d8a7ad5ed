package com.bridezo.pcapandroid.core.ui.forms.contactform;

import android.os.Bundle;
import android.view.WindowManager;

import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;

/**
 * Hosts ContactFormFragment. The fragment reads its recipient from its arguments, so the
 * "extra_recipient" intent extra is copied there.
 */
public class ContactFormActivity extends TimeoutToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before createContentView; the dialog subclass overrides it to set up dialog
        // styling.
        initialize();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        createContentView();
        setBarBackgroundColor(false);

        Bundle arguments = new Bundle();
        arguments.putString(ContactFormFragment.EXTRA_RECIPIENT, getIntent().getStringExtra(ContactFormFragment.EXTRA_RECIPIENT));
        addRootFragment(new ContactFormFragment(), arguments);
    }
}
