/*
 * Enumerates the four enrollment states: NONE, MTR, ONLINE_ADVICE and UNENROLL.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model;

public enum EnrollmentStatus {
    NONE, MTR, ONLINE_ADVICE, UNENROLL;
}
