/*
 * Holds a single TransactionCategory as spData; the list form lives in
 * GetTransactionCategoriesEntity.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class GetTransactionCategoryEntity extends BaseWebEntity {

    public TransactionCategory spData;
}
