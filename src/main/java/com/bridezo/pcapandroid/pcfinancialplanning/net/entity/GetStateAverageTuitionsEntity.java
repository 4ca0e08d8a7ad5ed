/*
 * Carries StateAverageTuitions from the educationplanner package as spData, with no behaviour of
 * its own.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.StateAverageTuitions;

public class GetStateAverageTuitionsEntity extends BaseWebEntity {
    public StateAverageTuitions spData;
}
