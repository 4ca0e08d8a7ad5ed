/*
 * Shows the completeness meter activity as a dialog: it applies the dialog setup before the
 * parent's initialization, then hides the action bar's home icon if there is an action bar.
 */
package com.bridezo.pcapandroid.core.ui.completeness;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class CompletenessMeterActivityDialog extends CompletenessMeterActivity {

  @Override
  public void initialize() {
    UIUtils.initializeDialogActivity(this);
    super.initialize();
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(false);
    }
  }
}
