/*
 * Plain holder for one account owner; AccountInfo.getOwner matches personRole ignoring case, and
 * ownedByPerson matches personId.
 */
package com.bridezo.pcapandroid.core.model;

import com.bridezo.pcapandroid.core.model.person.NameInfo;

import java.io.Serializable;

public class AccountOwner implements Serializable {
    public final static String PRIMARY = "PRIMARY";
    public final static String SECONDARY = "SECONDARY";

    public long personId;
    public String personRole;
    public NameInfo name;
    public String enrollmentStatus;
    public String enrollmentId;
    public String inviteExpiration;
}
