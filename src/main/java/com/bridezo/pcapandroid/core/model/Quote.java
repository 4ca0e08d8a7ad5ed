/*
 * Holds a market quote for one ticker (last price, change, delay, closes, high and low) and can be
 * passed between Android components as a Parcelable. The string constants carry the field names.
 * Index lists the benchmark symbols that nameForBenchmark and descriptionForBenchmark turn into
 * display text. The Parcel constructor and writeToParcel use one fixed field order, so a field
 * added to one must be added to the other at the same place.
 */
package com.bridezo.pcapandroid.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.io.Serializable;

public class Quote implements Serializable, Parcelable {
    
    /**
     * Benchmark symbols; the two lookup methods compare against the same literals, ignoring case.
     */
    public static class Index {
        public static final String SP = "^INX";
        public static final String PORTFOLIO = "YOU";
        public static final String BLENDED = "^PC_BLENDED";
        public static final String PC_INTL_STOCK = "^PC_INTL_STOCK";
        public static final String PC_US_STOCKS = "^PC_US_STOCKS";
        public static final String PC_US_BONDS = "^PC_US_BONDS";
    }
    
    /**
     * Strings start empty and numbers start at 0, so a new Quote has no null fields.
     */
    public Quote() {
        ticker = "";
        longName = "";
        change = 0;
        percentChange = 0;
        last = 0;
        delay = 0;
        close = 0;
        previousClose = 0;
        high = 0;
        low = 0;
    }

    public String ticker;
    public static final String TICKER = "ticker";
    public String longName;
    public static final String LONG_NAME = "longName";
    public double change;
    public static final String CHANGE = "change";
    public double percentChange; 
    public static final String PERCENT_CHANGE = "percentChange";
    public double last; 
    public static final String LAST = "last";
    public double delay; 
    public static final String DELAY = "delay";
    public double close; 
    public static final String CLOSE = "close";
    public double previousClose; 
    public static final String PREVIOUS_CLOSE = "previousClose";
    public double high; 
    public static final String HIGH = "high";
    public double low; 
    public static final String LOW = "low";
    public static final String UPDATE_TIME = "updateTime";

    /**
     * Copies only the ticker, name, change, percent change and last price. Delay, close,
     * previousClose, high and low stay at the constructor's 0. The two strings are copied as new
     * String objects.
     */
    public Quote copy() {
        Quote quote = new Quote();
        quote.ticker = new String(ticker);
        quote.longName = new String(longName);
        quote.change = change;
        quote.percentChange = percentChange;
        quote.last = last;

        return quote;
    }

    /**
     * Returns a localized name from string resources for a known symbol. Null or empty input gives
     * "", and any other symbol comes back unchanged, so "AAPL" returns "AAPL".
     */
    public static String nameForBenchmark(String benchmark) {
        if (TextUtils.isEmpty(benchmark)) { return ""; }

        if (benchmark.equalsIgnoreCase("^INX")) {
            return StringUtils.getResourceString(R.string.index_s_and_p);
        } else if (benchmark.equalsIgnoreCase("^PC_INTL_STOCK")) {
            return StringUtils.getResourceString(R.string.index_pc_intl_stock);
        } else if (benchmark.equalsIgnoreCase("^PC_US_BONDS")) {
            return StringUtils.getResourceString(R.string.index_pc_us_bond);
        } else if (benchmark.equalsIgnoreCase("^PC_US_STOCKS")) {
            return StringUtils.getResourceString(R.string.index_pc_us_stocks);
        } else if (benchmark.equalsIgnoreCase("YOU")) {
            return StringUtils.getResourceString(R.string.index_portfolio);
        } else if (benchmark.equalsIgnoreCase("^PC_BLENDED")) {
            return StringUtils.getResourceString(R.string.index_blended);
        } else {
            return benchmark;
        }
    }

    /**
     * Returns a string resource ID, choosing the PC text or the _empower text by flavor. Null,
     * empty or unknown symbols give -1, which is not a resource ID, so callers must test for it
     * before looking it up.
     */
    public static int descriptionForBenchmark(String benchmark) {
        if (TextUtils.isEmpty(benchmark)) { return -1; }

        if (benchmark.equalsIgnoreCase("^INX")) {
            return FlavorUtils.isPC()? R.string.index_sp_description : R.string.index_sp_description_empower;
        } else if (benchmark.equalsIgnoreCase("^PC_INTL_STOCK")) {
            return FlavorUtils.isPC()? R.string.index_pc_intl_stock_description : R.string.index_pc_intl_stock_description_empower;
        } else if (benchmark.equalsIgnoreCase("^PC_US_BONDS")) {
            return FlavorUtils.isPC()? R.string.index_pc_us_bond_description : R.string.index_pc_us_bond_description_empower;
        } else if (benchmark.equalsIgnoreCase("^PC_US_STOCKS")) {
            return FlavorUtils.isPC()? R.string.index_pc_us_stocks_description : R.string.index_pc_us_stocks_description_empower;
        } else if (benchmark.equalsIgnoreCase("YOU")) {
            return FlavorUtils.isPC()? R.string.index_portfolio_description : R.string.index_portfolio_description_empower;
        } else if (benchmark.equalsIgnoreCase("^PC_BLENDED")) {
            return FlavorUtils.isPC()? R.string.index_blended_description_holdings : R.string.index_blended_description_holdings_empower;
        } else {
            return -1;
        }
    }

    /**
     * Reads two strings and then eight doubles, the same order writeToParcel writes them.
     */
    public Quote(Parcel source) {
        ticker = source.readString();
        longName = source.readString();
        change = source.readDouble();
        percentChange = source.readDouble();
        last = source.readDouble();
        delay = source.readDouble();
        close = source.readDouble();
        previousClose = source.readDouble();
        high = source.readDouble();
        low = source.readDouble();
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(ticker);
        parcel.writeString(longName);
        parcel.writeDouble(change);
        parcel.writeDouble(percentChange);
        parcel.writeDouble(last);
        parcel.writeDouble(delay);
        parcel.writeDouble(close);
        parcel.writeDouble(previousClose);
        parcel.writeDouble(high);
        parcel.writeDouble(low);
    }

    /**
     * Android uses this to rebuild quotes from a Parcel through the Parcel constructor and to size
     * arrays of them.
     */
    public static final Parcelable.Creator<Quote> CREATOR = new Parcelable.Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel parcel) {
            return new Quote(parcel);
        }

        @Override
        public Quote[] newArray(int i) {
            return new Quote[i];
        }
    };
}
