/*
 * Hosts the holding editor. onCreate initializes, keeps the soft keyboard hidden on entry, builds
 * the content view, sets the bar colour and then adds the fragment. initialize and addFragment act
 * as hooks for subclasses. addFragment passes the "ua" id (-1 when absent) and the "holding" extra
 * to a PCEditHoldingFragment as the root fragment.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.os.Bundle;
import android.view.WindowManager;

import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;

public class EditHoldingActivity extends TimeoutToolbarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initialize();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.createContentView();
        this.setBarBackgroundColor(false);
        // The fragment is added last, after createContentView has built the view it is placed
        // into.
        this.addFragment();
    }

    public void addFragment() {
        PCEditHoldingFragment fragment = new PCEditHoldingFragment();
        final Bundle bundle = new Bundle();
        bundle.putLong("ua", this.getIntent().getLongExtra("ua", -1));
        bundle.putSerializable("holding", this.getIntent().getSerializableExtra("holding"));
        this.addRootFragment(fragment, bundle);
    }
}
