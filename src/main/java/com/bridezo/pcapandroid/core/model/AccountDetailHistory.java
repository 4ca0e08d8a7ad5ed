/*
 * Represents one dated point of an account's aggregate figures and turns a list of such points
 * into a chart series. getDate parses the date string once and caches it. getSeries reads one
 * named double field from each entry by reflection and pairs it with the entry's date as a long.
 */
package com.bridezo.pcapandroid.core.model;

import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class AccountDetailHistory implements Serializable {

    /**
     * Callback pair for delivering a list of these histories, or an error id, message and PCError
     * list.
     */
    public static interface GetAccountDetailHistoriesListener {
        void onGetAccountDetailHistoriesComplete(List<AccountDetailHistory> accountDetailHistories);
        void onGetAccountDetailHistoriesError(int errorId, String errorMessage, List<PCError> errors);
    }

    public AccountDetailHistory() {
    }

    public Date dateObject;
    /**
     * Parses date on the first call and caches it in dateObject, so later changes to date are not
     * seen once dateObject is set.
     */
    public Date getDate() {
        if (dateObject == null) {
            dateObject = DateUtils.convertDefaultStringFormatToDate(date);
        }
        return dateObject;
    }

    public double aggregateBalance = 0d;
    public double aggregateCosts = 0d;
    public double aggregateIncome = 0d;
    public double aggregateExpense = 0d;
    public double aggregateInterest = 0d;
    public double aggregateCashIn = 0d;
    public double aggregateCashOut = 0d;
    public double aggregateCharges = 0d;
    public double aggregateCashBalance = 0d;

    public String date = "";

    /**
     * field must name a declared double field, such as aggregateIncome. An unknown name, or a
     * non-double field such as date, makes every lookup or read throw inside the loop. Either way
     * no point is added and the series comes back empty. Any type other than BAR yields a line
     * series.
     */
    public static PCDataSeries getSeries(List<AccountDetailHistory> accountHistories, PCDataSeriesType seriesType, String field, String title) {
        PCDataSeries dataSeries;
        if(seriesType == PCDataSeriesType.BAR) {
            dataSeries = new PCBarDataSeries(title, null, null, null);
        } else {
            dataSeries = new PCLineDataSeries(title, null, null, null);
        }

        for (AccountDetailHistory aHistory: accountHistories){

            Field p_field = null;
            try {
                p_field = AccountDetailHistory.class.getDeclaredField(field);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            if (p_field != null) {
                try {
                    double value = p_field.getDouble(aHistory);
                    dataSeries.addDataPoint(DateUtils.convertDateToLong(aHistory.getDate()), value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
        }
        return dataSeries;
    }
}
