/*
 * Holds a what-if savings planner input together with its cash flow result.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

import java.io.Serializable;

/**
 * CashFlowPlanner
 */

public class CashFlowPlanner implements Serializable {
    public SavingsPlannerInput whatIf;
    public CashFlowPlannerResult result;
}
