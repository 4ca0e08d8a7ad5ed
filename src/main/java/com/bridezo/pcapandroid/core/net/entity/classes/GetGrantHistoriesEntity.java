/*
 * Holds grant summaries, grants and raw per-date history maps, and converts those maps into typed
 * GrantHistory objects. sortGrants reorders grants in place, while translateHistories returns a
 * new list with one GrantHistory per raw map, in the same order, without changing spData. Both
 * read spData directly, so they need a response that carries it.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.model.GrantHistory;
import com.bridezo.pcapandroid.core.model.GrantSummaries;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GetGrantHistoriesEntity extends BaseWebEntity {
    public static class SpData {
        public GrantSummaries summaries = null;
        public ArrayList<Grant> grants = new ArrayList<Grant>();
        /**
         * Each map is one snapshot whose keys are either the named fields read in
         * translateHistories or grant ids written as strings.
         */
        public ArrayList<HashMap<String, Object>> histories = new ArrayList<HashMap<String, Object>>();
    }

    public SpData spData;

    public void sortGrants() {
        // Sorts in place, in the reverse of the order that Grant.SORT_VESTING_START_DATE defines.
        Collections.sort(spData.grants, Collections.<Grant>reverseOrder(Grant.SORT_VESTING_START_DATE));
    }

    /**
     * Translates the raw histories into GrantHistory objects.
     * 'balances': [grantId] ==> value for that date, for every key that parses as a grant id.
     */
    public ArrayList<GrantHistory> translateHistories() {
        // Sized to the raw list, since each raw map yields exactly one GrantHistory.
        ArrayList<GrantHistory> grantHistories = new ArrayList<GrantHistory>(spData.histories.size());        //Parse all the histories
        for (HashMap<String, Object> rawHistory : spData.histories) {
            GrantHistory grantHistory = new GrantHistory();
            for (String key : rawHistory.keySet()) {
                if (key.equals("aggregateValue")) {
                    // The named fields are cast directly, so their values must already be Double,
                    // or String for the date.
                    grantHistory.aggregateValue = (Double)rawHistory.get(key);
                    continue;
                }

                if (key.equals("date")) {
                    grantHistory.date = DateUtils.convertDefaultStringFormatToDate((String)rawHistory.get(key));
                    continue;
                }

                if (key.equals("snapshotPrice")) {
                    grantHistory.snapshotPrice = (Double)rawHistory.get(key);
                    continue;
                }

                if (key.equals("whatIfValue")) {
                    grantHistory.whatIfValue = (Double)rawHistory.get(key);
                    continue;
                }

                // -1 means no id was parsed. The finally block runs even after the catch's
                // continue, so this sentinel keeps non-numeric keys such as "note" out of
                // balances; a key of "-1" is skipped the same way.
                int id = -1;
                try {
                    id = Integer.parseInt(key);
                } catch (NumberFormatException e) {
                    //Not a grant id, so not a valid value
                    continue;
                } finally {
                    if (id != -1) {
                        Object value = rawHistory.get(key);
                        // Key "42" with value "1500.5" stores 42 as 1500.5; any value that is
                        // neither Double nor String, null included, stores 0.
                        if (value instanceof Double) {
                            grantHistory.balances.put(id, (Double)value);
                        } else if (value instanceof String) {
                            grantHistory.balances.put(id, Double.parseDouble((String)value));
                        } else {
                            grantHistory.balances.put(id, 0d);
                        }
                    }
                }
            }

            grantHistories.add(grantHistory);
        }

        return grantHistories;
    }
}
