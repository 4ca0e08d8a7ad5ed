/*
 * Builds the add-or-edit form for one equity grant and turns its input into a GrantManager
 * request. getUpdateItem reads the account id, the grant and the account's grants from the
 * arguments, and a missing grant means add mode. createInputFields lays out one view per form
 * field and keeps the text fields and vesting spinner it needs. In add mode the spinner, the date
 * selector and the custom fields fill shared vesting values that updateWithFormFields checks and
 * sends to addGrant; in edit mode only the name and vested shares go to updateGrant. Manager
 * callbacks act only while isActive is set.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.GrantManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountDetailsFragment;
import com.bridezo.pcapandroid.core.ui.widget.DateSelectorInputListItem;
import com.bridezo.pcapandroid.core.ui.widget.PCMultiInputListItem;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditGrantFragment extends AddAccountDetailsFragment implements DateSelectorInputListItem.OnDateSelectorInputListItemListener {
	/**
	 * Stays -1 when the arguments carry no "ua" value; it is used to look up the account and is
	 * the id passed to addGrant.
	 */
	public long userAccountId = -1;
	public boolean isNew;
	/**
	 * Set only by displayCustomSchedule; when true, updateWithFormFields parses the custom vesting
	 * fields instead of keeping the preset values.
	 */
	public boolean isCustomVestingSchedule = false;

	public List<Grant> accountGrants;
	public Grant grant;
	public Date vestingStartDate;
	public PCSpinner vestingSchedulespinner = null;
	public EditText customVestingTotalMonthEditText = null;
	public EditText customVestingCliffMonthEditText = null;
	public EditText customVestingCliffQuantityEditText = null;
	public EditText customVestingIntervalMonthEditText = null;
	/**
	 * The four vesting values start at 0. The spinner listener overwrites them for a preset
	 * schedule, or they are parsed from the custom fields when saving, and they are passed as they
	 * stand to addGrant.
	 */
	public int vestingTotalMonth = 0;
	public int vestingCliffMonth = 0;
	public int vestingCliffQuantity = 0;
	public int vestingIntervalMonth = 0;

    public EditText grantNameEditText = null;
    public EditText currentPriceEditText = null;
    public EditText totalSharesEditText = null;
    public EditText exercisePriceEditText = null;
    public EditText vestedSharesEditText = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void getUpdateItem() {
		// isNew, account and grant are set here and read by getPrompts, createHeaderView and
		// createInputFields, so this must run before them. The vesting start date defaults to
		// today until the date selector reports a change.
		userAccountId = getArguments().getLong("ua", -1);
		account = AccountManager.getInstance(getActivity()).getAccountWithUserAccountId(userAccountId);
		grant = (Grant)getArguments().getSerializable("grant");
		accountGrants = (List<Grant>)getArguments().getSerializable("grants");
        vestingStartDate = DateUtils.getTodayDate();

		if (grant == null) {
			isNew = true;
			// Rebuilds the options menu now that isNew is known, so onCreateOptionsMenu leaves out
			// the delete item in add mode.
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void getPrompts() {
		// The prompts are built from the grant before a blank Grant replaces a null one. Add mode
		// therefore gets the prompts for a null grant, while later code such as isGrantNameUnique
		// sees a non-null grant.
		formFields = Grant.getPrompts(getActivity(), grant);

		if (grant == null) {
			grant = new Grant();
		}
	}

	@Override
	public void createHeaderView() {
		if (isNew) {
			screenTitle = getActivity().getResources().getString(R.string.add_grant);
		} else {
			screenTitle = getActivity().getResources().getString(R.string.edit_grant);
		}
		getActivity().setTitle(screenTitle);
	}

    @Override
    public void createInputFields() {
        Resources resources = getActivity().getResources();
		boolean isMarketPriced = account.isMarketPriced;
        int fieldsSize = formFields.size();
        for (int i=0; i<fieldsSize; i++) {
            FormField formField = formFields.get(i);
            PCMultiInputListItem view;
			// Only in add mode does the vesting start date field become a date selector that
			// reports to onDateSelectorInputChanged; any other field not marked required starts
			// hidden until the custom schedule is chosen.
			if (isNew && formField.label.equalsIgnoreCase(resources.getString(R.string.vesting_start_date))) {
				view = new DateSelectorInputListItem(getActivity(), formField, "", true);
				((DateSelectorInputListItem)view).setListener(this);
			} else {
				view = createFormInputView(i);
				if (!formField.isRequired) {
					view.setVisibility(View.GONE);
				}
			}
            // One view is added per form field, in field order, so displayCustomSchedule can reach
            // a field's view with getChildAt at the same index.
            fieldsView.addView(view);

            int partsSize = formField.parts.size();
            for (int j=0; j<partsSize; j++) {
                final FormFieldPart part = formField.parts.get(j);

				if (isNew && part.id.equalsIgnoreCase("vestingSchedule")) {
					// The last schedule option is the custom one
					final int customSchedulePosition = part.validValues.size() - 1;
					// Preset choices overwrite the shared vesting values at once; choosing the
					// custom option only reveals the hidden fields, whose values are parsed later
					// in updateWithFormFields.
					vestingSchedulespinner = view.getSpinnerForPartIndex(j);
					vestingSchedulespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							if (position == customSchedulePosition) {
								displayCustomSchedule(true);
							} else {
								displayCustomSchedule(false);
								// Presets have no cliff quantity, so any value left from an
								// earlier custom parse is cleared.
								vestingCliffQuantity = 0;

								// For example, position 2 gives a 48-month schedule with a
								// 12-month cliff, vesting every 3 months.
								switch (position) {
									case 0:
										// 4-Year - No Cliff
										vestingTotalMonth = 48;
										vestingCliffMonth = 0;
										vestingIntervalMonth = 1;
										break;
									case 1:
										// 4-Year 1-year Cliff [Monthly]
										vestingTotalMonth = 48;
										vestingCliffMonth = 12;
										vestingIntervalMonth = 1;
										break;
									case 2:
										// 4-Year.1-year Cliff [Quarterly]
										vestingTotalMonth = 48;
										vestingCliffMonth = 12;
										vestingIntervalMonth = 3;
										break;
									case 3:
										// 5-Year - No Cliff
										vestingTotalMonth = 60;
										vestingCliffMonth = 0;
										vestingIntervalMonth = 1;
										break;
									case 4:
										// 5-Year 1-year Cliff
										vestingTotalMonth = 60;
										vestingCliffMonth = 12;
										vestingIntervalMonth = 1;
										break;
									// 12-month schedule with no cliff, vesting monthly.
									case 5:
										vestingTotalMonth = 12;
										vestingCliffMonth = 0;
										vestingIntervalMonth = 1;
										break;
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

				} else if (isNew && part.id.equalsIgnoreCase("vestingTotalMonth")) {
					customVestingTotalMonthEditText = view.getEditTextForPartIndex(j);

				} else if (isNew && part.id.equalsIgnoreCase("vestingCliffMonth")) {
					customVestingCliffMonthEditText = view.getEditTextForPartIndex(j);
					
				} else if (isNew && part.id.equalsIgnoreCase("vestingCliffQuantity")) {
					customVestingCliffQuantityEditText = view.getEditTextForPartIndex(j);
					
				} else if (isNew && part.id.equalsIgnoreCase("vestingIntervalMonth")) {
					customVestingIntervalMonthEditText = view.getEditTextForPartIndex(j);

				} else if (part.id.equalsIgnoreCase("grantName")) {
					grantNameEditText = view.getEditTextForPartIndex(j);
					if (isNew) {
						// The default name is derived from the account name and the vesting start
						// date, which is today at this point, and is rewritten whenever the date
						// changes.
						grantNameEditText.setText(Grant.grantNameFromDate(account.name, vestingStartDate));
					}

                } else if (isNew && part.id.equalsIgnoreCase("currentPrice")) {
					currentPriceEditText = view.getEditTextForPartIndex(j);
					// Starts as the account's current price and can only be edited when the
					// account is not market priced.
					currentPriceEditText.setText(account.getFormattedCurrentPrice(false));
					currentPriceEditText.setEnabled(!isMarketPriced);

				} else if (isNew && part.id.equalsIgnoreCase("totalShares")) {
					totalSharesEditText = view.getEditTextForPartIndex(j);

				} else if (isNew && part.id.equalsIgnoreCase("exercisePrice")) {
					exercisePriceEditText = view.getEditTextForPartIndex(j);

				} else if (part.id.equalsIgnoreCase("vestedShares")) {
					vestedSharesEditText = view.getEditTextForPartIndex(j);
					
				}

            }
        }

        updateImeOptions();
    }

	/**
	 * Shows or hides every view whose field is not required and records the choice for
	 * updateWithFormFields. It relies on child i of fieldsView belonging to form field i, as
	 * createInputFields adds them.
	 */
	public void displayCustomSchedule(boolean display) {
		isCustomVestingSchedule = display;
		int size = formFields.size();
		for (int i=0; i<size; i++) {
            FormField formField = formFields.get(i);
			if (!formField.isRequired) {
				PCMultiInputListItem view = (PCMultiInputListItem)fieldsView.getChildAt(i);
				view.setVisibility(isCustomVestingSchedule ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void updateWithFormFields() {
		if (isNew) {
			// In add mode, each failed check shows a dialog and returns before any manager call,
			// so nothing is sent until every check passes.
			if (!vestingSchedulespinner.isSelectingValidIndex()) {
				AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_incomplete_fields_message, false);
				return;
			}

            boolean proceed = true;
			if (isCustomVestingSchedule) {
				// An empty field or text that fails to parse blocks saving.
				String e = customVestingTotalMonthEditText.getText().toString();
				if (e.isEmpty()) {
					proceed = false;
				} else {
					try {
						vestingTotalMonth = Integer.parseInt(e);	
					} catch (NumberFormatException exx) {
						exx.printStackTrace();
						proceed = false;
					}
				}
				
				e = customVestingCliffMonthEditText.getText().toString();
				if (e.isEmpty()) {
					proceed = false;
				} else {
					try {
						vestingCliffMonth = Integer.parseInt(e);
					} catch (NumberFormatException exx) {
						exx.printStackTrace();
						proceed = false;
					}
				}

				e = customVestingIntervalMonthEditText.getText().toString();
				if (e.isEmpty()) {
					proceed = false;
				} else {
					try {
						vestingIntervalMonth = Integer.parseInt(e);
					} catch (NumberFormatException exx) {
						exx.printStackTrace();
						proceed = false;
					}
				}
				
				// Cliff quantity may be empty, which counts as 0. Text that fails to parse blocks
				// saving.
				e = customVestingCliffQuantityEditText.getText().toString();
				try {
					vestingCliffQuantity = e.isEmpty() ? 0 : Integer.parseInt(e);
				} catch (NumberFormatException exx) {
					exx.printStackTrace();
					proceed = false;
				}
				
				// After parsing, total and interval months must be positive; cliff months and
				// cliff quantity get no range check. For example, 36 total, 0 cliff and 1 interval
				// passes, but an interval of 0 is rejected.
				if (proceed && (vestingTotalMonth <= 0 || vestingIntervalMonth <= 0)) {
					proceed = false;
				}
				
				if (!proceed) {
					AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_incomplete_custom_vesting_schedule_message, false);
					return;
				}
			}

			String grantName = "";
			if (proceed) {
				grantName = grantNameEditText.getText().toString();
				if (grantName.isEmpty()) {
					AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_incomplete_fields_message, false);
					return;
				}
			}

			double currentPrice = 0;
			if (proceed) {
				String currentPriceString = currentPriceEditText.getText().toString();
				if (currentPriceString.isEmpty()) {
					AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_incomplete_fields_message, false);
					return;
				}
				currentPrice = getDoubleFromString(currentPriceString);
			}

			double totalShares = 0;
			if (proceed) {
				String totalSharesString = totalSharesEditText.getText().toString();
				if (totalSharesString.isEmpty()) {
					AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_incomplete_fields_message, false);
					return;
				}
				totalShares = getDoubleFromString(totalSharesString);
				// A current or exercise price of 0 is accepted, but total shares of 0 is reported
				// as invalid rather than incomplete.
				if (totalShares == 0) {
					AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_invalid_fields_message, false);
					return;
				}
			}

			double exercisePrice = 0;
			if (proceed) {
				String exercisePriceString = exercisePriceEditText.getText().toString();
				if (exercisePriceString.isEmpty()) {
					AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_incomplete_fields_message, false);
					return;
				}
				exercisePrice = getDoubleFromString(exercisePriceString);
			}

			// The name check comes after all field checks, so an incomplete form is reported
			// before a duplicate name.
			if (!isGrantNameUnique(grantName)) {
				AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_unique_grant_name_message, false);
				return;
			}

			// Add Grant
			GrantManager.getInstance(getActivity()).addGrant(userAccountId, grantName, vestingStartDate, vestingTotalMonth, vestingCliffMonth,
					vestingIntervalMonth, exercisePrice, currentPrice, totalShares, vestingCliffQuantity, new GrantManager.QueryGrantListener() {
				@Override
				public void onQueryGrantComplete(Grant grant) {
					// The fragment goes back only after the manager reports success and only while
					// it is still active; an error keeps the form open and shows the message.
					if (isActive) {
						goBack();
					}
				}

				@Override
				public void onQueryGrantError(String errorMessage) {
					if (isActive) {
						AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage,
								false);
					}
				}
			});
		} else {
			String grantName = grantNameEditText.getText().toString();
			if (grantName.isEmpty()) {
				AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_incomplete_fields_message, false);
				return;
			}

			String vestedSharesString = vestedSharesEditText.getText().toString();
			if (vestedSharesString.isEmpty()) {
				AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_incomplete_fields_message, false);
				return;
			}

			// Vested shares may only stay the same or go down. With 100 shares vested on the
			// grant, 100 or 80 passes, but 120 shows the message quoting the current vested
			// quantity.
			double vestedShares = getDoubleFromString(vestedSharesString);
			if (vestedShares > grant.vestedShares) {
				String errorMessage = getActivity().getResources().getString(R.string.dialog_message_vested_shares_equal_or_less,
						grant.getFormattedVestedQuantity());
				AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage, false);
				return;
			}

			// As in add mode, the name check runs after the field checks. The update that follows
			// sends the account's current price rather than a value from the form.
			if (!isGrantNameUnique(grantName)) {
				AlertUtils.displayGenericErrorDialog(getActivity(), R.string.grant_unique_grant_name_message, false);
				return;
			}

			// Edit a grant
			GrantManager.getInstance(getActivity()).updateGrant(grant.grantId, grantName, vestedShares,
					account.currentPrice, new GrantManager.QueryGrantListener() {
				@Override
				public void onQueryGrantComplete(Grant grant) {
					if (isActive) {
						goBack();
					}
				}

				@Override
				public void onQueryGrantError(String errorMessage) {
					if (isActive) {
						AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage,
								false);
					}
				}
			});
		}
	}

	@Override
	public void createButtonView() {
		// Nothing.
	}

    /**
     * Returns false when another grant of the account already has exactly this name; the
     * comparison is case-sensitive. The grant being edited is skipped by matching grantId, so
     * keeping its own name passes. A null or empty grant list gives true.
     */
    public boolean isGrantNameUnique(String newGrantName) {
        // Check for duplicate name
        if (accountGrants != null && !accountGrants.isEmpty()) {
			for (Grant existingGrant : accountGrants) {
				if (grant != null && grant.grantId != existingGrant.grantId) {
					if (existingGrant.grantName.equals(newGrantName)) {
						return false;
					}
				}
            }
        }
        return true;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem menuItem;

		// Delete appears only when editing an existing grant; accept always appears and runs
		// updateWithFormFields.
		if (!isNew) {
			menuItem = menu.add(Menu.NONE, R.id.menu_delete, 65536, "");
			setMenuItemIcon(menuItem, R.drawable.ic_action_delete);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		menuItem = menu.add(Menu.NONE, R.id.menu_accept, 65536, "");
		setMenuItemIcon(menuItem, R.drawable.ic_action_done);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_delete) {
			confirmRemoveGrant();
			return true;
		} else if (item.getItemId() == R.id.menu_accept) {
			updateWithFormFields();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Empty text gives 0.0 without calling FormatNumberUtils. Every caller here checks for empty
	 * text first, so that branch is only a fallback.
	 */
	public double getDoubleFromString(String amount) {
		double value = 0.0;
		if (amount.length() > 0) {
			value = FormatNumberUtils.getNumberFromString(amount);
		}
		return value;
	}

	public void confirmRemoveGrant() {
		// removeGrant runs only from the dialog's remove button.
		AlertUtils.displayGenericCancelDialog(getActivity(), R.string.dialog_message_confirm_remove_grant, R.string.btn_remove,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						removeGrant();
					}
				});
	}

	public void removeGrant () {
		UIUtils.hideSoftKeyboard(getActivity(), fieldsView);

		// Remove grant
		GrantManager.getInstance(getActivity()).removeGrant(grant.grantId, new GrantManager.QueryGrantListener() {
			@Override
			public void onQueryGrantComplete(Grant grant) {
				if (isActive) {
					goBack();
				}
			}

			@Override
			public void onQueryGrantError(String errorMessage) {
				if (isActive) {
					AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage,
							false);
				}
			}
		});
	}

	@Override
	public void onDateSelectorInputChanged(DateSelectorInputListItem view, Calendar calendarDate) {
		// The date comes from the view's own calendar, not the calendarDate argument. The grant
		// name is rebuilt from it, replacing any name typed earlier; the null check covers a form
		// with no grantName part.
		vestingStartDate = view.getSelectedCalendar().getTime();
		if (grantNameEditText != null) {
			grantNameEditText.setText(Grant.grantNameFromDate(account.name, vestingStartDate));
		}
	}

}
