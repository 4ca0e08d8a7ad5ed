/*
 * Models the allocation section of a checkup as five subsections, each built on the
 * takeaway-and-explanation base. The target summary adds nothing further, while the other four add
 * chart data: yearly values for the user and a target, Monte Carlo balances under two scenarios,
 * risk-and-return points with a series, and a seven-class allocation comparison. The nested data
 * classes hold public fields and do no checks. hasValidData is the single gate over the whole
 * section, and its last check relies on isValid of the asset class set.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.model;

import com.bridezo.pcapandroid.core.model.AllocationComparisonEntry;

import java.io.Serializable;
import java.util.List;

public class InvestmentCheckupAllocation extends InvestmentCheckupSection {
    public InvestmentCheckupSubSection targetAllocationSummary;
    public HistoricalPerformanceSubSection historicalAssetClassPerformance;
    public FutureProjectionsSubSection monteCarlo;
    public RiskAndReturnSubSection efficientFrontier;
    public ICAssetClassAllocation assetClassAllocation;

    public static class HistoricalPerformanceSubSection extends InvestmentCheckupSubSection {
        public static class AllocationHistoryItem implements Serializable {
            public int year;
            public double value;
        }

        public static class HistoricalPerformanceData implements Serializable {
            public List<AllocationHistoryItem> userSeries;
            public List<AllocationHistoryItem> targetSeries;
        }

        /**
         * Holds separate userSeries and targetSeries lists of year-value points; nothing here
         * checks that the two share years or length.
         */
        public HistoricalPerformanceData data;
    }

    public static class FutureProjectionsSubSection extends InvestmentCheckupSubSection {
        public static class MonteCarloAllocationScenario implements Serializable {
            public double targetBalance;
            public double userBalance;
        }

        public static class FutureProjectionsData implements Serializable {
            /**
             * Each scenario pairs a target balance with a user balance, giving four balances
             * across the unfavorable and median cases.
             */
            public MonteCarloAllocationScenario unfavorableScenario;
            public MonteCarloAllocationScenario medianScenario;
        }

        public FutureProjectionsData data;
    }

    public static class RiskAndReturnSubSection extends InvestmentCheckupSubSection {
        public static class RiskAndReturnSeriesItem implements Serializable {
            public double risk;
            public double expectedReturn;
        }

        public static class RiskAndReturnData implements Serializable {
            public RiskAndReturnSeriesItem stocksPoint;
            public RiskAndReturnSeriesItem bondsPoint;
            public RiskAndReturnSeriesItem targetPoint;
            public RiskAndReturnSeriesItem userPoint;
            /**
             * Four named points sit beside a separate series list, and every point has the same
             * risk and expected return pair.
             */
            public List<RiskAndReturnSeriesItem> series;
        }

        public RiskAndReturnData data;
    }

    public static class ICAssetClassAllocation extends InvestmentCheckupSubSection {
        public static class ICAssetClassData implements Serializable {
            public ICAssetClassAllocationSet allocationSet;
        }

        public static class ICAssetClassAllocationSet implements Serializable {
            public AllocationComparisonEntry cash;
            public AllocationComparisonEntry usBonds;
            public AllocationComparisonEntry alternatives;
            public AllocationComparisonEntry unclassified;
            public AllocationComparisonEntry intlStocks;
            public AllocationComparisonEntry intlBonds;
            public AllocationComparisonEntry usStocks;

            /**
             * Returns true as soon as any one of the seven entries is non-null, so a set with only
             * cash filled counts as valid. Only a set with all seven entries null returns false.
             */
            public boolean isValid() {
                return cash != null || usBonds != null || alternatives != null ||
                    unclassified != null || intlStocks != null || intlBonds != null ||
                        usStocks != null;
            }
        }

        public ICAssetClassData data;
    }

    /**
     * Requires all five subsections to be non-null with a non-empty takeaway, plus a valid asset
     * class set. Each null check sits before its takeaway call, so the && short-circuit returns
     * false before any dereference; for example, a null monteCarlo ends evaluation there. The
     * takeaway strings, assetClassAllocation.data and its allocationSet are dereferenced directly,
     * so they must be present whenever their subsection is.
     */
    public boolean hasValidData() {
        return targetAllocationSummary != null && !targetAllocationSummary.takeaway.isEmpty() &&
                historicalAssetClassPerformance != null && !historicalAssetClassPerformance.takeaway.isEmpty() &&
                monteCarlo != null && !monteCarlo.takeaway.isEmpty() &&
                efficientFrontier != null && !efficientFrontier.takeaway.isEmpty() &&
                assetClassAllocation != null && !assetClassAllocation.takeaway.isEmpty() &&
                assetClassAllocation.data.allocationSet.isValid();
    }
}
