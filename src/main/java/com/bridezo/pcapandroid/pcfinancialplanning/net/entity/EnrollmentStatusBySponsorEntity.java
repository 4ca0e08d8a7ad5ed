/*
 * Maps a string key to a list of UserAccountEnrollment records. Each record describes a sponsor's
 * offers, program names, disclosure text, account ids and enrollment status. The record is
 * Serializable and defines value equality, hashing and a readable toString over all eleven fields.
 * As a result, lists of records compare element by element, in order.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EnrollmentStatusBySponsorEntity extends BaseWebEntity {
    /**
     * Each key maps to a list, so one key can carry several account enrollments; list equality
     * depends on order.
     */
    public Map<String, List<UserAccountEnrollment>> spData;

    public static class UserAccountEnrollment implements Serializable {
        public String sponsorName;
        public boolean maEnrollmentEligibility;
        public boolean offerMtr;
        public boolean offerOnlineAdvice;
        public String mtrProgramName;
        public String onlineAdviceProgramName;
        public boolean offerDOLAdvice;
        public String disclosureText;
        /**
         * The boxed Long ids can be null, unlike the boolean flags, which default to false.
         */
        public Long pcapUserAccountId;
        public Long pcapUserId;
        public String enrollmentStatus;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            UserAccountEnrollment that = (UserAccountEnrollment) o;
            // The primitive flags are compared with == first. The ids go through Objects.equals,
            // so two equal Long values held in different boxes still match, and null matches only
            // null.
            return maEnrollmentEligibility == that.maEnrollmentEligibility &&
                    offerMtr == that.offerMtr &&
                    offerOnlineAdvice == that.offerOnlineAdvice &&
                    offerDOLAdvice == that.offerDOLAdvice &&
                    Objects.equals(sponsorName, that.sponsorName) &&
                    Objects.equals(mtrProgramName, that.mtrProgramName) &&
                    Objects.equals(onlineAdviceProgramName, that.onlineAdviceProgramName) &&
                    Objects.equals(disclosureText, that.disclosureText) &&
                    Objects.equals(pcapUserAccountId, that.pcapUserAccountId) &&
                    Objects.equals(pcapUserId, that.pcapUserId) &&
                    Objects.equals(enrollmentStatus, that.enrollmentStatus);
        }

        @Override
        public int hashCode() {
            // Uses the same eleven fields as equals, which keeps hashing consistent with equality;
            // Objects.hash boxes the booleans.
            return Objects.hash(
                    sponsorName,
                    maEnrollmentEligibility,
                    offerMtr,
                    offerOnlineAdvice,
                    mtrProgramName,
                    onlineAdviceProgramName,
                    offerDOLAdvice,
                    disclosureText,
                    pcapUserAccountId,
                    pcapUserId,
                    enrollmentStatus
            );
        }

        @NonNull
        @Override
        public String toString() {
            // String fields are wrapped in single quotes, so a null status prints as 'null' while
            // a null id prints bare as null.
            return "UserAccountEnrollment{" +
                    "sponsorName='" + sponsorName + '\'' +
                    ", maEnrollmentEligibility=" + maEnrollmentEligibility +
                    ", offerMtr=" + offerMtr +
                    ", offerOnlineAdvice=" + offerOnlineAdvice +
                    ", mtrProgramName='" + mtrProgramName + '\'' +
                    ", onlineAdviceProgramName='" + onlineAdviceProgramName + '\'' +
                    ", offerDOLAdvice=" + offerDOLAdvice +
                    ", disclosureText='" + disclosureText + '\'' +
                    ", pcapUserAccountId=" + pcapUserAccountId +
                    ", pcapUserId=" + pcapUserId +
                    ", enrollmentStatus='" + enrollmentStatus + '\'' +
                    '}';
        }
    }
}
