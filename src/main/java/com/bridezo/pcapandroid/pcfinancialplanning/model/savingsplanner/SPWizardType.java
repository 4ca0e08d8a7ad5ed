/*
 * Names the two planner wizard kinds: savings strategy and debt review.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

/**
 * SPWizardType enumeration
 */

public enum SPWizardType {
    PERSONAL_SAVINGS_STRATEGY,
    DEBT_MANAGEMENT_REVIEW,
}
