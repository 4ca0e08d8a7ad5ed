/*
 * Opens the edit screen for one account whose user-account id arrives as the long extra "ua". It
 * looks up that account, chooses the ESOG edit fragment or the general edit fragment from its
 * isEsog flag, and installs it as the root fragment with the same id. displayCloseAccount pushes
 * the close-account screen on top of it.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;

public class AccountEditActivity extends TimeoutToolbarActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Always call the superclass first
		super.onCreate(savedInstanceState);

		// Runs before the content view is created, so subclasses such as the dialog variant can
		// set up the window first.
		initialize();

		// Keep the keyboard hidden when the screen opens
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.createContentView();

		setBarBackgroundColor(false);

        // Get arguments
		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing. The lookup result is dereferenced at once, so
		// the id must resolve to a known account.
		long userAccountId = intent.getLongExtra("ua", -1);

        AccountManager am = AccountManager.getInstance(this);
        Account a = am.getAccountWithUserAccountId(userAccountId);
		boolean isEsog = a.isEsog;

		AccountEditFragment frag = null;
		Bundle arguments = new Bundle();
        // The fragment reads this back as a long under the same "ua" key.
        arguments.putLong("ua", userAccountId);
		if (isEsog) {
			frag = new ESOGEditFragment();

		} else {
            frag = new AccountEditFragment();

		}

        addRootFragment(frag, arguments);
	}

    /**
     * Here the id is stored as a String under "ua", not as a long as in onCreate, so whatever
     * reads it must use the String getter.
     */
    public void displayCloseAccount(String userAccountId)
    {
        Bundle arguments = new Bundle();
        arguments.putString("ua", userAccountId);

        addFragment(new CloseAccountFragment(), arguments);
    }
}
