/*
 * Holds one account's summary figures and supplies several orderings over them. Four static
 * comparators sort by name, one-day change, date-range change or balance. The instance itself also
 * works as a comparator, ordering by share of total and then by balance. The numeric orderings are
 * ascending, so reverse them to list the largest first. The comparators read fields inherited from
 * BaseAccountSummary as well as the fields declared here.
 */
package com.bridezo.pcapandroid.core.model;

import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.Comparator;
import java.util.Date;

public class AccountSummary extends BaseAccountSummary implements Comparator<AccountSummary> {
    /**
     * Orders by site name ignoring case, and falls back to account name so that accounts at the
     * same site still get a definite order.
     */
    public static Comparator<AccountSummary> SORT_NAME = new Comparator<AccountSummary>() {
        @Override
        public int compare(AccountSummary a1, AccountSummary a2) {
            int result = StringUtils.compareStringsIgnoreCase(a1.siteName, a2.siteName);

            if(result != 0) {
                return result;
            }

            return StringUtils.compareStringsIgnoreCase(a1.accountName, a2.accountName);
        }
    };

    /**
     * Orders by one-day percentage change, then by one-day value change when the percentages tie
     * exactly; Double.compare places NaN after every number and -0.0 before 0.0.
     */
    public static Comparator<AccountSummary> SORT_DAY_CHANGE = new Comparator<AccountSummary>() {
        @Override
        public int compare(AccountSummary a1, AccountSummary a2) {
            int result = Double.compare(a1.oneDayBalancePercentageChange, a2.oneDayBalancePercentageChange);

            if(result != 0) {
                return result;
            }

            return Double.compare(a1.oneDayBalanceValueChange, a2.oneDayBalanceValueChange);
        }
    };

    /**
     * Uses the same tie-break scheme as the one-day comparator, but reads the date-range figures
     * instead.
     */
    public static Comparator<AccountSummary> SORT_RANGE_CHANGE = new Comparator<AccountSummary>() {
        @Override
        public int compare(AccountSummary a1, AccountSummary a2) {
            int result = Double.compare(a1.dateRangeBalancePercentageChange, a2.dateRangeBalancePercentageChange);

            if(result != 0) {
                return result;
            }

            return Double.compare(a1.dateRangeBalanceValueChange, a2.dateRangeBalanceValueChange);
        }
    };

    public static Comparator<AccountSummary> SORT_VALUE = new Comparator<AccountSummary>() {
        @Override
        public int compare(AccountSummary a1, AccountSummary a2) {
            return Double.compare(a1.currentBalance, a2.currentBalance);
        }
    };

    public double expense = 0;
    public double income = 0;

    public long userAccountId = -1;

    public double dateRangeBalanceValueChange = 0;
    public double dateRangeBalancePercentageChange = 0;

    public double percentOfTotal = 0;

    public double oneDayBalancePercentageChange = 0;

    public String siteName = "";

    /**
     * Only this string drives isClosed; dateClosed is a separate field and is not consulted there.
     */
    public String closedDate = null;

    public Date dateClosed = null;

    public int color = 0;

    /**
     * Equals the initial value of userAccountId.
     */
    public static final long DEFAULT_USER_ACCOUNT_ID = -1;

    public AccountSummary() {
    }

    public String getFormattedOneBalanceDayValueChange () {
        return FormatNumberUtils.formatCurrency(oneDayBalanceValueChange, true, true, 2);
    }

    /**
     * True only when closedDate is both non-null and non-empty, so a string holding just a space
     * still counts as closed.
     */
    public boolean isClosed() {
        return (closedDate != null && !closedDate.isEmpty());
    }

    @Override
    public int compare(AccountSummary a1, AccountSummary a2) {
        int result = Double.compare(a1.percentOfTotal, a2.percentOfTotal);

        if(result == 0) {
            result = Double.compare(a1.currentBalance, a2.currentBalance);
        }

        return result;
    }
}
