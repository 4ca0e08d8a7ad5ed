/*
 * Holds the EmpowerContextProfile result as spData, beside the inherited header and error fields.
 */
package com.bridezo.pcapandroid.core.net.entity;

import com.bridezo.pcapandroid.core.model.person.EmpowerContextProfile;

public class UpdateUserContextProfileEntity extends BaseWebEntity {
    public EmpowerContextProfile spData;
}
