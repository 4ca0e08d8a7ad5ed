package com.bridezo.pcapandroid.core.manager;

import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.TransactionCategory;

import java.util.List;

/**
 * Callback of TransactionManager.queryTransactionCategories.
 */
public interface GetTransactionCategoriesListener {

    void onGetTransactionCategoriesComplete(List<TransactionCategory> categories);

    void onGetTransactionCategoriesError(int errorCode, String errorMessage, List<PCError> errors);
}
