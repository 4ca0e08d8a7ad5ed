/*
 * Backs the transaction details screen: it builds editable form prompts from a transaction, checks
 * the user's edits and saves them through the transaction manager. initWithTransaction runs once
 * and lays out a parent list with the description, plus category and tags when there are no
 * splits, followed by one sub-list per split. addSplitTransaction, undoSplits and deleteSplit
 * reshape those lists. onSubmit checks that the split amounts add up to the total. It then saves
 * the parent transaction, chaining to updateTransactionSplits where needed. The controller view
 * model supplies the live Transaction and Account, so setControllerViewModel must be called before
 * any other method.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.PCTransactionCustomTags;
import com.bridezo.pcapandroid.core.model.PCTransactionSplit;
import com.bridezo.pcapandroid.core.model.PCTransactionTag;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * getListViewModels() holds the parent list at index 0 and any split lists after it.
 * getListViewModels(0) yields the split sub-lists, each with prompt 0 = [category part, amount
 * part] and prompt 1 = [tags part]. In the parent list, prompt 0 is the description, prompt 1 the
 * category and prompt 2 the tags, the last two present only while unsplit.
 */
public class PCTransactionDetailsViewModel extends PCFormFieldListCoordinatorViewModel {

    /**
     * Stays -1 until initWithTransaction runs; initWithTransaction also checks it so that it
     * initialises only once.
     */
    private long mTransactionId = -1;
    private PCTransactionDetailsControllerViewModel mControllerViewModel;
    private String mTransactionReferenceId = "";
    /**
     * Null until initWithTransaction copies the transaction's flag. The saved form state is
     * compared against mUpdatedIsDuplicate, which toggleDuplicate flips.
     */
    private Boolean mOriginalIsDuplicate = null;
    private boolean mUpdatedIsDuplicate = false;
    /**
     * These display flags and the footer text are computed once in initWithTransaction and
     * afterwards only read through the getters below.
     */
    private boolean mShowIsDuplicate = true;
    private boolean mShowFooterMessage = false;
    private CharSequence mFooterText = null;
    private boolean mIsFooterClickable = false;
    private boolean mShowCancel = false;

    @Override
    @Nullable
    public String getTitle() {
        return StringUtils.getResourceString(R.string.transaction_details);
    }

    /**
     * Every method that reads the transaction dereferences this field, so it must be set before
     * initWithTransaction or any other call.
     */
    public void setControllerViewModel(PCTransactionDetailsControllerViewModel transactionDetailsControllerViewModel) {
        mControllerViewModel = transactionDetailsControllerViewModel;
    }

    /**
     * Copies the picked category back into the controller's Transaction, so later prompts built
     * from transaction.categoryId reflect it. Those are the default category of a new split and
     * the prompts restored by undoSplits.
     */
    @Override
    public void notifyFormFieldChanged() {
        super.notifyFormFieldChanged();
        final Transaction transaction = mControllerViewModel.getTransaction();
        if (transaction == null) {
            return;
        }

        final PCFormFieldListViewModel formFieldListViewModel = getListViewModels().get(0);
        // More than one prompt means the parent still holds the category prompt at index 1, i.e.
        // the transaction is not being split.
        if (formFieldListViewModel.getPrompts().size() > 1) {
            final FormField categoryField = formFieldListViewModel.getPrompts().get(1);
            final FormFieldPart category = categoryField.parts.get(0);
            transaction.categoryId = Long.parseLong(category.value);
        }

    }

    /**
     * Also reports a change when a split list has no id (a new split), when the duplicate flag
     * differs from the original, or when the split count differs from the transaction's stored
     * splits.
     */
    @Override
    public boolean isListModified() {
        final Transaction transaction = mControllerViewModel.getTransaction();
        if (transaction == null) {
            return false;
        }

        // Split lists built from stored splits get the split's userTransactionId as their id, so
        // an empty id marks one added in this session.
        for (PCFormFieldListViewModel formFieldListViewModel : getListViewModels(0)) {
            if (TextUtils.isEmpty(formFieldListViewModel.getId())) {
                return true;
            }
        }

        return super.isListModified() ||
                mUpdatedIsDuplicate != mOriginalIsDuplicate ||
                getListViewModels(0).size() != transaction.splits.size();
    }

