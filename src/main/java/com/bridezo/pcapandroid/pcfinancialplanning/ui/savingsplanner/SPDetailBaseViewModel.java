/*
 * Defines the contract that savings planner detail view models follow: loading state, a title,
 * header values, a summary, an optional account table, and a way to start a data query. The nested
 * holders are plain field bags and, being inner classes, are created from within a view model
 * instance.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerAccountInfo;

import java.util.List;

/**
 * An abstract class to initialize data for Savings Planner.
 */
public abstract class SPDetailBaseViewModel extends ViewModel {

    public class AccountListData {
        public String titleName;
        public String middleValueName;
        public String valueName;
        public List<SavingsPlannerAccountInfo> accountList;
        public boolean showTarget = false;
    }

    public class TableHeaderData {
        public String titleName;
        public String middleValueName;
        public String valueName;
    }

    public class HeaderData {
        public String title;
        public String titleInfo;
        public String subTitle;
        public String subTitleInfo;
        public String value;
        public String subValue;
        public String valueInfo;
        public String subValueInfo;
    }

    public abstract boolean hasData();

    public abstract String getTitle();

    public abstract HeaderData getHeaderData();

    public abstract String getSummary();

    public abstract AccountListData getAccountListData();

    public abstract void queryAPI();

    /**
     * A LiveData, so screens can observe loading changes instead of polling.
     */
    public abstract LiveData<Boolean> isLoading();

}
