/*
 * Holds one money-flow summary over a date range, split into cashflow, income, expense and
 * budgeting per-type summaries. The two isDateRangeValid overloads decide whether stored data
 * still matches a requested PCDateRange by comparing stored dates with dates DateUtils derives
 * from that range. The three-argument overload also checks the per-type summaries that the
 * requested CashFlowDataType set depends on. totalSpendingCategory turns the budgeting summary
 * into a synthetic total row. getMerchantCashFlowCategories picks the income, expense or budgeting
 * merchant map by filter type and looks up one merchant's categories.
 */
package com.bridezo.pcapandroid.core.model.cashflow;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Cashflow, expense, income, and budgeting money flow summary
 */
public class TransactionSummaries {
    public Date startDate = null;
    public Date endDate = null;
    public TimeIntervalType intervalType = TimeIntervalType.DAY;
    @NonNull public TransactionTypeSummary cashflow = new TransactionTypeSummary();
    @NonNull public TransactionTypeSummary income = new TransactionTypeSummary();
    @NonNull public TransactionTypeSummary expense = new TransactionTypeSummary();
    @NonNull public TransactionTypeSummary budgeting = new TransactionTypeSummary();

    /**
     * Returns false for a null summary or when either stored date is null. Dates must be exactly
     * equal by compareTo, so a stored date that differs by even one millisecond from the computed
     * one fails.
     */
    public static boolean isDateRangeValid(TransactionSummaries summary, PCDateRange dateRange) {
        boolean isValid = false;
        if (summary != null && summary.startDate != null && summary.endDate != null) {
            Date startDate = DateUtils.startDateFromNowForDateRange(dateRange);
            Date endDate = DateUtils.endDateForDateRange(dateRange);
            boolean isStartDateEqual = summary.startDate.compareTo(startDate) == 0;
            boolean isEndDateEqual = summary.endDate.compareTo(endDate) == 0;
            isValid = isStartDateEqual && isEndDateEqual;
        }
        return isValid;
    }

    /**
     * Starts from the top-level date check and can only narrow it. Income and expense are checked
     * when CASHFLOW is requested, or when both CASHFLOW_DASHBOARD and CASHFLOW_COMPARISON are.
     * Budgeting is checked for SPENDING, or when both SPENDING_DASHBOARD and SPENDING_COMPARISON
     * are. For example, a set holding only CASHFLOW_DASHBOARD checks no sub-summary at all.
     * dataTypes is only read after the top-level check passes, and must be non-null then.
     */
    public static boolean isDateRangeValid(TransactionSummaries summary, PCDateRange dateRange, EnumSet<CashFlowDataType> dataTypes) {
        boolean isValid = isDateRangeValid(summary, dateRange);
        if (isValid) {
            if (dataTypes.contains(CashFlowDataType.CASHFLOW) || (dataTypes.contains(CashFlowDataType.CASHFLOW_DASHBOARD) && dataTypes.contains(CashFlowDataType.CASHFLOW_COMPARISON))) {
                isValid = TransactionTypeSummary.isDateRangeValid(summary.income, dateRange) && TransactionTypeSummary.isDateRangeValid(summary.expense, dateRange) ;
            }
            // The leading isValid test keeps a failed income or expense check from being
            // overwritten by a passing budgeting check.
            if (isValid && (dataTypes.contains(CashFlowDataType.SPENDING) || (dataTypes.contains(CashFlowDataType.SPENDING_DASHBOARD) && dataTypes.contains(CashFlowDataType.SPENDING_COMPARISON)))) {
                isValid =  TransactionTypeSummary.isDateRangeValid(summary.budgeting, dateRange);
            }
        }
        return isValid;
    }

    /**
     * Builds a new row flagged as the total, with percent 100, category id 0, and amount and
     * average taken from budgeting. Each budgeting category's transaction count is added to the
     * row's initial count; for example, categories with 3 and 5 transactions add 8. When
     * categories is null, nothing is added. The aggregates list is assigned by reference, so
     * changes to it show in budgeting too.
     */
    public TransactionCategorySummary totalSpendingCategory() {
        TransactionCategorySummary totalCategory = new TransactionCategorySummary();
        totalCategory.isTotalCategory = true;
        totalCategory.amount = budgeting.total;
        totalCategory.average = budgeting.average;
        totalCategory.percent = 100;
        totalCategory.transactionCategoryId = 0;
        if (budgeting.categories != null) {
            for (TransactionCategorySummary category : budgeting.categories) {
                totalCategory.numberOfTransactions += category.numberOfTransactions;
            }
        }
        totalCategory.aggregates = budgeting.aggregates;

        return totalCategory;
    }

    /**
     * Never returns null. A null summaries, a filter type other than Income, Expense or Spending,
     * a null merchant map, or an absent merchant each yield a new empty list. When the merchant is
     * found, the list returned is the one stored in the map, so changing it changes the summary.
     */
    public static List<TransactionCategorySummary> getMerchantCashFlowCategories(TransactionSummaries summaries, long merchantId, TransactionFilterType filterType) {
        Map<String /* merchant id */,
            List<TransactionCategorySummary> /* categories related to the merchant */> merchantCategories = null;
        if (summaries != null) {
            if (filterType == TransactionFilterType.Income) {
                merchantCategories = summaries.income.merchants;
            } else if (filterType == TransactionFilterType.Expense) {
                merchantCategories = summaries.expense.merchants;
            } else if (filterType == TransactionFilterType.Spending) {
                merchantCategories = summaries.budgeting.merchants;
            }
        }
        List<TransactionCategorySummary> categories;
        if (merchantCategories == null) {
            categories = new ArrayList<>();
        } else {
            // The map is keyed by the merchant id's decimal string, so id 42 is looked up as "42".
            categories = merchantCategories.get(String.valueOf(merchantId));
            if (categories == null) {
                categories = new ArrayList<>();
            }
        }
        return categories;
    }
}
