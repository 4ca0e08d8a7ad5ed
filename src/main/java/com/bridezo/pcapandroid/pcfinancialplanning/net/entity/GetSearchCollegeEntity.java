/*
 * Carries a CollegeList from the educationplanner package as spData, with no added logic.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.net.entity;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegeList;

public class GetSearchCollegeEntity extends BaseWebEntity {
    public CollegeList spData;
}
