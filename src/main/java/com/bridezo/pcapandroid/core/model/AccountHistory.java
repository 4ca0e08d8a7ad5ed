/*
 * Holds balance histories as Gson parsed them, one LinkedTreeMap per dated entry. It converts them
 * into a TreeMap keyed by Date so that rows come out in date order. Each row maps an account id
 * string to a balance, and the aggregate balance is stored under AGGREGATE_BALANCE_ID as the
 * string -1, beside the per-account ids. The other constants are key names and type values used
 * with this data.
 */
package com.bridezo.pcapandroid.core.model;

import com.google.gson.internal.LinkedTreeMap;
import com.bridezo.pcapandroid.core.util.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class AccountHistory implements Serializable {
    /*
     * Dates and intervals
     */
    public final static String DATE = "date";
    public final static String INTERVALTYPE = "intervalType";

    /*
     * Interval types
     */
    public final static String INTERVALTYPE_WEEK = "WEEK";
    public final static String INTERVALTYPE_DAY = "DAY";
    public final static String INTERVALTYPE_MONTH = "MONTH";

    public final static String TYPES = "types";
    public final static String START_DATE = "startDate";
    public final static String END_DATE = "endDate";

    /*
     * History types
     */
    public final static String COMPOSITE_INCEPTION_RETURN = "compositeInceptionReturn";
    public final static String BALANCES = "balances";
    public final static String AGGREGATE_BALANCE = "aggregateBalance";
    public final static String AGGREGATE_PERFORMANCE = "aggregatePerformance";

    public final static long AGGREGATE_BALANCE_ID = -1;

    public List<LinkedTreeMap<String, Object>> histories;

    /*
     * Return history as a TreeMap, so that it is sorted by date
     */
    public TreeMap<Date, Hashtable<String, Double>> getTranslatedAccountHistories() {
        TreeMap<Date, Hashtable<String, Double>> result = new TreeMap<>();

        // A null list yields an empty map. Entries without a date are skipped, and when two
        // entries share a date, only the later row remains.
        int size = this.histories == null ? 0 : this.histories.size();
        for (int i = 0; i < size; i++) {
            LinkedTreeMap<String, Object> history = this.histories.get(i);
            if (history.get(DATE) == null) {
                continue;
            }
            Hashtable<String, Double> row = new Hashtable<>();
            Date date = DateUtils.convertDefaultStringFormatToDate((String)history.get(DATE));
            Set<String> valsKeySet = history.keySet();
            // Only the aggregateBalance and balances keys are read; any other key in the entry is
            // ignored.
            for (String key : valsKeySet) {
                // add key AGGREGATE_BALANCE to row
                if (key.equals(AGGREGATE_BALANCE)) {
                    Double balance = (Double)history.get(key);
                    if (balance != null) {
                        row.put(String.valueOf(AGGREGATE_BALANCE_ID), balance);
                    }
                }
                // add keys for each individual balance
                else if (key.equals(BALANCES)) {
                    LinkedTreeMap<String,Object> balances = (LinkedTreeMap<String,Object>)history.get(key);
                    Set<String> balancesKeySet = balances.keySet();
                    for (String acctId : balancesKeySet) {
                        try {
                            Object balanceObject = balances.get(acctId);
                            // A null value and the string NaN in any case both become 0, other
                            // strings are parsed, and numbers are unboxed. For example, "1250.75"
                            // gives 1250.75. A string that does not parse, or a value of another
                            // type, throws inside the try, and that account is left out of the
                            // row.
                            double balance = 0d;
                            if (balanceObject != null) {
                                if (balanceObject instanceof String) {
                                    if (((String)balanceObject).compareToIgnoreCase("NaN") != 0) {
                                        balance = Double.valueOf((String)balanceObject);
                                    }
                                } else {
                                    balance = (double)balanceObject;
                                }
                            }
                            row.put(acctId, balance);
                        }
                        catch (NumberFormatException | ClassCastException nfe) {
                            // skip values that are not numeric
                        }
                    }
                }
            }
            result.put(date, row);
        }

        return result;
    }
}
