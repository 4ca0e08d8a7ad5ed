/*
 * Converts between Date values, Calendars and display or API strings, and works out start and end
 * dates for the app's named date ranges. Range calculations and API strings use the PST8PDT (US
 * Pacific) zone through getCalendar(true). Display helpers given false, and the day and month
 * comparisons, use the device default zone. startDateFromNowForDateRange and endDateForDateRange
 * turn a PCDateRange into bounds truncated to midnight, and numDaysInDateRange, isMonthly,
 * isThisMonth and getComparisonDateRangeFrom build on those bounds. Range titles come from string
 * resources that are cached in a static list on first use.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.PCDateRange.DateRangeValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Filled on the first titleForDateRange call and indexed by DateRangeValue ordinal, so its
     * order must match the enum's declaration order; this class does not reload it once it is set.
     */
    public static List<String> dateRangeTitles;

    public static String getDeviceTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * true selects the PST8PDT zone, which follows US Pacific standard and daylight time; false
     * uses the device default zone and locale.
     */
    public static Calendar getCalendar(boolean getPacificTimeCalendar){
        return getPacificTimeCalendar ? getCalendar("PST8PDT") : Calendar.getInstance();
    }

    public static Calendar getCalendar(String timezone) {
        return Calendar.getInstance(TimeZone.getTimeZone(timezone));
    }

    public static List<String> monthSymbols() {
        return calendarSymbols(Calendar.MONTH, Calendar.LONG_FORMAT, 0, 0);
    }

    /**
     * Returns the long US-English name of each value of field from its actual minimum plus offset1
     * to its actual maximum plus offset2. For MONTH with zero offsets that is 12 names, January to
     * December.
     */
    public static List<String> calendarSymbols(int field, int symbolType, int offset1, int offset2) {
        Calendar calendar = getCalendar(false);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Day 1 is set before stepping the field so that a shorter month cannot overflow: day 31
        // set to February would roll into March and give March instead of February.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int min = calendar.getActualMinimum(field) + offset1;
        int max = calendar.getActualMaximum(field) + offset2;

        List<String> result = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            calendar.set(field, i);
            result.add(calendar.getDisplayName(field, Calendar.LONG, Locale.US));
        }
        return result;
    }

    public static String titleForDateRange(Context context, DateRangeValue value) {
        if (dateRangeTitles == null) {
            Resources res = context.getResources();
            dateRangeTitles =
                    Arrays.asList(
                        res.getString(R.string.daterangevalue_this_month),
                        res.getString(R.string.daterangevalue_last_month),
                        res.getString(R.string.daterangevalue_n_days, 90),
                        res.getString(R.string.daterangevalue_1_year),
                        res.getString(R.string.daterangevalue_this_year),
                        res.getString(R.string.daterangevalue_last_year),
                        res.getString(R.string.daterangevalue_since_inception),
                        res.getString(R.string.daterangevalue_custom),
                        res.getString(R.string.daterangevalue_month_before_last));
        }

        // An enum value whose ordinal is beyond the nine cached titles throws
        // IndexOutOfBoundsException.
        return dateRangeTitles.get(value.ordinal());
    }

    public static String titleForDateRange(Context context, PCDateRange dateRange) {
        String title;
        DateRangeValue value = dateRange.getDateRangeValue();
        // Custom ranges are labelled with their own bounds as "MMM yy - MMM yy" in the device
        // zone; named ranges use the cached resource title.
        if (value == DateRangeValue.CUSTOM) {
            Date startDate = dateRange.getStartDate(false);
            Date endDate = dateRange.getEndDate(false);
            title = DateUtils.convertDateToFormattedString(startDate, "MMM yy", false) + " - " + DateUtils.convertDateToFormattedString(endDate, "MMM yy", false);
        } else {
            title = DateUtils.titleForDateRange(context, value);
        }
        return title;
    }

