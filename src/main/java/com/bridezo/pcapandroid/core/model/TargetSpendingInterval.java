/*
 * Holds a spending target for an interval, with per-day detail lists for the current and previous
 * periods. The current and previous totals are both summed up to today's day of the month, so the
 * two periods are compared over the same number of days.
 */
package com.bridezo.pcapandroid.core.model;

import com.bridezo.pcapandroid.core.util.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class TargetSpendingInterval implements Serializable {
    public static final String PREVIOUS_TOTAL = "previous_total";
    public static final String CURRENT_TOTAL = "current_total";
    public static final String TARGET = "target";

    public double current = 0;
    public String startDate;
    public String endDate;
    public String type = "";
    public double target = 0;
    public double average = 0;

    public List<SpendingIntervalDetail> details;
    public List<SpendingIntervalDetail> previousDetails;

    public static class SpendingIntervalDetail {
        public String date;
        public double amount;
    }

    /**
     * The day comes from the calendar that DateUtils.getCalendar(false) returns; getPreviousTotal
     * uses that same day.
     */
    public double getCurrentTotal() {
        return getSpendingToDay(details ,DateUtils.getCalendar(false).get(Calendar.DAY_OF_MONTH));
    }

    public double getPreviousTotal() {
        return getSpendingToDay(previousDetails ,DateUtils.getCalendar(false).get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Adds the first min(day, size) amounts, so entry i counts as day i + 1. On day 3 entries 0 to
     * 2 are added; on day 10 with 7 entries all 7 are added. A null list, or a day of 0 or less,
     * gives 0.
     */
    public final double getSpendingToDay(List<SpendingIntervalDetail> detailList, int day) {
        double total = 0;
        if (detailList != null) {
            int todayDay = Math.min(day, detailList.size());

            for (int i = 0; i < todayDay; i++) {
                total += detailList.get(i).amount;
            }
        }

        return total;
    }
}