    /**
     * Validation runs first and posts an error without saving: the remainder must be exactly zero
     * and no split may have a zero or empty amount. Only then is the parent transaction saved, and
     * the splits are saved after it or directly.
     */
    @Override
    public void onSubmit() {
        final BigDecimal remainingAmount = getRemainingAmount(0);
        // Example: a 100.00 transaction split into 60.00 and 30.00 leaves 10.00, so the
        // remaining-amount message is posted and nothing is saved.
        if (remainingAmount.compareTo(BigDecimal.ZERO) != 0) {
            errorMessageLiveData.postValue(StringUtils.getResourceString(
                    R.string.split_transaction_amount_remaining_text,
                    FormatNumberUtils.formatCurrency(remainingAmount.doubleValue(), true, false, true, 2)));
            return;
        }

        for (PCFormFieldListViewModel formFieldListViewModel : getListViewModels(0)) {
            final FormFieldPart amountPart = formFieldListViewModel.getPrompts().get(0).parts.get(1); // Intentionally 1 because this is amount
            // An empty amount counts as 0 and is therefore rejected by the check below.
            final double amount = !TextUtils.isEmpty(amountPart.value) ? Double.parseDouble(amountPart.value) : 0;
            if (amount == 0) {
                errorMessageLiveData.postValue(StringUtils.getResourceString(
                        R.string.split_transaction_amount_not_assigned_alert_message));
                return;
            }
        }

        final Transaction transaction = mControllerViewModel.getTransaction();
        if (transaction == null) {
            return;
        }

        final PCFormFieldListViewModel formFieldListViewModel = getListViewModels().get(0);
        final List<FormField> formFields = formFieldListViewModel.getPrompts();

        final String description = formFields.get(0).parts.get(0).value;
        // Defaults come from the transaction itself. The controller's copy keeps categoryId
        // current through notifyFormFieldChanged, and tag ids are turned into strings to match the
        // form's valueArray.
        long categoryId = transaction.categoryId;
        List<String> tagIds = new ArrayList<>();
        for (long tagId : transaction.customTags.getAllTags()) {
            tagIds.add(String.valueOf(tagId));
        }


        // With no split lists the parent's own category and tag prompts hold the user's choices,
        // so they replace the defaults.
        if (getListViewModels(0).isEmpty()) {
            //Use the category and tags that were added for this transaction
            final FormField categoryField = formFields.get(1);
            final FormFieldPart category = categoryField.parts.get(0);
            categoryId = Long.parseLong(category.value);

            final FormField tagField = formFields.get(2);
            final FormFieldPart tag = tagField.parts.get(0);
            tagIds = tag.valueArray;
        }

        // The parent update call is skipped when neither the parent prompts nor the duplicate flag
        // changed, and the flow goes straight to saving splits.
        if (isListModified(formFieldListViewModel) || mUpdatedIsDuplicate != mOriginalIsDuplicate) {
            isLoadingLiveData.postValue(true);
            PCTransactionDetailsViewModelUtils.getTransactionManager().updateTransaction(mTransactionId, description, categoryId, tagIds, mUpdatedIsDuplicate, new TransactionManager.TransactionUpdateListener() {
                @Override
                public void onTransactionUpdateComplete(Transaction transaction) {
                    isLoadingLiveData.postValue(false);

                    // This transaction is the callback argument returned by the update, not the
                    // controller's copy. Splits are saved only if a split list is edited or new,
                    // or if the count differs from that result's splits.
                    boolean isEdited = false;
                    for (PCFormFieldListViewModel formFieldListViewModel : getListViewModels(0)) {
                        if (isListModified(formFieldListViewModel) || TextUtils.isEmpty(formFieldListViewModel.getId())) {
                            isEdited = true;
                            break;
                        }
                    }

                    if (!isEdited && getListViewModels(0).size() == transaction.splits.size()) {
                        // Nothing left to save, so the controller is told to refresh the details
                        // screen.
                        mControllerViewModel.updateScreenForAction(R.string.transaction_details);
                    } else {
                        updateTransactionSplits();
                    }
                }

                @Override
                public void onTransactionUpdateError(int errorCode, String errorMessage, List<PCError> errors) {
                    isLoadingLiveData.postValue(false);
                    errorMessageLiveData.postValue(errorMessage);
                }
            });
        } else {
            // Reached even with no split lists, in which case an empty split list is sent.
            updateTransactionSplits();
        }
    }

