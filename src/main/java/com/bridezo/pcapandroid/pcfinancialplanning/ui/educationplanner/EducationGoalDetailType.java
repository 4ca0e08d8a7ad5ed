package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

/**
 * Screens of the education goal flow, named like EducationGoalDetailControllerViewModel's
 * EducationGoalDetailScreen. The ordinal travels as the "EducationGoalDetailType" intent extra and
 * is the request code of EducationGoalDetailActivity; NONE ends the flow.
 */
public enum EducationGoalDetailType {
    NONE,
    GOAL_OVERVIEW,
    RP_GOAL_OVERVIEW,
    SELECT_PERSON,
    SELECT_PERSON_EDIT,
    GOAL_FUNDING,
    FIND_COLLEGE,
    GOAL_CONTRIBUTION,
    SELECT_ACCOUNT
}