//region Conversion functions
    // date -> date strings
    static public String convertDateToDateOrTimeString(long timeInMillis) {
        return convertDateToDateOrTimeString(timeInMillis, false);
    }

    /**
     * A time from today shows as "h:mm aa". When relative is true, a time on an earlier day that
     * is less than 24 hours old shows as minutes or hours ago. Anything else falls back to
     * M/d/yyyy in the device zone.
     */
    static public String convertDateToDateOrTimeString(long timeInMillis, boolean relative) {
        Calendar now = DateUtils.getCalendar(false);
        Calendar then = DateUtils.getCalendar(false);
        then.setTimeInMillis(timeInMillis);
        Date otherDate = new Date(timeInMillis);
        Date today = new Date();

        // Get minutes ago
        long differenceInMinutes = (today.getTime() - otherDate.getTime()) / 1000 / 60;
        // Whole minutes. For example, 5,400,000 ms gives 90 minutes and hoursAgo 1.
        int minutesAgo = (int) differenceInMinutes;
        int hoursAgo = (int) (differenceInMinutes / 60);

        // The same-day check in the device zone comes first, so a timestamp 10 minutes old prints
        // as a time, not "10 minutes ago", unless midnight fell between.
        if (isSameDay(now, then)) {
            return DateUtils.convertDateToFormattedString(otherDate, "h:mm aa", false);

        } else if (relative && hoursAgo < 24) {

            // Say minutes ago
            if (minutesAgo <= 60) {
                if (minutesAgo > 0) {
                    if (minutesAgo == 1) {
                        return "1 minute ago";
                    }

                    return minutesAgo + " minutes ago";
                } else {
                    return "Less than a minute ago";
                }
            }

            // Say hours ago
            if (hoursAgo > 0) {
                if (hoursAgo == 1) {
                    return "1 hour ago";
                }

                return hoursAgo + " hours ago";
            } else {
                return "Less than a hour ago";
            }
        }

        return DateUtils.defaultFormattedStringFromDate(otherDate);
    }


    /**
     * Timestamps from today show only the time; all others show the date and time as M/d/yy h:mm
     * aa. Both use the device zone.
     */
    static public String convertDateToDateAndTimeString(long timeInMillis) {
        Calendar now = DateUtils.getCalendar(false);
        Calendar then = DateUtils.getCalendar(false);
        then.setTimeInMillis(timeInMillis);
        Date otherDate = new Date(timeInMillis);

        if (isSameDay(now, then)) {
            return DateUtils.convertDateToFormattedString(otherDate, "h:mm aa", false);

        } else {
            return DateUtils.convertDateToFormattedString(new Date(timeInMillis), "M/d/yy h:mm aa", false);
        }
    }

    /**
     * Formats the current moment, passing the calendar's own zone ID on so the formatter uses the
     * same zone the calendar was built in.
     */
    static public String convertTodayToFormattedString(String dateFormat, boolean getPacificTimeFormattedString) {
        Calendar myCalendar = getCalendar(getPacificTimeFormattedString);
        return convertDateToFormattedString(myCalendar.getTime(), dateFormat, myCalendar.getTimeZone().getID());
    }

    /**
     * A null date gives an empty string; otherwise the boolean picks the Pacific or device zone ID
     * for the formatter.
     */
    static public String convertDateToFormattedString(Date date, String dateFormat, boolean getPacificTimeFormattedString) {
        String result;
        if (date == null) {
            result = "";
        } else {
            result = convertDateToFormattedString(date, dateFormat, getCalendar(getPacificTimeFormattedString).getTimeZone().getID());
        }
        return result;
    }

    /**
     * The zone name goes through TimeZone.getTimeZone, which yields GMT for an ID it does not
     * recognise, and a null locale means the default locale. A new formatter is built on each
     * call, so no instance is shared between threads.
     */
    static public SimpleDateFormat getSimpleDateFormat(String timeZoneDisplayName, String dateFormat, Locale locale) {
        SimpleDateFormat simpleDateFormat;
        if (locale == null) {
            simpleDateFormat = new SimpleDateFormat(dateFormat);
        } else {
            simpleDateFormat = new SimpleDateFormat(dateFormat, locale);
        }
        simpleDateFormat.setCalendar(getCalendar(timeZoneDisplayName));
        return simpleDateFormat;
    }

    static public String convertDateToFormattedString(Date date, String dateFormat, String friendlyTimeZoneDisplayName) {
        String result;
        if (date == null) {
            result = "";
        } else {
            result = convertDateToFormattedString(date, dateFormat, friendlyTimeZoneDisplayName, null);
        }
        return result;
    }

    static public String convertDateToFormattedString(Date date, String dateFormat, String friendlyTimeZoneDisplayName, Locale locale) {
        String result = "";
        if (date == null) {
            result = "";
        } else {
            result = getSimpleDateFormat(friendlyTimeZoneDisplayName, dateFormat, locale).format(date);
        }
        return result;
    }

    static public String defaultFormattedStringFromDate(Date date) {
        return defaultFormattedStringFromDate(date, false);
    }

    /**
     * Single-digit months and days are not zero-padded in M/d/yyyy.
     */
    static public String defaultFormattedStringFromDate(Date date, boolean getPacificTimeFormattedString) {
        return convertDateToFormattedString(date, "M/d/yyyy", getPacificTimeFormattedString);
    }

    /**
     * API strings are always yyyy-MM-dd in the Pacific zone, so the day written is the Pacific
     * calendar day of the instant, whatever the device zone.
     */
    static public String apiFormattedStringFromDate(Date date) {
        return convertDateToFormattedString(date, "yyyy-MM-dd", true);
    }

    /**
     * Throws NullPointerException on a null date.
     */
    static public long convertDateToLong(Date date) {
        return date.getTime();
    }


    // date strings -> Date
    //Note, getPacificTimeFormattedString should be false if whatever string we are converting has locale date formatting (e.g. new Date()).
    static public Date convertStringToDateWithFormat(String dateString, String dateFormat, boolean getPacificTimeFormattedString) {
        return convertStringToDateWithFormat(dateString, dateFormat, getCalendar(getPacificTimeFormattedString).getTimeZone().getID());
    }

    static public Date convertStringToDateWithFormat(String dateString, String dateFormat, String friendlyTimeZoneDisplayName) {
        return convertStringToDateWithFormat(dateString, dateFormat, friendlyTimeZoneDisplayName, true);
    }

    /**
     * A null string or a ParseException gives null. Lenient parsing, the default from the
     * three-argument form, accepts out-of-range fields such as month 13 and rolls them into the
     * next year; passing false rejects them.
     */
    static public Date convertStringToDateWithFormat(String dateString, String dateFormat, String friendlyTimeZoneDisplayName, boolean isLenient) {
        Date date = null;
        if (dateString != null) {
            try {
                SimpleDateFormat simpleDateFormat = getSimpleDateFormat(friendlyTimeZoneDisplayName, dateFormat, null);
                simpleDateFormat.setLenient(isLenient);
                date = simpleDateFormat.parse(dateString);
            } catch (ParseException e) {
                // Returns null; the caller must handle it
            }
        }
        return date;
    }

    /**
     * Reads API-style yyyy-MM-dd strings as midnight in the Pacific zone, the reverse of
     * apiFormattedStringFromDate.
     */
    static public Date convertDefaultStringFormatToDate(String dateString) {
        return convertStringToDateWithFormat(dateString, "yyyy-MM-dd", true);
    }

    static public String convertDateToDateHeader(Date date) {
        return convertDateToFormattedString(date, "M/d/yyyy", true);
    }

    /**
     * Header uses the full month name and four-digit year in the Pacific zone.
     */
    static public String convertDateToDateMonthHeader(Date date) {
        return convertDateToFormattedString(date, "MMMM yyyy", true);
    }


