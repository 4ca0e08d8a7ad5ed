/*
 * Holds risk tolerance questionnaire data: the investment experience choices, named risk tolerance
 * ranges, portfolios with projected data points, and the names currently chosen or recommended. It
 * turns the experience choices into an options form part and finds a range or portfolio by its
 * name. It can also compute the lowest and highest value in the first portfolio's data into minY
 * and maxY.
 */
package com.bridezo.pcapandroid.core.model.person;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.ProjectionSeriesDataPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RiskToleranceInput implements Serializable {
    public static class InvestmentExperience {
        public String name;
        public String displayName;
        public String description;
    }

    /**
     * Callback for a risk tolerance request. On success it receives the loaded input; on failure
     * it receives the error count, one joined message and the separate errors.
     */
    public interface RiskToleranceInputListener {
        void onRequestComplete(RiskToleranceInput rtInput);
        void onRequestError(int numErrors, String concatenatedRTInputErrorMessage, List<PCError> pcErrorList);
    }

    public static class RiskTolerancePortfolio {
        public String name;
        public String label;
        public String lossPercentage;
        public List<ProjectionSeriesDataPoint> data;
        public int recoveryAge;
        /**
         * Gives the years from the first data point's age to recoveryAge. For example, data
         * starting at age 45 with recoveryAge 52 gives 7; no data gives 0.
         */
        public int getRecoveryTimeYears() {
            if (data == null || data.isEmpty()) {
                return 0;
            }
            // Age of the first data point
            int startingAge = data.get(0).age;
            return recoveryAge - startingAge;
        }
    }

    public static class RiskToleranceRange {
        public String name;
        public String label;
        public int percentageLow;
        public int percentageHigh;
        public double portfolioLowAmount;
        public double portfolioHighAmount;
    }

    public double investibleAsset;
    public List<InvestmentExperience> investmentExperiences;
    public String investmentExperience;
    public String recommended;
    public String riskTolerancePortfolio;
    public String riskToleranceRange;
    public List<RiskToleranceRange> riskToleranceRanges;
    public List<RiskTolerancePortfolio> riskTolerancePortfolios;

    /**
     * Fills three lists in step, so each choice's id, display name and description share one
     * position. A null experience list gives an empty set of options. The current choice is
     * preselected only when investmentExperience is set.
     */
    public FormFieldPart getInvestmentExperiencePromptPart() {
        FormFieldPart part = new FormFieldPart();
        part.type = "OPTIONS";
        ArrayList<String> validIds = new ArrayList<>();
        ArrayList<String> validDisplayNames = new ArrayList<>();
        ArrayList<String> validDescriptions = new ArrayList<>();
        if (investmentExperiences != null) {
            for (InvestmentExperience availableChoice : investmentExperiences) {
                validIds.add(availableChoice.name);
                validDisplayNames.add(availableChoice.displayName);
                validDescriptions.add(availableChoice.description);
            }
        }
        part.validIds = validIds;
        part.validValues = validDisplayNames;
        part.validDescriptions = validDescriptions;
        part.dropDownStyle = FormFieldPart.FormDropDownStyle.NEXT;

        // Set default selection
        if (investmentExperience != null) {
            part.value = investmentExperience;
        }
        return part;
    }

    /**
     * Helper function for getting a risk tolerance range from its name.
     *
     * @param riskToleranceRangeName the name of the desired risk tolerance range
     * @return the risk tolerance range with the given name, or null if none was found.
     */
    @Nullable
    public RiskToleranceRange getRiskToleranceRange(String riskToleranceRangeName) {
        // Returns the first range whose name matches; TextUtils.equals treats two nulls as equal.
        // riskToleranceRanges must be non-null before this is called.
        for (RiskToleranceRange range : riskToleranceRanges) {
            if (TextUtils.equals(range.name, riskToleranceRangeName)) {
                return range;
            }
        }
        return null;
    }

    /**
     * Helper function for getting a risk tolerance portfolio from its name.
     *
     * @param riskTolerancePortfolioName the name of the desired portfolio
     * @return the portfolio with the given name, or null if none was found.
     */
    @Nullable
    public RiskTolerancePortfolio getRiskTolerancePortfolio(String riskTolerancePortfolioName) {
        // Returns the first portfolio whose name matches, using the same null-tolerant comparison.
        // riskTolerancePortfolios must be non-null.
        for (RiskTolerancePortfolio portfolio : riskTolerancePortfolios) {
            if (TextUtils.equals(portfolio.name, riskTolerancePortfolioName)) {
                return portfolio;
            }
        }
        return null;
    }

    // Min and max Y values of the first portfolio's data
    public Double minY = null;
    /**
     * Like minY, this stays null until calculateMinMaxValues reads at least one data point.
     */
    public Double maxY = null;

    /**
     * Scans only the first portfolio's data, comparing each value with the current bounds. For
     * example, values 120, 95 and 140 give minY 95 and maxY 140. With no portfolios the method
     * returns before touching either bound.
     */
    public void calculateMinMaxValues() {
        if (riskTolerancePortfolios == null || riskTolerancePortfolios.isEmpty()) {
            return;
        }
        for (ProjectionSeriesDataPoint portfolioGrowthPoint : riskTolerancePortfolios.get(0).data) {
            if (minY == null || minY > portfolioGrowthPoint.value) {
                minY = portfolioGrowthPoint.value;
            }
            if (maxY == null || maxY < portfolioGrowthPoint.value) {
                maxY = portfolioGrowthPoint.value;
            }
        }
    }
}
