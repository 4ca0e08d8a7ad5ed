/*
 * Formats dates as strings with a caller-supplied SimpleDateFormat pattern, optionally pinning the
 * time zone to US Pacific through the PST8PDT zone, which follows daylight saving time.
 */
package com.bridezo.peacock.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PCDateUtils {

    public static Calendar getCalendar(boolean forcePST) {
        Calendar result;

        if ( forcePST ) {
            result = Calendar.getInstance(TimeZone.getTimeZone("PST8PDT"));
        } else {
            result = Calendar.getInstance();
        }

        return result;
    }


    /**
     * A time of zero or below counts as no date and yields an empty string.
     */
    public static String dateToString(long time, String datePattern, boolean forcePST) {
        return dateToString(time > 0 ? new Date(time) : null, datePattern, forcePST);
    }


    public static String dateToString(Date date, String datePattern, boolean forcePST) {
        String result;

        if (date == null) {
            result = "";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
            // Replacing the formatter's calendar swaps in its time zone; otherwise the device's
            // default zone applies.
            if ( forcePST ) {
                formatter.setCalendar(getCalendar(true));
            }
            result = formatter.format(date);
        }

        return result;
    }


}
