/*
 * Reuses the add-account details form to edit an existing account, overriding the superclass hooks
 * that load the item, fetch prompts and build the header and footer. The account is loaded from
 * the long "ua" argument. Its edit prompts are fetched asynchronously into formFields. The footer
 * shows the linked date and a mark-as-closed button, and onResume re-reads the account so a
 * closure made on the close-account screen appears on return. Delete and accept are action-bar
 * items: delete asks for confirmation and then removes the account, and accept submits the form
 * fields.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountDetailsFragment;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountEditFragment extends AddAccountDetailsFragment
{
    /**
     * Stays -1 until getUpdateItem reads the argument; onResume does no refresh while it is -1.
     */
    public long userAccountId = -1;

    /**
     * Created in createFooterView, so it is null until the footer exists; onResume checks for
     * that.
     */
    public Button markClosedButton;

	public void onCreate(Bundle savedInstanceState)
	{
		// Call the superclass constructor
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is never called and the delete and accept items never
		// appear.
		setHasOptionsMenu(true);
	}

    @Override
    public void onResume() {
        super.onResume();

        // The account is reloaded from the manager on each resume, so a closure done on the
        // close-account screen is shown on return. The text and enabled rules match those in
        // createFooterView.
        if (userAccountId != -1) {
            if (markClosedButton != null) {
                account = AccountManager.getInstance(getActivity()).getAccountWithUserAccountId(userAccountId);
                if (account != null) {
                    if (account.isClosed()) {
                        markClosedButton.setText(getString(R.string.closed) + " " + account.getFormattedClosedDate());
                        markClosedButton.setEnabled(false);
                    } else {
                        markClosedButton.setText(getString(R.string.mark_as_closed));
                        markClosedButton.setEnabled(true);
                    }
                }
            }
        }
    }

	// Required Subclass Overrides

	public void getUpdateItem()
	{
		// Reads the id with -1 as the default. When an account is found, the options menu is
		// invalidated so the delete and accept items are rebuilt.
		Bundle args = getArguments();
        userAccountId = args.getLong("ua", -1);
        account = AccountManager.getInstance(getActivity()).getAccountWithUserAccountId(userAccountId);

		if (account != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	// Overrides

    public void getPrompts()
    {
        // Success only stores the returned fields; nothing in this callback redraws the form.
        // Errors show a dialog, but only while the fragment is active.
        AccountManager am = AccountManager.getInstance(ApplicationUtils.getApplicationContext());
        am.getUserAccountEditPrompts(account, new FormField.GetFormFieldsListener() {
            public void onFormFieldListenerComplete(ArrayList<FormField> formFields)
            {
                AccountEditFragment.this.formFields = formFields;
            }

            public void onFormFieldListenerError(int status, String errorTitle, List<PCError> errors)
            {
                if (AccountEditFragment.this.isActive)
                    AlertUtils.displayGenericErrorDialog(AccountEditFragment.this.getActivity(), errorTitle, false);
            }
        });
    }

	public boolean isEditFormFields()
	{
		return true;
	}

	public void createHeaderView() {
		Context ctx = getActivity();
		Resources resources = ctx.getResources();
		// The title is kept in screenTitle and also set on the host activity.
		screenTitle = resources.getString(R.string.edit_account);
		getActivity().setTitle(screenTitle);

		PCAccountHeaderView headerView = new PCAccountHeaderView(ctx);
		headerView.setAccountInfo(account.firmName, account.logoPath, account.isManual, null);

		LinearLayout.LayoutParams headerViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Index 0 puts the header above anything already in the container.
		containerView.addView(headerView, 0, headerViewParams);
	}

	/**
	 * Left empty so no button row is built; the form is submitted from the accept menu item
	 * instead.
	 */
	public void createButtonView() {
	}

	public void createLoginAggregationHint() {
        // Not shown when editing an account
    }

    public void createFooterView() {
        Context ctx = getActivity();
        int gutter = (int) ctx.getResources().getDimension(R.dimen.gutter);
        int halfGutter = gutter / 2;

        // The terms block is added only when isHome() is true, and it comes before the spacer and
        // footer.
        if (isHome()) {
            createZillowTerms();
        }

        // A blank view holding a single space gives a gap one input-label line tall plus half a
        // gutter above and below.
        DefaultTextView spaceView = new DefaultTextView(ctx);
        spaceView.setBackgroundColor(PCColors.defaultBackgroundColor());
        spaceView.setInputLabelTextSize();
        spaceView.setText(" ");
        spaceView.setPadding(gutter, halfGutter, gutter, halfGutter);
        LinearLayout.LayoutParams spaceViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerView.addView(spaceView, spaceViewParams);

        LinearLayout footerView = new LinearLayout(ctx);
        footerView.setBackgroundColor(PCColors.defaultBackgroundColor());
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setPadding(gutter, halfGutter, gutter, halfGutter);

        DefaultTextView dateChangedLbl = new DefaultTextView(ctx);
        dateChangedLbl.setListLabelTextSize();
        dateChangedLbl.setSubtitleTextColor();
        dateChangedLbl.setText(getString(R.string.linked) + " " + DateUtils.defaultFormattedStringFromDate(account.getCreatedDate()));
        // Width 0 with weight 1 lets the date label fill the row and pushes the button to the
        // right edge.
        LinearLayout.LayoutParams lblParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        footerView.addView(dateChangedLbl, lblParams);

        this.markClosedButton = ButtonUtils.bareButton(ctx);
        this.markClosedButton.setPadding(gutter, gutter, gutter, gutter);
        // The click handler casts the host to AccountEditActivity, so this fragment must run
        // inside that activity or its dialog subclass. It passes account.accountId, not
        // userAccountId.
        this.markClosedButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((AccountEditActivity) getActivity()).displayCloseAccount(account.accountId);
                                            }
                                        });

        // A closed account shows its closed date and the button is disabled; otherwise it reads
        // mark-as-closed and can be clicked.
        if (account.isClosed()) {
            Log.d("AccountEditFragment", getString(R.string.closed) + " " + account.getFormattedClosedDate());
            markClosedButton.setText(getString(R.string.closed) + " " + account.getFormattedClosedDate());
            markClosedButton.setEnabled(false);
        } else {
            markClosedButton.setText(getString(R.string.mark_as_closed));
            markClosedButton.setEnabled(true);
        }

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        footerView.addView(markClosedButton, btnParams);

        LinearLayout.LayoutParams footerViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerView.addView(footerView, footerViewParams);

        // Call super
        super.createFooterView();
    }

	/**
	 * The disclaimer comes first, then a space, then the inherited terms text.
	 */
	public String getZillowTermsOfUse()
	{
		return StringUtils.getResourceString(R.string.zillow_zestimate_disclaimer) + " " + super.getZillowTermsOfUse();
	}

	// Actions

	public void confirmRemove()
	{
		// The account is removed only from the listener passed in; the other button has a null
		// listener.
		Resources resources = getActivity().getResources();

		AlertUtils.displayDialog(getActivity(), resources.getString(R.string.remove_account_confirmation_title),
				resources.getString(R.string.remove_account_confirmation_message),
				android.R.string.cancel, R.string.btn_remove,
				null, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Uses the account field as it stands when the button is clicked.
						removeAccount(account);
					}
				});
	}

	private void removeAccount(Account account)
	{
		AccountManager am = AccountManager.getInstance(getActivity());
		// Both outcomes are ignored once the fragment is inactive. Success leaves the screen
		// through the activity's Back handling; failure shows the error text.
		am.removeAccount(account.accountId, new AccountManager.AccountRemoveListener() {
				public void onAccountRemoveComplete()
				{
					if (isActive)
						getActivity().onBackPressed();
				}

				public void onAccountRemoveError(String error)
				{
					if (isActive)
						// Display alert
						AlertUtils.displayGenericErrorDialog(getActivity(), error, false);
				}
			});
	}

	// OptionsMenu

	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		super.onCreateOptionsMenu(menu, menuInflater);

		// Delete is added before accept, and both are always shown as action-bar icons with empty
		// titles.
		MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_delete, Menu.CATEGORY_CONTAINER, "");
		setMenuItemIcon(menuItem, R.drawable.ic_action_delete);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Accept button
		menuItem = menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_CONTAINER, "");
		setMenuItemIcon(menuItem, R.drawable.ic_action_done);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Delete only opens the confirmation; accept submits through the inherited
		// updateWithFormFields; any other item goes to the superclass.
		if (item.getItemId() == R.id.menu_delete) {
			confirmRemove();
			return true;

		} else if (item.getItemId() == R.id.menu_accept) {
			updateWithFormFields();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
