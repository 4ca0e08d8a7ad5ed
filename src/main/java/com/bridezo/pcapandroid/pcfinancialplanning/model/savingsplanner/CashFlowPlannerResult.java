/*
 * Holds the outcome of a cash flow plan: year-to-date cash flow split by tax category and
 * investment, a needed annual savings range, a savings target, text takeaways and a headline
 * message.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

import com.bridezo.pcapandroid.pcfinancialplanning.model.financialroadmap.UserMilestoneMessage;

import java.io.Serializable;
import java.util.List;

/**
 * Result of the cash flow planner.
 */


public class CashFlowPlannerResult implements Serializable {
    public double ytdCashFlowTaxable;
    public double ytdCashFlowTaxDeferred;
    public double ytdCashFlowTaxFree;
    public double ytdCashFlowEducation;
    public double ytdCashFlowInvestment;
    /**
     * Lower and upper ends of the needed annual savings range, kept as two separate values.
     */
    public double annualSavingsNeededFrom;
    public double annualSavingsNeededTo;
    public double targetSavings;
    public List<String> takeaways;
    public UserMilestoneMessage headline;
}
