package com.bridezo.pcapandroid.core.ui.phone.account;

import android.os.Bundle;
import android.view.WindowManager;

import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.account.CloseAccountFragment;

/**
 * Hosts CloseAccountFragment and passes on the "ua" intent extra, the accountId String of the
 * account to mark closed.
 */
public class CloseAccountActivity extends TimeoutToolbarActivity {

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
        arguments.putString("ua", getIntent().getStringExtra("ua"));
        addRootFragment(new CloseAccountFragment(), arguments);
    }
}
