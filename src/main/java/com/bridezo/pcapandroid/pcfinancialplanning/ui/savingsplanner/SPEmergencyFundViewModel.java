/*
 * Supplies the emergency fund detail screen from the savings planner manager's cached emergency
 * savings. Chart bars, cash on hand, target range and the button flag are built together in
 * getResourceData, and the summary joins the result's takeaways. isLoading mirrors the emergency
 * fund status. updateData forces a fresh query by marking that status stale before calling
 * queryAPI.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner;

import android.text.TextUtils;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.bridezo.pcapandroid.core.model.AccountDetailHistory;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.financialroadmap.EmergencySavings;
import com.bridezo.pcapandroid.pcfinancialplanning.model.financialroadmap.EmergencySavingsHistory;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPScreen;
import com.bridezo.pcapandroid.pcfinancialplanning.util.FPUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A {@link SPDetailBaseViewModel} to initialize Emergency fund data for Savings Planner.
 */
public class SPEmergencyFundViewModel extends SPDetailBaseViewModel {

    private LiveData<Boolean> loadingStatus;

    public SPEmergencyFundViewModel() {
        // Loading is true only while the emergency fund status set contains REFRESHING.
        loadingStatus = Transformations.map(FPUtils.getSavingsPlannerManager().getEmergencyFundDataStatus(), new Function<EnumSet<DataStatus>, Boolean>() {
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
        // True once emergency savings are cached, even if their result is null, in which case
        // getResourceData returns null.
        return FPUtils.getSavingsPlannerManager().getEmergencySavings() != null;
    }

    @Override
    public String getTitle() {
        return StringUtils.getResourceString(R.string.emergency_fund);
    }

    @Override
    public HeaderData getHeaderData() {
        // Never null and needs no data: only the title and its info text are filled, leaving the
        // value fields null.
        HeaderData headerData = new HeaderData();
        headerData.title = StringUtils.getResourceString(R.string.emergency_fund_title);
        headerData.titleInfo = StringUtils.getResourceString(R.string.emergency_fund_info);
        return headerData;
    }

    /**
     * Bundles what the screen shows at once: formatted cash on hand, the target range both as raw
     * numbers and as one formatted string, the button flag and the bar points.
     */
    public class ResourceData {
        public String cashInBankAccounts;
        public double targetEmergencyFundFrom;
        public double targetEmergencyFundTo;
        public String targetEmergencyFund;
        public boolean showButton;
        public List<PCDataPoint> dataPointList;
    }

    /**
     * Returns null until emergency savings with a result exist.
     */
    public ResourceData getResourceData() {
        EmergencySavings emergencySavings = FPUtils.getSavingsPlannerManager().getEmergencySavings();
        if (emergencySavings == null || emergencySavings.result == null) return null;

        EmergencySavingsHistory emergencySavingsHistory = emergencySavings.result;

        ResourceData resData = new ResourceData();
        resData.dataPointList = new ArrayList<PCDataPoint>();
        resData.cashInBankAccounts = FormatNumberUtils.formatCurrency(emergencySavingsHistory.emergencyFundCurrent.doubleValue(), true, false, 0);
        resData.targetEmergencyFundFrom = emergencySavingsHistory.emergencyFundTargetFrom;
        resData.targetEmergencyFundTo = emergencySavingsHistory.emergencyFundTargetTo;
        resData.targetEmergencyFund = StringUtils.getResourceString(R.string.emergency_fund_range,
                FormatNumberUtils.formatCurrency(emergencySavingsHistory.emergencyFundTargetFrom.doubleValue(), true, false, 0),
                FormatNumberUtils.formatCurrency(emergencySavingsHistory.emergencyFundTargetTo.doubleValue(), true, false, 0));
        // All three must hold, and the current fund must be strictly above the upper target:
        // 30,000 against a 20,000 to 25,000 range qualifies, while exactly 25,000 does not.
        resData.showButton = FPUtils.getIsUserClient()
                && emergencySavingsHistory.emergencyFundCurrent > emergencySavingsHistory.emergencyFundTargetTo
                && FlavorUtils.isPC();
        // One bar per cash history entry, placed at its date in milliseconds, with the aggregate
        // cash balance as its height.
        for (AccountDetailHistory accountDetailHistory : emergencySavingsHistory.cashInBankAccountsHistories) {
            PCDataPoint highlightBarDataPoint = new PCDataPoint(PCDataSeriesType.BAR,
                    "EMERGENCY_FUND_BALANCE",
                    accountDetailHistory.getDate().getTime(),
                    accountDetailHistory.aggregateCashBalance);
            resData.dataPointList.add(highlightBarDataPoint);
        }
        return resData;
    }

    @Override
    public String getSummary() {
        EmergencySavings emergencySavings = FPUtils.getSavingsPlannerManager().getEmergencySavings();
        // Null without savings, an empty string without a result; empty takeaways become blank
        // lines, as in the debt view model.
        if (emergencySavings == null) return null;

        if (emergencySavings.result != null) {
            StringBuilder takeaway = new StringBuilder();
            for (String summary : emergencySavings.result.takeaways) {
                if (!TextUtils.isEmpty(summary)) {
                    takeaway.append(summary);
                }
                takeaway.append("\n");
            }
            if (takeaway.length() > 0) {
                // Only the last newline is removed and nothing is trimmed, so a leading empty
                // takeaway leaves a leading newline: empty, A gives a newline then A.
                takeaway.deleteCharAt(takeaway.length() - 1);
            }
            return takeaway.toString();
        }
        return "";
    }

    @Override
    public AccountListData getAccountListData() {
        // Always null: this screen has no account table, so callers must check for null.
        return null;
    }

    @Override
    public void queryAPI() {
        FPUtils.requestData(FPScreen.EMERGENCY_FUND);
    }

    public boolean hasCashAccount() {
        return FPUtils.hasCashAccount();
    }

    /**
     * Queries for the latest emergency fund data.
     */
    public void updateData() {
        // queryAPI fetches only stale data, so the cached fund is marked stale first.
        FPUtils.getSavingsPlannerManager().getEmergencyFundDataStatus().setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        queryAPI();
    }

}