//endregion

//region Functions for checking date comparisons
    /// Compare two dates
    static public boolean isSameDay(Date date1, Date date2) {
        // Two nulls are an error and one null counts as a different day; otherwise both dates are
        // read in the device default zone.
        if (date1 == null && date2 == null) {
            throw new IllegalArgumentException("Date parameters cannot be both be null");
        } else if (date1 == null && date2 != null) {
            return false;
        } else if (date1 != null && date2 == null) {
            return false;
        } else {
            Calendar date1Calendar = Calendar.getInstance();
            date1Calendar.setTime(date1);
            Calendar date2Calendar = Calendar.getInstance();
            date2Calendar.setTime(date2);
            return isSameDay(date1Calendar, date2Calendar);
        }
    }

    static public boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("Calendar parameter cannot be null");
        }
        // ERA, YEAR and DAY_OF_YEAR are read in each calendar's own zone, so calendars in
        // different zones can disagree about the same instant.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /// Checks if two dates are in the same month
    /// @param date1 the first date
    /// @param date2 the second date
    /// @return true if the dates are in the same month else false
    static public boolean isSameMonth(Date date1, Date date2) {
        // One device-zone Calendar is reused for both dates. A null on either side gives false
        // rather than an exception, unlike isSameDay.
        boolean isSameMonth = false;

        if (date1 != null && date2 != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);

            int date1Month = calendar.get(Calendar.MONTH);
            int date1Year = calendar.get(Calendar.YEAR);

            calendar.setTime(date2);

            int date2Month = calendar.get(Calendar.MONTH);
            int date2Year = calendar.get(Calendar.YEAR);

            isSameMonth = (date1Year == date2Year && date1Month == date2Month);
        }

        return isSameMonth;
    }
