package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

import java.io.Serializable;

/**
 * A user account in the planner, with its optional owner.
 */


public class PlannerAccount implements Serializable {
    public long userAccountId;
    /**
     * Boxed so it can be null, which means the account has no owner.
     */
    public Long ownerPersonId;
}
