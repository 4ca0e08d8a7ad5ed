/*
 * Supplies the debt paydown detail screen from the savings planner manager's cached debt payment
 * history. Each getter reads that cache fresh on every call, so the values follow the latest query
 * that queryAPI starts. isLoading mirrors the manager's debt paydown status as a boolean. Header,
 * chart points and summary come from the history's result, while the account table comes from its
 * what-if account list.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner;

import android.text.TextUtils;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.NetworthHistory;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.DebtPayment;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerAccountInfo;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPScreen;
import com.bridezo.pcapandroid.pcfinancialplanning.util.FPUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

/**
 * A {@link SPDetailBaseViewModel} to initialize Debt paydown data for Savings Planner.
 */
public class SPDebtPaydownViewModel extends SPDetailBaseViewModel {

    /**
     * Public name given to every line point built in getResourceData.
     */
    public static final String DEBT_PAYDOWN_CHART = "DEBT_PAYDOWN_CHART";

    private LiveData<Boolean> loadingStatus;

    public SPDebtPaydownViewModel() {
        // Loading is true only while the status set contains REFRESHING; other statuses such as
        // NEEDS_REFRESH map to false.
        loadingStatus = Transformations.map(FPUtils.getSavingsPlannerManager().getDebtPaydownDataStatus(), new Function<EnumSet<DataStatus>, Boolean>() {
            @Override
            public Boolean apply(EnumSet<DataStatus> dataStatus){
                return dataStatus.contains(DataStatus.REFRESHING);
            }
        });
    }

    @Override
    public LiveData<Boolean> isLoading() {
        return loadingStatus;
    }

    @Override
    public boolean hasData() {
        // True once any history is cached, even one whose result is still null, in which case the
        // header and chart getters below return null.
        return FPUtils.getSavingsPlannerManager().getDebtPaymentHistory() != null;
    }

    @Override
    public String getTitle() {
        return StringUtils.getResourceString(R.string.debt_paydown);
    }

    /**
     * Returns null until data with a result exists. The value is the sum of what-if balances, so accounts of
     * 1200 and 800 show 2000.
     */
    @Override
    public HeaderData getHeaderData() {
        DebtPayment debtPaymentHistory = FPUtils.getSavingsPlannerManager().getDebtPaymentHistory();
        if (debtPaymentHistory == null || debtPaymentHistory.result == null) return null;

        HeaderData headerData = new HeaderData();
        headerData.title = StringUtils.getResourceString(R.string.remaining_debt);
        headerData.titleInfo = StringUtils.getResourceString(R.string.debt_paydown_remaining_debt_info);
        headerData.subTitle = StringUtils.getResourceString(R.string.debt_change_this_year);
        headerData.subTitleInfo = StringUtils.getResourceString(R.string.debt_change_this_year_info);

        double whatIfBalance = 0;
        for (SavingsPlannerAccountInfo accountInfo : debtPaymentHistory.whatIf.accountInfos) {
            whatIfBalance += accountInfo.balance;
        }
        headerData.value = FormatNumberUtils.formatCurrency(whatIfBalance, true, false, 0);
        // The sub value is the year-to-date debt cash flow from the result, formatted with no
        // decimals.
        headerData.subValue = FormatNumberUtils.formatCurrency(debtPaymentHistory.result.ytdCashFlowDebt, true, false, 0);
        return headerData;
    }

    /**
     * Returns null when there is no data or no result. Otherwise one line point per debt history entry, plotted
     * as total liabilities over date.
     */
    public List<PCDataPoint> getResourceData() {
        DebtPayment debtPaymentHistory = FPUtils.getSavingsPlannerManager().getDebtPaymentHistory();
        if (debtPaymentHistory == null || debtPaymentHistory.result == null) return null;

        List<PCDataPoint> dataPointList = new ArrayList<PCDataPoint>();
        for (NetworthHistory networthHistory : debtPaymentHistory.result.debtHistoriesArray) {
            PCDataPoint pcDataPoint = new PCDataPoint(PCDataSeriesType.LINE, DEBT_PAYDOWN_CHART,
                    networthHistory.date().getTime(), networthHistory.totalLiabilities);
            dataPointList.add(pcDataPoint);
        }
        return dataPointList;
    }

    /**
     * Column titles only, for account name, interest rate and balance, read from resources; no
     * cached data is needed.
     */
    public TableHeaderData getAccountTableHeaders() {
        TableHeaderData tableHeaderData = new TableHeaderData();
        tableHeaderData.titleName = StringUtils.getResourceString(R.string.account);
        tableHeaderData.middleValueName = StringUtils.getResourceString(R.string.interest_rate);
        tableHeaderData.valueName = StringUtils.getResourceString(R.string.balance);
        return tableHeaderData;
    }

    @Override
    public String getSummary() {
        DebtPayment debtPaymentHistory = FPUtils.getSavingsPlannerManager().getDebtPaymentHistory();
        // Three outcomes: null with no history, an empty string when the history has no result,
        // otherwise the joined takeaways.
        if (debtPaymentHistory == null) return null;

        if (debtPaymentHistory.result != null) {
            StringBuilder takeaway = new StringBuilder();
            for (String summary : debtPaymentHistory.result.takeaways) {
                // Empty takeaways still add a newline, so they become blank lines: A, empty, B
                // gives A, a blank line, then B.
                if (!TextUtils.isEmpty(summary)) {
                    takeaway.append(summary);
                }
                takeaway.append("\n");
            }
            if (takeaway.length() > 0) {
                // Removes the one trailing newline; trim then strips any remaining leading or
                // trailing whitespace, including blank lines from an empty first or last takeaway.
                takeaway.deleteCharAt(takeaway.length() - 1);
            }
            return takeaway.toString().trim();
        }
        return "";
    }

    @Override
    public AccountListData getAccountListData() {
        DebtPayment debtPaymentHistory = FPUtils.getSavingsPlannerManager().getDebtPaymentHistory();

        AccountListData accountListData = new AccountListData();
        // A list is always created, so without history the caller gets an empty list, not null.
        accountListData.accountList = new ArrayList<SavingsPlannerAccountInfo>();
        if (debtPaymentHistory != null) {
            for (SavingsPlannerAccountInfo accountInfo : debtPaymentHistory.whatIf.accountInfos) {
                // Keeps only credit card, mortgage and loan accounts that still owe money or
                // changed: a balance of 0 with a change of -50 stays, while a balance of 0 with no
                // change is dropped.
                if ((accountInfo.productType.equals("CREDIT_CARD") || accountInfo.productType.equals("MORTGAGE") || accountInfo.productType.equals("LOAN")) &&
                        (accountInfo.balance > 0 || accountInfo.balanceChange != 0)) {
                    accountListData.accountList.add(accountInfo);
                }
            }
            // Sort by interestRate, highest first
            Collections.sort(accountListData.accountList, new Comparator<SavingsPlannerAccountInfo>() {
                @Override
                public int compare(SavingsPlannerAccountInfo accountInfo1, SavingsPlannerAccountInfo accountInfo2) {
                    // The arguments are swapped to sort descending: rates 3.2, 18.9 and 5.0 come
                    // out as 18.9, 5.0, 3.2.
                    return Double.compare(accountInfo2.interestRate, accountInfo1.interestRate);
                }
            });
        }
        return accountListData;
    }

    @Override
    public void queryAPI() {
        // Requests the debt paydown screen's data through FPUtils; the getters read whatever the
        // manager has cached.
        FPUtils.requestData(FPScreen.DEBT_PAYDOWN);
    }

    public boolean hasDebtAccount() {
        return FPUtils.hasDebtAccount();
    }

}