//endregion

//region Date untilities
    static public Date dateWithoutHMS(Date date) {
        if(date == null){
            return null;
        }

        // Midnight is taken in the Pacific zone, so the result is the instant at which the Pacific
        // day containing the date began, not device-local midnight.
        Calendar cal = getCalendar(true);
        cal.setTime(date);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return new Date(cal.getTime().getTime());
    }

    /**
     * Truncates the given calendar itself, in its own zone, and returns its time;
     * getComparisonDateRangeFrom relies on the calendar staying at midnight afterwards.
     */
    static public Date dateWithoutHMS(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * A Date is an instant, so the Pacific calendar matters only to later field arithmetic; this
     * returns the current moment without truncation.
     */
    static public Date getTodayDate() {
        return getCalendar(true).getTime();
    }

    /**
     * Today counts as one of the days: 90 steps back 89 days, so today plus 89 earlier days make
     * 90. Values of 1 or less are used unchanged, so 1 also steps back one day and a negative
     * value moves forward.
     */
    static public Date getDateWithDaysFromToday(int daysDiff){
        int safeDaysDiff = daysDiff > 1 ? daysDiff - 1 : daysDiff;
        Calendar nCalendar = getCalendar(true);
        nCalendar.add(Calendar.DAY_OF_YEAR, -safeDaysDiff);
        return nCalendar.getTime();
    }

    /**
     * Applies the same rule as getDateWithDaysFromToday, counting back from date and keeping its
     * time of day.
     */
    static public Date getDateWithDaysFromDate(Date date, int daysDiff){
        int safeDaysDiff = daysDiff > 1 ? daysDiff - 1 : daysDiff;
        Calendar newCal = getCalendar(true);
        newCal.setTime(date);
        newCal.add(Calendar.DAY_OF_YEAR, -safeDaysDiff);
        return newCal.getTime();
    }

    /**
     * Returns the current moment with its year moved 100 ahead; roll changes YEAR without touching
     * larger fields.
     */
    static public Date getPendingDate() {
        Calendar aCalendar = getCalendar(true);
        aCalendar.roll(Calendar.YEAR, 100);

        return aCalendar.getTime();
    }

    /**
     * Starts are Pacific midnights. Month ranges begin on day 1 of this month or of one or two
     * months back, and year ranges on day 1 of this or last year. DAYS_90 starts at the beginning
     * of the 90-day span ending today, and ONE_YEAR starts the day after today's date a year ago.
     * CUSTOM returns the range's own start; SINCE_INCEPTION and any other value give null.
     */
    static public Date startDateFromNowForDateRange(PCDateRange aDateRange) {
        Date aStartDate = null;
        if (aDateRange == null) {
            return null;
        }

        DateRangeValue rangeValue = aDateRange.getDateRangeValue();
        if (rangeValue == DateRangeValue.CUSTOM) {
            aStartDate = aDateRange.getStartDate(true);
        } else {
            Calendar aCalendar = null;

            if(rangeValue == DateRangeValue.MONTH_THIS){
                aCalendar = DateUtils.getCalendar(true);
                aCalendar.set(Calendar.DAY_OF_MONTH, 1);
            } else if(rangeValue == DateRangeValue.MONTH_LAST){
                aCalendar = DateUtils.getCalendar(true);
                // The month is stepped before day 1 is set; add clamps the day to the shorter
                // month, so day 1 then lands in the target month either way.
                aCalendar.add(Calendar.MONTH, -1);
                aCalendar.set(Calendar.DAY_OF_MONTH, 1);
            } else if(rangeValue == DateRangeValue.MONTH_LAST_LAST){
                aCalendar = DateUtils.getCalendar(true);
                aCalendar.add(Calendar.MONTH, -2);
                aCalendar.set(Calendar.DAY_OF_MONTH, 1);
            } else if (rangeValue == DateRangeValue.DAYS_90) {
                aStartDate = dateWithoutHMS(getDateWithDaysFromToday(90));
            } else if (rangeValue == DateRangeValue.YEAR_THIS) {
                aCalendar = DateUtils.getCalendar(true);
                aCalendar.set(Calendar.DAY_OF_YEAR, 1);
            } else if (rangeValue == DateRangeValue.YEAR_LAST) {
                aCalendar = DateUtils.getCalendar(true);
                aCalendar.add(Calendar.YEAR, -1);
                aCalendar.set(Calendar.DAY_OF_YEAR, 1);
            } else if (rangeValue == DateRangeValue.ONE_YEAR) {
                aCalendar = DateUtils.getCalendar(true);
                aCalendar.add(Calendar.YEAR, -1);
                // Stepping back one year and then forward one day makes the span up to and
                // including today cover one full year.
                aCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            // Null here means either DAYS_90, which set aStartDate directly, or a value with no
            // branch, which keeps the null start.
            if (aCalendar != null) {
                aStartDate = dateWithoutHMS(aCalendar);
            }
        }

        return aStartDate;
    }

    /**
     * A null range ends today at Pacific midnight. YEAR_LAST ends on last year's December 31
     * through endDateSpanningFutureForDateRangeValue, the previous two months end on their last
     * day, and every other named range ends today.
     */
    static public Date endDateForDateRange(PCDateRange aDateRange) {
        Date aEndDate = null;

        if (aDateRange == null) {
            return dateWithoutHMS(getTodayDate());
        }

        DateRangeValue rangeValue = aDateRange.getDateRangeValue();

        if (rangeValue == DateRangeValue.CUSTOM) {
            aEndDate = aDateRange.getEndDate(true);
        } else if (rangeValue == DateRangeValue.YEAR_LAST) {
            aEndDate = endDateSpanningFutureForDateRangeValue(aDateRange.getDateRangeValue());
        } else if (rangeValue == DateRangeValue.MONTH_LAST) {
            Calendar aCalendar = DateUtils.getCalendar(true);
            aCalendar.add(Calendar.MONTH, -1);
            // getActualMaximum is read after the month step, so it gives the length of last month,
            // for example 29 for a leap February.
            aCalendar.set(Calendar.DAY_OF_MONTH, aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            aEndDate = dateWithoutHMS(aCalendar);
        } else if (rangeValue == DateRangeValue.MONTH_LAST_LAST) {
            Calendar aCalendar = DateUtils.getCalendar(true);
            aCalendar.add(Calendar.MONTH, -2);
            aCalendar.set(Calendar.DAY_OF_MONTH, aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            aEndDate = dateWithoutHMS(aCalendar);
        } else {
            aEndDate = dateWithoutHMS(getTodayDate());
        }

        return aEndDate;
    }

    /**
     * noTime false keeps the current time of day on the computed date. YEAR_LAST gives December 31
     * of last year, the previous two months give their last day, and values without a branch give
     * now.
     */
    static public Date endDateForDateRangeValue(DateRangeValue value, boolean noTime) {
        Date aEndDate = null;

        if (value == DateRangeValue.YEAR_LAST) {
            Calendar aCalendar = DateUtils.getCalendar(true);
            // Calendar set calls are resolved only when add runs, so setting day 31 before
            // December does not overflow a shorter current month.
            aCalendar.set(Calendar.DAY_OF_MONTH, 31);
            aCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
            aCalendar.add(Calendar.YEAR, -1);
            aEndDate = noTime ? dateWithoutHMS(aCalendar) : aCalendar.getTime();
        } else if (value == DateRangeValue.MONTH_LAST) {
            Calendar aCalendar = DateUtils.getCalendar(true);
            aCalendar.add(Calendar.MONTH, -1);
            aCalendar.set(Calendar.DAY_OF_MONTH, aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            aEndDate = noTime ? dateWithoutHMS(aCalendar) : aCalendar.getTime();
        } else if (value == DateRangeValue.MONTH_LAST_LAST) {
            Calendar aCalendar = DateUtils.getCalendar(true);
            aCalendar.add(Calendar.MONTH, -2);
            aCalendar.set(Calendar.DAY_OF_MONTH, aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            aEndDate = noTime ? dateWithoutHMS(aCalendar) : aCalendar.getTime();
        } else {
            aEndDate = getTodayDate();
            aEndDate = noTime ? dateWithoutHMS(aEndDate) : aEndDate;
        }

        return aEndDate;
    }

    /**
     * Extends ranges that run through today to the end of their period. MONTH_THIS, DAYS_90 and
     * ONE_YEAR end on the last day of the current month, and YEAR_THIS on the last day of the
     * current year. Other values defer to endDateForDateRangeValue with truncation.
     */
    static public Date endDateSpanningFutureForDateRangeValue(DateRangeValue value) {
        Date aEndDate = null;

        if (value == DateRangeValue.MONTH_THIS || value == DateRangeValue.DAYS_90 || value == DateRangeValue.ONE_YEAR) {
            Calendar aCalendar = DateUtils.getCalendar(true);
            aCalendar.set(Calendar.DAY_OF_MONTH, aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            aEndDate = dateWithoutHMS(aCalendar);
        } else if (value == DateRangeValue.YEAR_THIS) {
            Calendar aCalendar = DateUtils.getCalendar(true);
            aCalendar.set(Calendar.DAY_OF_YEAR, aCalendar.getActualMaximum(Calendar.DAY_OF_YEAR));
            aEndDate = dateWithoutHMS(aCalendar);
        } else {
            aEndDate = endDateForDateRangeValue(value, true);
        }

        return aEndDate;
    }

    /**
     * Counts calendar days in the Pacific zone by day-of-year, ignoring time of day. Across years
     * it adds the rest of the start year, each full year between, and the end's day-of-year. From
     * day 365 of a 365-day year to day 1 of the next gives 0 + 1 = 1, or 2 with aIncludeBothDates.
     * Within one year, a from date after the to date gives a negative count.
     */
    static public int getNumDaysBetweenDates(Date aFromDate, Date aToDate, boolean aIncludeBothDates) {
        Calendar aCalendar = DateUtils.getCalendar(true);

        aCalendar.setTime(aToDate);
        int aToYear = aCalendar.get(Calendar.YEAR);
        int aToDay = aCalendar.get(Calendar.DAY_OF_YEAR);

        aCalendar.setTime(aFromDate);
        int aFromYear = aCalendar.get(Calendar.YEAR);
        int aFromDay = aCalendar.get(Calendar.DAY_OF_YEAR);

        int numDays = 0;

        if (aFromYear == aToYear) {
            numDays = aToDay - aFromDay;
        } else {
            int fullYearCount = 0;
            for (int i=aFromYear; i < aToYear; i++) {
                // The calendar still holds the from date, so setting YEAR moves it into year i
                // before asking for that year's length, 365 or 366.
                aCalendar.set(Calendar.YEAR, i);
                int days = aCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                if (i == aFromYear) {
                    days -= aFromDay;
                }

                fullYearCount += days;
            }

            numDays = aToDay + fullYearCount;
        }

        if (aIncludeBothDates) {
            numDays += 1;
        }

        return numDays;
    }

    /**
     * Compares month indexes only, in the Pacific zone, ignoring days. November (10) of year Y to
     * February (1) of Y+1 gives (1 + 12(Y+1)) - (10 + 12Y) = 3. The result is absolute, so
     * argument order does not matter.
     */
    static public int monthsApart(Date startDate, Date endDate) {
        Calendar aCalendar = DateUtils.getCalendar(true);

        aCalendar.setTime(endDate);
        int aEndYear = aCalendar.get(Calendar.YEAR);
        int aEndMonth = aCalendar.get(Calendar.MONTH);

        aCalendar.setTime(startDate);
        int aStartYear = aCalendar.get(Calendar.YEAR);
        int aStartMonth = aCalendar.get(Calendar.MONTH);

        int totalStartMonths = aStartMonth + (aStartYear * 12);
        int totalendMonths   = aEndMonth   + (aEndYear   * 12);

        return Math.abs(totalStartMonths - totalendMonths);
    }

    /**
     * Counts whole years in the Pacific zone, dropping one when the end's month and day come
     * before the start's. A start on June 15 and an end on June 14 twenty-four years later gives
     * 24 - 1 = 23.
     */
    static public int yearsApart(Date startDate, Date endDate) {
        Calendar aCalendar = DateUtils.getCalendar(true);

        aCalendar.setTime(endDate);
        int aEndYear = aCalendar.get(Calendar.YEAR);
        int aEndMonth = aCalendar.get(Calendar.MONTH);
        int aEndDay = aCalendar.get(Calendar.DAY_OF_MONTH);

        aCalendar.setTime(startDate);
        int aStartYear = aCalendar.get(Calendar.YEAR);
        int aStartMonth = aCalendar.get(Calendar.MONTH);
        int aStartDay = aCalendar.get(Calendar.DAY_OF_MONTH);

        int years = aEndYear - aStartYear;

        if (aStartMonth > aEndMonth || (aStartMonth == aEndMonth && aStartDay > aEndDay)) {
            years -= 1;
        }

        return years;
    }

//endregion

//region Calcuation from dates
    @RequiresApi(api = Build.VERSION_CODES.O)
    @VisibleForTesting
    static public int calculateAge(@NonNull String birthYear,
                                   @NonNull String birthMonth,
                                   @NonNull String birthDate,
                                   @NonNull LocalDate currentDate) {
        // Month is 1-based here, unlike Calendar. Out-of-range values throw DateTimeException and
        // non-numbers throw NumberFormatException; the three-argument calculateAge catches both.
        LocalDate birthDay = LocalDate.of(
                Integer.parseInt(birthYear),
                Integer.parseInt(birthMonth),
                Integer.parseInt(birthDate)
        );
        // Period.between counts completed years, so the day before a birthday still gives the
        // previous age.
        Period period = Period.between(birthDay, currentDate);
        return period.getYears();
    }

    /**
     * Calculates age from year-only input, or month and date input.
     * @param birthYear birth year
     * @param birthMonth birth month, empty String if unpopulated
     * @param birthDate birth date, empty String if unpopulated
     * @return user's age, if invalid, -1.
     */
    static public int calculateAge(@NonNull String birthYear, String birthMonth, String birthDate) {

        // -1 remains the answer for any parse failure, an empty year, or a year-only input that is
        // not before the current year.
        int age = -1;

        try {
            // Year only
            if (TextUtils.isEmpty(birthMonth) || TextUtils.isEmpty(birthDate)) {
                int year = Integer.parseInt(birthYear);
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                if (currentYear > year) {
                    age = currentYear - year;
                }
            } else {
                // Both Month and Date anchors exists
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Java 8+
                    age = calculateAge(birthYear, birthMonth, birthDate, LocalDate.now());
                } else {
                    // Below API 26 the three strings are joined and parsed as yyyyMMdd, so month
                    // and day are expected zero-padded to two digits; the age then comes from
                    // yearsApart in the Pacific zone.
                    Date date = (new SimpleDateFormat("yyyyMMdd", Locale.US))
                            .parse(birthYear + birthMonth + birthDate);
                    age = yearsApart(date, new Date());
                }
            }
        } catch (Exception e) {
            Log.d(DateUtils.class.getSimpleName(), e.toString());
        }

        return age;
    }

    /**
     * Compares the date, in the device zone, against the current moment.
     */
    static public boolean isToday(Date date) {
        return isSameDay(date, getTodayDate());
    }

    /**
     * Month ranges are monthly and year ranges are not. CUSTOM and SINCE_INCEPTION count as
     * monthly only when their start and end fall in the same calendar month, that is when
     * monthsApart is 0. A null range throws.
     */
    static public boolean isMonthly(PCDateRange range) {
        DateRangeValue rangeValue = range.getDateRangeValue();

        if (rangeValue == DateRangeValue.MONTH_THIS ||
            rangeValue == DateRangeValue.MONTH_LAST ||
            rangeValue == DateRangeValue.MONTH_LAST_LAST) {
            return true;
        } else if (rangeValue == DateRangeValue.YEAR_THIS ||
                   rangeValue == DateRangeValue.YEAR_LAST ||
                   rangeValue == DateRangeValue.ONE_YEAR) {
            return false;
        } else if (rangeValue == DateRangeValue.CUSTOM ||
                   rangeValue == DateRangeValue.SINCE_INCEPTION) {

            int monthsBetween = monthsApart(range.getStartDate(true), range.getEndDate(true));
            return monthsBetween == 0;
        } else {
            // Covers DateRangeValue.DAYS_90 with false.
            return false;
        }
    }

    /**
     * Only MONTH_THIS counts, or a CUSTOM range whose start and end both fall in the current
     * month; every other value gives false.
     */
    static public boolean isThisMonth(PCDateRange aDateRange) {
        boolean isThismonth = false;
        if (aDateRange.getDateRangeValue() == DateRangeValue.MONTH_THIS) {
            isThismonth = true;
        } else if (aDateRange.getDateRangeValue() == DateRangeValue.CUSTOM) {
            Date today = dateWithoutHMS(getTodayDate());
            isThismonth = (isSameMonth(today, aDateRange.getStartDate(true)) &&
                           isSameMonth(today, aDateRange.getEndDate(true)));
        }

        return isThismonth;
    }

    /**
     * For CUSTOM, both ends are compared against the first day of last month as computed by
     * startDateFromNowForDateRange.
     */
    static public boolean isLastMonth(PCDateRange aDateRange) {
        boolean isLastMonth = false;
        if (aDateRange.getDateRangeValue() == DateRangeValue.MONTH_LAST) {
            isLastMonth = true;
        } else if (aDateRange.getDateRangeValue() == DateRangeValue.CUSTOM) {
            PCDateRange lastMonth = new PCDateRange(DateRangeValue.MONTH_LAST);
            Date lastMonthDate = startDateFromNowForDateRange(lastMonth);

            isLastMonth = (isSameMonth(lastMonthDate, aDateRange.getStartDate(true)) &&
                           isSameMonth(lastMonthDate, aDateRange.getEndDate(true)));
        }

        return isLastMonth;
    }

    /**
     * Inclusive of both ends. For example, MONTH_LAST after a 30-day month gives 30. A null range,
     * or one without a start date, gives 0.
     */
    public static int numDaysInDateRange(PCDateRange aDateRange) {
        Date startDate = aDateRange != null ? aDateRange.getStartDate(true) : null;
        Date endDate   = endDateForDateRange(aDateRange);

        return startDate != null ? DateUtils.getNumDaysBetweenDates(startDate, endDate, true) : 0;
    }

    /**
     * This month compares with MONTH_LAST. Any other monthly range compares with the whole
     * calendar month before its start, so a start on February 10 gives January 1 to January 31.
     * Non-monthly ranges give null.
     */
    public static PCDateRange getComparisonDateRangeFrom(PCDateRange dateRange) {
        PCDateRange comparisonRange = null;

        if (isThisMonth(dateRange)) {
            comparisonRange = new PCDateRange(DateRangeValue.MONTH_LAST);
        } else if (isMonthly(dateRange)) {
            Calendar calendar = DateUtils.getCalendar(true);
            calendar.setTime(dateRange.getStartDate(true));
            // Setting day 1 before stepping back gives the start of the previous month directly.
            // dateWithoutHMS truncates this calendar itself, so the end date computed next is also
            // a midnight.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            Date startDate = DateUtils.dateWithoutHMS(calendar);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date endDate = DateUtils.dateWithoutHMS(calendar);
            comparisonRange = new PCDateRange(startDate, endDate);
        }

        return comparisonRange;
    }

    /**
     * Gives Pacific midnight on day 1 of the month containing date, read in the Pacific zone.
     */
    public static Date getFirstDayOfMonthDate(Date date) {
        Calendar calendar = getCalendar(true);
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return dateWithoutHMS(calendar);
    }

//endregion
}
