/*
 * Carries a CollegePlanner model from the educationplanner package as spData and adds no
 * behaviour.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner;

public class GetCollegePlannerEntity extends BaseWebEntity {
    public CollegePlanner spData;
}
