/*
 * Holds computed college-planning results, most of them in maps keyed by Long ids: cost details,
 * account projections with and without tax, projected values, values at college and per-key
 * computations. getGoalStatus turns a computation's goal shape into a localized status line and
 * adds a formatted currency amount for a shortfall or surplus. getTaxSavingsForGoal compares the
 * final points of one key's plain and taxable projection lists. getJsonString writes the whole
 * result with Gson.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner;

import com.google.gson.Gson;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CollegePlannerResult implements Serializable {
    public long userId;
    public HashMap<Long, CollegePlannerCostDetail> collegeCostDetails;
    public HashMap<Long, List<CollegePlannerAccountProjection>> accountProjections;
    public HashMap<Long, List<CollegePlannerAccountTaxableProjection>> accountTaxableProjections;
    public HashMap<Long, Double> projectedAccountValues;
    public HashMap<Long, Double> accountValuesAtCollege;
    public String stateRecommendation;
    public HashMap<Long, CollegePlannerResultComputation> resultComputations;
    
    public class CollegePlannerCostDetail implements Serializable {
        public double totalCost;
        public double fundNowAmount;
        public double annualSavingNeeded;
        public double inflatedTotalCost;
    }

    public class CollegePlannerResultComputation implements Serializable {
        public String educationGoalShape;
        public double currentSavingsPercentage;
        public double futureSavingsPercentage;
        public double savingGoalsPercentage;
        public double currentSavingsValue;
        public double futureSavingsValue;
        public double savingGoalsValue;
        public double totalCostValue;
        public double lumpSumContributionNeeded;
        public double additionalAnnualSavingsNeeded;
        public double additionalMonthlySavingsNeeded;
        public double surplusShortfallRate;
        public List<String> takeaways;

        public String getGoalStatus() {
            // Switching on a null shape throws NullPointerException, and any shape not listed
            // falls through to the empty string.
            switch (educationGoalShape) {
                // POOR shows the shortfall as a positive amount through Math.abs, so a
                // savingGoalsValue of -12000 is formatted from 12000.
                case "POOR": return String.format(Locale.US, StringUtils.getResourceString(R.string.education_planner_shortfall), FormatNumberUtils.formatCurrency(Math.abs(savingGoalsValue), true, false, true, 0));
                // FAIR and GOOD share one roughly-on-track message.
                case "FAIR":
                case "GOOD": return StringUtils.getResourceString(R.string.education_planner_roughly_on_track);
                // VERY_GOOD uses the same absolute amount, shown here as a surplus.
                case "VERY_GOOD": return String.format(Locale.US, StringUtils.getResourceString(R.string.education_planner_surplus), FormatNumberUtils.formatCurrency(Math.abs(savingGoalsValue), true, false, true, 0));
                case "ON_TRACK": return StringUtils.getResourceString(R.string.education_planner_on_track);
            }

            return "";
        }
    }

    /**
     * Base class that gives each projection point its period.
     */
    public class CollegePlannerProjection implements Serializable {
        public long period;
    }

    public class CollegePlannerAccountProjection extends CollegePlannerProjection {
        public double value;
        public double inflationAdjustedValue;
    }

    public class CollegePlannerAccountTaxableProjection extends CollegePlannerProjection {
        public double value;
        public double inflationAdjustedAfterTaxValue;
        public double afterTaxValue;
        public double bondValue;
        public double stockValue;
        public double capitalGainValue;
        public double bondFederalTax;
        public double stockFederalTax;
        public double capitalGainFederalTax;
        public double bondStateTax;
        public double stockStateTax;
        public double capitalGainStateTax;
    }

    /**
     * Works on the lists stored under goalId in both projection maps, and returns 0 when either
     * list is missing or empty.
     */
    public double getTaxSavingsForGoal(long goalId) {
        // The cast requires the stored list to be an ArrayList, or a ClassCastException is thrown;
        // Gson's default for List values gives ArrayList.
        ArrayList<CollegePlannerAccountProjection> collegePlannerAccountProjections = (ArrayList<CollegePlannerAccountProjection>) accountProjections.get(goalId);
        ArrayList<CollegePlannerAccountTaxableProjection> collegePlannerAccountTaxableProjections = (ArrayList<CollegePlannerAccountTaxableProjection>) accountTaxableProjections.get(goalId);
        if ((collegePlannerAccountProjections == null || collegePlannerAccountTaxableProjections == null) ||
                (collegePlannerAccountProjections.size() == 0 || collegePlannerAccountTaxableProjections.size() == 0))
            return 0;

        CollegePlannerAccountProjection lastAccountProjection = collegePlannerAccountProjections.get(collegePlannerAccountProjections.size() - 1);
        CollegePlannerAccountTaxableProjection lastAccountTaxableProjection = collegePlannerAccountTaxableProjections.get(collegePlannerAccountTaxableProjections.size() - 1);
        // Only the final period counts: for example, 50000 inflation-adjusted against 46000 after
        // tax gives 4000 saved.
        double taxSavings = lastAccountProjection.inflationAdjustedValue - lastAccountTaxableProjection.inflationAdjustedAfterTaxValue;
        // A negative gap, where the taxable path ends higher, is clamped to 0.
        return Math.max(taxSavings, 0);
    }

    public String getJsonString() {
        // Every map and nested projection is written out.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
