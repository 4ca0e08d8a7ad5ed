/*
 * Enumerates interval units and converts them to and from upper-case strings.
 */
package com.bridezo.pcapandroid.core.model;

public enum TimeIntervalType {
    DAY,
    WEEK,
    MONTH,
    YEAR;

    /**
     * Returns the constant's own name; a null argument falls through every branch and returns
     * null.
     */
    public static String timeIntervalString(TimeIntervalType timeTypeInterval) {
        if (timeTypeInterval == DAY) {
            return "DAY";
        }
        else if (timeTypeInterval == WEEK) {
            return "WEEK";
        }
        else if (timeTypeInterval == MONTH) {
            return "MONTH";
        }
        else if (timeTypeInterval == YEAR) {
            return "YEAR";
        }
        return null;
    }

    /**
     * Matching ignores case, and DAY is the fallback, so "DAY", "" or any unknown text all give
     * DAY; a null argument throws a NullPointerException.
     */
    public static TimeIntervalType timeIntervalType(String timeInterval) {

        if (timeInterval.equalsIgnoreCase("WEEK")) {
            return WEEK;
        }
        else if (timeInterval.equalsIgnoreCase("MONTH")) {
            return MONTH;
        }
        else if (timeInterval.equalsIgnoreCase("YEAR")) {
            return YEAR;
        }

        return DAY;
    }
}
