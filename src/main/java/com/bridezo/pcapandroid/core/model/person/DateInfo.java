/*
 * Holds a calendar date as three decimal strings for day, month and year, and turns each into an
 * int on demand. An empty or null string reads as 0. Ordering compares year, then month, then day
 * through those int getters. Cloning, equality and JSON output go to ModelUtils helpers, which
 * work from the class's declared fields.
 */
package com.bridezo.pcapandroid.core.model.person;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;

public class DateInfo implements
        Serializable, Cloneable, Comparable<DateInfo>, ModelUtils.JsonizableModel {

    public static final String DAY = "day";
    public static final String MONTH = "month";
    public static final String YEAR = "year";

    /**
     * All three parts start empty. A non-numeric value makes the matching int getter throw
     * NumberFormatException from Integer.parseInt.
     */
    public String day = "";
    public String month = "";
    public String year = "";

    @Override
    public Object clone() {
        DateInfo cloneObj = new DateInfo();
        ModelUtils.cloneModelFromFields(this,
                cloneObj, DateInfo.class.getDeclaredFields(), null);

        return cloneObj;
    }

    @Override
    public boolean equals(Object obj) {
        return ModelUtils.isEqual(this, obj);
    }

    @Override
    public String getJsonString() {
        return ModelUtils.getJsonString(this, false);
    }

    /**
     * Returns 0 when day is null or empty, so a date with no day sorts before any date that has
     * one. The month and year getters below follow the same rule.
     */
    public int day() {
        int dayVal;
        if (TextUtils.isEmpty(day)) {
            dayVal = 0;
        } else {
            dayVal = Integer.parseInt(day);
        }
        return dayVal;
    }

    public int month() {
        int monthVal;
        if (TextUtils.isEmpty(month)) {
            monthVal = 0;
        } else {
            monthVal = Integer.parseInt(month);
        }
        return monthVal;
    }

    public int year() {
        int yearVal;
        if (TextUtils.isEmpty(year)) {
            yearVal = 0;
        } else {
            yearVal = Integer.parseInt(year);
        }
        return yearVal;
    }

    /**
     * Orders by year, then month, then day, each compared as ints, and returns -1, 0 or 1. For
     * example, 2020-03-05 against 2020-03-09 ties on year and month and returns -1 on the day. A
     * null argument returns 1.
     */
    @Override
    public int compareTo(@NonNull DateInfo o) {
        if (o == null) {
            return 1;
        }

        int val = 0;
        if (year() < o.year()) {
            val = -1;
        } else if (year() > o.year()) {
            val = 1;
        } else {
            if (month() < o.month()) {
                val = -1;
            } else if (month() > o.month()) {
                val = 1;
            } else {
                if (day() < o.day()) {
                    val = -1;
                } else if (day() > o.day()) {
                    val = 1;
                }
            }
        }
        return val;
    }

    /**
     * Requires a positive day and month and a year after 1900. Upper bounds, such as month 13 or
     * day 31 in February, are not checked.
     */
    public boolean isValidDateInfo() {
        return (day() > 0) && (month() > 0) && (year() > 1900);
    }
}
