/*
 * Builds the main transaction-details screen on a form-field list coordinator. It fetches the
 * activity-scoped controller and details ViewModels, fills the details ViewModel from the
 * controller's transaction, account and flag, and supplies its own list view. Clicks on category
 * or tags multi-option fields store the prompt in the controller and advance its screen, while
 * group footer buttons add or undo splits. The nested list view draws a header with date, amount
 * and account. Its footer differs between the parent list (split, hide-duplicate, advisor message,
 * cancel) and each split sub-list (delete split).
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.account.AccountInfoHeaderView;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorFragment;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListGroupFooterView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.ui.widget.CheckboxListItem;
import com.bridezo.pcapandroid.core.ui.widget.PCFormFieldListCollectionHeaderView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;

public class PCTransactionDetailsFragment extends PCFormFieldListCoordinatorFragment {
    private PCTransactionDetailsControllerViewModel mControllerViewModel;
    private PCTransactionDetailsViewModel mDetailsViewModel;

    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        // requireActivity() shares the instances the activity created and throws if this fragment
        // is not attached.
        mControllerViewModel = new ViewModelProvider(requireActivity()).get(PCTransactionDetailsControllerViewModel.class);
        mDetailsViewModel = new ViewModelProvider(requireActivity()).get(PCTransactionDetailsViewModel.class);

        // Both ViewModels are activity-scoped, so each createViewModel call relinks the controller
        // and runs initWithTransaction again on the same details instance.
        mDetailsViewModel.setControllerViewModel(mControllerViewModel);
        // Transaction and account may be null here when the id lookup found nothing.
        mDetailsViewModel.initWithTransaction(mControllerViewModel.getTransaction(), mControllerViewModel.getAccount(), mControllerViewModel.isFromPcb());
        return mDetailsViewModel;
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel listViewModel) {
        PCTransactionDetailsListView listView = new PCTransactionDetailsListView(requireActivity());
        // Set before the list view builds its header or footer, because both methods dereference
        // these fields.
        listView.setViewModels(mControllerViewModel, mDetailsViewModel);
        listView.setViewModel(listViewModel);
        return listView;
    }

    @Override
    public void didClickMultiOption(@NonNull FormEditPromptView view, @NonNull String fieldName) {
        // The base class handles the click first; the branches below then switch screens.
        super.didClickMultiOption(view, fieldName);
        // A substring match, tested before tags, so a field name containing both words goes to the
        // category screen.
        if (fieldName.contains("category")) {
            mControllerViewModel.setCategoryPrompt(view.prompt);
            mControllerViewModel.updateScreenForAction(R.string.category);
        } else if (fieldName.contains("tags")) {
            mControllerViewModel.setTagsPrompt(view.prompt);
            mControllerViewModel.updateScreenForAction(R.string.tags);
        }
    }

    @Override
    public View createSubListHeaderView(PCFormFieldListViewModel fieldListViewModel) {
        // Each split sub-list gets its own header with the split title and icon.
        return new PCSplitTransactionHeaderView(requireActivity());
    }

    @Override
    public void didClickPromptListGroupFooterViewButton(int button) {
        // The button arrives as an ordinal of the footer button enum: primary adds a split,
        // secondary undoes splits, and any other value is ignored.
        if (button == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonPrimary.ordinal()) {
            mDetailsViewModel.addSplitTransaction();
        } else if (button == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonSecondary.ordinal()) {
            mDetailsViewModel.undoSplits();
        }
    }

    public static class PCSplitTransactionHeaderView extends PCFormFieldListCollectionHeaderView {
        public PCSplitTransactionHeaderView(Context context) {
            super(context);
            getTextView().setText(R.string.split_transactions_header_title);
        }

        @Override
        public View createIconView(Context context) {
            // The cast relies on the base class returning an ImageView; the split icon is tinted
            // with the default text color.
            ImageView iconView = (ImageView) super.createIconView(context);
            iconView.setImageDrawable(DrawableUtils.setDrawableColor(context, R.drawable.ic_split_transaction, PCColors.defaultTextColor()));
            return iconView;
        }
    }

    /**
     * Renders the details list and owns the header and footer views, routing footer clicks through
     * onClick to the two ViewModels.
     */
    public static class PCTransactionDetailsListView extends PCFormFieldListView implements View.OnClickListener {
        private PCTransactionDetailsViewModel mDetailsViewModel;
        private PCTransactionDetailsControllerViewModel mControllerViewModel;

        /**
         * Both views are created in createParentFooterView and compared by identity in onClick;
         * each parent footer build replaces them.
         */
        private CheckboxListItem mHideDuplicateView;
        private DefaultTextView mFooterMsgTextView;

        public PCTransactionDetailsListView(Context context) {
            super(context);
        }

        public void setViewModels(PCTransactionDetailsControllerViewModel controllerViewModel, PCTransactionDetailsViewModel detailsViewModel) {
            mControllerViewModel = controllerViewModel;
            mDetailsViewModel = detailsViewModel;
        }

        @Override
        public void onClick(View v) {
            // After toggling, the checkbox is set from the ViewModel's state, so it always shows
            // the stored value rather than its own click state.
            if (v == mHideDuplicateView) {
                mDetailsViewModel.toggleDuplicate();
                mHideDuplicateView.setChecked(mDetailsViewModel.isDuplicate());
            } else if (v == mHideDuplicateView.getInfoButton()) {
                // The info button beside the checkbox only shows an FAQ alert and changes no
                // state.
                AlertUtils.displayPopupAlert(getContext(), 0, R.string.hide_duplicate_faq_message, null);
            } else if (v == mFooterMsgTextView) {
                // The advisor message opens the contact screen only when the ViewModel reports the
                // footer as clickable.
                if (mDetailsViewModel.isFooterClickable()) {
                    mControllerViewModel.updateScreenForAction(R.string.title_contact_advisor);
                }
            }
        }

        @Nullable
        @Override
        public View createHeaderView() {
            final Context context = getContext();
            int gutter = getResources().getDimensionPixelSize(R.dimen.gutter);
            // With a gutter of 8 px, the header gets 16 px side padding, 8 px top and none at the
            // bottom.
            int doubleGutter = gutter * 2;

            LinearLayout headerView = new LinearLayout(context);
            headerView.setOrientation(LinearLayout.VERTICAL);
            headerView.setPadding(doubleGutter, gutter, doubleGutter, 0);

            View labelSeparator = ViewUtils.newLabelSeparator(context, 0);
            headerView.addView(labelSeparator);
            // The date is shown in the label separator's text1 child, which must be a
            // DefaultTextView.
            DefaultTextView dateView = labelSeparator.findViewById(android.R.id.text1);
            AutomationUtils.setAutomationTagForComponent("TransactionDetailsDate", dateView);
            DefaultTextView amountView = new DefaultTextView(context);
            amountView.setTextSize(24);
            amountView.setBold(true);
            amountView.setPadding(0, gutter, 0, doubleGutter);
            AutomationUtils.setAutomationTagForComponent("TransactionDetailsAmountView", amountView);
            headerView.addView(amountView);
            AccountInfoHeaderView accountView = new AccountInfoHeaderView(context);
            accountView.setPadding(0, gutter, 0, 0);
            headerView.addView(accountView);

            // Without a transaction the date and amount views stay empty, and without an account
            // the account view stays unset.
            if (mControllerViewModel.getTransaction() != null) {
                dateView.setText(mControllerViewModel.getTransaction().getFormattedDate());
                amountView.setText(mControllerViewModel.getTransaction().getFormattedAmount(true, 2));
            }

            if (mControllerViewModel.getAccount() != null) {
                accountView.setAccount(mControllerViewModel.getAccount(), false, false);
            }

            return headerView;
        }

        /**
         * Footer for the parent list; each row's visibility comes from the details ViewModel when
         * the footer is built, and hidden rows use GONE so they take no space.
         */
        private View createParentFooterView() {
            final Context context = getContext();
            int gutter = getResources().getDimensionPixelSize(R.dimen.gutter);
            int doubleGutter = gutter * 2;

            LinearLayout footerView = new LinearLayout(context);
            footerView.setOrientation(LinearLayout.VERTICAL);
            footerView.setPadding(doubleGutter, doubleGutter, doubleGutter, 0);

            LinearLayout splitLayout = new LinearLayout(context);
            splitLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            Button splitButton = ButtonUtils.rectButtonWithTitle(context, StringUtils.getResourceString(R.string.split_this_transaction), ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true, mDetailsViewModel.isUncategorized());
            ButtonUtils.setLayoutParamMargins(splitButton, false,  true);
            splitLayout.addView(splitButton);
            footerView.addView(splitLayout);
            // Does the same as the group footer's primary button.
            splitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDetailsViewModel.addSplitTransaction();
                }
            });
            splitLayout.setVisibility(mDetailsViewModel.allowSplits() ? View.VISIBLE : View.GONE);

            // Kept in a field so onClick can tell the checkbox apart from its info button.
            mHideDuplicateView = new CheckboxListItem(context);
            mHideDuplicateView.setChecked(mDetailsViewModel.isDuplicate());
            mHideDuplicateView.setPadding(0, 0, 0, 0);
            mHideDuplicateView.setBackground(null);
            mHideDuplicateView.setData(StringUtils.getResourceString(R.string.hide_duplicate), null);
            mHideDuplicateView.setOnClickListener(this);
            mHideDuplicateView.getInfoButton().setVisibility(VISIBLE);
            mHideDuplicateView.getInfoButton().setOnClickListener(this);
            mHideDuplicateView.setVisibility(mDetailsViewModel.showIsDuplicate() ? VISIBLE : GONE);
            footerView.addView(mHideDuplicateView);

            mFooterMsgTextView = new DefaultTextView(context);
            mFooterMsgTextView.setText(mDetailsViewModel.getFooterText());
            mFooterMsgTextView.setPadding(0, gutter, 0, doubleGutter);
            mFooterMsgTextView.setSmallTextSize();
            mFooterMsgTextView.setOnClickListener(this);
            mFooterMsgTextView.setVisibility(mDetailsViewModel.showFooterMessage() ? VISIBLE : GONE);
            footerView.addView(mFooterMsgTextView);

            LinearLayout cancelLayout = new LinearLayout(context);
            cancelLayout.setPadding(0, gutter, 0, doubleGutter);
            cancelLayout.setGravity(Gravity.CENTER);
            Button cancelButton = ButtonUtils.rectButtonWithTitle(context, R.string.btn_cancel, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true);
            ButtonUtils.setButtonLayoutParamMargins(cancelButton, false, false);
            // Asks for confirmation first: only the positive button runs cancelTransaction, and
            // the negative button has no listener.
            cancelButton.setOnClickListener(view -> {
                DialogInterface.OnClickListener onClickListener = (dialog, which) -> mDetailsViewModel.cancelTransaction();

                AlertUtils.displayDialog(context, R.string.cancel_transaction_message, R.string.yes, R.string.no, onClickListener, null);
            });
            cancelLayout.addView(cancelButton);
            cancelLayout.setVisibility(mDetailsViewModel.showCancel() ? VISIBLE : GONE);
            footerView.addView(cancelLayout);

            // RecyclerView.LayoutParams with match-parent width let the footer span the list.
            footerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return footerView;
        }

        /**
         * Footer for a split sub-list, holding only a delete button.
         */
        private View createSplitFooterView() {
            Context context = getContext();
            LinearLayout footerView = new LinearLayout(context);
            footerView.setGravity(Gravity.CENTER_HORIZONTAL);
            Button deleteButton = ButtonUtils.rectButtonWithTitle(context, StringUtils.getResourceString(R.string.split_transaction_delete_title), ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true);
            ButtonUtils.setLayoutParamMargins(deleteButton, true, true);
            footerView.addView(deleteButton);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // viewModel is read when clicked, so this deletes the sub-list this list view
                    // holds at that moment.
                    mDetailsViewModel.deleteSplit(viewModel);
                }
            });

            int gutter = getResources().getDimensionPixelSize(R.dimen.gutter);
            // The footer is inset by one gutter on each side and gets the default background
            // color.
            ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(gutter, 0, gutter, 0);
            footerView.setLayoutParams(params);

            footerView.setBackgroundColor(PCColors.defaultBackgroundColor());
            return footerView;
        }

        @Nullable
        @Override
        public View createFooterView() {
            // Each call builds new views, and building the parent footer also replaces the views
            // onClick compares against.
            return viewModel.isSubList() ? createSplitFooterView() : createParentFooterView();
        }
    }
}
