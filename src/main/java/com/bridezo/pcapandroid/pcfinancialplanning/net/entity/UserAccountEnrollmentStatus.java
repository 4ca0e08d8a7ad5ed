/*
 * A Serializable status record: a nullable account id, a confirmation number, and the effective
 * date kept as a string.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import java.io.Serializable;

public class UserAccountEnrollmentStatus implements Serializable {
    public Long userAccountId;
    public String confirmationNumber;
    public String statusEffectiveDate;
}
