/*
 * Holds activity-scoped state for the education goal flow: a lazily created Bundle shared across
 * its fragments and a list of person accounts. updateScreenForAction turns an
 * EducationGoalDetailType into an EducationGoalDetailScreen ordinal for pushScreen. The activity
 * turns that ordinal back into a screen with getEducationGoalDetailScreen.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

import android.os.Bundle;

import com.bridezo.pcapandroid.core.model.person.PersonAccount;
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel;

import java.util.List;

public class EducationGoalDetailControllerViewModel extends PCViewModel {

    /**
     * Null until setPersonAccounts is called. Nothing in this class fills it.
     */
    private List<PersonAccount> personAccounts;
    private Bundle sharedArguments;

    @Override
    public void initializeModel() {
        //nothing to do here, no network request
    }

    public List<PersonAccount> getPersonAccounts() {
        return personAccounts;
    }

    public void setPersonAccounts(List<PersonAccount> personAccounts) {
        this.personAccounts = personAccounts;
    }

    public Bundle getSharedArguments() {
        // Created on first use, so this never returns null and every caller gets the same
        // instance.
        if (sharedArguments == null) {
            sharedArguments = new Bundle();
        }
        return sharedArguments;
    }

    /**
     * Screens travel as ordinals through pushScreen and back through getEducationGoalDetailScreen,
     * so each constant's position serves as its screen id.
     */
    public enum EducationGoalDetailScreen {
        SCREEN_NONE,
        SCREEN_GOAL_OVERVIEW,
        SCREEN_RP_GOAL_OVERVIEW,
        SCREEN_SELECT_PERSON,
        SCREEN_SELECT_PERSON_EDIT,
        SCREEN_GOAL_FUNDING,
        SCREEN_FIND_COLLEGE,
        SCREEN_GOAL_CONTRIBUTION,
        SCREEN_SELECT_ACCOUNT
    }

    /**
     * Each type maps to the screen with the matching name. The second pushScreen argument is true
     * for all of them except GOAL_CONTRIBUTION and SELECT_ACCOUNT, which pass false.
     */
    public void updateScreenForAction(EducationGoalDetailType educationGoalDetailType) {
        switch (educationGoalDetailType) {
            case NONE: {
                pushScreen(EducationGoalDetailScreen.SCREEN_NONE.ordinal(), true);
                break;
            }
            case GOAL_OVERVIEW: {
                pushScreen(EducationGoalDetailScreen.SCREEN_GOAL_OVERVIEW.ordinal(), true);
                break;
            }
            case RP_GOAL_OVERVIEW: {
                pushScreen(EducationGoalDetailScreen.SCREEN_RP_GOAL_OVERVIEW.ordinal(), true);
                break;
            }
            case SELECT_PERSON: {
                pushScreen(EducationGoalDetailScreen.SCREEN_SELECT_PERSON.ordinal(), true);
                break;
            }
            case SELECT_PERSON_EDIT: {
                pushScreen(EducationGoalDetailScreen.SCREEN_SELECT_PERSON_EDIT.ordinal(), true);
                break;
            }
            case GOAL_FUNDING: {
                pushScreen(EducationGoalDetailScreen.SCREEN_GOAL_FUNDING.ordinal(), true);
                break;
            }
            case FIND_COLLEGE: {
                pushScreen(EducationGoalDetailScreen.SCREEN_FIND_COLLEGE.ordinal(), true);
                break;
            }
            case GOAL_CONTRIBUTION: {
                pushScreen(EducationGoalDetailScreen.SCREEN_GOAL_CONTRIBUTION.ordinal(), false);
                break;
            }
            case SELECT_ACCOUNT: {
                pushScreen(EducationGoalDetailScreen.SCREEN_SELECT_ACCOUNT.ordinal(), false);
                break;
            }
        }
    }

    public static EducationGoalDetailScreen getEducationGoalDetailScreen(int ordinal) {
        // There is no bounds check: an ordinal outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException.
        return EducationGoalDetailScreen.values()[ordinal];
    }
}
