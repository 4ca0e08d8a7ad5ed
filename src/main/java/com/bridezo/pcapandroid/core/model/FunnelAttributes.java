/*
 * Holds per-user funnel data as plain fields: day counts, offer flags, enrollment status strings
 * and referral links. The status helpers map maEnrollmentStatus onto the nested enum, and the two
 * referral getters pick a short or full link and add a scheme when it lacks one.
 */
package com.bridezo.pcapandroid.core.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class FunnelAttributes implements Serializable {
    /**
     * -1 is the default for each day count until a value is assigned.
     */
    public long daysSinceAggregationQualified = -1;
    public long daysSinceQuestionnaireQualified = -1;
    public long daysSinceRegistration = -1;
    public boolean offerMtr;
    public boolean offerOnlineAdvice;
    public String clientReferralUrl;
    public String talkableReferralUrl;
    public String clientReferralShortUrl;
    public String talkableReferralShortUrl;
    public String onlineAdviceProgramName;
    public String mtrProgramName;
    public String disclosureText;
    public String enrollmentStatus;
    public String maEnrollmentStatus;
    public String salesType;
    public boolean isClient=false;
    public String referralCampaign;
    public String userType;
    public boolean maEnrollmentEligibility;

    public static final String MTR_UNENROLLED = "UNENROLL";
    public static final String MA_MTR_ENROLLED = "MTR";
    public static final String MA_ONLINE_ADVICE_REGISTERED = "ONLINE_ADVICE";
    public static final String MA_ENROLLMENT_STATUS = "maEnrollmentStatus";

    public enum EmpowerMTREnrollmentStatus{
        EMPOWER_MTR_ENROLLMENT_STATUS_NONE,
        EMPOWER_MTR_ENROLLMENT_STATUS_MTR,
        EMPOWER_MTR_ENROLLMENT_STATUS_ONLINE_ADVICE
    }

    public boolean isDCCustomer() {
        // Reads enrollmentStatus, not maEnrollmentStatus; a null status gives false because the
        // constant is the receiver of equals.
        return "ENROLLED".equals(this.enrollmentStatus);
    }

    public boolean isMTREnrolled() {
        return MA_MTR_ENROLLED.equals(this.maEnrollmentStatus);
    }

    public boolean isOnlineAdviceRegistered() {
        return MA_ONLINE_ADVICE_REGISTERED.equals(this.maEnrollmentStatus);
    }

    public boolean isNonEnrolledUser() {
        // True when maEnrollmentStatus is null or is neither of the two recognized values.
        return EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_NONE.equals(getEmpowerMTREnrollmentStatus());
    }

    public boolean isEligible() {
        return offerMtr || offerOnlineAdvice;
    }

    @NonNull
    public EmpowerMTREnrollmentStatus getEmpowerMTREnrollmentStatus() {
        // Matching is exact and case-sensitive; null or any other text maps to the NONE constant,
        // so the result is never null.
        if (this.maEnrollmentStatus!=null) {
            if (this.maEnrollmentStatus.equals(MA_MTR_ENROLLED)) {
                return EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_MTR;
            }
            else if (this.maEnrollmentStatus.equals(MA_ONLINE_ADVICE_REGISTERED)) {
                return EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_ONLINE_ADVICE;
            }
        }
        return EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_NONE;
    }

    public String getClientReferralUrl() {
        String url = TextUtils.isEmpty(clientReferralShortUrl) ? clientReferralUrl : clientReferralShortUrl;
        return (url != null && !url.startsWith("http")) ? "https://" + url : url;
    }

    public String getTalkableReferralUrl() {
        // Same selection and scheme rule as getClientReferralUrl, applied to the other pair of
        // links.
        String url = TextUtils.isEmpty(talkableReferralShortUrl) ? talkableReferralUrl : talkableReferralShortUrl;
        return (url != null && !url.startsWith("http")) ? "https://" + url : url;
    }
}
