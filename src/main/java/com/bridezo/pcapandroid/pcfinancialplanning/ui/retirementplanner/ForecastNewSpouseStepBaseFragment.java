/*
 * Runs a two-step spouse form in the forecast edit flow: first spouse details, then the income
 * source. createViewModel links a controller view model shared by the activity to a step view
 * model owned by this fragment. It then reads the fragment arguments before calling init, and
 * passes on the controller's earlier prompts. The current step, held by the step view model,
 * decides the screen title, the menu action and which analytics click is logged before submitting.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.pcfinancialplanning.R;

import java.util.List;

public class ForecastNewSpouseStepBaseFragment extends ForecastEditProfileStepFragment {

    /**
     * Arguments store the step by ordinal, so the order of the constants is part of the bundle
     * format.
     */
    public static enum ForecastNewSpouseStep {
        SPOUSE_INFO(0),
        INCOME_SOURCE(1);

        private final int nativeInt;

        private ForecastNewSpouseStep(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        // The controller comes from the activity, so steps in one activity share it. The step view
        // model is scoped to this fragment.
        mControllerViewModel = new ViewModelProvider(requireActivity()).get(ForecastEditPromptsControllerViewModel.class);
        mEditProfileStepViewModel = new ViewModelProvider(this).get(ForecastNewSpouseStepCoordinatorViewModel.class);
        ((ForecastNewSpouseStepCoordinatorViewModel)mEditProfileStepViewModel).setControllerViewModel(mControllerViewModel);

        // Arguments are read before init, so the prompt person, step and edit type are already set
        // when init runs.
        readArguments();
        mEditProfileStepViewModel.setUpdateSource(Person.PersonUpdateSource.FORECAST);
        mEditProfileStepViewModel.init();

        setPreviousPrompts(mControllerViewModel.getPreviousPrompts());

        return mEditProfileStepViewModel;
    }

    public void setPreviousPrompts(List<FormField> promptsList) {
        ((ForecastNewSpouseStepCoordinatorViewModel)mEditProfileStepViewModel).setPreviousPrompts(promptsList);
    }

    /**
     * The title is "spouse" on every step except INCOME_SOURCE.
     */
    public int navigationItemTitleId() {
        int titleId = R.string.spouse;

        ForecastNewSpouseStep currentStep = ((ForecastNewSpouseStepCoordinatorViewModel)mEditProfileStepViewModel).getCurrentStep();

        if (currentStep == ForecastNewSpouseStep.INCOME_SOURCE) {
            titleId = R.string.income_source;
        }

        return titleId;
    }

    @Override
    public MenuItem initializeNavigationItem(Menu menu) {
        MenuItem menuItem;
        ForecastNewSpouseStep currentStep = ((ForecastNewSpouseStepCoordinatorViewModel)mEditProfileStepViewModel).getCurrentStep();
        if (currentStep == ForecastNewSpouseStep.SPOUSE_INFO) {
            // This item has an icon and no title, and it is always shown in the action bar on the
            // first step.
            menuItem = menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_SECONDARY, "");
            setMenuItemIcon(menuItem, R.drawable.ic_action_next);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menuItem = super.initializeNavigationItem(menu);
        }
        return menuItem;
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();

        if (null != args) {

            // getLong returns 0 when the key is missing, which skips the lookup. The view model
            // gets a clone rather than the instance that PersonManager returned.
            long personId = args.getLong("personId");
            if (personId > 0) {
                Person personClone = PersonManager.getInstance().getPeoplePersonWithId(personId);
                if (null != personClone) {
                    personClone = (Person)personClone.clone();
                    mEditProfileStepViewModel.setPromptPerson(personClone);
                }
            }

            // A missing key defaults to SPOUSE_INFO. An ordinal of 2 or more is ignored and leaves
            // the step as it was.
            int tempEditStep = args.getInt(ForecastNewSpouseStep.class.getSimpleName(), ForecastNewSpouseStep.SPOUSE_INFO.ordinal());
            if (tempEditStep < ForecastNewSpouseStep.values().length) {
                ForecastNewSpouseStep editStep = ForecastNewSpouseStep.values()[tempEditStep];
                ((ForecastNewSpouseStepCoordinatorViewModel)mEditProfileStepViewModel).setCurrentStep(editStep);
            }
            // The edit type is passed as a raw int and defaults to EDIT_PROFILE's ordinal.
            int tempEditType = args.getInt(ForecastEditType.class.getSimpleName(), ForecastEditType.EDIT_PROFILE.ordinal());
            mEditProfileStepViewModel.setEditType(tempEditType);
        }
    }

    @Override
    public void onSubmit() {
        ForecastNewSpouseStep currentStep = ((ForecastNewSpouseStepCoordinatorViewModel)mEditProfileStepViewModel).getCurrentStep();
        if (currentStep == ForecastNewSpouseStep.SPOUSE_INFO) {
            AnalyticsManager.clickForecastNextProfile(getActivity());
        } else {
            AnalyticsManager.clickForecastSaveProfile(getActivity());
        }

        super.onSubmit();
    }

}
