/*
 * Summary of a single transaction type over one interval: total, average, categories, per-merchant
 * categories keyed by merchant id string, and time-series aggregates. isDateRangeValid tests
 * whether this data matches a requested PCDateRange.
 */
package com.bridezo.pcapandroid.core.model.cashflow;

import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TransactionTypeSummary {
    public Date startDate = null;
    public Date endDate = null;
    public TimeIntervalType intervalType = TimeIntervalType.DAY;
    public double total = 0d;
    public double average = 0d;
    public List<TransactionCategorySummary> categories;
    public Map<String /* merchant id */, List<TransactionCategorySummary> /* categories related to the merchant */> merchants;
    public List<TransactionSummaryAggregate> aggregates = new ArrayList<TransactionSummaryAggregate>();

    /**
     * Returns true only when the summary and its aggregates list are non-null and both stored
     * dates exactly equal the dates DateUtils derives from the range. A null aggregates list
     * counts as invalid even when the dates match.
     */
    public static boolean isDateRangeValid(TransactionTypeSummary summary, PCDateRange dateRange) {
        boolean isValid = false;
        if (summary != null && summary.aggregates != null) {
            Date startDate = DateUtils.startDateFromNowForDateRange(dateRange);
            Date endDate = DateUtils.endDateForDateRange(dateRange);

            boolean isStartDateEqual = summary.startDate != null && (summary.startDate.compareTo(startDate) == 0);
            boolean isEndDateEqual = summary.endDate != null && (summary.endDate.compareTo(endDate) == 0);
            isValid = isStartDateEqual && isEndDateEqual;
        }
        return isValid;
    }
}
