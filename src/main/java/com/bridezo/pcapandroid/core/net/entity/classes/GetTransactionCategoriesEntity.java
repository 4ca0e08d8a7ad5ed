/*
 * Holds a list of TransactionCategory objects directly as spData, without a nested SpData wrapper
 * or post-processing.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

public class GetTransactionCategoriesEntity extends BaseWebEntity {
    public List<TransactionCategory> spData;
}
