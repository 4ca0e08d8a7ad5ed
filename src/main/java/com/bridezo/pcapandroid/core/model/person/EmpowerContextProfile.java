/*
 * Carries one employment context of a person: compensation figures, contact details, and
 * string-keyed maps of addresses and names. Equality is delegated to ModelUtils.isEqual, and
 * cloning copies each field by hand. getSponsorAndContextKey joins the sponsor and context ids
 * into one dotted key.
 */
package com.bridezo.pcapandroid.core.model.person;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EmpowerContextProfile implements Serializable, Cloneable {
    public static final String ADDITIONAL_COMPENSATION = "additionalCompensation";
    public static final String WORK_EMAIL              = "workEmail";
    public static final String WORK_PHONE              = "workPhone";
    public static final String HOME_ADDRESSES          = "homeAddresses";
    public static final String SALARY                  = "salary";
    public static final String SPONSOR_NAME            = "sponsorName";

    public double additionalCompensation;
    public String defaultContextAccuCode;
    public String employmentStatus;
    public String empowerContextId;
    public String empowerPersonId;
    public String empowerSponsorId;
    public Map<String, Address> homeAddresses;
    public boolean isDefault;
    public Map<String, NameInfo> names;
    public boolean pdiFlag;
    public double salary;
    public String sponsorName;
    public String workEmail;
    public String workPhone;

    public boolean equals(@Nullable Object obj) {
        return ModelUtils.isEqual(this, obj);
    }

    /**
     * Copies each field in turn. The two maps get new HashMap instances that hold the same Address
     * and NameInfo objects. Adding or removing keys on the clone leaves the source's map alone,
     * but edits made inside a shared entry show through both. A field added to the class must also
     * be copied here.
     */
    public Object clone() {
        EmpowerContextProfile clone = new EmpowerContextProfile();
        clone.additionalCompensation = this.additionalCompensation;
        clone.defaultContextAccuCode = this.defaultContextAccuCode;
        clone.employmentStatus = this.employmentStatus;
        clone.empowerContextId = this.empowerContextId;
        clone.empowerSponsorId = this.empowerSponsorId;
        clone.empowerPersonId = this.empowerPersonId;
        clone.homeAddresses = this.homeAddresses == null ? null : new HashMap<>(this.homeAddresses);
        clone.isDefault = this.isDefault;
        clone.names = this.names != null ? new HashMap<>(this.names) : null;
        clone.pdiFlag = this.pdiFlag;
        clone.salary = this.salary;
        clone.sponsorName = this.sponsorName;
        clone.workEmail = this.workEmail;
        clone.workPhone = this.workPhone;
        return clone;
    }

    /**
     * Formats the sponsor id, a dot, then the context id. For example, sponsor "12" and context
     * "7" give "12.7". String.format prints a null id as "null".
     */
    public @NonNull String getSponsorAndContextKey() {
        return String.format("%s.%s", this.empowerSponsorId, this.empowerContextId);
    }
}
