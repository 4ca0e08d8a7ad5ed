/*
 * Builds the display data for the retirement savings detail screen, switching between a
 * saved-this-year view for working users and a withdrawn-this-year view for retired users based on
 * FPUtils.getIsUserRetired(). Every getter reads the current cash-flow planner from the savings
 * planner manager, or the retirement cash flow from FPUtils, at call time, so its result reflects
 * whatever those shared sources hold when the screen asks. The constructor merges the two
 * managers' status streams into one loading flag. queryAPI and updateData ask FPUtils to fetch
 * fresh data for this screen, and the getters then rebuild header, summary, chart, table rows and
 * account list from it.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.retirementplanner.PortfolioWithdrawal;
import com.bridezo.pcapandroid.pcfinancialplanning.model.retirementplanner.RetirementCashFlow;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.AccountCategoryType;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.CashFlowPlanner;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.CashFlowPlannerResult;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerAccountInfo;
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerInput;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPScreen;
import com.bridezo.pcapandroid.pcfinancialplanning.util.FPUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.plot.dataseries.PCCircleDataSeries;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SPRetirementSavingsViewModel extends SPDetailBaseViewModel {

    /**
     * One row of the category table: a legend color, the category label, the amount column
     * (middleValue), an optional second amount (value, empty when unused) and a flag marking the
     * row as over plan.
     */
    public class ChartData {
        public int legendColor;
        public String title;
        public String middleValue;
        public String value;
        public boolean isOverdrawn;

        public ChartData(int legendColor, String title, String middleValue, String value, boolean isOverdrawn) {
            this.legendColor = legendColor;
            this.title = title;
            this.middleValue = middleValue;
            this.value = value;
            this.isOverdrawn = isOverdrawn;
        }
    }

    /**
     * Everything the chart area needs: formatted current and target amounts, the raw target used
     * for clamping, an overdrawn flag, whether the table shows column headers and a planned
     * column, the ring chart series and the table rows. Fields that a builder does not set keep
     * Java defaults (false or null).
     */
    public class ResourceData {
        public String currentValue;
        public String targetValue;
        public double targetValueDouble;
        public boolean isOverdrawn;
        public boolean hasColumnHeaders;
        public boolean hasPlannedColumn;
        public List<PCCircleDataSeries> mChartSeries;
        public List<ChartData> mChartListData;
    }

    /**
     * True while either source status is missing or refreshing; it is recomputed from both sources
     * whenever either one emits.
     */
    private MediatorLiveData<Boolean> loadingStatus;

    /**
     * Series id for single-ring charts, used when the chart shows one total rather than
     * per-category stacked segments.
     */
    public static final String RETIREMENT_SAVINGS_CHART = "RETIREMENT_SAVINGS_CHART";

    /**
     * MediatorLiveData only observes its sources while it has an active observer, so the combined
     * flag updates only while something observes isLoading().
     */
    public SPRetirementSavingsViewModel() {
        LiveData<EnumSet<DataStatus>> cashFlowStatus = FPUtils.getSavingsPlannerManager().getCashFlowPlannerStatus();
        LiveData<EnumSet<DataStatus>> retirementCashflowStatus = FPUtils.getForecastManagerManager().getRetirementCashflowStatusLiveData();
        loadingStatus = new MediatorLiveData<>();
        // Both observers ignore the emitted value and re-read both sources, so the flag reflects
        // the current pair rather than only the stream that changed.
        loadingStatus.addSource(cashFlowStatus, new Observer<EnumSet<DataStatus>>() {
            @Override
            public void onChanged(EnumSet<DataStatus> dataStatuses) {
                loadingStatus.setValue(combineStatuses(cashFlowStatus, retirementCashflowStatus));
            }
        });
        loadingStatus.addSource(retirementCashflowStatus, new Observer<EnumSet<DataStatus>>() {
            @Override
            public void onChanged(EnumSet<DataStatus> dataStatuses) {
                loadingStatus.setValue(combineStatuses(cashFlowStatus, retirementCashflowStatus));
            }
        });
    }

    /**
     * A missing LiveData or a null value counts as still loading. For example, a cash-flow set
     * without REFRESHING paired with a retirement value of null yields true; only when both sets
     * are present and neither contains REFRESHING is the result false.
     */
    private boolean combineStatuses(LiveData<EnumSet<DataStatus>> cashFlowStatus, LiveData<EnumSet<DataStatus>> retirementCashflowStatus) {
        boolean cashFlowLoading = cashFlowStatus == null || cashFlowStatus.getValue() == null || cashFlowStatus.getValue().contains(DataStatus.REFRESHING);
        boolean retirementLoading = retirementCashflowStatus == null || retirementCashflowStatus.getValue() == null || retirementCashflowStatus.getValue().contains(DataStatus.REFRESHING);
        return cashFlowLoading || retirementLoading;
    }

    @Override
    public LiveData<Boolean> isLoading() {
        return loadingStatus;
    }

    @Override
    public boolean hasData() {
        // Working users need only the cash-flow planner; retired users also need the retirement
        // cash flow, because their views are built from it.
        return FPUtils.getSavingsPlannerManager().getCashFlowPlanner() != null && (!isRetired() || FPUtils.getRetirementCashFlowData() != null);
    }

    @Override
    public String getTitle() {
        return StringUtils.getResourceString(isRetired() ? R.string.retirement_withdrawals : R.string.retirement_savings);
    }

    /**
     * Reads the shared retired flag on every call, so the screen's mode follows that flag whenever
     * it changes between calls.
     */
    public boolean isRetired () {
        return FPUtils.getIsUserRetired();
    }

    @Override
    public HeaderData getHeaderData() {
        HeaderData data = new HeaderData();
        if (isRetired()) {
            RetirementCashFlow retirementCashFlow = FPUtils.getRetirementCashFlowData();
            data.title = StringUtils.getResourceString(R.string.withdrawn_this_year);
            // The info text is set only when withdrawal data exists, otherwise titleInfo stays
            // unset; full-version users get different wording from basic users.
            if (retirementCashFlow != null) {
                if (FPUtils.getIsSavingsPlannerFullVersion()) {
                    data.titleInfo = StringUtils.getResourceString(R.string.retirement_savings_client_withdrawn_info);
                } else {
                    data.titleInfo = StringUtils.getResourceString(R.string.retirement_savings_withdrawn_info);
                }
            }
        } else {
            CashFlowPlanner cashFlowPlanner = FPUtils.getSavingsPlannerManager().getCashFlowPlanner();
            data.title = StringUtils.getResourceString(R.string.retirement_savings_saved_this_year);
            data.titleInfo = StringUtils.getResourceString(R.string.retirement_savings_saved_info);
            data.subTitle = StringUtils.getResourceString(R.string.recommended);
            // When the planner or its result is missing, subValue keeps its default and only the
            // labels are filled in.
            if (cashFlowPlanner != null && cashFlowPlanner.result != null) {
                CashFlowPlannerResult result = cashFlowPlanner.result;
                // The recommended range is shown only when both bounds are positive; for example,
                // 5000 and 8000 are formatted as whole-dollar amounts into the range string, while
                // a lower bound of 0 sets subValue to null.
                if (result.annualSavingsNeededFrom > 0 && result.annualSavingsNeededTo > 0) {
                    data.subValue = StringUtils.getResourceString(R.string.retirement_savings_recommended_value, FormatNumberUtils.formatCurrency(result.annualSavingsNeededFrom, true, false, 0), FormatNumberUtils.formatCurrency(cashFlowPlanner.result.annualSavingsNeededTo, true, false, 0));
                } else {
                    data.subValue = null;
                }
            }
            data.subTitleInfo = StringUtils.getResourceString(R.string.retirement_savings_recommended_info);
        }
        return data;
    }

    /**
     * Returns null when the data source for the current mode has not loaded, so callers must
     * handle that; shouldShowCategoryLegend only affects the working-user view.
     */
    public ResourceData getResourceData(boolean shouldShowCategoryLegend) {
        if (FPUtils.getIsUserRetired()) {
            return getRetiredData();
        } else {
            return getNonRetiredData(shouldShowCategoryLegend);
        }
    }

    /**
     * Returns null when the planner or its result is missing.
     */
    private ResourceData getNonRetiredData(boolean shouldShowCategoryLegend) {
        CashFlowPlanner cashFlowPlanner = FPUtils.getSavingsPlannerManager().getCashFlowPlanner();
        if (cashFlowPlanner == null) {
            return null;
        }
        CashFlowPlannerResult result = cashFlowPlanner.result;
        if (result == null) {
            return null;
        }
        ResourceData data = new ResourceData();
        // The headline amount is investment plus education cash flow year to date, and its sign
        // alone decides isOverdrawn; for example, 3000 + (-5000) = -2000 marks the view overdrawn.
        data.currentValue = FormatNumberUtils.formatCurrency(result.ytdCashFlowInvestment + result.ytdCashFlowEducation, true, false, 0);
        data.targetValue = StringUtils.getResourceString(R.string.retirement_savings_target, FormatNumberUtils.formatCurrency(result.targetSavings, true, false, 0));
        data.targetValueDouble = result.targetSavings;
        data.isOverdrawn = result.ytdCashFlowInvestment + result.ytdCashFlowEducation < 0;
        // Table rows follow a fixed order (education, taxable, tax-deferred, tax-free), and a
        // category with zero cash flow gets no row; the second amount column is left empty.
        data.mChartListData = new ArrayList<>();
        if (result.ytdCashFlowEducation != 0) {
            ChartData chartData = new ChartData(AccountCategoryType.EDUCATION.getColor(), StringUtils.getResourceString(AccountCategoryType.EDUCATION.getStringResourceId()), FormatNumberUtils.formatCurrency(result.ytdCashFlowEducation, true, false, 0), "", false);
            data.mChartListData.add(chartData);
        }
        if (result.ytdCashFlowTaxable != 0) {
            ChartData chartData = new ChartData(AccountCategoryType.TAXABLE.getColor(), StringUtils.getResourceString(AccountCategoryType.TAXABLE.getStringResourceId()), FormatNumberUtils.formatCurrency(result.ytdCashFlowTaxable, true, false, 0), "", false);
            data.mChartListData.add(chartData);
        }
        if (result.ytdCashFlowTaxDeferred != 0) {
            ChartData chartData = new ChartData(AccountCategoryType.TAX_DEFERRED.getColor(), StringUtils.getResourceString(AccountCategoryType.TAX_DEFERRED.getStringResourceId()), FormatNumberUtils.formatCurrency(result.ytdCashFlowTaxDeferred, true, false, 0), "", false);
            data.mChartListData.add(chartData);
        }
        if (result.ytdCashFlowTaxFree != 0) {
            ChartData chartData = new ChartData(AccountCategoryType.TAX_FREE.getColor(), StringUtils.getResourceString(AccountCategoryType.TAX_FREE.getStringResourceId()), FormatNumberUtils.formatCurrency(result.ytdCashFlowTaxFree, true, false, 0), "", false);
            data.mChartListData.add(chartData);
        }
        data.mChartSeries = new ArrayList<>();
        // With the category legend shown, the ring is one series holding the net sum of the four
        // categories, floored at 0 so that a net outflow draws an empty ring.
        if (shouldShowCategoryLegend) {
            int total = 0;
            if (result.ytdCashFlowEducation != 0) {
                total += result.ytdCashFlowEducation;
            }
            if (result.ytdCashFlowTaxable != 0) {
                total += result.ytdCashFlowTaxable;
            }
            if (result.ytdCashFlowTaxDeferred != 0) {
                total += result.ytdCashFlowTaxDeferred;
            }
            if (result.ytdCashFlowTaxFree != 0) {
                total += result.ytdCashFlowTaxFree;
            }
            total = Math.max(0, total);
            PCCircleDataSeries series = new PCCircleDataSeries(RETIREMENT_SAVINGS_CHART, null, new PCFill(PCColors.NETWORTH_INVESTMENT), null);
            series.addDataPoint(total);
            data.mChartSeries.add(series);
        } else {
            // Otherwise each category becomes its own stacked segment. total is the net sum and
            // positiveTotal the sum of the positive parts only; the ratio of the two scales the
            // positive parts down to the net.
            double total = 0;
            double positiveTotal = 0;
            if (result.ytdCashFlowEducation != 0) {
                total += result.ytdCashFlowEducation;
                positiveTotal += Math.max(0, result.ytdCashFlowEducation);
            }
            if (result.ytdCashFlowTaxable != 0) {
                total += result.ytdCashFlowTaxable;
                positiveTotal += Math.max(0, result.ytdCashFlowTaxable);
            }
            if (result.ytdCashFlowTaxDeferred != 0) {
                total += result.ytdCashFlowTaxDeferred;
                positiveTotal += Math.max(0, result.ytdCashFlowTaxDeferred);
            }
            if (result.ytdCashFlowTaxFree != 0) {
                total += result.ytdCashFlowTaxFree;
                positiveTotal += Math.max(0, result.ytdCashFlowTaxFree);
            }
            // Segments are drawn only for a positive net total, which also guarantees that
            // positiveTotal is positive, so the division below never divides by zero.
            if (total > 0) {
                // Scaling makes the positive segments add up to the net total. Example: education
                // 100, taxable -20 and tax-deferred 50 give total 130 and positiveTotal 150, so
                // the factor is about 0.867; the segments become 86.7, 0 (negative clamped) and
                // 43.3, which sum to 130.
                float investmentScalingFactor = (float) (total / positiveTotal);
                if (result.ytdCashFlowEducation != 0) {
                    // Each segment's series id is the category enum name, distinct from
                    // RETIREMENT_SAVINGS_CHART.
                    PCCircleDataSeries series = new PCCircleDataSeries(AccountCategoryType.EDUCATION.name(), null, new PCFill(AccountCategoryType.EDUCATION.getColor()), null);
                    series.setStackGroupSeriesId("stacked"); // dummy id just to make it stacked
                    series.addDataPoint(Math.max(0, result.ytdCashFlowEducation * investmentScalingFactor));
                    data.mChartSeries.add(series);
                }
                if (result.ytdCashFlowTaxable != 0) {
                    PCCircleDataSeries series = new PCCircleDataSeries(AccountCategoryType.TAXABLE.name(), null, new PCFill(AccountCategoryType.TAXABLE.getColor()), null);
                    series.setStackGroupSeriesId("stacked"); // dummy id just to make it stacked
                    series.addDataPoint(Math.max(0, result.ytdCashFlowTaxable * investmentScalingFactor));
                    data.mChartSeries.add(series);
                }
                if (result.ytdCashFlowTaxDeferred != 0) {
                    PCCircleDataSeries series = new PCCircleDataSeries(AccountCategoryType.TAX_DEFERRED.name(), null, new PCFill(AccountCategoryType.TAX_DEFERRED.getColor()), null);
                    series.setStackGroupSeriesId("stacked"); // dummy id just to make it stacked
                    series.addDataPoint(Math.max(0, result.ytdCashFlowTaxDeferred * investmentScalingFactor));
                    data.mChartSeries.add(series);
                }
                if (result.ytdCashFlowTaxFree != 0) {
                    PCCircleDataSeries series = new PCCircleDataSeries(AccountCategoryType.TAX_FREE.name(), null, new PCFill(AccountCategoryType.TAX_FREE.getColor()), null);
                    series.setStackGroupSeriesId("stacked"); // dummy id just to make it stacked
                    series.addDataPoint(Math.max(0, result.ytdCashFlowTaxFree * investmentScalingFactor));
                    data.mChartSeries.add(series);
                }
            }
            // A net total of 0 or less leaves no segments, so a single zero-valued series keeps
            // the chart from being empty.
            if (data.mChartSeries.isEmpty()) {
                PCCircleDataSeries series = new PCCircleDataSeries(RETIREMENT_SAVINGS_CHART, null, new PCFill(PCColors.NETWORTH_INVESTMENT), null);
                series.addDataPoint(0.0);
                data.mChartSeries.add(series);
            }
        }
        return data;
    }

    public TableHeaderData getCategoryTableHeaders() {
        // Column titles for the category table, one for each of ChartData's title, middleValue and
        // value columns.
        TableHeaderData data = new TableHeaderData();
        data.titleName = StringUtils.getResourceString(R.string.retirement_savings_retired_resource_title_name);
        data.middleValueName = StringUtils.getResourceString(R.string.retirement_savings_retired_resource_middle_value_name);
        data.valueName = StringUtils.getResourceString(R.string.retirement_savings_retired_resource_value_name);
        return data;
    }

    /**
     * Returns null when no retirement cash flow is available.
     */
    private ResourceData getRetiredData() {
        RetirementCashFlow retirementCashFlow = FPUtils.getRetirementCashFlowData();
        if (retirementCashFlow == null) {
            return null;
        }
        ResourceData data = new ResourceData();
        // The displayed current amount is floored at 0, but isOverdrawn compares the raw value
        // against the target; for example, current 45000 against target 40000 marks the view
        // overdrawn.
        data.currentValue = FormatNumberUtils.formatCurrency(Math.max(retirementCashFlow.current, 0), true, false, 0);
        data.targetValue = StringUtils.getResourceString(R.string.retirement_savings_target, FormatNumberUtils.formatCurrency(retirementCashFlow.target, true, false, 0));
        data.targetValueDouble = retirementCashFlow.target;
        data.isOverdrawn = retirementCashFlow.current > data.targetValueDouble;
        data.mChartListData = new ArrayList<>();
        double runningTotal = 0;
        if (retirementCashFlow.portfolio != null) {
            ChartData educationChartData = null;
            ChartData taxableChartData = null;
            ChartData taxDeferredChartData = null;
            ChartData taxFreeChartData = null;
            // Any portfolio list, even an empty one, turns on column headers; the planned column
            // needs both the full version and the syncWithRP flag.
            data.hasColumnHeaders = true;
            data.hasPlannedColumn = FPUtils.getIsSavingsPlannerFullVersion() && retirementCashFlow.syncWithRP;
            for (PortfolioWithdrawal withdrawal : retirementCashFlow.portfolio) {
                // && binds tighter than ||, so an entry is kept when it has a nonzero withdrawal,
                // or when it has a nonzero plan and the full version is active.
                boolean shouldNotSkip = withdrawal.withdrawal != 0 || withdrawal.plan != 0 && FPUtils.getIsSavingsPlannerFullVersion();
                if (shouldNotSkip) {
                    String planValue = "";
                    boolean isOverdrawn = false;
                    // Only the full version fills the planned amount and flags entries whose
                    // withdrawal exceeds the plan; the basic version leaves value empty and
                    // isOverdrawn false.
                    if (FPUtils.getIsSavingsPlannerFullVersion()) {
                        planValue = FormatNumberUtils.formatCurrency(withdrawal.plan, true, false, 0);
                        isOverdrawn = withdrawal.withdrawal > withdrawal.plan;
                    }
                    // Entries are matched to categories by their string resource id; an entry
                    // matching none of the four is neither listed nor added to runningTotal.
                    if (withdrawal.getStringId() == AccountCategoryType.EDUCATION.getStringResourceId()) {
                        educationChartData = new ChartData(withdrawal.getColor(), StringUtils.getResourceString(withdrawal.getStringId()), FormatNumberUtils.formatCurrency(withdrawal.withdrawal, true, false, 0), planValue, isOverdrawn);
                        runningTotal += withdrawal.withdrawal;
                    } else if (withdrawal.getStringId() == AccountCategoryType.TAXABLE.getStringResourceId()) {
                        taxableChartData = new ChartData(withdrawal.getColor(), StringUtils.getResourceString(withdrawal.getStringId()), FormatNumberUtils.formatCurrency(withdrawal.withdrawal, true, false, 0), planValue, isOverdrawn);
                        runningTotal += withdrawal.withdrawal;
                    } else if (withdrawal.getStringId() == AccountCategoryType.TAX_DEFERRED.getStringResourceId()) {
                        taxDeferredChartData = new ChartData(withdrawal.getColor(), StringUtils.getResourceString(withdrawal.getStringId()), FormatNumberUtils.formatCurrency(withdrawal.withdrawal, true, false, 0), planValue, isOverdrawn);
                        runningTotal += withdrawal.withdrawal;
                    } else if (withdrawal.getStringId() == AccountCategoryType.TAX_FREE.getStringResourceId()) {
                        taxFreeChartData = new ChartData(withdrawal.getColor(), StringUtils.getResourceString(withdrawal.getStringId()), FormatNumberUtils.formatCurrency(withdrawal.withdrawal, true, false, 0), planValue, isOverdrawn);
                        runningTotal += withdrawal.withdrawal;
                    }
                }
            }
            // Rows are appended in the fixed category order, whatever order the portfolio entries
            // arrived in.
            if (educationChartData != null) {
                data.mChartListData.add(educationChartData);
            }
            if (taxableChartData != null) {
                data.mChartListData.add(taxableChartData);
            }
            if (taxDeferredChartData != null) {
                data.mChartListData.add(taxDeferredChartData);
            }
            if (taxFreeChartData != null) {
                data.mChartListData.add(taxFreeChartData);
            }
        }
        data.mChartSeries = new ArrayList<>();
        // The ring is a single series of the summed withdrawals clamped between 0 and the target;
        // for example, runningTotal 50000 with target 40000 draws 40000, and -100 draws 0.
        PCCircleDataSeries series = new PCCircleDataSeries(RETIREMENT_SAVINGS_CHART, null, new PCFill(PCColors.NETWORTH_LOAN), null);
        series.addDataPoint(Math.min(Math.max(runningTotal, 0), data.targetValueDouble));
        data.mChartSeries.add(series);
        return data;
    }

    @Override
    public String getSummary() {
        // Retired users get no summary. A working user without a planner also gets null, and one
        // whose planner has no result gets an empty string.
        if (isRetired()) {
            return null;
        }
        CashFlowPlanner cashFlowPlanner = FPUtils.getSavingsPlannerManager().getCashFlowPlanner();
        if (cashFlowPlanner == null) {
            return null;
        }
        if (cashFlowPlanner.result != null) {
            StringBuilder builder = new StringBuilder();
            // Each takeaway is followed by a newline, and an empty one contributes only the
            // newline, so blank lines survive; for example, ["A", "", "B"] becomes "A\n\nB" once
            // the trailing newline is dropped.
            for (String s : cashFlowPlanner.result.takeaways) {
                if (!TextUtils.isEmpty(s)) {
                    builder.append(s);
                }
                builder.append("\n");
            }
            // drop the trailing line break
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        } else {
            return "";
        }
    }

    @Override
    public AccountListData getAccountListData() {
        CashFlowPlanner cashFlowPlanner = FPUtils.getSavingsPlannerManager().getCashFlowPlanner();
        // Null is returned when the planner, its what-if input or the retirement cash flow is
        // missing, even for working users, whose other views do not need the retirement cash flow.
        if (cashFlowPlanner == null) {
            return null;
        }
        SavingsPlannerInput input = cashFlowPlanner.whatIf;
        RetirementCashFlow cashFlow = FPUtils.getRetirementCashFlowData();
        AccountListData data = null;
        if (input != null && cashFlow != null) {
            data = new AccountListData();
            data.titleName = StringUtils.getResourceString(R.string.account);
            data.valueName = StringUtils.getResourceString(isRetired() ? R.string.retirement_savings_retired_account_list_value_name : R.string.retirement_savings_saved_this_year);
            // The target column is shown only to full-version users who are not retired.
            data.showTarget = FPUtils.getIsSavingsPlannerFullVersion() && !isRetired();
            data.accountList = new ArrayList<>();
            for (SavingsPlannerAccountInfo accountInfo : input.accountInfos) {
                // An account is listed only if it is an investment product or a bank account
                // treated as one, and it either has nonzero savings this year or, in the full
                // version, a positive target.
                boolean isInvestmentAccount = accountInfo.productType.equals("INVESTMENT") || accountInfo.isBankAccountTreatedAsInvestment;
                boolean shouldNotSkip = accountInfo.ytdAccountSavings.value != 0 || (accountInfo.targetSavings.value > 0 && FPUtils.getIsSavingsPlannerFullVersion());
                if (isInvestmentAccount && shouldNotSkip) {
                    data.accountList.add(accountInfo);
                }
            }
        }
        return data;
    }

    @Override
    public void queryAPI() {
        // Asks FPUtils to request this screen's data; the results come through the managers'
        // status LiveData, and the getters read them on demand.
        FPUtils.requestData(FPScreen.RETIREMENT_SAVING);
    }

    public void updateData() {
        // Public entry point that triggers the same request as queryAPI.
        queryAPI();
    }
}
