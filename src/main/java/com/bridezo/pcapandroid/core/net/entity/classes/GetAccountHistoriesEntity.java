package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.AccountHistory;
import com.bridezo.pcapandroid.core.model.NetworthHistory;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public class GetAccountHistoriesEntity extends BaseWebEntity {

    public static class SpData extends AccountHistory {
        public List<NetworthHistory> networthHistories;
    }

    public SpData spData;

    /**
     * Merge the account histories into the aggregate histories, stubbing every active account with
     * a zero value so that missing entries are filled.
     * @param aggregateHistories The aggregate listing of histories to merge our data with.
     * @param activeAccountIds The currently-active account Ids to loop against, or null
     */
    public void translateHistories(TreeMap<Date, Hashtable<Long, Double>> aggregateHistories, ArrayList<Long> activeAccountIds) {
        // spData must be non-null. Inner keys are account ids as strings.
        TreeMap<Date, Hashtable<String, Double>> accountHistories = spData.getTranslatedAccountHistories();

        // An existing entry for the same date in aggregateHistories is replaced, not combined.
        for (Date date : accountHistories.keySet()) {
            //Create the history object for that specific date:
            Hashtable<Long, Double> translatedHistory;
            // Each date gets a fresh table, so stubs for one date never leak into another.
            if (activeAccountIds == null) {
                //Without an active accounts list, we create it from scratch:
                translatedHistory = new Hashtable<>();
            } else {
                //If we are sent an active account listing, we use all of those as our 'base model' and only
                //override their value by the ones in our history.  That way, any missing histories will default to "0".
                translatedHistory = stubbedAccountHistories(activeAccountIds);
            }

            //parse the data into its model instead.
            Hashtable<String, Double> historyForDate = accountHistories.get(date);
            // Example: active ids [1, 2] and {"1": 5.0, "x": 3.0} give {1=5.0, 2=0.0}, and "x" is
            // dropped.
            for (String accountIdStr : historyForDate.keySet()) {
                try {
                    // Ids missing from activeAccountIds are still added, so the result can hold
                    // more keys than the stub.
                    long key = Long.parseLong(accountIdStr);
                    translatedHistory.put(key, historyForDate.get(accountIdStr));
                } catch (NumberFormatException e){
                    //ignore, it's not a valid id
                }
            }

            //Finally, set this history object back into the main history for that specific day.
            aggregateHistories.put(date, translatedHistory);
        }
    }

    /**
     * Used to stub out all the account ids passed to it, and assign them a default value of zero.
     * @param activeAccountIds The account ids to stub
     * @return The stubbed histories keyed by account id
     */
    public static Hashtable<Long, Double> stubbedAccountHistories(ArrayList<Long> activeAccountIds) {
        // A null list throws NullPointerException, and duplicate ids collapse into one entry.
        Hashtable<Long, Double> returnValue = new Hashtable<Long, Double>();

        for (Long activeAccountId : activeAccountIds) {
            returnValue.put(activeAccountId, 0d);
        }

        return returnValue;
    }
}
