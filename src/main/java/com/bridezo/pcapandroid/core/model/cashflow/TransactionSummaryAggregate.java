/*
 * Represents one point of a time series: a date, the amount for that interval, a running total,
 * and the transactions behind it. clone copies fields through ModelUtils.cloneModelFromFields and
 * passes fields that utility does not handle to a delegate, which deep-copies the transaction
 * list.
 */
package com.bridezo.pcapandroid.core.model.cashflow;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionSummaryAggregate implements Cloneable {
    public Date date = null;
    public double amount = 0d;
    public double cumulativeAmount = 0d;
    public List<Transaction> transactions;

    @Override
    @NonNull
    public TransactionSummaryAggregate clone() {
        TransactionSummaryAggregate summaryAggregate = new TransactionSummaryAggregate();
        // The delegate acts only on the transactions list. It clones each Transaction into a new
        // list, so the copy shares no Transaction objects with the source. Fields that are null in
        // the source are left at the copy's defaults.
        ModelUtils.cloneModelFromFields(this, summaryAggregate, getClass().getDeclaredFields(), new ModelUtils.CloneModelFromUnhandledFieldDelegate() {
            @Override
            public void onCloneModelFromUnhandledField(Object src, Object dest, Field field) {
                try {
                    Object fieldObject = field.get(src);
                    if (fieldObject == null) {
                        return;
                    }
                    // The field is recognised by identity with this instance's transactions list,
                    // not by its name.
                    if (fieldObject == TransactionSummaryAggregate.this.transactions) {
                        List<Transaction> transactionList = new ArrayList<Transaction>();
                        for (Transaction transaction : TransactionSummaryAggregate.this.transactions) {
                            transactionList.add(transaction.clone());
                        }
                        field.set(dest, transactionList);
                    }
                } catch (IllegalAccessException e) {
                    // An access failure is printed and swallowed, which leaves that field unset in
                    // the copy.
                    e.printStackTrace();
                }
            }
        });
        return summaryAggregate;
    }
}
