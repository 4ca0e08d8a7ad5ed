/*
 * Holds the state and server calls behind the add or edit holding form. init records the account
 * and holding, builds a single list view model, and fills it with prompts whose ticker and price
 * parts are enabled by the editability rules. Submitting first searches the ticker with isSubmit
 * true; only a successful search leads to updateHolding, and success there, like a successful
 * removal, posts FINISH. Subclasses change the prompts, list view model, ticker id and title
 * through overridable methods. PCEditHoldingListViewModel keeps references to the ticker, price
 * and description parts so search results can be written into them.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.net.entity.classes.SearchSecurityEntity;
import com.bridezo.pcapandroid.core.ui.addaccount.PCAddAccountDetailsViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.Collections;
import java.util.List;

public class PCEditHoldingViewModel extends PCAddAccountDetailsViewModel {

    /**
     * Null means a new holding is being added; it is set in init.
     */
    private Holding mHolding = null;
    public PCEditHoldingListViewModel editHoldingListVM;
    private boolean mIsNew = false;

    public void init(@Nullable Account account, @Nullable Holding holding) {
        mAccount = account;
        mHolding = holding;
        // mIsNew is derived from the holding here and is not changed elsewhere.
        mIsNew = mHolding == null;
        editHoldingListVM = createEditHoldingListViewModel();
        // This must come before setPrompts, which calls back into this view model for the ticker
        // id.
        editHoldingListVM.setEditHoldingViewModel(this);
        editHoldingListVM.setIsSubList(false);
        editHoldingListVM.setShowHeader(false);
        List<FormField> prompts = createEditHoldingPrompts();
        for (FormField prompt : prompts) {
            for (FormFieldPart part : prompt.parts) {
                // Flags are set on the parts before setPrompts, so the list starts with the right
                // fields locked.
                if (part.id.equals(getTickerId())) {
                    part.isEnabled = isTickerEditable();
                } else if (part.id.equals(getPriceId())) {
                    part.isEnabled = isPriceEditable();
                }
            }
        }
        editHoldingListVM.setPrompts(prompts);
        setListViewModels(Collections.singletonList(editHoldingListVM));
    }

    public PCEditHoldingListViewModel createEditHoldingListViewModel() {
        PCEditHoldingListViewModel listViewModel = new PCEditHoldingListViewModel();
        listViewModel.setShowFooter(false);
        return listViewModel;
    }

    public List<FormField> createEditHoldingPrompts() {
        return Holding.getPrompts(mHolding);
    }

    @Nullable
    @Override
    public String getTitle() {
        return mIsNew ? StringUtils.getResourceString(R.string.add_holding) : StringUtils.getResourceString(R.string.edit_holding);
    }

    @Override
    public void onSubmit() {
        // Saving never happens directly: the current ticker is searched first. An empty ticker
        // ends the call in searchSecurity, with nothing saved and no error shown.
        searchSecurity(editHoldingListVM.mTickerPart.value, true);
    }

    public void searchSecurity(String search, boolean isSubmit) {
        // Empty or null search text returns before any loading state is posted.
        if (TextUtils.isEmpty(search)) return;

        isLoadingLiveData.postValue(true);
        HoldingsManager.getInstance(ApplicationUtils.getApplicationContext()).searchSecurity(search, new HoldingsManager.SearchSecurityListener() {
            @Override
            public void onSearchSecurityComplete(SearchSecurityEntity entity) {
                isLoadingLiveData.postValue(false);
                // Results are always written into the fields; only a submit search goes on to
                // save.
                editHoldingListVM.updateWithSecurity(entity, isSubmit);
                if (isSubmit) {
                    updateItemAfterSecuritySearch();
                }
            }

            @Override
            public void onSearchSecurityError(String errorMessage) {
                isLoadingLiveData.postValue(false);
                // Errors from a search started by leaving the field are dropped; only a submit
                // reports them.
                if (isSubmit) {
                    errorMessageLiveData.postValue(errorMessage);
                }
            }
        });
    }

    public void updateItemAfterSecuritySearch() {
        isLoadingLiveData.postValue(true);
        // The full prompt list and mIsNew are sent along with the holding. mAccount must be
        // non-null here, since its user account id is read directly.
        HoldingsManager.getInstance(ApplicationUtils.getApplicationContext()).updateHolding(
                mHolding,
                mAccount.userAccountId,
                getListViewModels().get(0).getPrompts(),
                mIsNew,
                new HoldingsManager.UpdateHoldingListener() {
                    @Override
                    public void onUpdateHoldingComplete(Holding holding) {
                        isLoadingLiveData.postValue(false);
                        mAddAccountDetailsScreenLiveData.postValue(AddAccountDetailsScreen.FINISH);
                    }

                    @Override
                    public void onUpdateHoldingError(String errorMessage) {
                        isLoadingLiveData.postValue(false);
                        errorMessageLiveData.postValue(errorMessage);
                    }
                }
        );
    }

    public void removeItem() {
        isLoadingLiveData.postValue(true);
        // Removes the stored holding; on success the screen is finished the same way as after a
        // save.
        HoldingsManager.getInstance(ApplicationUtils.getApplicationContext()).removeHolding(
                mHolding,
                new HoldingsManager.UpdateHoldingListener() {
                    @Override
                    public void onUpdateHoldingComplete(Holding holding) {
                        isLoadingLiveData.postValue(false);
                        mAddAccountDetailsScreenLiveData.postValue(AddAccountDetailsScreen.FINISH);
                    }

                    @Override
                    public void onUpdateHoldingError(String errorMessage) {
                        isLoadingLiveData.postValue(false);
                        errorMessageLiveData.postValue(errorMessage);
                    }
                }
        );
    }

    @Nullable
    @Override
    public String getGroupListFooterPrimaryTitle() {
        // A new holding gets no primary footer title; an existing one gets the remove label, and
        // the fragment routes that button to confirmRemoveItem.
        return mIsNew ? null : StringUtils.getResourceString(R.string.btn_remove);
    }

    @Nullable
    public Holding getHolding() {
        return mHolding;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public boolean isTickerEditable() {
        // Because mIsNew is true exactly when mHolding is null, this is true only for new
        // holdings. For example, an existing holding that is not market priced still has a locked
        // ticker.
        return (mHolding == null || !mHolding.isMarketPriced()) && mIsNew;
    }

    public boolean isPriceEditable() {
        // This is true for new holdings and for existing ones that are not market priced; a market
        // priced holding keeps its price part locked.
        return mHolding == null || !mHolding.isMarketPriced();
    }

    public static class PCEditHoldingListViewModel extends PCFormFieldListViewModel {
        private PCEditHoldingViewModel mEditHoldingViewModel;

        public void setEditHoldingViewModel(PCEditHoldingViewModel viewModel) {
            mEditHoldingViewModel = viewModel;
        }

        private FormFieldPart mTickerPart;
        public FormFieldPart mPricePart;
        private FormFieldPart mDescriptionPart;

        @Override
        public void setPrompts(List<FormField> prompts) {
            super.setPrompts(prompts);
            // Caches the parts by id each time prompts are set. If several parts share an id, the
            // last one wins, and an id that is absent leaves the earlier reference in place.
            for (FormField formField : getPrompts()) {
                for (FormFieldPart ffp : formField.parts) {
                    if (ffp.id.equals(mEditHoldingViewModel.getTickerId())) {
                        mTickerPart = ffp;
                    } else if (ffp.id.equals(getPriceId())) {
                        mPricePart = ffp;
                    } else if (ffp.id.equals(getDescriptionId())) {
                        mDescriptionPart = ffp;
                    }
                }
            }
        }

        public void updateWithSecurity(@Nullable SearchSecurityEntity security, boolean isSubmit) {
            // With no match at all, description and price are unlocked for manual entry and their
            // values are kept.
            if (security == null) {
                mDescriptionPart.isEnabled = true;
                mPricePart.isEnabled = true;
            } else {
                // For a submit search, missing data never clears what the user typed. For a
                // field-exit search it does, e.g. a result with no symbol, description or price
                // empties all three fields.
                if (security.spData.symbol == null) {
                    if (!isSubmit) {
                        mTickerPart.value = "";
                    }
                } else {
                    mTickerPart.value = security.spData.symbol;
                }
                if (security.spData.description == null) {
                    if (!isSubmit) {
                        mDescriptionPart.value = "";
                        mDescriptionPart.isEnabled = true;
                    }
                } else if (mEditHoldingViewModel.isNew()) {
                    mDescriptionPart.value = security.spData.description;
                    mDescriptionPart.isEnabled = false;
                }
                if (security.spData.currentPrice == null) {
                    if (!isSubmit) {
                        mPricePart.value = "";
                        mPricePart.isEnabled = true;
                    }
                } else {
                    // A found price is formatted as currency with 4 passed as the digit argument,
                    // then locked.
                    mPricePart.value = FormatNumberUtils.formatCurrency(security.spData.currentPrice.doubleValue(), false, false, false, 4);
                    mPricePart.isEnabled = false;
                }
            }
            // This is posted for every outcome so the list redraws the changed parts.
            mNeedsRefreshLiveData.postValue(true);
        }
    }

    public static String getDescriptionId() {
        return "description";
    }

    public static String getPriceId() {
        return "price";
    }

    /**
     * Unlike the price and description ids, this is an instance method, so subclasses can use a
     * different ticker part id.
     */
    public String getTickerId() {
        return "ticker";
    }
}
