package com.bridezo.pcapandroid.core.manager;

import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.TransactionCategory;

import java.util.List;

/**
 * Callback of the single-category calls of TransactionManager (query, add, update, delete).
 */
public interface GetTransactionCategoryListener {

    void onGetTransactionCategoryComplete(TransactionCategory category);

    void onGetTransactionCategoryError(int errorCode, String errorMessage, List<PCError> errors);
}
