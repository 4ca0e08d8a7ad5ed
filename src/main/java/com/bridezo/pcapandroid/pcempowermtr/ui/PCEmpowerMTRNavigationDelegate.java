/*
 * Adds in-plan enrollment queries and enrollment and unenrollment completion callbacks to the base
 * Empower navigation delegate contract.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui;

import com.bridezo.pcapandroid.core.ui.PCEmpowerNavigationDelegate;

public interface PCEmpowerMTRNavigationDelegate extends PCEmpowerNavigationDelegate {

    boolean isInPlanEnrollment();
    void enrollmentCompleted();
    void unenrollCompleted();

    void selectEmpowerInPlanEnrollment();

}
