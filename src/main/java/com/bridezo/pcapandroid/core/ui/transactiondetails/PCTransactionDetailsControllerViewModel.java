/*
 * Holds the shared state of the transaction-details flow and turns user actions into screen
 * ordinals pushed through PCViewModel's screen methods. The listening activity reads those
 * ordinals back through getTransactionDetailsScreen. It keeps a transaction loaded once by id, the
 * account found from that transaction, a source flag, and the prompts and category or tag being
 * edited. Fragments read these through the single activity-scoped instance.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel;

public class PCTransactionDetailsControllerViewModel extends PCViewModel {
    public enum TransactionDetailsScreen {
        DETAILS,
        CATEGORY,
        CUSTOM_TAG,
        CONTACT_ADVISOR,
        EDIT_CATEGORY,
        EDIT_TAG,
        DISMISS,
    }

    /**
     * Maps an ordinal back to its constant, so the enum order must match the ordinals pushed;
     * reordering the constants changes which screen each number selects.
     */
    public static TransactionDetailsScreen getTransactionDetailsScreen(int screen) {
        return TransactionDetailsScreen.values()[screen];
    }

    @Override
    public void initializeModel() {
        pushScreen(TransactionDetailsScreen.DETAILS.ordinal(), true);
    }

    public void updateScreenForAction(Integer actionResId) {
        // actionResId is unboxed for each comparison, so a null argument throws; an id matching no
        // branch pushes nothing.
        if (actionResId == R.string.category) {
            // Leaving the edit screen pops EDIT_CATEGORY and pushes DISMISS, which the activity
            // turns into a back press that removes the edit fragment.
            if (getScreen() == TransactionDetailsScreen.EDIT_CATEGORY.ordinal()) {
                popScreen();
                pushScreen(TransactionDetailsScreen.DISMISS.ordinal(), false);
            } else {
                pushScreen(TransactionDetailsScreen.CATEGORY.ordinal(), false);
            }
        } else if (actionResId == R.string.transaction_details) {
            // The details action on the details screen dismisses it; from any other screen it
            // pushes DETAILS again, which the activity adds as a root fragment.
            if (getScreen() == TransactionDetailsScreen.DETAILS.ordinal()) {
                pushScreen(TransactionDetailsScreen.DISMISS.ordinal(), false);
            } else {
                pushScreen(TransactionDetailsScreen.DETAILS.ordinal(), true);
            }
        } else if (actionResId == R.string.title_contact_advisor) {
            pushScreen(TransactionDetailsScreen.CONTACT_ADVISOR.ordinal(), false);
        } else if (actionResId == R.string.edit_category) {
            pushScreen(TransactionDetailsScreen.EDIT_CATEGORY.ordinal(), false);
        } else if (actionResId == R.string.edit_tag) {
            pushScreen(TransactionDetailsScreen.EDIT_TAG.ordinal(), false);
        } else if (actionResId == R.string.tags) {
            // Mirrors the category branch: leaving EDIT_TAG pops it and dismisses, otherwise the
            // tags list is shown.
            if (getScreen() == TransactionDetailsScreen.EDIT_TAG.ordinal()) {
                popScreen();
                pushScreen(TransactionDetailsScreen.DISMISS.ordinal(), false);
            } else {
                pushScreen(TransactionDetailsScreen.CUSTOM_TAG.ordinal(), false);
            }
        }
    }

    private Account mAccount;
    private Transaction mTransaction;
    private boolean mIsFromPcb;
    /**
     * Prompts are stored by the details fragment just before it moves to the category or tags
     * screen.
     */
    private FormField mCategoryPrompt;
    private FormField mTagsPrompt;
    /**
     * Edit fields stay 0 or null until set.
     */
    private long mEditCategoryId;
    private String mEditCategoryName;
    private long mEditTagId;
    private String mEditTagName;

    public void setTransactionId(long transactionId) {
        // A recreated activity calls this again with the same instance, and the held transaction
        // is kept instead of being reloaded.
        if (mTransaction != null) { // Only set once
            return;
        }
        Transaction transaction = PCTransactionDetailsViewModelUtils.getTransactionManager().getTransactionWithTransactionId(transactionId);
        // An unknown id leaves both transaction and account null.
        if (transaction == null) {
            return;
        }
        mTransaction = transaction.clone();
        // The account is found through the held transaction's userAccountId and can still be null,
        // hence the @Nullable getter.
        mAccount = PCTransactionDetailsViewModelUtils.getAccountManager().getAccountWithUserAccountId(mTransaction.userAccountId);
    }

    @Nullable
    public Transaction getTransaction() {
        return mTransaction;
    }

    @Nullable
    public Account getAccount() {
        return mAccount;
    }

    public void setIsFromPcb(boolean fromPcb) {
        mIsFromPcb = fromPcb;
    }

    public boolean isFromPcb() {
        return mIsFromPcb;
    }

    public FormField getCategoryPrompt() {
        return this.mCategoryPrompt;
    }

    public void setCategoryPrompt(FormField formField) {
        this.mCategoryPrompt = formField;
    }

    public FormField getTagsPrompt() {
        return this.mTagsPrompt;
    }

    public void setTagsPrompt(FormField formField) {
        this.mTagsPrompt = formField;
    }

    public long getEditCategoryId() {
        return mEditCategoryId;
    }

    public void setEditCategoryId(long categoryId) {
        this.mEditCategoryId = categoryId;
    }

    public String getEditCategoryName() {
        return mEditCategoryName;
    }

    public void setEditCategoryName(String categoryName) {
        this.mEditCategoryName = categoryName;
    }

    public long getEditTagId() {
        return mEditTagId;
    }

    public void setEditTagId(long tagId) {
        mEditTagId = tagId;
    }

    public String getEditTagName() {
        return mEditTagName;
    }

    public void setEditTagName(String tagName) {
        mEditTagName = tagName;
    }
}
