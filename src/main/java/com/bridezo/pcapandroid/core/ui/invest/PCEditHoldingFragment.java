/*
 * Hosts the add or edit holding form on top of the add-account details flow. The base flow obtains
 * its view model through createAddAccountDetailsViewModel, which delegates to the overridable
 * createEditHoldingViewModel and keeps the result for later calls; init then loads the account and
 * optional holding from the arguments. Leaving the ticker field runs a quiet security search. The
 * primary footer button leads to a confirmed removal, and the accept menu item appears only once
 * the form has changes.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.addaccount.PCAddAccountDetailsFragment;
import com.bridezo.pcapandroid.core.ui.addaccount.PCAddAccountDetailsViewModel;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListGroupFooterView;
import com.bridezo.pcapandroid.core.util.AlertUtils;

public class PCEditHoldingFragment extends PCAddAccountDetailsFragment {
    public PCEditHoldingViewModel editHoldingViewModel;

    @Override
    public PCAddAccountDetailsViewModel createAddAccountDetailsViewModel() {
        // The field must be set here because init, didEndEditing and confirmRemoveItem all read
        // it.
        editHoldingViewModel = createEditHoldingViewModel();
        return editHoldingViewModel;
    }

    public PCEditHoldingViewModel createEditHoldingViewModel() {
        return new ViewModelProvider(requireActivity()).get(PCEditHoldingViewModel.class);
    }

    @Override
    public void init() {
        Account account = null;
        Holding holding = null;
        if (getArguments() != null) {
            // Arguments carry the user account id under ua and the holding under holding. With no
            // arguments both stay null, and a null holding makes the view model treat the form as
            // a new holding.
            long userAccountId = getArguments().getLong("ua");
            account = AccountManager.getInstance(requireActivity()).getAccountWithUserAccountId(userAccountId);
            holding = (Holding) getArguments().getSerializable("holding");
        }
        editHoldingViewModel.init(account, holding);
    }

    @Override
    public void didEndEditing(@NonNull FormEditPromptView promptView, @NonNull String promptId) {
        // Only the prompt whose id matches the view model's ticker id starts a search. Passing
        // isSubmit false keeps search errors silent and saves nothing.
        if (!promptId.equals(editHoldingViewModel.getTickerId())) return;

        editHoldingViewModel.searchSecurity(promptView.prompt.parts.get(0).value, false);
    }

    @Override
    public void didClickPromptListGroupFooterViewButton(int button) {
        // The primary footer button is the one titled by getGroupListFooterPrimaryTitle; it leads
        // to a confirmation dialog rather than removing at once.
        if (button == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonPrimary.ordinal()) {
            confirmRemoveItem();
        } else {
            super.didClickPromptListGroupFooterViewButton(button);
        }
    }

    public int removeItemMessageStringId() {
        return R.string.dialog_message_confirm_remove_holding;
    }

    public void confirmRemoveItem() {
        // Removal runs only from the dialog's confirm action; cancelling leaves the holding
        // untouched.
        AlertUtils.displayGenericCancelDialog(getActivity(), removeItemMessageStringId(), R.string.btn_remove, (dialog, which) -> {
            editHoldingViewModel.removeItem();
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The accept item is added to the base items only when the list has changes, and it is
        // always shown in the action bar.
        if (viewModel.isListModified()) {
            menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_CONTAINER, navigationItemStringResId()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }
}
