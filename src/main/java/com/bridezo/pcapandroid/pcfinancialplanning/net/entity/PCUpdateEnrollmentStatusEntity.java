/*
 * Wraps, under spData, a list of UserAccountEnrollmentStatus records, each holding an account id,
 * a confirmation number and a status effective date.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

public class PCUpdateEnrollmentStatusEntity extends BaseWebEntity {
    public SpData spData;

    public static class SpData {
        public List<UserAccountEnrollmentStatus> userAccountEnrollmentStatus;
    }
}
