/*
 * Declares the contract for a transaction manager. It has synchronous lookups of categories, tags
 * and transactions, plus asynchronous add, update and delete operations that report through
 * listeners. Each listener receives either a result or a status, message and error list.
 * Transaction and category operations use TransactionManager.TransactionUpdateListener and
 * GetTransactionCategoryListener.
 */
package com.bridezo.pcapandroid.core.manager;

import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.PCTransactionSplit;
import com.bridezo.pcapandroid.core.model.PCTransactionTag;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionCategory;

import java.util.List;

public abstract class BaseTransactionManager {

    /**
     * Reports the outcome for one tag; addTag, updateTag and deleteTag each call back through it.
     */
    public interface PCGetTagListener {
        void onGetTagComplete(PCTransactionTag pcTransactionTag);

        void onGetTagError(int status, String errorMessage, List<PCError> errors);
    }

    /**
     * Callback that carries either a full tag list or the failure status, message and errors.
     */
    public interface PCGetTransactionTagsListener {
        void onGetTransactionTagsComplete(List<PCTransactionTag> tags);

        void onGetTransactionTagsError(int status, String errorMessage, List<PCError> errors);
    }
    public abstract List<TransactionCategory> getTransactionCategories();

    public abstract List<PCTransactionTag> getTransactionTags();

    public abstract void addTag(String tagName, PCGetTagListener pcGetTagListener);

    public abstract void updateTag(long idTag, String tagName, PCGetTagListener pcGetTagListener);

    public abstract void deleteTag(long idTag, PCGetTagListener pcGetTagListener);

    public abstract PCTransactionTag getTransactionTag(long idTag);

    public abstract void queryTransaction(long idTransaction, TransactionManager.TransactionUpdateListener transactionUpdateListener);

    /**
     * Sets the description, category, tag names and duplicate flag of one transaction in a single
     * call; the listener receives the result.
     */
    public abstract void updateTransaction(long idTransaction, String description, long idTransactionCategory, List<String> tags, boolean isDuplicate, TransactionManager.TransactionUpdateListener transactionUpdateListener);

    public abstract void updateTransactionSplits(long idTransaction, List<PCTransactionSplit> transactionListForUpdateSplits, TransactionManager.TransactionUpdateListener transactionUpdateListener);

    public abstract Transaction getTransactionWithTransactionId(long idTransaction);

    public abstract void addTransactionCategory(String name,
                                                String type,
                                                GetTransactionCategoryListener getTransactionCategoryListener);

    public abstract void updateTransactionCategory(long idTransactionCategory, String updatedName, GetTransactionCategoryListener getTransactionCategoryListener);

    public abstract TransactionCategory getTransactionCategory(long idTransactionCategory);

    public abstract void deleteTransactionCategory(TransactionCategory transactionCategory, GetTransactionCategoryListener getTransactionCategoryListener);
}
