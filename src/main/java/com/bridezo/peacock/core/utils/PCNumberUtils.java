/*
 * Formats a number as text through DecimalFormat, with an optional dollar prefix, digit grouping
 * and explicit plus sign.
 */
package com.bridezo.peacock.core.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PCNumberUtils {

    /**
     * Digits beyond fractionDigits are cut off rather than rounded, and exactly fractionDigits
     * decimals are kept, so 1234.567 with 2 digits, symbol, separator and sign gives "+$1,234.56".
     */
    public static String formatAmount(double value, int fractionDigits, boolean showCurrencySymbol, boolean thousandsSeparator, boolean showSign) {
        StringBuilder pattern = new StringBuilder(thousandsSeparator ? "#,###" : "####");
        if (fractionDigits > 0) {
            pattern.append(".");
            for (int i = 0; i < fractionDigits; i++) {
                pattern.append("#");
            }
        }
        DecimalFormat formatter = new DecimalFormat(pattern.toString());
        formatter.setDecimalSeparatorAlwaysShown(false);
        formatter.setGroupingUsed(thousandsSeparator);
        formatter.setRoundingMode(RoundingMode.DOWN);
        String positivePrefix;
        String negativePrefix;
        if (showCurrencySymbol) {
            negativePrefix = "-$";
            // A plus sign is added only for nonzero values, so zero never shows "+".
            if (showSign && value != 0) {
                positivePrefix = "+$";
            } else {
                positivePrefix = "$";
            }
        } else {
            negativePrefix = "-";
            if (showSign && value != 0) {
                positivePrefix = "+";
            } else {
                positivePrefix = "";
            }
        }
        formatter.setNegativePrefix(negativePrefix);
        formatter.setPositivePrefix(positivePrefix);
        // Setting the minimum to the pattern's maximum pads short fractions with zeros, so 5.5
        // with 2 digits becomes 5.50.
        formatter.setMinimumFractionDigits(fractionDigits);
        return formatter.format(value);
    }

}
