/*
 * Holds the chosen date range for each kind of screen (investment, default, cash flow, documents,
 * strategy activity, strategy performance) in one lazily created shared instance, along with the
 * options each kind offers. Defaults come from getDefaultDateRangeValue, which depends on whether
 * the user is a client. They are applied at construction and again whenever the
 * USER_SESSION_DID_START broadcast reaches handleUserSessionDidStart. Screens read and change the
 * shared PCDateRange objects returned by getSelectedDateRange, while setPerformanceDateRange can
 * switch the strategy performance range to a since-inception range when the inception is recent.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.content.Intent;

import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.UserStage;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateRangeSelectionManager {
    /**
     * Shared instance, created on the first getInstance call; being public and static, it can also
     * be read or replaced directly.
     */
    public static DateRangeSelectionManager instance;

    /**
     * Each selected range is created once in the constructor and afterwards only changed in place
     * through setters, so references handed out by getSelectedDateRange see later resets.
     */
    public PCDateRange selectedInvestmentDateRange;

    public PCDateRange selectedDateRange;
    public PCDateRange selectedCashFlowDateRange;
    public PCDateRange selectedDocumentsDateRange;
    public PCDateRange selectedStrategyActivityDateRange;
    public PCDateRange selectedStrategyPerformanceDateRange;

    /**
     * Last value passed to setPerformanceDateRange; null until that is called, and it may be null
     * afterwards too.
     */
    public Date inceptionDate;

    /**
     * Options offered per range type, in display order; getIndexForDateRangeTypeAndValue returns
     * positions in these lists, so reordering entries changes the indices callers receive.
     * Arrays.asList gives fixed-size lists, so adding or removing entries at runtime throws
     * UnsupportedOperationException.
     */
    public static List<PCDateRange.DateRangeValue> INVESTMENT_DATE_RANGE_VALUES = Arrays.asList(
            PCDateRange.DateRangeValue.DAYS_90,
            PCDateRange.DateRangeValue.ONE_YEAR,
            PCDateRange.DateRangeValue.YEAR_THIS,
            PCDateRange.DateRangeValue.YEAR_LAST,
            PCDateRange.DateRangeValue.CUSTOM
    );

    public static List<PCDateRange.DateRangeValue> DATE_RANGE_VALUES = Arrays.asList(
            PCDateRange.DateRangeValue.MONTH_THIS,
            PCDateRange.DateRangeValue.MONTH_LAST,
            PCDateRange.DateRangeValue.DAYS_90,
            PCDateRange.DateRangeValue.ONE_YEAR,
            PCDateRange.DateRangeValue.YEAR_THIS,
            PCDateRange.DateRangeValue.YEAR_LAST,
            PCDateRange.DateRangeValue.CUSTOM
    );

    public static List<PCDateRange.DateRangeValue> CASHFLOW_DATE_RANGE_VALUES = Arrays.asList(
            PCDateRange.DateRangeValue.MONTH_THIS,
            PCDateRange.DateRangeValue.MONTH_LAST,
            PCDateRange.DateRangeValue.ONE_YEAR,
            PCDateRange.DateRangeValue.YEAR_THIS,
            PCDateRange.DateRangeValue.YEAR_LAST,
            PCDateRange.DateRangeValue.CUSTOM
    );

    public static List<PCDateRange.DateRangeValue> DOCUMENTS_DATE_RANGE_VALUES = Arrays.asList(
            PCDateRange.DateRangeValue.YEAR_THIS,
            PCDateRange.DateRangeValue.YEAR_LAST,
            PCDateRange.DateRangeValue.CUSTOM
    );

    /**
     * Strategy activity and strategy performance offer the same eight options, and they are the
     * only lists that include SINCE_INCEPTION.
     */
    public static List<PCDateRange.DateRangeValue> STRATEGY_ACTIVITY_DATE_RANGE_VALUES = Arrays.asList(
            PCDateRange.DateRangeValue.MONTH_THIS,
            PCDateRange.DateRangeValue.MONTH_LAST,
            PCDateRange.DateRangeValue.DAYS_90,
            PCDateRange.DateRangeValue.ONE_YEAR,
            PCDateRange.DateRangeValue.YEAR_THIS,
            PCDateRange.DateRangeValue.YEAR_LAST,
            PCDateRange.DateRangeValue.SINCE_INCEPTION,
            PCDateRange.DateRangeValue.CUSTOM
    );

    public static List<PCDateRange.DateRangeValue> STRATEGY_PERFORMANCE_DATE_RANGE_VALUES = Arrays.asList(
            PCDateRange.DateRangeValue.MONTH_THIS,
            PCDateRange.DateRangeValue.MONTH_LAST,
            PCDateRange.DateRangeValue.DAYS_90,
            PCDateRange.DateRangeValue.ONE_YEAR,
            PCDateRange.DateRangeValue.YEAR_THIS,
            PCDateRange.DateRangeValue.YEAR_LAST,
            PCDateRange.DateRangeValue.SINCE_INCEPTION,
            PCDateRange.DateRangeValue.CUSTOM
    );

    /**
     * Seeds every range with its type's default; each getDefaultDateRangeValue call reads client
     * status through ApplicationUtils' application context.
     */
    public DateRangeSelectionManager() {
        selectedInvestmentDateRange = new PCDateRange(getDefaultDateRangeValue(DateRangeType.INVESTMENT));
        selectedDateRange = new PCDateRange(getDefaultDateRangeValue(DateRangeType.DEFAULT));
        selectedCashFlowDateRange = new PCDateRange(getDefaultDateRangeValue(DateRangeType.CASHFLOW));
        selectedDocumentsDateRange = new PCDateRange(getDefaultDateRangeValue(DateRangeType.DOCUMENTS));
        selectedStrategyActivityDateRange = new PCDateRange(getDefaultDateRangeValue(DateRangeType.STRATEGY_ACTIVITY));
        // The performance range is not built from getDefaultDateRangeValue: it starts as YEAR_THIS
        // and is switched to ONE_YEAR at once, which matches what initializeSession and
        // setPerformanceDateRange use.
        selectedStrategyPerformanceDateRange = new PCDateRange(PCDateRange.DateRangeValue.YEAR_THIS);
        selectedStrategyPerformanceDateRange.setDateRangeValue(PCDateRange.DateRangeValue.ONE_YEAR);

        // handleUserSessionDidStart is already assigned here because Java runs field initializers
        // before the constructor body, even though the field is declared further down.
        PCBroadcastUtils.observe("USER_SESSION_DID_START", handleUserSessionDidStart);
    }


    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     */
    public static DateRangeSelectionManager getInstance() {
        if (DateRangeSelectionManager.instance == null) {
            DateRangeSelectionManager.instance = new DateRangeSelectionManager();
        }
        return DateRangeSelectionManager.instance;
    }


    /**
     * Observer for USER_SESSION_DID_START; it resets all selections so that a new session starts
     * from defaults rather than from the previous session's choices.
     */
    public PCObserver<Intent> handleUserSessionDidStart = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            DateRangeSelectionManager.this.initializeSession();
        }
    };


    /**
     * Resets each selection in place instead of replacing the objects, so references handed out
     * earlier stay valid. Defaults are evaluated again, so a change in client status since
     * construction is picked up here; inceptionDate is left as it was.
     */
    public void initializeSession() {

        this.selectedInvestmentDateRange.setDateRangeValue(DateRangeSelectionManager.getDefaultDateRangeValue(DateRangeType.INVESTMENT));
        this.selectedDateRange.setDateRangeValue(DateRangeSelectionManager.getDefaultDateRangeValue(DateRangeType.DEFAULT));
        this.selectedCashFlowDateRange.setDateRangeValue(DateRangeSelectionManager.getDefaultDateRangeValue(DateRangeType.CASHFLOW));
        this.selectedDocumentsDateRange.setDateRangeValue(DateRangeSelectionManager.getDefaultDateRangeValue(DateRangeType.DOCUMENTS));
        this.selectedStrategyActivityDateRange.setDateRangeValue(DateRangeSelectionManager.getDefaultDateRangeValue(DateRangeType.STRATEGY_ACTIVITY));
        this.selectedStrategyPerformanceDateRange.setDateRangeValue(PCDateRange.DateRangeValue.ONE_YEAR);

    }


    /**
     * Returns the list of date range values for the given date range types
     *
     * @param type
     * @return
     */
    public static List<PCDateRange.DateRangeValue> getDateRangeValues(DateRangeType type) {
        List<PCDateRange.DateRangeValue> dateRangeValues = null;
        // DEFAULT and any type without its own case get DATE_RANGE_VALUES, and a null type throws
        // NullPointerException from the enum switch. The shared static list itself is returned.
        switch (type) {
            case INVESTMENT: {
                dateRangeValues = DateRangeSelectionManager.INVESTMENT_DATE_RANGE_VALUES;
                break;
            }
            case CASHFLOW: {
                dateRangeValues = DateRangeSelectionManager.CASHFLOW_DATE_RANGE_VALUES;
                break;
            }
            case DOCUMENTS: {
                dateRangeValues = DateRangeSelectionManager.DOCUMENTS_DATE_RANGE_VALUES;
                break;
            }
            case STRATEGY_ACTIVITY: {
                dateRangeValues = DateRangeSelectionManager.STRATEGY_ACTIVITY_DATE_RANGE_VALUES;
                break;
            }
            case STRATEGY_PERFORMANCE: {
                dateRangeValues = DateRangeSelectionManager.STRATEGY_PERFORMANCE_DATE_RANGE_VALUES;
                break;
            }
            default: {
                dateRangeValues = DateRangeSelectionManager.DATE_RANGE_VALUES;
                break;
            }
        }
        return dateRangeValues;
    }


    /**
     * Returns the live selection object for the type, so a caller that changes it changes the
     * shared state; DEFAULT and unlisted types map to selectedDateRange.
     */
    public PCDateRange getSelectedDateRange(DateRangeType type) {
        PCDateRange dateRange = null;
        switch (type) {
            case INVESTMENT: {
                dateRange = this.selectedInvestmentDateRange;
                break;
            }
            case CASHFLOW: {
                dateRange = this.selectedCashFlowDateRange;
                break;
            }
            case DOCUMENTS: {
                dateRange = this.selectedDocumentsDateRange;
                break;
            }
            case STRATEGY_ACTIVITY: {
                dateRange = this.selectedStrategyActivityDateRange;
                break;
            }
            case STRATEGY_PERFORMANCE: {
                dateRange = this.selectedStrategyPerformanceDateRange;
                break;
            }
            default: {
                dateRange = this.selectedDateRange;
                break;
            }
        }
        return dateRange;
    }


    /**
     * Returns the index for the given date range value in the set of given
     *
     * @param dateRangeType date range type
     * @param value         value to search for
     * @return index of dateRangeValue in the given dateRange set
     */
    public static int getIndexForDateRangeTypeAndValue(DateRangeType dateRangeType, PCDateRange.DateRangeValue value) {
        // Starts at 0, so a value missing from the type's list yields the first position rather
        // than an error; for example, MONTH_THIS for DOCUMENTS returns 0, the index of YEAR_THIS.
        int index = 0;
        List<PCDateRange.DateRangeValue> dateRanges = getDateRangeValues(dateRangeType);
        for (int i = 0; i < dateRanges.size(); i++) {
            if (dateRanges.get(i) == value) {
                index = i;
                break;
            }
        }
        return index;
    }


    public static PCDateRange.DateRangeValue getDefaultDateRangeValue(DateRangeType type) {

        PCDateRange.DateRangeValue defaultDateRange;
        Context context = ApplicationUtils.getApplicationContext();
        // Client status is looked up on every call, even for types whose default does not depend
        // on it.
        boolean userIsClient = UserStage.userIsClient(context);
        // Cash flow defaults to MONTH_THIS, and documents and strategy activity to YEAR_THIS.
        // Every other type, including INVESTMENT and STRATEGY_PERFORMANCE, gets ONE_YEAR for
        // clients and DAYS_90 otherwise.
        switch (type) {
            case CASHFLOW: {
                defaultDateRange = PCDateRange.DateRangeValue.MONTH_THIS;
                break;
            }
            case DOCUMENTS: {
                defaultDateRange = PCDateRange.DateRangeValue.YEAR_THIS;
                break;
            }
            case STRATEGY_ACTIVITY: {
                defaultDateRange = PCDateRange.DateRangeValue.YEAR_THIS;
                break;
            }
            default: {
                if (userIsClient) {
                    defaultDateRange = PCDateRange.DateRangeValue.ONE_YEAR;
                } else {
                    defaultDateRange = PCDateRange.DateRangeValue.DAYS_90;
                }
                break;
            }
        }
        return defaultDateRange;
    }

    /**
     * Stores inceptionDate and picks the performance range: since inception when the inception
     * falls after a cutoff one year back, otherwise ONE_YEAR. An inception three months ago gives
     * a since-inception range, while one two years ago, or null, gives ONE_YEAR.
     */
    public void setPerformanceDateRange(Date inceptionDate) {
        this.inceptionDate = inceptionDate;
        // Performance by default is shown for the last year unless inception date is later then default
        Calendar cal = DateUtils.getCalendar(true);
        cal.add(Calendar.YEAR, -1);
        Date oneYearAgo = DateUtils.dateWithoutHMS(cal);
        // The after check is strict, so an inception exactly at the cutoff keeps ONE_YEAR.
        if (inceptionDate != null && inceptionDate.after(oneYearAgo)) {
            this.selectedStrategyPerformanceDateRange.setSinceInceptionDateRange(inceptionDate);
        } else {
            this.selectedStrategyPerformanceDateRange.setDateRangeValue(PCDateRange.DateRangeValue.ONE_YEAR);
        }
    }


    public Date getInceptionDate() {
        return this.inceptionDate;
    }

}
