package com.zalromex.Pcap;

import android.content.Intent;

import com.bridezo.pcapandroid.pcempowermtr.ui.PCEmpowerMTRNavigationDelegate;

/**
 * Navigation delegate of the My Total Retirement screens opened by the bridge module. The end of
 * the enrollment, of an unenrollment, or the choice to enroll through the plan is sent as a local
 * broadcast ("enrollmentCompletedIntent", "unenrollCompletedIntent",
 * "selectEmpowerInPlanEnrollmentIntent"), which settles the module's pending promise.
 */
public class PCEmpowerMTRNavigation extends PCEmpowerNavigation implements PCEmpowerMTRNavigationDelegate {

    public static final String ENROLLMENT_COMPLETED_INTENT = "enrollmentCompletedIntent";
    public static final String UNENROLL_COMPLETED_INTENT = "unenrollCompletedIntent";
    public static final String SELECT_EMPOWER_IN_PLAN_ENROLLMENT_INTENT = "selectEmpowerInPlanEnrollmentIntent";

    public final boolean inPlanEnrollment;

    public PCEmpowerMTRNavigation(boolean inPlanEnrollment) {
        this.inPlanEnrollment = inPlanEnrollment;
    }

    @Override
    public boolean isInPlanEnrollment() {
        return inPlanEnrollment;
    }

    @Override
    public void enrollmentCompleted() {
        sendBroadcast(new Intent(ENROLLMENT_COMPLETED_INTENT));
    }

    @Override
    public void unenrollCompleted() {
        sendBroadcast(new Intent(UNENROLL_COMPLETED_INTENT));
    }

    @Override
    public void selectEmpowerInPlanEnrollment() {
        sendBroadcast(new Intent(SELECT_EMPOWER_IN_PLAN_ENROLLMENT_INTENT));
    }
}
