package com.bridezo.pcapandroid.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * A basic actionbar based activity for showing text content.
 */

public class TextViewActivity extends TimeoutToolbarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize runs before the content view is created, so the dialog subclass can configure
        // the window first.
        initialize();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        createContentView();
        setBarBackgroundColor(false);

        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent != null) {
            // The title id is passed as read, 0 (no title) when missing. A text resource id takes
            // priority; otherwise the string extra is passed, which may be null.
            args.putInt(Intent.EXTRA_TITLE, intent.getIntExtra(Intent.EXTRA_TITLE, 0));
            int textRes = intent.getIntExtra(Intent.EXTRA_TEXT, -1);
            if (textRes != -1) {
                args.putInt(Intent.EXTRA_TEXT, textRes);
            }
            else {
                args.putString(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }

        addRootFragment(new TextViewFragment(), args);
    }
}
