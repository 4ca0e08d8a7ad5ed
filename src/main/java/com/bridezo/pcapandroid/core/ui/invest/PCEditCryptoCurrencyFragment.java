/*
 * Provides the cryptocurrency variant of the edit-holding screen by overriding hooks of
 * PCEditHoldingFragment. It connects a fragment-scoped PCEditCryptoCurrencyViewModel to a
 * PCEditCryptoCurrencyControllerViewModel shared at activity scope. It also swaps in a list view
 * whose footer links to a price source, and an adapter that hides every non-currency prompt until
 * the first prompt is filled. Choosing a multi-option prompt hands that prompt to the controller,
 * which updates the screen for the symbol action.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.WebUtils;

public class PCEditCryptoCurrencyFragment extends PCEditHoldingFragment {
    private PCEditCryptoCurrencyControllerViewModel mControllerVm;

    @Override
    public PCEditHoldingViewModel createEditHoldingViewModel() {
        // The controller comes from the activity, so it is shared beyond this fragment. The
        // holding view model is scoped to this fragment and receives the controller before it is
        // returned, because its save callback reports success to that controller.
        mControllerVm = new ViewModelProvider(requireActivity()).get(PCEditCryptoCurrencyControllerViewModel.class);
        PCEditCryptoCurrencyViewModel vm = new ViewModelProvider(this).get(PCEditCryptoCurrencyViewModel.class);
        vm.setControllerViewModel(mControllerVm);
        return vm;
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel listViewModel) {
        // The list view supplies the crypto adapter and footer below; the view model is attached
        // before the view is handed back.
        PCFormFieldListView listView = new PCEditCryptoCurrencyListView(requireActivity());
        listView.setViewModel(listViewModel);
        return listView;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void didClickMultiOption(@NonNull FormEditPromptView promptView, @NonNull String option) {
        // The prompt is stored in the controller before the screen changes, so the next screen can
        // reach the prompt that was clicked.
        mControllerVm.setSelectCoinPrompt(promptView.prompt);
        mControllerVm.updateScreenForAction(R.string.symbol);
    }

    @Override
    public int removeItemMessageStringId() {
        return R.string.dialog_message_confirm_remove_currency;
    }

    public static class PCEditCryptoCurrencyListView extends PCFormFieldListView {
        public PCEditCryptoCurrencyListView(@NonNull Context context) {
            super(context);
        }

        @Override
        public PCFormFieldListAdapter createRecyclerViewAdapter() {
            return new PCEditCryptoCurrencyListAdapter();
        }

        @Nullable
        @Override
        public View createFooterView() {
            DefaultTextView footerView = new DefaultTextView(getContext());
            // The horizontal inset is two gutters on each side, e.g. a 16px gutter gives 32px left
            // and right; there is no vertical padding.
            int inset = getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
            footerView.setPadding(inset, 0, inset, 0);
            footerView.setInputHeaderTextSize();
            footerView.setSubtitleTextColor();
            footerView.setText(R.string.no_exchange_usd_value_cryptocurrency_message);
            // Turns the crypto_compare_text span inside the message into a link; tapping it opens
            // crypto_compare_url through WebUtils with the link text.
            TextViewUtils.setHyperlinkInText(
                    footerView,
                    getResources().getString(R.string.crypto_compare_text),
                    getResources().getString(R.string.crypto_compare_url),
                    (text, url) -> WebUtils.openWebPageLink(getContext(), url, text, null, false)
            );
            return footerView;
        }
    }

    public static class PCEditCryptoCurrencyListAdapter extends PCFormFieldListAdapter {
        @Override
        public boolean promptIsVisible(FormField prompt) {
            // Only the first part id of each prompt is checked. The currency prompt follows the
            // normal visibility rule, while every other prompt stays hidden until prompt 0 has no
            // empty values, so the remaining fields appear only after that first prompt is filled.
            if (prompt.parts.get(0).id.equals("currency")) {
                return super.promptIsVisible(prompt);
            } else {
                return !viewModel.getPrompts().get(0).hasEmptyValues();
            }
        }
    }
}
