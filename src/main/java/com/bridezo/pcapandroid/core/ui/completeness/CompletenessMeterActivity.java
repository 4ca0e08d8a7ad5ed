package com.bridezo.pcapandroid.core.ui.completeness;

import android.os.Bundle;
import android.view.WindowManager;

import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;

/**
 * Hosts the profile completeness meter (CompletenessMeterFragment) as the root screen. The
 * intent's extras are handed to the fragment as its arguments.
 */
public class CompletenessMeterActivity extends TimeoutToolbarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize runs before the content view is created, so the dialog subclass can configure
        // the window first.
        initialize();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        createContentView();
        setBarBackgroundColor(false);

        Bundle args = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        addRootFragment(new CompletenessMeterFragment(), args);
    }
}
