/*
 * Models a data-change event made of an event-type string, optional details and a server change
 * id. Callers learn what kind of event it is through boolean predicates that compare eventType,
 * case-sensitively, with the string constants declared here, and a null eventType makes every one
 * of them false. getDetailId reads the id from the optional details object without risking a null
 * dereference. isServerChangeNew compares this event's change id with one the caller already
 * holds, so a change at or below that id can be told apart from a newer one.
 */
package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;

public class SPDataChange implements Serializable {

    /**
     * The predicates match on these string values, not on the constant names, and several differ:
     * USER_PAV_25K holds "USER_25K_PAV_ACHIEVED", ADVISOR_UPDATED holds "UPDATE_ADVISOR" and
     * SPDATACHANGE_DEVICE_REGISTERED_TOTP holds "DEVICE_REGISTERED_TOTP", so an incoming type must
     * equal the value exactly.
     */
    public static final String PCB_ENROLLMENT_UPDATED = "PCB_ENROLLMENT_UPDATED";

    public static final String FORCE_LOGOUT = "FORCE_LOGOUT";
    public static final String USER_SITE_UPDATED = "USER_SITE_UPDATED";
    public static final String USER_SITE_REMOVED = "USER_SITE_REMOVED";
    public static final String USER_SITE_ADDED = "USER_SITE_ADDED";
    public static final String USER_SITE_AGGR_FAILED = "USER_SITE_AGGR_FAILED";
    public static final String USER_ACCOUNT_UPDATED = "USER_ACCOUNT_UPDATED";
    public static final String USER_ACCOUNT_ADDED = "USER_ACCOUNT_ADDED";
    public static final String USER_ACCOUNT_REMOVED = "USER_ACCOUNT_REMOVED";
    public static final String USER_ACCOUNT_TRANSFER_STATE_UPDATED = "USER_ACCOUNT_TRANSFER_STATE_UPDATED";
    public static final String PCB_ENROLLMENT_RETRY = "PCB_ENROLLMENT_RETRY";
    public static final String USER_ACCOUNT_CLOSED = "USER_ACCOUNT_CLOSED";
    public static final String USER_TRANSACTION_CATEGORY_UPDATED = "USER_TRANSACTION_CATEGORY_UPDATED";
    public static final String USER_HOLDING_UPDATED = "USER_HOLDING_UPDATED";
    public static final String USER_HOLDING_ADDED = "USER_HOLDING_ADDED";
    public static final String USER_HOLDING_REMOVED = "USER_HOLDING_REMOVED";
    public static final String USER_MESSAGE_UPDATED = "USER_MESSAGE_UPDATED";
    public static final String USER_MESSAGE_DELETED = "USER_MESSAGE_DELETED";
    public static final String USER_FP_TOPIC_UPDATED = "USER_FP_TOPIC_UPDATED";

    public static final String USER_APPOINTMENT_SET = "USER_APPOINTMENT_SET";
    public static final String USER_APPOINTMENT_CANCELLED = "USER_APPOINTMENT_CANCELLED";
    public static final String USER_APPOINTMENT_UPDATED = "USER_APPOINTMENT_UPDATED";

    public static final String USER_AGGREGATED_100K_UBER = "USER_AGGREGATED_100K_UBER";
    public static final String USER_PAV_25K = "USER_25K_PAV_ACHIEVED";
    public static final String USER_PAV_100K = "USER_100K_PAV_ACHIEVED";
    public static final String USER_PAV_150K = "USER_150K_PAV_ACHIEVED";
    public static final String USER_AGGREGATED_FIRST_ACCOUNT = "USER_AGGREGATED_FIRST_ACCOUNT";

    public static final String USER_AQ_ACHIEVED = "USER_AQ_ACHIEVED";
    public static final String USER_QQ_ACHIEVED="USER_QQ_ACHIEVED";
    public static final String USER_QUALIFIED = "USER_QUALIFIED";
    public static final String GENERATE_STRATEGY_EXECUTED = "GENERATE_STRATEGY_EXECUTED";

    public static final String ADVISOR_UPDATED = "UPDATE_ADVISOR";

    public static final String COMPLETENESS_METER_UPDATED = "COMPLETENESS_METER_UPDATED";

    public static final String SPDATACHANGE_DEVICE_REGISTERED_TOTP = "DEVICE_REGISTERED_TOTP";

    // Investment income checkbox update to true or false
    public static final String SHOW_INVESTMENT_INCOME_CHANGE = "SHOW_INVESTMENT_INCOME_CHANGE";

    /**
     * May be null, for example when the field is missing from the source data; the predicates
     * guard against that instead of throwing.
     */
    public String eventType;
    /**
     * Optional; read it through getDetailId when only the id is needed.
     */
    public SPDataChangeDetails details;
    /**
     * Ordering key for changes; isServerChangeNew decides newness from this number alone.
     */
    public long serverChangeId;

    public SPDataChange() {
    }

    /**
     * Like the other single-type predicates below, the null check comes first so a missing
     * eventType yields false rather than a NullPointerException, and equals is case-sensitive, so
     * "force_logout" would not match.
     */
    public boolean forcedLogout() {
        return eventType != null && eventType.equals(FORCE_LOGOUT);
    }

    // change to user site, account or holdings
    public boolean userSiteUpdated() {
        return eventType != null && eventType.equals(USER_SITE_UPDATED);
    }

    public boolean userSiteRemoved() {
        return eventType != null && eventType.equals(USER_SITE_REMOVED);
    }

    public boolean userSiteAdded() {
        return eventType != null && eventType.equals(USER_SITE_ADDED);
    }

