/*
 * Hosts EditGrantFragment in a toolbar activity. It copies the "ua", "grant" and "grants" intent
 * extras into the fragment's arguments.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.os.Bundle;
import android.view.WindowManager;

import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;

public class EditGrantActivity extends TimeoutToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize runs before the content view is created, which lets a subclass change window
        // setup first.
        initialize();
        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        createContentView();
        setBarBackgroundColor(false);

        EditGrantFragment fragment = new EditGrantFragment();
        Bundle fragmentBundle = new Bundle();
        // "ua" is forwarded as a long, with -1 when the extra is missing.
        fragmentBundle.putLong("ua", getIntent().getLongExtra("ua", -1));
        fragmentBundle.putSerializable("grant", getIntent().getSerializableExtra("grant"));
        fragmentBundle.putSerializable("grants", getIntent().getSerializableExtra("grants"));
        addRootFragment(fragment, fragmentBundle);
    }
}