    /**
     * Cancels by the transaction's reference id rather than its numeric id, showing the loading
     * state until the callback arrives.
     */
    public void cancelTransaction() {
        isLoadingLiveData.postValue(true);

        // Uses the TransactionManager singleton directly, so an override set in
        // PCTransactionDetailsViewModelUtils does not apply here.
        TransactionManager.getInstance(ApplicationUtils.getApplicationContext()).cancelTransaction(mTransactionReferenceId, new TransactionManager.TransactionUpdateListener() {
            @Override
            public void onTransactionUpdateComplete(Transaction transaction) {
                isLoadingLiveData.postValue(false);
                mControllerViewModel.updateScreenForAction(R.string.transaction_details);
            }

            @Override
            public void onTransactionUpdateError(int errorCode, String errorMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    /**
     * Converts every split list into a PCTransactionSplit and sends them all in one call keyed by
     * the parent transaction's userTransactionId.
     */
    public void updateTransactionSplits() {
        final Transaction transaction = mControllerViewModel.getTransaction();
        if (transaction == null) {
            return;
        }

        final List<PCFormFieldListViewModel> listViewModels = getListViewModels(0);
        final List<PCTransactionSplit> transactionSplits = new ArrayList<>();
        for (PCFormFieldListViewModel formFieldListViewModel : listViewModels) {
            final List<FormField> formFields = formFieldListViewModel.getPrompts();

            PCTransactionSplit transactionSplit = new PCTransactionSplit();
            // Category and amount share prompt 0: part 0 is the category id and part 1 the amount
            // string.
            transactionSplit.categoryId = Long.parseLong(formFields.get(0).parts.get(0).value);
            transactionSplit.amount = Double.parseDouble(formFields.get(0).parts.get(1).value);

            transactionSplit.customTags = new PCTransactionCustomTags();
            // Tag ids are resolved through the manager so each one lands in userTags or
            // systemTags. Ids the manager does not know are dropped.
            for (String tagIdString : formFields.get(1).parts.get(0).valueArray) {
                final long tagId = Long.parseLong(tagIdString);

                PCTransactionTag tag = PCTransactionDetailsViewModelUtils.getTransactionManager().getTransactionTag(tagId);
                if (tag == null) {
                    continue;
                }

                if (tag.isCustom) {
                    transactionSplit.customTags.userTags.add(tagId);
                } else {
                    transactionSplit.customTags.systemTags.add(tagId);
                }
            }

            // Only existing splits carry a userTransactionId. New ones are sent without it.
            if (!TextUtils.isEmpty(formFieldListViewModel.getId())) {
                transactionSplit.userTransactionId = formFieldListViewModel.getId();
            }

            transactionSplits.add(transactionSplit);
        }

        isLoadingLiveData.postValue(true);
        PCTransactionDetailsViewModelUtils.getTransactionManager().updateTransactionSplits(transaction.userTransactionId, transactionSplits, new TransactionManager.TransactionUpdateListener() {
            @Override
            public void onTransactionUpdateComplete(Transaction transaction) {
                isLoadingLiveData.postValue(false);
                mControllerViewModel.updateScreenForAction(R.string.transaction_details);
            }

            @Override
            public void onTransactionUpdateError(int errorCode, String errorMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    /**
     * Runs only for the first non-null transaction, so later calls keep the form the user is
     * editing. When the transaction is not editable, account must be non-null because its isOnUs
     * flag is read.
     */
    public void initWithTransaction(Transaction transaction, Account account, boolean allowCancellation) {
        if (transaction == null || mTransactionId != -1) {
            return;
        }


        mTransactionId = transaction.userTransactionId;
        mTransactionReferenceId = transaction.referenceId;
        mShowIsDuplicate = transaction.isEditable;
        mOriginalIsDuplicate = transaction.isDuplicate;
        mUpdatedIsDuplicate = transaction.isDuplicate;
        // The footer shows for read-only transactions that are unposted or belong to an on-us
        // account. Cancel needs the transaction to be read-only, cancellable and allowed by the
        // caller. The footer is clickable only for read-only on-us transactions.
        mShowFooterMessage = !transaction.isEditable && (!transaction.isPosted() || account.isOnUs);
        mShowCancel = !transaction.isEditable && transaction.isCancellable && allowCancellation;
        mIsFooterClickable = !transaction.isEditable && account.isOnUs;
        // Footer text choice: an unposted transaction is canceled, rejected or otherwise pending.
        // A posted on-us one gets the HTML on-us message naming the application. A posted
        // transaction on any other account gets no text.
        if (!transaction.isEditable) {
            if (!transaction.isPosted()) {
                if (transaction.isCancelled()) {
                    mFooterText = StringUtils.getResourceString(R.string.transaction_details_footer_canceled);
                } else if (transaction.isRejected()) {
                    mFooterText = StringUtils.getResourceString(R.string.transaction_details_footer_rejected);
                } else {
                    mFooterText = StringUtils.getResourceString(R.string.transaction_details_footer_pending);
                }
            } else if (account.isOnUs) {
                mFooterText = Html.fromHtml(StringUtils.getResourceString(R.string.transaction_details_footer_onus,
                        StringUtils.getResourceString(R.string.application_name)));
            }
        }

        final List<FormField> formFields = new ArrayList<>();
        FormField formField;
        FormFieldPart formFieldPart;

        //Description
        formField = new FormField();
        formField.isRequired = true;
        formField.label = StringUtils.getResourceString(R.string.description);

        formFieldPart = new FormFieldPart();
        formFieldPart.id = "description";
        formFieldPart.name = formField.label;
        formFieldPart.type = "TEXT_BOX";
        // An empty description leaves the part's value unset so the placeholder shows.
        if (!TextUtils.isEmpty(transaction.description)) {
            formFieldPart.value = transaction.description;
        }
        formFieldPart.placeholderValue = formField.label;
        formFieldPart.isEnabled = transaction.isEditable;

        // The hint with the original description appears only when the field can be edited.
        if (formFieldPart.isEnabled) {
            formFieldPart.informationalText = StringUtils.getResourceString(
                    R.string.original_description, transaction.originalDescription);
        }

        formField.parts.add(formFieldPart);
        formFields.add(formField);

        // Category and tags live in the parent list only while the transaction has no splits.
        // Otherwise each split list carries its own.
        if (transaction.splits.isEmpty()) {
            formFields.addAll(createParentCategoryTagsPrompts());
        }

        final List<PCFormFieldListViewModel> listViewModels = new ArrayList<>();
        PCFormFieldListViewModel formFieldListViewModel = new PCFormFieldListViewModel();
        formFieldListViewModel.setIsSubList(false);
        formFieldListViewModel.setPrompts(formFields);
        formFieldListViewModel.setShowHeader(true);
        // The parent footer is shown only while unsplit. addSplitTransaction hides it and
        // undoSplits shows it again.
        formFieldListViewModel.setShowFooter(transaction.splits.isEmpty());
        listViewModels.add(formFieldListViewModel);

        for (PCTransactionSplit split : transaction.splits) {
            listViewModels.add(createSplitTransactionPromptList(split));
        }

        setListViewModels(listViewModels);
    }

    /**
     * Builds the parent's category prompt and, for editable transactions only, the tags prompt, so
     * the result holds one or two fields. It returns an empty list when the controller has no
     * transaction.
     */
    private List<FormField> createParentCategoryTagsPrompts() {
        final List<FormField> formFields = new ArrayList<>();

        FormField formField;
        FormFieldPart formFieldPart;

        final Transaction transaction = mControllerViewModel.getTransaction();
        if (transaction == null) {
            return formFields;
        }

        //Category
        {
            formField = new FormField();
            formField.isRequired = true;
            formField.label = StringUtils.getResourceString(R.string.category);

            formFieldPart = createCategoryPromptPart(transaction.categoryId);
            formFieldPart.isEnabled = transaction.isEditable;

            if (formFieldPart.isEnabled) {
                // The hint names the original category, using originalCategoryId when positive and
                // categoryId otherwise. That category's originalName is preferred over its name.
                final TransactionCategory category = PCTransactionDetailsViewModelUtils.getTransactionManager().getTransactionCategory(transaction.originalCategoryId > 0 ? transaction.originalCategoryId : transaction.categoryId);
                if (category != null) {
                    String name;
                    if (!TextUtils.isEmpty(category.originalName)) {
                        name = category.originalName;
                    } else {
                        name = category.name;
                    }

                    formFieldPart.informationalText = StringUtils.getResourceString(R.string.original_category, name);
                }
            }

            formField.parts.add(formFieldPart);
            formFields.add(formField);
        }

        // Category Tags
        if (transaction.isEditable) {
            // Read-only transactions get no tags prompt, so the parent list then has only
            // description and category.
            formField = new FormField();
            formField.isRequired = false;
            formField.label = StringUtils.getResourceString(R.string.tags);

            formFieldPart = createTagsPart(transaction.customTags.getAllTags());
            formFieldPart.isEnabled = transaction.isEditable;
            formFieldPart.isOptional = true;
            formField.parts.add(formFieldPart);

            formFields.add(formField);
        }
        return formFields;
    }

    /**
     * Builds one split sub-list. A null split gives a new split defaulting to the transaction's
     * category and tags with amount 0 and no id. It returns null when the controller has no
     * transaction.
     */
    private PCFormFieldListViewModel createSplitTransactionPromptList(@Nullable final PCTransactionSplit transactionSplit) {

        final Transaction transaction = mControllerViewModel.getTransaction();
        if (transaction == null) {
            return null;
        }

        FormField formField;
        FormFieldPart formFieldPart;

        final List<FormField> formFields = new ArrayList<>();

        //Category and Amount
        {
            formField = new FormField();
            formField.isRequired = true;

            formFieldPart = createCategoryPromptPart(transactionSplit != null ? transactionSplit.categoryId : transaction.categoryId);
            // The category id here becomes "splits.category", unlike the plain "category" set by
            // createCategoryPromptPart.
            formFieldPart.id = String.format("%s.%s", "splits", "category");
            formField.parts.add(formFieldPart);

            //Amount input
            formFieldPart = new FormFieldPart();
            formFieldPart.id = "amount";
            formFieldPart.name = StringUtils.getResourceString(R.string.amount);
            formFieldPart.type = "TEXT";
            formFieldPart.characterSet = "NUMERIC";
            // The amount is a numeric field limited to 0 through 999999999 with two decimal
            // places. Its value is formatted with two decimals and no symbol so it can be parsed
            // back as a number.
            formFieldPart.minValue = 0.0d;
            formFieldPart.maxValue = 999999999.0d;
            formFieldPart.formatSymbol = "$";
            formFieldPart.formatPrecision = 2;
            formFieldPart.dropDownStyle = FormFieldPart.FormDropDownStyle.NEXT;
            formFieldPart.value = FormatNumberUtils.formatCurrency(transactionSplit != null ? transactionSplit.amount : 0.0d, false, false, false, 2);
            formField.parts.add(formFieldPart);

            formFields.add(formField);
        }

        //Tags
        {
            formField = new FormField();
            formField.isRequired = false;
            formField.label = StringUtils.getResourceString(R.string.tags);

            formFieldPart = createTagsPart((transactionSplit != null ? transactionSplit.customTags : transaction.customTags).getAllTags());
            formField.parts.add(formFieldPart);

            formFields.add(formField);
        }

        PCFormFieldListViewModel formFieldListViewModel = new PCFormFieldListViewModel();
        // Only stored splits get an id, which isListModified and updateTransactionSplits use to
        // tell existing splits from new ones.
        if (transactionSplit != null) {
            formFieldListViewModel.setId(transactionSplit.userTransactionId);
        }
        // Group 0 with isSubList true is what makes this list one of getListViewModels(0).
        formFieldListViewModel.setGroupId(0);
        formFieldListViewModel.setIsSubList(true);
        formFieldListViewModel.setPrompts(formFields);
        formFieldListViewModel.setShowHeader(false);
        formFieldListViewModel.setShowFooter(false);
        return formFieldListViewModel;
    }

    /**
     * Builds a single-choice part whose validIds and validValues are parallel lists of every
     * category's id and name from the manager.
     */
    private FormFieldPart createCategoryPromptPart(long categoryId) {
        final String categoryName = StringUtils.getResourceString(R.string.category);

        final FormFieldPart formFieldPart = new FormFieldPart();
        formFieldPart.id = "category";
        formFieldPart.name = categoryName;
        formFieldPart.type = "OPTIONS";

        final List<TransactionCategory> categories = PCTransactionDetailsViewModelUtils.getTransactionManager().getTransactionCategories();
        formFieldPart.validIds = new ArrayList<>(categories.size());
        formFieldPart.validValues = new ArrayList<>(categories.size());
        for (TransactionCategory category : categories) {
            formFieldPart.validIds.add(category.transactionCategoryId());
            formFieldPart.validValues.add(category.name);
        }
        formFieldPart.placeholderValue = categoryName;
        formFieldPart.dropDownStyle = FormFieldPart.FormDropDownStyle.NEXT;

        // A category id of -1 or lower leaves the value unset so nothing is preselected.
        if (categoryId > -1) {
            formFieldPart.value = String.valueOf(categoryId);
        }

        return formFieldPart;
    }

    /**
     * Builds a multi-choice part offering every known tag, with the given tag ids preselected as
     * strings.
     */
    private FormFieldPart createTagsPart(List<Long> tags) {
        final String tagsName = StringUtils.getResourceString(R.string.tags);

        final FormFieldPart tagsPart = new FormFieldPart();
        tagsPart.id = "tags";
        tagsPart.name = tagsName;
        tagsPart.type = "MULTI_OPTIONS";
        tagsPart.placeholderValue = StringUtils.getResourceString(R.string.select_tags);
        tagsPart.dropDownStyle = FormFieldPart.FormDropDownStyle.NEXT;
        tagsPart.isOptional = true;

        final List<PCTransactionTag> transactionTags = PCTransactionDetailsViewModelUtils.getTransactionManager().getTransactionTags();
        tagsPart.validIds = new ArrayList<>(transactionTags.size());
        tagsPart.validValues = new ArrayList<>(transactionTags.size());
        tagsPart.validDescriptions = new ArrayList<>(transactionTags.size());
        for (PCTransactionTag tag : transactionTags) {
            tagsPart.validIds.add(String.valueOf(tag.tagId));
            tagsPart.validValues.add(tag.tagName);
        }

        // The selected ids are sorted with the part's own id comparator.
        tagsPart.valueArray = new ArrayList<>(tags.size());
        for (long tag : tags) {
            tagsPart.valueArray.add(String.valueOf(tag));
        }
        Collections.sort(tagsPart.valueArray, tagsPart.getIdComparator());
        return tagsPart;
    }

    /**
     * Flips the pending duplicate flag, reruns the form change handling and signals the group list
     * to redraw. allowSplits reads the same flag.
     */
    public void toggleDuplicate() {
        mUpdatedIsDuplicate = !mUpdatedIsDuplicate;
        notifyFormFieldChanged();
        groupListChangedLiveData.postValue(true);
    }

    public boolean showIsDuplicate() {
        return mShowIsDuplicate;
    }

    public boolean isDuplicate() {
        return mUpdatedIsDuplicate;
    }

    public boolean showFooterMessage() {
        return mShowFooterMessage;
    }

    public boolean showCancel() {
        return mShowCancel;
    }

    public boolean isFooterClickable() {
        return mIsFooterClickable;
    }

    public CharSequence getFooterText() {
        return mFooterText;
    }

    /**
     * Splitting is offered only for an editable transaction on a non-investment account that is
     * not marked duplicate.
     */
    public boolean allowSplits() {
        final Transaction transaction = mControllerViewModel.getTransaction();
        final Account account = mControllerViewModel.getAccount();
        return (transaction != null && account != null && transaction.isEditable && !account.isInvestment() && !mUpdatedIsDuplicate);
    }

    /**
     * Any split list means the transaction is not treated as uncategorized. Otherwise the parent's
     * category prompt at index 1 decides.
     */
    public boolean isUncategorized() {
        if (getListViewModels().size() > 1) {
            return false;
        }
        FormFieldPart category = getListViewModels().get(0).getPrompts().get(1).parts.get(0);
        long categoryId = Long.parseLong(category.value);
        final TransactionCategory transactionCategory = PCTransactionDetailsViewModelUtils.getTransactionManager().getTransactionCategory(categoryId);
        return transactionCategory != null && transactionCategory.isUncategorized();
    }

    /**
     * Returns zero when there is no transaction or no split lists. Otherwise it is the transaction
     * amount minus the split amounts, counting empty amounts as 0.
     */
    @Override
    public BigDecimal getRemainingAmount(int groupIndex) {
        final Transaction transaction = mControllerViewModel.getTransaction();
        if (transaction == null || getListViewModels(0).isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal splitAmountSum = BigDecimal.ZERO;
        for (PCFormFieldListViewModel listViewModel : getListViewModels(0)) {
            final FormFieldPart amountPart = listViewModel.getPrompts().get(0).parts.get(1);
            splitAmountSum = splitAmountSum.add(
                    !TextUtils.isEmpty(amountPart.value) ? new BigDecimal(amountPart.value) : BigDecimal.ZERO);
        }

        // Example: amount 100.00 with splits "60.00" and "" gives 100.00 - 60.00 = 40.00.
        // BigDecimal keeps the sum exact instead of using double arithmetic.
        return BigDecimal.valueOf(transaction.amount).subtract(splitAmountSum);
    }

    @Override
    public String getRemainingAmountMessage(int groupIndex) {
        BigDecimal remainingAmount = getRemainingAmount(groupIndex);
        return StringUtils.getResourceString(R.string.split_transaction_amount_remaining_text,
                FormatNumberUtils.formatCurrency(remainingAmount.doubleValue(), true, false, true, 2));
    }

    /**
     * Only the parent list means no split footer. The add-another-split title disappears once the
     * split count reaches the maximum, with -1 treated as no limit.
     */
    @Override
    @Nullable
    public String getGroupListFooterPrimaryTitle() {
        if (getListViewModels().size() == 1) {
            // footer not shown
            return null;
        }

        int maxSubLists = getMaxSubLists(0);

        if (maxSubLists == -1 || getListViewModels(0).size() < maxSubLists) {
            return StringUtils.getResourceString(R.string.split_transaction_add_another_split);
        }
        return null;
    }

    @Override
    @Nullable
    public String getGroupListFooterSecondaryTitle() {
        // The undo-splits action is offered whenever at least one split list exists.
        if (getListViewModels().size() == 1) {
            // footer not shown
            return null;
        }
        return StringUtils.getResourceString(R.string.split_transaction_undo_splits);
    }

    /**
     * A split needs at least two parts and allows at most five, which
     * getGroupListFooterPrimaryTitle uses to hide the add action.
     */
    @Override
    public int getMinSubLists(int groupIndex) {
        return 2;
    }

    @Override
    public int getMaxSubLists(int groupIndex) {
        return 5;
    }

    /**
     * From the unsplit state it turns the parent's category and tags into split lists. Otherwise
     * it appends one empty split and makes the new list editable.
     */
    public void addSplitTransaction() {
        final Transaction transaction = mControllerViewModel.getTransaction();
        if (transaction == null) {
            return;
        }

        final List<PCFormFieldListViewModel> listViewModels = getListViewModels();

        PCFormFieldListViewModel lastFormFieldListViewModel = null;
        if (listViewModels.size() == 1) {
            // An uncategorized transaction cannot be split, so an error is posted and the lists
            // are left as they are.
            if (isUncategorized()) {
                errorMessageLiveData.postValue(StringUtils.getResourceString(
                        R.string.split_transaction_split_not_allowed_alert_message));
                return;
            }
            final PCFormFieldListViewModel formFieldListViewModel = listViewModels.get(0);
            formFieldListViewModel.setShowFooter(false);

            final List<FormField> formFields = formFieldListViewModel.getPrompts();
            // Tags (index 2) is removed before category (index 1) so the second removal still hits
            // the right index.
            formFields.remove(2); //Remove tags
            formFields.remove(1); //Remove category

            // Stored splits are rebuilt instead of adding blanks, and only the first of them is
            // made editable.
            if (!transaction.splits.isEmpty()) {
                PCFormFieldListViewModel editViewModel = null;
                for (PCTransactionSplit split : transaction.splits) {
                    PCFormFieldListViewModel viewModel = createSplitTransactionPromptList(split);
                    if (editViewModel == null) {
                        editViewModel = viewModel;
                    }
                    listViewModels.add(viewModel);
                }

                if (editViewModel != null) {
                    setListViewModels(listViewModels);
                    editViewModel.toggleIsEditable();
                }
                return;
            } else {
                // This first blank plus the one added below gives two splits, matching
                // getMinSubLists. The first blank is the one made editable.
                lastFormFieldListViewModel = createSplitTransactionPromptList(null);
                listViewModels.add(lastFormFieldListViewModel);
            }
        }

        PCFormFieldListViewModel newViewModel = createSplitTransactionPromptList(null);
        listViewModels.add(newViewModel); // Add empty prompt list
        if (lastFormFieldListViewModel == null) {
            lastFormFieldListViewModel = newViewModel;
        }

        if (lastFormFieldListViewModel != null) {
            setListViewModels(listViewModels);
            lastFormFieldListViewModel.toggleIsEditable();
        }
    }

    /**
     * Puts the category and tag prompts back on the parent, rebuilt from the current transaction
     * values, and drops every split list.
     */
    public void undoSplits() {
        final PCFormFieldListViewModel formFieldListViewModel = getListViewModels().get(0);
        formFieldListViewModel.setShowFooter(true);
        List<FormField> formFields = formFieldListViewModel.getPrompts();
        formFields.addAll(createParentCategoryTagsPrompts());

        final List<PCFormFieldListViewModel> listViewModels = new ArrayList<>();
        listViewModels.add(formFieldListViewModel);
        setListViewModels(listViewModels);
    }

    /**
     * Removes the given split list by identity and republishes the remaining lists.
     */
    public void deleteSplit(PCFormFieldListViewModel formFieldListViewModel) {
        List<PCFormFieldListViewModel> listViewModels = getListViewModels();
        listViewModels.remove(formFieldListViewModel);
        setListViewModels(listViewModels);
    }
}
