/*
 * Collects transactions in a list while keeping running totals of their amounts.
 */
package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionListValuePair implements Serializable {
    public double total;
    public double credit;
    public double debit;
    public List<Transaction> transactions = new ArrayList<>();

    /**
     * Adds the unsigned amount to total and to credit or debit by isCredit, so a credit of 10 and
     * a debit of 4 give a total of 14.
     */
    public void addTransaction(Transaction transaction) {
        transactions.add(transaction);
        total += transaction.amount;
        if(transaction.isCredit) {
            credit += transaction.amount;
        } else {
            debit += transaction.amount;
        }
    }

    public int numberOfTransactions() {
        return transactions.size();
    }
}
