package com.bridezo.pcapandroid.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class PCNumberUtils {

    /**
     * Generates a 6-digit hex number (0x000001 to 0xffffff)
     *
     * @param aInteger the AtomicInteger representing a global unique number for the lifetime of the application
     * @return int
     */
    public static int generateUniqueInt(AtomicInteger aInteger) {
        // Returns the current value, then advances it. E.g. at 0xffffff it returns 0xffffff and
        // stores 1. Retrying compareAndSet gives concurrent callers distinct values.
        final int max = 0xffffff;
        int result;
        for (; ; ) {
            result = aInteger.get();
            int newValue = result + 1;
            if (newValue > max) {
                newValue = 1;
            }
            if (aInteger.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static Number quantityFromString(String quantity, int maxFractionDigits) {

        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setMaximumFractionDigits(maxFractionDigits);

        try {
            // Returns null when the stripped text has no leading number, e.g. empty input.
            return df.parse(FormatNumberUtils.stripSymbolsFromNumber(quantity));
        } catch (Exception e) {
            return null;
        }
    }

    public static String apiFormattedQuantity(double doubleValue, int scale) {
        if (Double.isNaN(doubleValue)) {
            return null;
        }

        //Round the double value to the given scale and store as a String
        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        df.setDecimalSeparatorAlwaysShown(false);
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setParseBigDecimal(true);

        // Double.toString avoids binary expansion, e.g. 0.1 stays 0.1.
        String nstr = Double.toString(doubleValue);
        BigDecimal bd = new BigDecimal(nstr);
        if (scale > 0) {
            df.setMaximumFractionDigits(scale);
            df.setMinimumFractionDigits(scale);
            bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        }
        return df.format(bd);
    }


    /*
     * Format edit text input: limit the fraction digits, strip extra leading zeros,
     * prefix a currency symbol or append a percent symbol
     *
     * Returns an empty string for empty input
     * If not successful, returns null
     */
    @Nullable
    public static String formatInput(@NonNull String inputStr, int fractionLimit, @Nullable String symbol) {
        DecimalFormat df = new DecimalFormat();

        // && binds tighter than ||, so empty input, or input that is only the symbol, returns "".
        if (!TextUtils.isEmpty(symbol) && inputStr.equals(symbol) || inputStr.isEmpty()) {
            return "";
        }

        if (!TextUtils.isEmpty(symbol)) {
            inputStr = inputStr.replace(symbol, "");
        }

        //try to parse to see if we get a valid number
        try {
            // parse accepts a leading numeric prefix, so "12abc" passes. Only input with no
            // leading number throws.
            df.parse(inputStr);

            //check fraction limit
            char decimalSeparator = df.getDecimalFormatSymbols().getDecimalSeparator();
            int decimalMarkerPos = inputStr.indexOf(decimalSeparator);
            //need the check to make sure fraction limit > 0
            if (fractionLimit > 0 && decimalMarkerPos >= 0) {
                // Keeps at most fractionLimit digits after the separator, e.g. "1.2345" with limit
                // 2 gives "1.23".
                int decimalLimitIndex = decimalMarkerPos + fractionLimit;
                //only operate on the string if the user has exceeded the limit (otherwise we get a length exception)
                if (decimalLimitIndex < inputStr.length()) {
                    inputStr = inputStr.substring(0, decimalLimitIndex + 1);
                }
            }

            //check if we need to clear out extra leading zeros
            //look for decimal position - 1
            if (decimalMarkerPos > 1) {
                inputStr = inputStr.replaceFirst("^0+(?!$)", "");
            }

            //if there's a symbol we need to check if its in the right place
            if (!TextUtils.isEmpty(symbol)) {

                // The currency follows the default locale. Only a symbol equal to that currency's
                // symbol is put back as a prefix, and "%" as a suffix. Any other symbol stays
                // removed.
                Currency currency = df.getCurrency();
                String currencySymbol = currency.getSymbol();

                if (symbol.equals(currencySymbol)) {

                    //add in prefix
                    inputStr = symbol + inputStr;
                } else if (symbol.equals("%")) {

                    //add in suffix
                    inputStr = inputStr + symbol;
                }

            }

        } catch (ParseException e) {

            return null;
        }

        return inputStr;
    }
}
