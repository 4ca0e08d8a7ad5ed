package com.bridezo.pcapandroid.core.ui.forms.account;

import android.os.Bundle;
import android.view.WindowManager;

import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;

/**
 * Hosts EditAccountFragment and passes on the "ua" intent extra, the userAccountId (long) of the
 * account to edit.
 */
public class EditAccountActivity extends TimeoutToolbarActivity {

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
        arguments.putLong("ua", getIntent().getLongExtra("ua", -1));
        addRootFragment(new EditAccountFragment(), arguments);
    }
}
