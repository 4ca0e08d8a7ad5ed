/*
 * Represents a transaction category with its name, type, flags and transaction counts, plus static
 * helpers that normalise trade-reason keys. Categories sort by type group (income, expense, then
 * anything else) and then by name. The group is a code computed from the type string and cached in
 * typeEnumeration. clone copies fields reflectively, and updateValues copies another category's
 * values but keeps current strings where the source has null.
 */
package com.bridezo.pcapandroid.core.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

public class TransactionCategory implements Serializable, Comparable<TransactionCategory>, Cloneable {
    /**
     * INCOME, EXPENSE and TRANSFER are the type values used by getTypeEnumeration, getType and
     * isTransfer; UNCATEGORIZED is matched against name instead.
     */
    public static final String TRANSACTION_CATEGORY_ID = "transactionCategoryId",
            NAME = "name",
            TYPE = "type",
            INCOME = "INCOME",
            EXPENSE = "EXPENSE",
            UNCATEGORIZED = "UNCATEGORIZED",
            TRANSFER = "TRANSFER";

    public static final String CATEGORY_KEY_DIVIDEND_RECEIVED = "DIVIDEND_RECEIVED";
    public static final String CATEGORY_KEY_DIVIDEND_RECEIVED_TAX_ADVANTAGED = "DIVIDEND_RECEIVED_TAX_ADVANTAGED";
    public static final String DEFERRED_COMPENSATION       = "DEFERRED_COMPENSATION";

    public String transactionCategoryKey;
    public long transactionCategoryId;
    public String name;
    public String originalName;
    public String type;
    public String shortDescription;
    public String longDescription;
    public boolean includeInCashManager;
    public boolean isEditable;
    public boolean isSpending;
    public boolean isCustom;
    public boolean isOverride;
    /**
     * Cached sort group: -1 until getTypeEnumeration computes 0 for income, 1 for expense or 2 for
     * anything else.
     */
    public int typeEnumeration;
    public double amount;
    public int unreadTransactions;
    public int totalTransactions;

    /**
     * isSpending is not set here and keeps the Java default of false.
     */
    public TransactionCategory() {
        transactionCategoryKey = "";
        transactionCategoryId = -1;
        name = "";
        originalName = "";
        type = "";
        shortDescription = "";
        longDescription = "";
        includeInCashManager = false;
        isEditable = false;
        isCustom = false;
        isOverride = false;
        typeEnumeration = -1;
        amount = 0;
        unreadTransactions = 0;
        totalTransactions = 0;
    }