    public boolean userSiteAggregationFailed() {
        return eventType != null && eventType.equals(USER_SITE_AGGR_FAILED);
    }

    public boolean userAccountUpdated() {
        return eventType != null && eventType.equals(USER_ACCOUNT_UPDATED);
    }

    public boolean userAccountAdded() {
        return eventType != null && eventType.equals(USER_ACCOUNT_ADDED);
    }

    public boolean userAccountRemoved() {
        return eventType != null && eventType.equals(USER_ACCOUNT_REMOVED);
    }

    public boolean userAccountClosed() {
        return eventType != null && eventType.equals(USER_ACCOUNT_CLOSED);
    }

    public boolean userTransactionCategoryUpdated() {
        return eventType != null && eventType.equals(USER_TRANSACTION_CATEGORY_UPDATED);
    }

    public boolean userHoldingUpdated() {
        return eventType != null && eventType.equals(USER_HOLDING_UPDATED);
    }

    public boolean userHoldingAdded() {
        return eventType != null && eventType.equals(USER_HOLDING_ADDED);
    }

    public boolean userHoldingRemoved() {
        return eventType != null && eventType.equals(USER_HOLDING_REMOVED);
    }

    public boolean userMessageUpdated() {
        return eventType != null && eventType.equals(USER_MESSAGE_UPDATED);
    }

    public boolean userMessageDeleted() {
        return eventType != null && eventType.equals(USER_MESSAGE_DELETED);
    }

    /**
     * Matches the "USER_AGGREGATED_100K_UBER" value, not a string built from the method name.
     */
    public boolean userAggregated100K() {
        return eventType != null && eventType.equals(USER_AGGREGATED_100K_UBER);
    }

    public boolean userPAV150K() {
        return eventType != null && eventType.equals(USER_PAV_150K);
    }

    public boolean userAQ() {
        return eventType != null && eventType.equals(USER_AQ_ACHIEVED);
    }

    public boolean userQQ() {
        return eventType != null && eventType.equals(USER_QQ_ACHIEVED);
    }

    public boolean userQualified() {
        return eventType != null && eventType.equals(USER_QUALIFIED);
    }

    public boolean userPAV100K() {
        return eventType != null && eventType.equals(USER_PAV_100K);
    }

    public boolean userPAV25K() {
        return eventType != null && eventType.equals(USER_PAV_25K);
    }

    public boolean userAggregatedFirstAccount() {
        return eventType != null && eventType.equals(USER_AGGREGATED_FIRST_ACCOUNT);
    }

    /**
     * The method name differs from the event it tests: true only for GENERATE_STRATEGY_EXECUTED.
     */
    public boolean targetPortfolioDetermined() {
        return eventType != null && eventType.equals(GENERATE_STRATEGY_EXECUTED);
    }

    public boolean userAppointmentSet() {
        return eventType != null && eventType.equals(USER_APPOINTMENT_SET);
    }

    public boolean userAppointmentCancelled() {
        return eventType != null && eventType.equals(USER_APPOINTMENT_CANCELLED);
    }

    public boolean userAppointmentUpdated() {
        return eventType != null && eventType.equals(USER_APPOINTMENT_UPDATED);
    }

    /**
     * Umbrella check for a caller that reacts to any appointment change; true if eventType is one
     * of the three appointment values, false otherwise, including when it is null.
     */
    public boolean userAppointmentsChanged() {
        return userAppointmentSet() || userAppointmentCancelled() || userAppointmentUpdated();
    }

    public boolean advisorUpdated() {
        return eventType != null && eventType.equals(ADVISOR_UPDATED);
    }

    public boolean completenessMeterUpdated() {
        return eventType != null && eventType.equals(COMPLETENESS_METER_UPDATED);
    }

    /**
     * Tests the SHOW_INVESTMENT_INCOME_CHANGE type, which is sent when the investment income
     * checkbox flips either way.
     */
    public boolean investmentIncomePreferenceUpdated() {
        return eventType != null && eventType.equals(SHOW_INVESTMENT_INCOME_CHANGE);
    }

    public boolean isEnrollmentUpdated() {
        return eventType != null && eventType.equals(PCB_ENROLLMENT_UPDATED);
    }

    public boolean isEnrollmentRetry() {
        return eventType != null && eventType.equals(PCB_ENROLLMENT_RETRY);
    }

    public boolean isTransferStatusUpdated() {
        return eventType != null && eventType.equals(USER_ACCOUNT_TRANSFER_STATE_UPDATED);
    }

    /**
     * The method name differs from the event it tests: true only for USER_FP_TOPIC_UPDATED.
     */
    public boolean isFinancialRoadmapUpdate() {
        return eventType != null && eventType.equals(USER_FP_TOPIC_UPDATED);
    }

    public boolean deviceRegisteredTotp() {
        return eventType != null && eventType.equals(SPDATACHANGE_DEVICE_REGISTERED_TOTP);
    }

    /**
     * Returns -1 when details is null; because SPDataChangeDetails.id also starts at -1, the same
     * -1 comes back when details exist but carry no id, so callers cannot tell those two cases
     * apart.
     */
    public long getDetailId() {
        return details == null ? -1 : details.id;
    }

    /**
     * Strictly greater: with serverChangeId 42, a current value of 41 gives true, while 42 or 43
     * gives false, so a change that was already applied is not treated as new again.
     */
    public boolean isServerChangeNew(long currentServerChange) {
        return serverChangeId > currentServerChange;
    }

    public long getServerChangeId() {
        return serverChangeId;
    }
}
