/*
 * Holds a what-if savings planner input together with its debt payment result.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

import java.io.Serializable;

/**
 * DebtPayment
 */

public class DebtPayment implements Serializable {
    public SavingsPlannerInput whatIf;
    public DebtPaymentHistory result;
}
