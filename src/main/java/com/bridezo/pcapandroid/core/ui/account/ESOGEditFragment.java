/*
 * Edits an account of the grant type, whose form has name, ticker, track-vested-options and
 * stop-vesting-date inputs. createInputFields lets the superclass build the form, then finds each
 * input by its part id, assuming child i of fieldsView belongs to form field i.
 * updateWithFormFields compares each input with the stored account and puts only changed values
 * into one updateAccount request. It sends the request only when something changed, then goes back
 * on success; if nothing changed, it goes back at once.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.widget.EditText;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.entity.classes.GetAccountsEntity;
import com.bridezo.pcapandroid.core.ui.widget.PCCheckBox;
import com.bridezo.pcapandroid.core.ui.widget.PCMultiInputListItem;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.List;

public class ESOGEditFragment extends AccountEditFragment {
    public EditText nameEditText;
    public EditText tickerEditText;
    public PCCheckBox trackVestedOptionsCheckBox;
    public PCCheckBox stopVestingDateCheckBox;

    @Override
    public void createInputFields() {
        super.createInputFields();
        int numFormFields = formFields.size();
        for (int i = 0; i < numFormFields; i++) {
            FormField formField = formFields.get(i);
            // A field can hold several parts, so the part index j is what selects the EditText or
            // check box inside the row.
            int numParts = formField.parts.size();
            for (int j = 0; j < numParts; j++) {
                FormFieldPart formFieldPart = formField.parts.get(j);
                if (formFieldPart.id.equals("name")) {
                    nameEditText = ((PCMultiInputListItem) fieldsView.getChildAt(i)).getEditTextForPartIndex(j);
                } else if (formFieldPart.id.equals("ticker")) {
                    tickerEditText = ((PCMultiInputListItem) fieldsView.getChildAt(i)).getEditTextForPartIndex(j);
                    // The ticker can only be edited while the account has no ticker stored.
                    tickerEditText.setEnabled(account.ticker == null || account.ticker.isEmpty());
                } else if (formFieldPart.id.equals("trackVestedOptions")) {
                    trackVestedOptionsCheckBox = ((PCMultiInputListItem) fieldsView.getChildAt(i)).getCheckBoxForPartIndex(j);
                } else if (formFieldPart.id.equals("stopVestingDate")) {
                    stopVestingDateCheckBox = ((PCMultiInputListItem) fieldsView.getChildAt(i)).getCheckBoxForPartIndex(j);
                }
            }
        }
    }

    @Override
    public void updateWithFormFields() {
        // The request is built first and gains parameters only as differences are found; an empty
        // name abandons it before it is sent.
        WebRequest request = new WebRequest(ServerTaskId.UPDATE_ACCOUNT.ordinal(), "api/newaccount/updateAccount", GetAccountsEntity.class);
        boolean shouldUpdate = false;

        // Name
        String newName = nameEditText.getText().toString();
        // An empty name blocks saving with an error dialog and leaves the user on the form.
        if (newName.isEmpty()) {
            AlertUtils.displayGenericErrorDialog(getActivity(), getActivity().getResources().getString(R.string.edit_esog_incomplete_name), false);
            return;
        }
        if (!newName.equals(account.name)) {
            shouldUpdate = true;
            request.setParameter("name", newName);
        }
        // Ticker
        if (tickerEditText != null) {
            String newTicker = tickerEditText.getText().toString();
            // An empty ticker is never sent, so clearing the box does not clear a stored ticker.
            if (!newTicker.isEmpty() && !newTicker.equals(account.ticker)) {
                shouldUpdate = true;
                request.setParameter("ticker", newTicker);
            }
        }

        // The track-vested-options flag is sent as the inverse of the check box
        boolean shouldHideExercisePrice = !trackVestedOptionsCheckBox.isChecked();
        // The value is sent only when it differs from the stored flag: with the box checked, false
        // is compared with account.trackVestedOptions.
        if (account.trackVestedOptions != shouldHideExercisePrice) {
            shouldUpdate = true;
            request.setParameter("trackVestedOptions", Boolean.valueOf(shouldHideExercisePrice).toString());
        }

        // Checking the box when no stop date is stored sends today's date in API format, and
        // unchecking it when one is stored sends an empty string. When the box already matches the
        // stored state, no parameter is added.
        if (stopVestingDateCheckBox.isChecked() && (account.stopVestingDate == null || account.stopVestingDate.isEmpty())) {
            shouldUpdate = true;
            String todayDateString = DateUtils.apiFormattedStringFromDate(DateUtils.getTodayDate());
            request.setParameter("stopVestingDate", todayDateString);
        } else if (!stopVestingDateCheckBox.isChecked() && account.stopVestingDate != null && !account.stopVestingDate.isEmpty()) {
            shouldUpdate = true;
            request.setParameter("stopVestingDate", "");
        }

        if (shouldUpdate) {
            // accountId is added only once at least one change is in the request.
            request.setParameter("accountId", account.accountId);

            // The keyboard is hidden before the network call, so it does not cover later dialogs
            // or the previous screen.
            UIUtils.hideSoftKeyboard(getActivity(), fieldsView);
            AccountManager accountManager = AccountManager.getInstance(getActivity());
            accountManager.updateAccount(account.accountId, request, new AccountManager.QueryUserAccountsListener() {
                @Override
                public void onQueryUserAccountsComplete(List<Account> accountList) {
                    if (!isActive)
                        return;

                    goBack();
                }

                @Override
                public void onQueryUserAccountsError(String error) {
                    if (!isActive)
                        return;

                    AlertUtils.displayGenericErrorDialog(getActivity(), error, false);
                }
            });

        } else {
            // No differences were found, so the method leaves without any network request.
            goBack();
        }
    }

}