    /**
     * Copies each non-final declared field reflectively: primitives by value and strings into new
     * instances. The static constants are skipped by the final check, and null fields stay at the
     * constructor default. A reflection error is printed and a partly filled copy is returned.
     */
    @Override
    public Object clone() {
        TransactionCategory cloned = new TransactionCategory();

        try {
            Field[] fields = TransactionCategory.class.getDeclaredFields();
            for (Field field : fields) {
                if (field.get(this) != null && !Modifier.isFinal(field.getModifiers())) {
                    if (field.getType().isPrimitive()) {
                        field.set(cloned, field.get(this));
                    } else if (field.getType().equals(String.class)) {
                        field.set(cloned, new String((String) field.get(this)));
                    } else if (field.getType().equals(Date.class)) {
                        field.set(cloned, ((Date) field.get(this)).clone());
                    } else if (field.getType().equals(AccountNextAction.class)) {
                        field.set(cloned, ((AccountNextAction) field.get(this)).clone());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cloned;
    }

    @Override
    @NonNull
    public String toString() {
        // Joins the fields with pipes in a fixed order; most flags print as true or false, and
        // isSpending and transactionCategoryKey are left out.
        StringBuilder str = new StringBuilder();

        str.append(name);
        str.append("|");
        str.append("categoryId:");
        str.append(transactionCategoryId);
        str.append("|");
        str.append(originalName);
        str.append("|");
        str.append(type); // CATEGORY_TYPE
        str.append("|");
        str.append(shortDescription);
        str.append("|");
        str.append(longDescription);
        str.append("|");
        str.append(includeInCashManager ? "INCLUDE_IN_CASHFLOW" : "EXCLUDE_IN_CASHFLOW");
        str.append("|");
        str.append(isEditable);
        str.append("|");
        str.append(isCustom);
        str.append("|");
        str.append(isOverride);
        str.append("|");
        str.append(typeEnumeration);
        str.append("|");
        str.append(amount);
        str.append("|");
        str.append(unreadTransactions);
        str.append("|");
        str.append(totalTransactions);

        return str.toString();
    }

    /**
     * Copies every field from the other category. A null string in the source leaves this
     * category's current string unchanged instead of overwriting it.
     */
    public void updateValues(TransactionCategory transactionCategory) {
        transactionCategoryId = transactionCategory.transactionCategoryId;
        if (transactionCategory.name != null) {
            name = new String(transactionCategory.name);
        }
        if (transactionCategory.originalName != null) {
            originalName = new String(transactionCategory.originalName);
        }
        if (transactionCategory.type != null) {
            type = new String(transactionCategory.type);
        }
        if (transactionCategory.shortDescription != null) {
            shortDescription = new String(transactionCategory.shortDescription);
        }
        if (transactionCategory.longDescription != null) {
            longDescription = new String(transactionCategory.longDescription);
        }
        includeInCashManager = transactionCategory.includeInCashManager;
        isSpending = transactionCategory.isSpending;
        isEditable = transactionCategory.isEditable;
        isCustom = transactionCategory.isCustom;
        isOverride = transactionCategory.isOverride;
        typeEnumeration = transactionCategory.typeEnumeration;
        if (transactionCategory.transactionCategoryKey != null) {
            transactionCategoryKey = new String(transactionCategory.transactionCategoryKey);
        }
        amount = transactionCategory.amount;
        unreadTransactions = transactionCategory.unreadTransactions;
        totalTransactions = transactionCategory.totalTransactions;
    }

    public boolean isTransfer() {
        return type.equalsIgnoreCase(TRANSFER);
    }

    public boolean isUncategorized() {
        return name.equalsIgnoreCase(UNCATEGORIZED);
    }

    /**
     * Orders by type group, so an INCOME category comes before an EXPENSE one, then by name
     * ignoring case.
     */
    @Override
    public int compareTo(TransactionCategory transactionCategory) {
        int compare = getTypeEnumeration() - transactionCategory.getTypeEnumeration();
        if(compare == 0) {
            compare = name.compareToIgnoreCase(transactionCategory.name);
        }
        return compare;
    }
    /**
     * Derives the group from type only while the cache holds -1. Later changes to type are not
     * reflected unless typeEnumeration is reset, and updateValues copies the source's cached value
     * as well.
     */
    public final int getTypeEnumeration() {
        if(typeEnumeration == -1) {
            if(type.equalsIgnoreCase(INCOME)) {
                typeEnumeration = 0;
            } else if(type.equalsIgnoreCase(EXPENSE)) {
                typeEnumeration = 1;
            } else {
                typeEnumeration = 2;
            }
        }
        return typeEnumeration;
    }

    public String transactionCategoryId() {
        return Long.toString(transactionCategoryId);
    }

    /**
     * False for null, empty, "NOT_TRADED" and "NON_TRADE_REASON"; true for any other key.
     */
    public static boolean isTradeReason(String tradeReason) {
        return !getTransactionCategoryKey(tradeReason).equals("NON_TRADE_REASON");
    }

    public static boolean isDividendReceived(String tradeReason) {
    	return getTransactionCategoryKey(tradeReason).equals(CATEGORY_KEY_DIVIDEND_RECEIVED);
    }

    public static boolean isDividendReceivedTaxAdvantaged(String tradeReason) {
    	return getTransactionCategoryKey(tradeReason).equals(CATEGORY_KEY_DIVIDEND_RECEIVED_TAX_ADVANTAGED);
    }
    
    /**
     * Maps null, empty and "NOT_TRADED" to "NON_TRADE_REASON" and returns any other key unchanged,
     * so the equals calls above never run on null.
     */
    public static String getTransactionCategoryKey(String transactionCategoryKey) {
    	if(TextUtils.isEmpty(transactionCategoryKey) || transactionCategoryKey.equals("NOT_TRADED")) {
            transactionCategoryKey = "NON_TRADE_REASON";
        }
    	return transactionCategoryKey;
    }

    /**
     * Maps 0 and 1 back to INCOME and EXPENSE and 2 to TRANSFER; any other value returns null.
     */
    public static String getType(int filterType) {
        if(filterType == 0) {
            return INCOME;
        }else if(filterType == 1) {
            return EXPENSE;
        } else if(filterType == 2) {
            return TRANSFER;
        }

        return null;
    }
}
