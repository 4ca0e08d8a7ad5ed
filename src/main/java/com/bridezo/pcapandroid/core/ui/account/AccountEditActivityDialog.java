/*
 * Presents the account edit screen as a dialog-styled activity with no home icon, where Back
 * closes the whole activity.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.app.ActionBar;

import com.bridezo.pcapandroid.util.UIUtils;

public class AccountEditActivityDialog extends AccountEditActivity
{
	public void initialize()
	{
		UIUtils.initializeDialogActivity(this);

		super.initialize();

		// Hide up
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	public void onBackPressed()
	{
		// Finishes outright instead of using the inherited Back handling, so Back never just pops
		// back one fragment in this variant.
		finish();
	}
}
