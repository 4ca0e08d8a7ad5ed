/*
 * Holds the list of transactions from a web response; getUpdatedTransactions returns that same
 * list, which may be null.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

public class UpdateTransactionsEntity extends BaseWebEntity {
    public List<Transaction> spData;

    public List<Transaction> getUpdatedTransactions() {
        return spData;
    }
}
