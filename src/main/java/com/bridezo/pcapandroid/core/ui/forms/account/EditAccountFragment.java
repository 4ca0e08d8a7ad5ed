/*
 * Shows an editable form for one account, found by the user account id passed in the arguments.
 * Prompt fields come from the existing adapter data if present, otherwise from AccountManager. A
 * footer offers to mark the account closed or to remove it. On submit, every prompt part is
 * validated and gathered into a parameter map, and the map is sent as an account update. When a
 * result arrives while the fragment is inactive, it is stored in inactiveSubmitSuccess or
 * inactiveSubmitFailureMessage instead of being shown. Each step looks the account up again by
 * userAccountId rather than holding it.
 */
package com.bridezo.pcapandroid.core.ui.forms.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountAdditionalAttributes;
import com.bridezo.pcapandroid.core.model.AccountTrustAttributes;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.account.CloseAccountFragment;
import com.bridezo.pcapandroid.core.ui.forms.EditPromptStepsFragment;
import com.bridezo.pcapandroid.core.ui.widget.ListItemView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal"})
public class EditAccountFragment extends EditPromptStepsFragment {

    // -1 when the arguments lack "ua"; stays 0 when there are no arguments at all.
    public long userAccountId;

    // region Initialization & Lifecycle

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            userAccountId = args.getLong("ua", -1);
        }
    }

    // endregion

    // region Create

    @Override
    public int navigationItemTitleId() {
        return R.string.edit_account;
    }

    // endregion

    // region Prompts Configuration

    @Override
    public void createPromptsListAdapter() {
        // The adapter is created only once, so its list data survives view recreation and
        // initializePrompts can reuse it.
        if (promptsListAdapter == null) {
            promptsListAdapter = new EditAccountListAdapter(getActivity());
        }
        promptsView.setAdapter(promptsListAdapter);
    }

    @Override
    public void initializePrompts() {
        // Reusing loaded fields avoids a second prompt request, for example when the view is
        // rebuilt after a configuration change.
        List fields = promptsListAdapter != null ? promptsListAdapter.getListData() : null;
        if (fields != null && !fields.isEmpty()) {
            refreshPrompts(fields);
        } else {
            // Load form field.
            Account account = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountWithUserAccountId(userAccountId);
            if (account != null) {
                ((EditAccountListAdapter) promptsListAdapter).setProductType(account.productType);
                displayLoader(true);
                AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getUserAccountEditPrompts(account, new FormField.GetFormFieldsListener() {
                    @Override
                    public void onFormFieldListenerComplete(ArrayList<FormField> result) {
                        displayLoader(false);
                        refreshPrompts(result);
                    }

                    @Override
                    public void onFormFieldListenerError(int code, String message, List<PCError> errors) {
                        displayLoader(false);
                        // While inactive, the message is kept in inactiveSubmitFailureMessage
                        // rather than shown on a detached screen.
                        if (isActive) {
                            AlertUtils.displayGenericErrorDialog(getActivity(), message, false);
                        } else {
                            inactiveSubmitFailureMessage = message;
                        }
                    }
                });
            } else {
                // No account matched, so the list is refreshed with the empty or null fields,
                // leaving the form without prompts.
                refreshPrompts(fields);
            }
        }
    }

    // endregion

    // region Footer View Configuration

    @Override
    public void createFooterView() {
        Context context = getActivity();
        LinearLayout footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Add divider between the item list and below views.
        View separatorLine = ViewUtils.addSeparatorLine(footerView);
        // Twice the gutter. With a 16px gutter, separators are indented 32px on each side, while
        // the mark-as-closed row, at half this value, is indented 16px.
        int marginValue = context.getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
        int outerPadding = ViewUtils.verticalGroupingOuterPadding(context);
        // A fresh LinearLayout params copy is built from the separator's current params, so width
        // and height are kept while margins change.
        LinearLayout.LayoutParams separatorLineParams = new LinearLayout.LayoutParams(separatorLine.getLayoutParams());
        separatorLineParams.setMargins(marginValue, outerPadding, marginValue, 0);
        separatorLine.setLayoutParams(separatorLineParams);

        // Add "mark as closed" item.
        Account account = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountWithUserAccountId(userAccountId);
        ListItemView markAsClosedView = new ListItemView(context);
        markAsClosedView.getSubtitleLabel().setVisibility(View.GONE);
        LinearLayout.LayoutParams markAsClosedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        markAsClosedParams.setMargins(marginValue / 2, 0, marginValue / 2, 0);
        markAsClosedView.setLayoutParams(markAsClosedParams);
        // With no account found, the row shows the mark-as-closed text but gets no click listener,
        // so tapping does nothing.
        if (account == null) {
            markAsClosedView.getTitleLabel().setText(getString(R.string.mark_as_closed));
        } else if (account.isClosed()) {
            // An already closed account shows "Closed" plus its formatted date and is likewise not
            // clickable.
            String displayText = getString(R.string.closed) + " " + account.getFormattedClosedDate();
            markAsClosedView.getTitleLabel().setText(displayText);
        } else {
            markAsClosedView.getTitleLabel().setText(getString(R.string.mark_as_closed));
            markAsClosedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseAccountFragment closeAccountFragment = new CloseAccountFragment();
                    Bundle closeAccountFragmentArgs = new Bundle();
                    // The account is fetched again at click time and its accountId is passed under
                    // the "ua" key to the close screen.
                    closeAccountFragmentArgs.putString("ua", AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountWithUserAccountId(userAccountId).accountId);
                    ((TimeoutToolbarActivity) getActivity()).addFragment(closeAccountFragment, closeAccountFragmentArgs);
                }
            });
        }
        footerView.addView(markAsClosedView);

        // Add divider between mark as closed and remove accounts views.
        separatorLine = ViewUtils.addSeparatorLine(footerView);
        separatorLineParams = new LinearLayout.LayoutParams(separatorLine.getLayoutParams());
        separatorLineParams.setMargins(marginValue, 0, marginValue, 0);   // indent by twice gutter on each side
        separatorLine.setLayoutParams(separatorLineParams);

        // Create remove button.
        Button removeButton = ButtonUtils.rectButtonWithTitle(context, R.string.btn_remove, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true);
        // Spacing for the remove button comes from the shared button margin helper, not from the
        // separator margins above.
        ButtonUtils.setLayoutParamMargins(removeButton, false);
        removeButton.setId(R.id.button_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemove();
            }
        });
        footerView.addView(removeButton);

        // Assign to the class variable.
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Stored in the inherited footerView field for the superclass to use.
        this.footerView = footerView;
    }

    // endregion

    // region EditableFragmentInterface

    @Override
    public void onSubmit(boolean validate) {
        // Handle any prompt post processing.
        preSubmitPrompts();

        // Validate the response and get params.
        HashMap<String, String> updateParams = new HashMap<>();
        // Fills updateParams and returns the first validation message, or null when all parts
        // pass.
        String validationErrorMessage = getUpdateParams(updateParams);
        if (validationErrorMessage != null) {
            AlertUtils.displayGenericErrorDialog(getActivity(), validationErrorMessage, false);
            // Turns the UI back on so the user can correct the reported field and submit again.
            enableUI(true);
            return;
        }

        // Perform account update.
        displayLoader(true);
        AccountManager.getInstance(getActivity()).updateAccount(userAccountId, updateParams, new AccountManager.QueryUserAccountsListener() {
            @Override
            public void onQueryUserAccountsComplete(List<Account> userAccountList) {
                displayLoader(false);
                // Reported as success whether or not an account error dialog follows.
                postSubmitFormAnalytics(true);
                if (isActive) {
                    // Only the first returned account is checked; a null or empty list goes
                    // straight to the success path.
                    Account account = userAccountList != null && !userAccountList.isEmpty() ? userAccountList.get(0) : null;
                    // A Zestimate account that comes back with an error shows its error popup
                    // instead of onSubmitSuccess, even though the update itself completed.
                    if (account != null && account.isZestimate() && account.hasError()) {
                        // If user-accounts contains an error it should be shown even if the account update was successful.
                        String message = account.getErrorPopupMessage();
                        AlertUtils.displayGenericErrorDialog(getActivity(), message, false);
                    } else {
                        onSubmitSuccess();
                    }
                } else {
                    // The success is recorded for later handling because the fragment cannot act
                    // on it now.
                    inactiveSubmitSuccess = true;
                }
            }

            @Override
            public void onQueryUserAccountsError(String errorMessage) {
                displayLoader(false);
                postSubmitFormAnalytics(false);
                if (isActive) {
                    AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage, false);
                } else {
                    inactiveSubmitFailureMessage = errorMessage;
                }
            }
        });
    }

    public void confirmRemove() {
        // Display alert that removes the account.
        Resources resources = getActivity().getResources();
        // Only the positive remove button has a listener; cancel passes null and just dismisses.
        AlertUtils.displayDialog(getActivity(), resources.getString(R.string.remove_account_confirmation_title),
                resources.getString(R.string.remove_account_confirmation_message), android.R.string.cancel, R.string.btn_remove,
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeAccount();
                    }
                }
        );
    }

    private void removeAccount() {
        // Remove account.
        Account account = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountWithUserAccountId(userAccountId);
        // The account id, not the user account id, identifies the account to remove.
        AccountManager.getInstance(getActivity()).removeAccount(account.accountId, new AccountManager.AccountRemoveListener() {
            @Override
            public void onAccountRemoveComplete() {
                //all good, take the user back
                if (isActive) {
                    // On success while active, leaves the form by back navigation. If inactive,
                    // neither success nor error is recorded for later.
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onAccountRemoveError(String errorMessage) {
                if (isActive) {
                    AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage, false);
                }
            }
        });
    }

    // endregion

    // region Private Methods

    private String getUpdateParams(HashMap<String, String> updateParams) {
        // Get original account to compare field values.
        Account account = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountWithUserAccountId(userAccountId);

        // Gather field values and compile into params.
        String jointAccountType = null;
        String kindOfTrust = null;
        String kindOfTrustSecondary = null;
        // Walks every part of every field in list order and stops at the first failure, so the
        // earliest invalid prompt decides the message shown.
        for (int i = 0; i < promptsListAdapter.getListData().size(); i++) {
            FormField field = promptsListAdapter.getListData().get(i);
            for (int j = 0; j < field.parts.size(); j++) {
                FormFieldPart part = field.parts.get(j);

                // Use part name if present, otherwise use field label.
                String name = !TextUtils.isEmpty(part.name) ? part.name : field.label;
                // Account type parts with neither name nor label fall back to the generic account
                // type title.
                if (TextUtils.isEmpty(name) && (part.id.equalsIgnoreCase("accountTypeGroup") ||
                        part.id.equalsIgnoreCase("accountTypeNew") || part.id.equalsIgnoreCase("accountTypeSubtype"))) {
                    name = StringUtils.getResourceString(R.string.form_title_account_type);
                }

                // Validation #1 - make sure required field isn't empty.
                if (TextUtils.isEmpty(part.value) && field.isRequired && part.isEnabled && !part.isOptional) {
                    return StringUtils.getResourceString(R.string.form_error, name);
                }

                // Validation #2 - make sure field length is within limits.
                if (part.value != null) {
                    // With both bounds set, one range message covers either violation. For min 3
                    // and max 10, the value "ab" yields the length message with "3 characters" and
                    // "10 characters". The two checks below then catch cases where only one bound
                    // is set.
                    if (part.minLength > 0 && part.maxLength > 0 && (part.value.length() < part.minLength || part.value.length() > part.maxLength)) {
                        return StringUtils.getResourceString(R.string.form_error_length, name,
                                String.format(Locale.US, "%d characters", part.minLength), String.format(Locale.US, "%d characters", part.maxLength));
                    }
                    if (part.minLength > 0 && part.value.length() < part.minLength) {
                        return StringUtils.getResourceString(R.string.form_error_min, name, String.format(Locale.US, "%d characters", part.minLength));
                    }
                    if (part.maxLength > 0 && part.value.length() > part.maxLength) {
                        return StringUtils.getResourceString(R.string.form_error_max, name, String.format(Locale.US, "%d characters", part.maxLength));
                    }

                    // Handle relevant field parts (i.e. productType).
                    if (part.id.equalsIgnoreCase("productType")) {
                        // Product Type
                        if (!part.value.equals(account.productType)) {
                            updateParams.put(part.id, part.value);
                            // Switching to LOAN clears treatedAsMortgage if the account has it
                            // set, otherwise it sets treatedAsLoan. MORTGAGE below is the mirror
                            // case.
                            if (part.value.equalsIgnoreCase("LOAN")) {
                                // Product Type (Loan)
                                if (account.treatedAsMortgage) {
                                    updateParams.put("treatedAsMortgage", "false");
                                } else {
                                    updateParams.put("treatedAsLoan", "true");
                                }
                            } else if (part.value.equalsIgnoreCase("MORTGAGE")) {
                                // Product Type (Mortgage)
                                if (account.treatedAsLoan) {
                                    updateParams.put("treatedAsLoan", "false");
                                } else {
                                    updateParams.put("treatedAsMortgage", "true");
                                }
                            }
                        }
                    } else if (part.id.equalsIgnoreCase("jointAccountType")) {
                        // Joint Account Type
                        jointAccountType = part.value;
                    } else if (part.id.equalsIgnoreCase("kindOfTrust")) {
                        // Kind of Trust
                        kindOfTrust = part.value;
                    } else if (part.id.equalsIgnoreCase("kindOfTrustSecondary")) {
                        // Kind of Trust (Secondary)
                        kindOfTrustSecondary = part.value;
                    } else if (field.isRequired) {
                        updateParams.put(part.id, part.value);
                    }
                }
            }
        }

        // Add additional attributes as json string if non-empty.
        if (jointAccountType != null || kindOfTrust != null || kindOfTrustSecondary != null) {
            AccountAdditionalAttributes additionalAttributes = new AccountAdditionalAttributes();
            additionalAttributes.trust = new AccountTrustAttributes();
            additionalAttributes.jointAccountType = jointAccountType;
            additionalAttributes.trust.kindOfTrust = kindOfTrust;
            additionalAttributes.trust.kindOfTrustSecondary = kindOfTrustSecondary;
            updateParams.put("additionalAttributes", additionalAttributes.getJsonString());
        }

        // No errors.
        return null;
    }

    // endregion
}
