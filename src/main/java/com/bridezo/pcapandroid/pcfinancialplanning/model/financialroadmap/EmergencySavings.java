/*
 * Pairs the savings planner what-if input with the emergency savings history computed for it.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.financialroadmap;

import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerInput;

import java.io.Serializable;

public class EmergencySavings implements Serializable {
    public SavingsPlannerInput whatIf;
    public EmergencySavingsHistory result;
}
