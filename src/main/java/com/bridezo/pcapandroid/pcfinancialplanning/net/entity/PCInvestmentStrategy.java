/*
 * A Serializable investment strategy that combines a PCFundHolding, a risk profile display name
 * and a list of allocation comparisons from the model package.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.pcfinancialplanning.model.StrategyRecommendationAllocationComparison;

import java.io.Serializable;
import java.util.List;

public class PCInvestmentStrategy implements Serializable {
    public PCFundHolding fundAllocation;
    public String riskProfileDisplayName;
    public List<StrategyRecommendationAllocationComparison> allocationSet;
}
