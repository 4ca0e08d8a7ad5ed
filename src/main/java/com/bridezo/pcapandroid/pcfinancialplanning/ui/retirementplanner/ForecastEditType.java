package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

/**
 * What a forecast edit is about. The ordinal travels as the "ForecastEditType" intent extra and is
 * the request code of ForecastEditPromptsActivity; NONE means no action.
 */
public enum ForecastEditType {
    NONE,
    FIRST_USE,
    FIRST_USE_DISMISS,
    FIRST_USE_FINISH,
    EDIT_PROFILE,
    EDIT_PROFILE_NEW_SPOUSE,
    EDIT_PROFILE_NEW_SPOUSE_STEP,
    EDIT_PROFILE_LIST,
    EDIT_PROFILE_ADD_CHILD,
    ADD_GOAL_INCOME,
    ADD_GOAL_EXPENSE,
    EDIT_GOAL,
    EDIT_ASSUMPTIONS,
    GOAL_UPDATE_PREVIEW,
    GOAL_UPDATE_SAVE,
    GOAL_REMOVE_PREVIEW,
    GOAL_REMOVE_SAVE,
    GOAL_PREVIEW,
    GOAL_SAVE,
    ASSUMPTIONS_PREVIEW,
    FINISH
}
