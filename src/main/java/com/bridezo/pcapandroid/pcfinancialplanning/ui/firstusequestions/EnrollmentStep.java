/*
 * Names the enrollment flow's eight steps, from personal info to confirmation.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions;

public enum EnrollmentStep {
    PERSONAL_INFO, SPOUSE_INFO, SAVING_SPENDING, INCOME_SOURCES,
    PLAN_SELECTOR, ALLOCATION, AGREEMENT, CONFIRMATION
}
