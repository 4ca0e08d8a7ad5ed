/*
 * Serializable container bundling a planner profile, its computed result, an alternate what-if
 * profile and a what-if MyLifeGoal, plus two string key constants.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner;

import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;

import java.io.Serializable;

public class CollegePlanner implements Serializable {
    public CollegePlannerProfile profile;
    public CollegePlannerResult result;
    public CollegePlannerProfile whatIf;
    public static final String COLLEGE_PLANNER_RESULT = "result";

    public static final String WHAT_IF_GOAL = "whatIfGoal";
    public MyLifeGoal whatIfGoal;
}
