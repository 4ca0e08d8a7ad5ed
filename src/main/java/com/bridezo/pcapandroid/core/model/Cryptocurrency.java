/*
 * Holds a cryptocurrency code and an optional current price, copies itself field by field, and
 * builds the API parameter and the formatted price from those two fields.
 */
package com.bridezo.pcapandroid.core.model;

import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;

public class Cryptocurrency implements Serializable, Cloneable {

    /**
     * Passed as the precision argument to FormatNumberUtils.formatCurrency in getFormattedPrice.
     */
    public static final int CRYPTOCURRENCY_PRICE_PRECISION = 6;
    public static final int CRYPTOCURRENCY_QUANTITY_PRECISION = 8;

    public static final String CRYPTOCURRENCY_POSTFIX = "COIN";

    public String currency = "";
    /**
     * While this is null, getFormattedPrice returns an empty string instead of formatting.
     */
    public Double currentPrice = null;

    @Override
    public Object clone() {
        Cryptocurrency clonedObject = new Cryptocurrency();

        if (this.currency != null) {
            clonedObject.currency = new String(this.currency);
        }
        if (this.currentPrice != null) {
            clonedObject.currentPrice = new Double(this.currentPrice);
        }

        return clonedObject;
    }

    public String getAPIFormattedParam() {
        // A currency of "BTC" yields "BTC.COIN".
        return this.currency + "." + CRYPTOCURRENCY_POSTFIX;
    }

    public String getFormattedPrice(boolean includeCurrencySymbol, boolean includeCurrencyCode) {
        if (this.currentPrice != null) {
            return FormatNumberUtils.formatCurrency(this.currentPrice, includeCurrencySymbol, false, includeCurrencyCode, CRYPTOCURRENCY_PRICE_PRECISION);
        }
        return "";
    }
}
