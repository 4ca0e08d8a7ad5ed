package com.bridezo.pcapandroid.util;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class FormatNumberUtils {

    private static final String TAG = FormatNumberUtils.class.getSimpleName();

    /**
     * NaN renders as "-". Extra digits are rounded half up, e.g. 1.239 with 2 decimals gives
     * "1.24", and -1.231 gives "-1.23".
     */
    public static String formatCurrency(double doubleValue, boolean useDollarSign, boolean useSign, boolean useGrouping, int decimals) {
        if (Double.isNaN(doubleValue)) {
            return "-";
        }
        // One "0" is added per decimal, e.g. decimals 2 gives "#,##0.00", which always shows two
        // fraction digits.
        StringBuilder formatString = new StringBuilder(useGrouping ? "#,##0" : "###0");
        if (decimals > 0) {
            formatString.append(".");
            for (int i = 0; i < decimals; ++i) {
                formatString.append("0");
            }
        }
        DecimalFormat df = new DecimalFormat(formatString.toString());
        df.setDecimalSeparatorAlwaysShown(false);
        df.setGroupingUsed(useGrouping);
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setParseBigDecimal(true);
        if (useDollarSign) {
            df.setNegativePrefix("-$");
            // Zero never gets "+", even with useSign, so it shows "$0", not "+$0".
            if (useSign && doubleValue != 0) {
                df.setPositivePrefix("+$");
            } else {
                df.setPositivePrefix("$");
            }
        } else {
            df.setNegativePrefix("-");
            if (useSign && doubleValue != 0) {
                df.setPositivePrefix("+");
            } else {
                df.setPositivePrefix("");
            }
        }

        // Double.toString gives the shortest decimal form, so 0.1 formats as exactly 0.1, not its
        // binary expansion.
        String nstr = Double.toString(doubleValue);
        BigDecimal bigDecimal = new BigDecimal(nstr);
        bigDecimal = bigDecimal.setScale(decimals, BigDecimal.ROUND_HALF_UP);
        return df.format(bigDecimal);
    }

    public static String formatCurrency(double doubleValue, boolean useDollarSign, boolean useSign, int decimals) {
        return formatCurrency(doubleValue, useDollarSign, useSign, true, decimals);
    }

    public static String formatPercent(double value, boolean useSign, boolean positive, int decimals) {
        return formatPercent(value, value, useSign, positive, decimals);
    }


    /**
     * When value rounds to zero at this precision, a marker replaces it. E.g. 0.004 with 0
     * decimals gives "< 1%", and -0.004 gives "> -1%".
     */
    public static String formatPercent(double value, double origValue, boolean useSign, boolean positive, int decimals) {
        if (Double.isNaN(value) || Double.isNaN(origValue)) {
            return "-";
        }
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);
        df.setGroupingUsed(false);
        df.setMinimumFractionDigits(decimals);
        df.setMaximumFractionDigits(decimals);
        String valueStr = df.format(value);
        double parsedValue = 0;
        try {
            parsedValue = df.parse(valueStr).doubleValue();
        } catch (ParseException e) {
            Log.d(TAG, "Error parsing double: " + valueStr);
            parsedValue = value;
        }
        if (parsedValue == 0) {
            if (value > 0 || origValue > 1) {
                return useSign ? "< 1%" : "< 1";
            } else if (value < 0 || origValue < 0) {
                return useSign ? "> -1%" : "> -1";
            }
        }
        // useSign controls only the % suffix here. The "+" prefix comes from positive.
        if (useSign) {
            df.setPositiveSuffix("%");
            df.setNegativeSuffix("%");
        }
        if (positive && value != 0) {
            df.setPositivePrefix("+");
        } else {
            df.setPositivePrefix("");
        }
        return df.format(value);
    }

    /**
     * Given a string that contains digits and optionally currency or percentage in addition to the decimal separator for
     * the locale, strip all characters except digits, the separator and negative sign
     *
     * @param str the string to process
     * @return a clean string suitable for parsing that contains only digits, the decimal separator and possibly a leading minus '-' sign
     */
    @NonNull
    public static String stripSymbolsFromNumber(@Nullable String str) {
        if (str == null) {
            return "";
        }
        char separator;
        DecimalFormatSymbols symbols;

        symbols = new DecimalFormatSymbols();
        separator = symbols.getDecimalSeparator();

        // build a regex that includes non digits and the separator that we don't want to strip
        String replaceRegex = "[^\\d-" + separator + "]";
        return str.replaceAll(replaceRegex, "");
    }

    /**
     * Returns a double from a string that is formatted according to the current locale
     *
     * @param str The string containing a number, e.g. "-$10,000"
     * @return the numeric value as a double.
     */
    public static double getNumberFromString(@Nullable String str) {
        double result = 0;
        try {
            // Null, empty or unparseable input yields 0.
            result = Double.valueOf(stripSymbolsFromNumber(str).replace(new DecimalFormatSymbols().getDecimalSeparator(), '.'));
        } catch (Exception e) {
            Log.w(TAG, e);
        }

        return result;
    }

    public static String formatPhoneNumber(String rawPhoneNumber) {
        // From Lollipop on, numbers are formatted with US conventions. Older versions use the
        // device default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PhoneNumberUtils.formatNumber(rawPhoneNumber, "US");
        } else {
            return PhoneNumberUtils.formatNumber(rawPhoneNumber);
        }
    }

}
