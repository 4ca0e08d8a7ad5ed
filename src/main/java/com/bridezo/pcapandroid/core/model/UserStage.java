/*
 * Lists the stages a user moves through, from registration to client, and parses the stored
 * one-letter stage code into them. The Context overloads read that code through PreferenceUtils on
 * every call rather than caching it. The predicates then group stages: A and B count as not
 * qualified, C and D each have their own check, and E through H count as clients.
 */
package com.bridezo.pcapandroid.core.model;

import android.content.Context;

import com.bridezo.pcapandroid.core.util.PreferenceUtils;

public enum UserStage {
    A_REGISTERED,
    B_AGGREGATED_FIRST_ACCOUNT,
    C_QQ,
    D_AQ,
    E_SIGNED_CLIENT,
    F_PCG_QUALIFIED,
    G_PCG_CLIENT,
    H_INVESTMENT_SERVICE_CLIENT,
    UNKNOWN;


    /**
     * Codes are single upper-case letters matched exactly: "C" gives C_QQ, while "c", "CC", null
     * or empty give UNKNOWN.
     */
    public static UserStage getUserStage(String userStage) {
        if (userStage == null || userStage.isEmpty()) {
            return UNKNOWN;
        }

        if (userStage.equals("A")) {
            return A_REGISTERED;
        } else if (userStage.equals("B")) {
            return B_AGGREGATED_FIRST_ACCOUNT;
        } else if (userStage.equals("C")) {
            return C_QQ;
        } else if (userStage.equals("D")) {
            return D_AQ;
        } else if (userStage.equals("E")) {
            return E_SIGNED_CLIENT;
        } else if (userStage.equals("F")) {
            return F_PCG_QUALIFIED;
        } else if (userStage.equals("G")) {
            return G_PCG_CLIENT;
        } else if (userStage.equals("H")) {
            return H_INVESTMENT_SERVICE_CLIENT;
        } else {
            return UNKNOWN;
        }
    }

    public static UserStage getUserStage(Context context) {
        String userStage = PreferenceUtils.getUserStage(context);
        return getUserStage(userStage);
    }


    /**
     * True only for stages A and B, so an UNKNOWN stage is neither not qualified nor a client.
     */
    public static boolean userNotQualified(Context context) {
        UserStage stage = getUserStage(context);
        return stage == A_REGISTERED || stage == B_AGGREGATED_FIRST_ACCOUNT;
    }

    public static boolean userIsQQ(Context context) {
        UserStage stage = getUserStage(context);
        return stage == C_QQ;
    }

    public static boolean userIsAQ(Context context) {
        UserStage stage = getUserStage(context);
        return stage == D_AQ;
    }

    public static boolean userIsClient(Context context) {
        UserStage stage = getUserStage(context);
        return stage == E_SIGNED_CLIENT || stage == F_PCG_QUALIFIED || stage == G_PCG_CLIENT || stage == H_INVESTMENT_SERVICE_CLIENT;
    }

    /**
     * Same grouping as the Context overload, applied to a code the caller already holds.
     */
    public static boolean userIsClient(String userStage) {
        UserStage stage = getUserStage(userStage);
        return stage == E_SIGNED_CLIENT || stage == F_PCG_QUALIFIED || stage == G_PCG_CLIENT || stage == H_INVESTMENT_SERVICE_CLIENT;
    }

    public static boolean isInvestmentServiceClient(Context context) {
        UserStage stage = getUserStage(context);
        return stage == H_INVESTMENT_SERVICE_CLIENT;
    }
}
