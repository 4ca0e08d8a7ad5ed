/*
 * Runs the forecast edit flow. On creation it sets up the controller view model as the
 * screen-change listener and reads an integer edit type from the launching intent. It maps that
 * type to a ForecastEditType and asks the view model to push the matching screen. The view model
 * calls back screenChanged with a screen ordinal, and the activity then either shows a fragment or
 * writes result flags into the launching intent and finishes with RESULT_OK. While the MyLife data
 * is refreshing, navigation waits behind a loader until the status reports REFRESHED. The
 * launching intent is shared state: the code reads the edit type and goal key from it and returns
 * the same object as the result.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentFragment;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions.PCEmpowerMTREnrollmentFragment.Companion.CallingFeature;

import java.util.EnumSet;

public class ForecastEditPromptsActivity extends TimeoutToolbarActivity implements PCViewModel.ScreenChangeListener {

    /**
     * Obtained through ViewModelProvider, so it is scoped to this activity; it must be set before
     * handleNavigation or screenChanged use it.
     */
    private ForecastEditPromptsControllerViewModel mControllerViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        // The view model must exist before handleNavigation runs below, because navigation calls
        // straight into mControllerViewModel.
        initializeViewModel();

        // The keyboard stays hidden on entry, and when it opens the window pans instead of
        // resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        createContentView();

        setBarBackgroundColor(false);
        // If the data is mid-refresh, show a loader and defer navigation; otherwise navigate at
        // once.
        if (ForecastManager.getInstance().getMyLifeDataStatus().contains(DataStatus.REFRESHING)) {
            displayLoader(true);
            final LiveData<EnumSet<DataStatus>> dataStatusLiveData = ForecastManager.getInstance().getMyLifeDataStatusLiveData();
            //Wait for the refresh to finish before navigating
            dataStatusLiveData.observe(this, new Observer<EnumSet<DataStatus>>() {
                @Override
                public void onChanged(@Nullable EnumSet<DataStatus> dataStatus) {
                    // Only a status containing REFRESHED ends the wait. The observer removes
                    // itself first so later status changes cannot trigger a second navigation.
                    if (dataStatus.contains(DataStatus.REFRESHED)) {
                        dataStatusLiveData.removeObserver(this);
                        displayLoader(false);
                        handleNavigation();
                    }
                }
            });
        } else {
            handleNavigation();
        }
    }

    private void initializeViewModel() {
        mControllerViewModel = new ViewModelProvider(this).get(ForecastEditPromptsControllerViewModel.class);
        mControllerViewModel.setScreenChangeListener(this);
        mControllerViewModel.initializeModel();
    }

    /**
     * navigate to starting fragment
     */
    private void handleNavigation(){
        Intent intent = getIntent();
        if (intent != null) {
            // The edit type arrives as a ForecastEditType ordinal under the enum's simple class
            // name, or -1 when the extra is absent; for example, extra 0 maps to types[0].
            int forecastEditType = intent.getIntExtra(ForecastEditType.class.getSimpleName(),-1);
            if(forecastEditType > -1){
                //PUSH
                Bundle args = new Bundle();
                args.putInt(ForecastEditType.class.getSimpleName(),forecastEditType);
                ForecastEditType[] types = ForecastEditType.values();
                // Only an ordinal inside the enum's range is mapped; any other value leaves the
                // activity with no screen pushed.
                if(forecastEditType < types.length) {
                    ForecastEditType type = types[forecastEditType];
                    mControllerViewModel.updateScreenForAction(type);
                }
            }
        }
    }

    /**
     * Passes the step by ordinal under the step enum's simple name and stacks the fragment with
     * addFragment.
     */
    public void addFirstUseFragment(ForecastManager.ForecastFirstUseStep step){
        Bundle args = new Bundle();
        args.putInt(ForecastManager.ForecastFirstUseStep.class.getSimpleName(),step.ordinal());
        addFragment(new ForecastFirstUseStepFragment(), args);
    }

    @Override
    public void onBackPressed() {
        // The controller is told about the back press first, then the default back handling runs.
        mControllerViewModel.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void screenChanged(Integer screenIndex) {
        Intent intent = getIntent();
        // Every screen gets the same base args, holding the launching edit-type ordinal or -1;
        // screenIndex is a ForecastEditPromptsScreen ordinal.
        int forecastEditType = intent.getIntExtra(ForecastEditType.class.getSimpleName(),-1);
        //Current screen
        Bundle args = new Bundle();
        args.putInt(ForecastEditType.class.getSimpleName(),forecastEditType);
        ForecastEditPromptsControllerViewModel.ForecastEditPromptsScreen screen = ForecastEditPromptsControllerViewModel.getForecastEditPromptsScreen(screenIndex);
        switch (screen){
            case EDIT_PROFILE:
                addRootFragment(new ForecastEditProfileFragment(), args);
                break;
            case FIRST_USE:
                // On the PC flavor, first use runs as steps. PERSONAL_INFO, the step the
                // controller starts at, becomes the root and later steps are stacked on it. Other
                // flavors show the MTR enrollment fragment with arguments it builds for the RP
                // calling feature.
                if(PCCoreUtils.isPC()) {
                    args.putInt(ForecastManager.ForecastFirstUseStep.class.getSimpleName(),
                            mControllerViewModel.getCurrentStep().ordinal());
                    if (mControllerViewModel.getCurrentStep() == ForecastManager.ForecastFirstUseStep.PERSONAL_INFO) {
                        addRootFragment(new ForecastFirstUseStepFragment(), args);
                    } else {
                        addFragment(new ForecastFirstUseStepFragment(), args);
                    }
                } else {
                    //MTR enrollment
                    addRootFragment(
                        new PCEmpowerMTREnrollmentFragment(),
                        PCEmpowerMTREnrollmentFragment.getFragmentArguments(false, CallingFeature.RP.name())
                    );
                }
                break;
            // The remaining terminal cases all return RESULT_OK with the launching intent. The
            // flags they add let the caller tell preview (with whatIf) from save and update from
            // removal.
            case FIRST_USE_DISMISS:
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case FIRST_USE_FINISH:
                // Clears the first-time forecast experience flag in ForecastManager before
                // returning.
                ForecastManager.getInstance().setShowfirstTimeForecastExperience(false);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case ADD_GOAL:
                addRootFragment(new ForecastAddGoalFragment(), args);
                break;
            case EDIT_GOAL:
                // Forwards the goalKey extra from the launching intent to the edit-goal fragment.
                args.putString("goalKey", intent.getStringExtra("goalKey"));
                addRootFragment(new ForecastEditGoalFragment(), args);
                break;
            case EDIT_ASSUMPTIONS:
                addRootFragment(new ForecastEditAssumptionsFragment(), args);
                break;
            case GOAL_UPDATE_PREVIEW:
                intent.putExtra("PREVIEW", true);
                intent.putExtra("whatIf", true);
                intent.putExtra("GOAL_UPDATED", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case GOAL_UPDATE_SAVE:
                intent.putExtra("SAVE", true);
                intent.putExtra("GOAL_UPDATED", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case GOAL_REMOVE_PREVIEW:
                intent.putExtra("PREVIEW", true);
                intent.putExtra("whatIf", true);
                intent.putExtra("GOAL_REMOVED", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case GOAL_REMOVE_SAVE:
                intent.putExtra("SAVE", true);
                intent.putExtra("GOAL_REMOVED", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case GOAL_PREVIEW:
                intent.putExtra("PREVIEW", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case GOAL_SAVE:
                intent.putExtra("SAVE", true);
                // PERSON_UPDATED is added only when the controller has recorded a person change.
                if (mControllerViewModel.hasPersonUpdate()) {
                    intent.putExtra("PERSON_UPDATED", true);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case ASSUMPTIONS_PREVIEW:
                intent.putExtra("PREVIEW", true);
                intent.putExtra("whatIf", true);
                if (mControllerViewModel.hasPersonUpdate()) {
                    intent.putExtra("PERSON_UPDATED", true);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case EDIT_PROFILE_NEW_SPOUSE:
                // The spouse and profile-list steps receive the person id currently held by the
                // controller.
                args.putLong("personId",mControllerViewModel.getPersonId());
                addFragment(new ForecastNewSpouseStepBaseFragment(), args);
                break;
            case EDIT_PROFILE_NEW_SPOUSE_STEP:
                args.putLong("personId",mControllerViewModel.getPersonId());
                // Starts the spouse flow at the INCOME_SOURCE step, passed by ordinal.
                args.putInt(ForecastNewSpouseStepBaseFragment.ForecastNewSpouseStep.class.getSimpleName(), ForecastNewSpouseStepBaseFragment.ForecastNewSpouseStep.INCOME_SOURCE.ordinal());
                addFragment(new ForecastNewSpouseStepBaseFragment(), args);
                break;
            case EDIT_PROFILE_LIST:
                args.putLong("personId",mControllerViewModel.getPersonId());
                addFragment(new ForecastEditProfileStepFragment(), args);
                break;
            case EDIT_PROFILE_ADD_CHILD:
                // Adding a child opens the profile step with relationship CHILD and no person id.
                args.putString("relationship", "CHILD");
                addFragment(new ForecastEditProfileStepFragment(), args);
                break;
            case FINISH:
                //back
                onBackPressed();
                addRootFragment(new ForecastEditProfileFragment(), args);
                break;
            default:
                break;
        }
    }

}
