package com.bridezo.pcapandroid.core.model.cashflow;

import com.bridezo.pcapandroid.core.util.StringUtils;

import java.util.Comparator;
import java.util.List;

/**
 * Money flow of one transaction category (or, in a merchant list, of one merchant) over a date
 * range: its total, average and share, the number of transactions and the amounts per time bucket.
 * The numeric fields are filled by name from the JavaScript summary result, so their names follow
 * the keys of that result.
 */
public class TransactionCategorySummary {

    public static final Comparator<TransactionCategorySummary> SORT_NAME = new Comparator<TransactionCategorySummary>() {
        @Override
        public int compare(TransactionCategorySummary s1, TransactionCategorySummary s2) {
            return StringUtils.compareStringsIgnoreCase(s1.name, s2.name);
        }
    };

    public static final Comparator<TransactionCategorySummary> SORT_AMOUNT = new Comparator<TransactionCategorySummary>() {
        @Override
        public int compare(TransactionCategorySummary s1, TransactionCategorySummary s2) {
            return Double.compare(s1.amount, s2.amount);
        }
    };

    /**
     * By amount, with the total row above every category.
     */
    public static final Comparator<TransactionCategorySummary> SORT_AMOUNT_TOTAL = new Comparator<TransactionCategorySummary>() {
        @Override
        public int compare(TransactionCategorySummary s1, TransactionCategorySummary s2) {
            if (s1.isTotalCategory != s2.isTotalCategory) {
                return s1.isTotalCategory ? 1 : -1;
            }
            return Double.compare(s1.amount, s2.amount);
        }
    };

    /**
     * By comparison amount; a summary without one comes first.
     */
    public static final Comparator<TransactionCategorySummary> SORT_COMPARISON = new Comparator<TransactionCategorySummary>() {
        @Override
        public int compare(TransactionCategorySummary s1, TransactionCategorySummary s2) {
            if (s1.comparisonAmount == null || s2.comparisonAmount == null) {
                return s1.comparisonAmount == null ? (s2.comparisonAmount == null ? 0 : -1) : 1;
            }
            return Double.compare(s1.comparisonAmount, s2.comparisonAmount);
        }
    };

    public static final Comparator<TransactionCategorySummary> SORT_TIME_INTERVAL_AMOUNT = new Comparator<TransactionCategorySummary>() {
        @Override
        public int compare(TransactionCategorySummary s1, TransactionCategorySummary s2) {
            return Double.compare(s1.timeIntervalAmount, s2.timeIntervalAmount);
        }
    };

    public long transactionCategoryId = 0;
    /**
     * Id of the merchant in a merchant summary ("id" in the result); null for a category.
     */
    public String merchantCategoryId = null;
    public String name = "";
    public double amount = 0d;
    public double average = 0d;
    public double percent = 0d;
    public int numberOfTransactions = 0;
    /**
     * The amount shown for the selected time interval (set by the lists).
     */
    public double timeIntervalAmount = 0d;
    /**
     * The amount of the comparison period, or null when there is none (set by the lists).
     */
    public Double comparisonAmount = null;
    public boolean isTotalCategory = false;
    /**
     * Amounts per time bucket; null when the result has none.
     */
    public List<TransactionSummaryAggregate> aggregates = null;

    public TransactionCategorySummary() {
    }

    /**
     * The summary of the category with the given id, or null when the list is null or has none.
     */
    public static TransactionCategorySummary getCashFlowCategory(long transactionCategoryId, List<TransactionCategorySummary> categories) {
        if (categories != null) {
            for (TransactionCategorySummary category : categories) {
                if (category != null && category.transactionCategoryId == transactionCategoryId) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * The merchant summary with the given merchant id, or null when the list is null or has none.
     */
    public static TransactionCategorySummary getCashFlowCategory(String merchantCategoryId, List<TransactionCategorySummary> categories) {
        if (categories != null && merchantCategoryId != null) {
            for (TransactionCategorySummary category : categories) {
                if (category != null && merchantCategoryId.equals(category.merchantCategoryId)) {
                    return category;
                }
            }
        }
        return null;
    }
}
