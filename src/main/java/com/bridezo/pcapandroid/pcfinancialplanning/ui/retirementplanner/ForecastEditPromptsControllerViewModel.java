/*
 * Turns a ForecastEditType into a ForecastEditPromptsScreen ordinal, pushed through
 * PCViewModel.pushScreen, and turns ordinals back into screens for the listening activity. It also
 * holds state that the flow's screens share: a person id, a person-updated flag, earlier prompts
 * and the current first-use step. Screen identity travels as an enum ordinal, so the order of the
 * constants decides what each index means on both sides.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;

import java.util.List;

public class ForecastEditPromptsControllerViewModel extends PCViewModel {

    /**
     * Order matters: constants are sent as ordinals and decoded with values()[ordinal], so
     * inserting or reordering one shifts every later index.
     */
    public enum ForecastEditPromptsScreen {
        EDIT_PROFILE,
        FIRST_USE,
        FIRST_USE_DISMISS,
        FIRST_USE_FINISH,
        ADD_GOAL,
        EDIT_GOAL,
        EDIT_ASSUMPTIONS,
        GOAL_UPDATE_PREVIEW,
        GOAL_UPDATE_SAVE,
        GOAL_REMOVE_PREVIEW,
        GOAL_REMOVE_SAVE,
        GOAL_PREVIEW,
        GOAL_SAVE,
        ASSUMPTIONS_PREVIEW,
        EDIT_PROFILE_NEW_SPOUSE,
        EDIT_PROFILE_NEW_SPOUSE_STEP,
        EDIT_PROFILE_LIST,
        EDIT_PROFILE_ADD_CHILD,
        FINISH
    }

    /**
     * Defaults to 0 until set; the activity passes it to the spouse and profile-list fragments.
     */
    private long personId;
    /**
     * Read by the activity on GOAL_SAVE and ASSUMPTIONS_PREVIEW to decide whether to add
     * PERSON_UPDATED to the result.
     */
    private boolean hasPersonUpdate = false;
    /**
     * Null until something stores prompts here.
     */
    private List<FormField> previousPrompts;
    /**
     * Starts at PERSONAL_INFO, the step the activity shows as a root fragment rather than stacking
     * it.
     */
    private ForecastManager.ForecastFirstUseStep currentStep = ForecastManager.ForecastFirstUseStep.PERSONAL_INFO;

    /**
     * Each edit type maps to the screen of the same name, except that ADD_GOAL_INCOME and
     * ADD_GOAL_EXPENSE both map to ADD_GOAL; the activity still passes the original edit-type
     * ordinal in the fragment args. The second pushScreen argument is false only for the four
     * EDIT_PROFILE sub-steps. A type that matches none of the branches pushes nothing.
     */
    public void updateScreenForAction(ForecastEditType forecastEditType) {
        if (forecastEditType == ForecastEditType.EDIT_PROFILE) {
            pushScreen(ForecastEditPromptsScreen.EDIT_PROFILE.ordinal(),true);
        } else if (forecastEditType == ForecastEditType.FIRST_USE) {
            pushScreen(ForecastEditPromptsScreen.FIRST_USE.ordinal(),true);
        } else if (forecastEditType == ForecastEditType.FIRST_USE_DISMISS) {
            pushScreen(ForecastEditPromptsScreen.FIRST_USE_DISMISS.ordinal(),true);
        } else if (forecastEditType == ForecastEditType.ADD_GOAL_INCOME || forecastEditType == ForecastEditType.ADD_GOAL_EXPENSE) {
            pushScreen(ForecastEditPromptsScreen.ADD_GOAL.ordinal(),true);
        } else if (forecastEditType == ForecastEditType.EDIT_GOAL) {
            pushScreen(ForecastEditPromptsScreen.EDIT_GOAL.ordinal(),true);
        } else if (forecastEditType == ForecastEditType.EDIT_ASSUMPTIONS) {
            pushScreen(ForecastEditPromptsScreen.EDIT_ASSUMPTIONS.ordinal(),true);
        } else if (forecastEditType == ForecastEditType.GOAL_UPDATE_PREVIEW) {
            pushScreen(ForecastEditPromptsScreen.GOAL_UPDATE_PREVIEW.ordinal(), true);
        } else if (forecastEditType == ForecastEditType.GOAL_UPDATE_SAVE) {
            pushScreen(ForecastEditPromptsScreen.GOAL_UPDATE_SAVE.ordinal(),true);
        } else if (forecastEditType == ForecastEditType.GOAL_REMOVE_PREVIEW) {
            pushScreen(ForecastEditPromptsScreen.GOAL_REMOVE_PREVIEW.ordinal(), true);
        } else if (forecastEditType == ForecastEditType.GOAL_REMOVE_SAVE) {
            pushScreen(ForecastEditPromptsScreen.GOAL_REMOVE_SAVE.ordinal(),true);
        } else if (forecastEditType == ForecastEditType.GOAL_PREVIEW) {
            pushScreen(ForecastEditPromptsScreen.GOAL_PREVIEW.ordinal(), true);
        } else if (forecastEditType == ForecastEditType.GOAL_SAVE) {
            pushScreen(ForecastEditPromptsScreen.GOAL_SAVE.ordinal(), true);
        } else if(forecastEditType == ForecastEditType.ASSUMPTIONS_PREVIEW){
            pushScreen(ForecastEditPromptsScreen.ASSUMPTIONS_PREVIEW.ordinal(), true);
        } else if(forecastEditType == ForecastEditType.EDIT_PROFILE_NEW_SPOUSE){
            pushScreen(ForecastEditPromptsScreen.EDIT_PROFILE_NEW_SPOUSE.ordinal(),false);
        } else if(forecastEditType == ForecastEditType.EDIT_PROFILE_NEW_SPOUSE_STEP){
            pushScreen(ForecastEditPromptsScreen.EDIT_PROFILE_NEW_SPOUSE_STEP.ordinal(),false);
        } else if(forecastEditType == ForecastEditType.EDIT_PROFILE_LIST){
            pushScreen(ForecastEditPromptsScreen.EDIT_PROFILE_LIST.ordinal(),false);
        } else if (forecastEditType == ForecastEditType.EDIT_PROFILE_ADD_CHILD){
            pushScreen(ForecastEditPromptsScreen.EDIT_PROFILE_ADD_CHILD.ordinal(),false);
        } else if (forecastEditType == ForecastEditType.FINISH){
            pushScreen(ForecastEditPromptsScreen.FINISH.ordinal(),true);
        } else if (forecastEditType == ForecastEditType.FIRST_USE_FINISH) {
            pushScreen(ForecastEditPromptsScreen.FIRST_USE_FINISH.ordinal(), true);
        }
    }

    /**
     * The index must be a valid ordinal: 0 gives EDIT_PROFILE and 18 gives FINISH, and anything
     * outside 0 to 18 throws ArrayIndexOutOfBoundsException.
     */
    public static ForecastEditPromptsScreen getForecastEditPromptsScreen(int ordinal) {
        return ForecastEditPromptsScreen.values()[ordinal];
    }

    /**
     * No setup is done here; state starts from the field defaults.
     */
    @Override
    public void initializeModel() {
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public boolean hasPersonUpdate() {
        return hasPersonUpdate;
    }

    public void setHasPersonUpdate(boolean hasPersonUpdate) {
        this.hasPersonUpdate = hasPersonUpdate;
    }

    public List<FormField> getPreviousPrompts() {
        return previousPrompts;
    }

    public void setPreviousPrompts(List<FormField> previousPrompts) {
        this.previousPrompts = previousPrompts;
    }

    public ForecastManager.ForecastFirstUseStep getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(ForecastManager.ForecastFirstUseStep currentStep) {
        this.currentStep = currentStep;
    }
}
