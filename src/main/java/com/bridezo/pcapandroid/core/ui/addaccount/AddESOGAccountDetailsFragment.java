/*
 * Builds the add-account form for an ESOG account, keeps references to its company-name field and
 * unvested-options checkbox, and submits both through AccountManager. init runs the steps in a
 * fixed order: getPrompts fills formFields and instructions, then createInputFields builds rows
 * from formFields and picks out the two widgets that addAccount later reads. The outcome of
 * account creation goes back to the hosting AddAccountActivity.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.ui.widget.PCCheckBox;
import com.bridezo.pcapandroid.core.ui.widget.PCMultiInputListItem;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.util.List;

public class AddESOGAccountDetailsFragment extends AddAccountDetailsFragment {
    public EditText companyNameEditText;
    public PCCheckBox trackVestedOptionsCheckBox;

    @Override
    public void init() {
        getUpdateItem();

        // Must run before createInputFields, which iterates formFields.
        getPrompts();
        createHeaderView();
        createInputFields();       
        if (instructions.length() > 0) addInstructionsText(instructions);
        createButtonView();
        createFooterView();
    }

    @Override
    public void getPrompts() {
        if (account != null) {
            formFields = account.getPrompts(true);
            // Unlike the site branch, an existing account gets no default instructions when it has
            // none.
            instructions = account.nextAction.getAdditionalInstructions();            
        } else if (site != null) {
            formFields = site.getPrompts(true);
            instructions = this.site.getAdditionalInstructions();
            // A site without its own instructions falls back to the generic grant instructions
            // string.
            if (instructions.length() == 0) {
                instructions = getString(R.string.grant_instructions);
            }          
        }
        // Only non-empty instructions are converted to HTML for display in a web view.
        if (instructions != null && !instructions.isEmpty())
            instructions = StringUtils.htmlTextForWebView(instructions, 15, 0);
    }

    /**
     * Left empty so this form shows no login aggregation hint.
     */
    @Override
    public void createLoginAggregationHint() {

    }

    @Override
    public void createInputFields() {
        super.createInputFields();

        for (int i = 0; i < formFields.size(); ++i) {
            FormField ff = formFields.get(i);
            int formFieldPartCount = ff.parts.size();
            for (int j = 0; j < formFieldPartCount; ++j) {
                FormFieldPart ffp = ff.parts.get(j);
                if (ffp.id.equals("companyName")) {
                    // Form field i sits at child index i + 1 of fieldsView, so child 0 is not a
                    // field row; for example, field 0 maps to child 1.
                    PCMultiInputListItem item = (PCMultiInputListItem) fieldsView.getChildAt(i+1);
                    companyNameEditText = item.getEditTextForPartIndex(j);
                } else if (ffp.id.equals("trackOnlyUnvestedOptions")) {
                    PCMultiInputListItem item = (PCMultiInputListItem) fieldsView.getChildAt(i+1);
                    // The part is about tracking only unvested options; addAccount inverts the
                    // checkbox state to derive skipVestedOptions.
                    trackVestedOptionsCheckBox = item.getCheckBoxForPartIndex(j);
                }
            }
        }
    }

    @Override
    public void addAccount(String accountName) {
        // Depends on createInputFields having found a companyName part.
        final String companyName = companyNameEditText.getText().toString();
        // Checked means track only unvested options, so checked gives false and unchecked gives
        // true.
        final boolean skipVestedOptions = !trackVestedOptionsCheckBox.isChecked();

        AccountManager.getInstance(this.getActivity()).createESOGAccount(site, accountName, companyName, skipVestedOptions, new AccountManager.QueryUserAccountsListener() {

            @Override
            public void onQueryUserAccountsComplete(List<Account> array) {
                Log.d("AddAccountDetails", "onQueryUserAccountsComplete");
                // Results that arrive after the fragment is no longer active are ignored.
                if (!isActive) return;
                Log.d("AddAccountDetails", "onQueryUserAccountsComplete 1");

                AddAccountActivity activity = (AddAccountActivity) getActivity();
                // Only the first returned account is used; an empty list reports null to the
                // activity.
                Account account = array.isEmpty() ? null : array.get(0);
                if (array.isEmpty()) {
                    activity.onAddAccountAdded(site, null);
                } else {

                    activity.onAddAccountAdded(site, account);
                }
            }

            @Override
            public void onQueryUserAccountsError(String errorMessage) {
                if (!isActive) return;
                // Re-enables the links and the action button so the user can retry after the error
                // dialog.
                setlinksEnabled(true);
                Button btn_action = AddESOGAccountDetailsFragment.this.btn_action;
                if (btn_action != null) btn_action.setEnabled(true);
                AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage, false);
            }
        });
    }
}
