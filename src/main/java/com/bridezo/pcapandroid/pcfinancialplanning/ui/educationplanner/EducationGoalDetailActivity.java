/*
 * Hosts the education goal flow. The static builders make launch Intents whose extras give the
 * first screen as an EducationGoalDetailType ordinal, plus the goal key and flow flags. onCreate
 * sets up the window and the controller view model; if college planner data is refreshing, it
 * shows a loader and waits for REFRESHED before navigating. Navigation goes through the
 * controller: handleNavigation asks it to push a screen, and screenChanged, the
 * ScreenChangeListener callback, copies the intent extras into the shared Bundle and adds the
 * matching fragment. Enum ordinals carry the screen identity between the intent, the controller
 * and this activity.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.RPEducationGoalOverviewFragment;

import java.util.EnumSet;

public class EducationGoalDetailActivity extends TimeoutToolbarActivity implements PCViewModel.ScreenChangeListener {
    /**
     * Scoped to this activity. EPSelectPersonFragment gets this same instance through
     * requireActivity().
     */
    private EducationGoalDetailControllerViewModel mControllerViewModel;

    /**
     * These keys are used both as intent extras and, after screenChanged copies them, as entries
     * in the shared arguments the fragments receive.
     */
    public static final String EP_MY_LIFE_GOAL_KEY = "myLifeGoalKey";
    public static final String EP_EDIT_GOAL_FLOW = "isEditGoalFlow";
    public static final String EP_EDIT_CONTRIBUTION_FLOW = "isEditContributionFlow";
    public static final String EP_NEW_GOAL_FLOW = "isNewGoalFlow";
    public static final String EP_LEGACY_GOAL = "isLegacyGoal";
    public static final String EP_SOURCE_EDUCATION_PLANNER = "sourceEducationPlanner";


    /**
     * Opens on GOAL_OVERVIEW, keyed by goal.collegeGoal.mylifeGoalKey, so goal and its collegeGoal
     * must be non-null.
     */
    public static Intent startGoalOverview(Context context, CollegePlannerProfile.CollegePlannerGoal goal, boolean roadMapEducationPlanner,String userMilestoneId) {
        Intent intent = new Intent(context, EducationGoalDetailActivity.class);
        intent.putExtra(EducationGoalDetailType.class.getSimpleName(), EducationGoalDetailType.GOAL_OVERVIEW.ordinal());
        intent.putExtra(EducationGoalDetailActivity.EP_SOURCE_EDUCATION_PLANNER, roadMapEducationPlanner);
        intent.putExtra(EducationGoalDetailActivity.EP_MY_LIFE_GOAL_KEY, goal.collegeGoal.mylifeGoalKey);
        // This key is a literal rather than one of the constants above.
        intent.putExtra("userMilestoneId",userMilestoneId);
        return intent;
    }

    /**
     * Opens on SELECT_PERSON with the edit flag set to true. EPSelectPersonFragment reads the goal
     * key, edit flag and legacy flag from its arguments.
     */
    public static Intent startGoalEdit(Context context, String myLifeGoalKey, boolean roadMapEducationPlanner, boolean legacyGoal) {
        Intent intent = new Intent(context, EducationGoalDetailActivity.class);
        intent.putExtra(EducationGoalDetailType.class.getSimpleName(), EducationGoalDetailType.SELECT_PERSON.ordinal());
        intent.putExtra(EducationGoalDetailActivity.EP_MY_LIFE_GOAL_KEY, myLifeGoalKey);
        intent.putExtra(EducationGoalDetailActivity.EP_EDIT_GOAL_FLOW, true);
        intent.putExtra(EducationGoalDetailActivity.EP_LEGACY_GOAL, legacyGoal);
        intent.putExtra(EducationGoalDetailActivity.EP_SOURCE_EDUCATION_PLANNER, roadMapEducationPlanner);
        return intent;
    }

    /**
     * Also opens on SELECT_PERSON, but without a goal key, so EPSelectPersonFragment falls back to
     * an empty key and edit set to false.
     */
    public static Intent startNewGoal(Context context, boolean roadMapEducationPlanner) {
        Intent intent = new Intent(context, EducationGoalDetailActivity.class);
        intent.putExtra(EducationGoalDetailType.class.getSimpleName(), EducationGoalDetailType.SELECT_PERSON.ordinal());
        intent.putExtra(EducationGoalDetailActivity.EP_SOURCE_EDUCATION_PLANNER, roadMapEducationPlanner);
        intent.putExtra(EducationGoalDetailActivity.EP_NEW_GOAL_FLOW, true);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setup
        initialize();
        // The listener is registered here, before handleNavigation can push a screen, so the push
        // can reach screenChanged.
        initializeViewModel();
        // The keyboard starts hidden, and when shown it pans the window instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        createContentView();
       setBarBackgroundColor(false);

        // Navigation runs only once planner data is ready. If a refresh is in progress it is
        // deferred until the status contains REFRESHED; otherwise it runs at once.
        if(EducationPlannerManager.getInstance().getCollegePlannerDataStatus().contains(DataStatus.REFRESHING)) {
            //Loading data for college planner
            //Display loader and bind observer over status data
            displayLoader(true);
        final LiveData<EnumSet<DataStatus>> dataStatusLiveData = EducationPlannerManager.getInstance().getCollegePlannerDataStatusLiveData();
            dataStatusLiveData.observe(this, new Observer<EnumSet<DataStatus>>() {
                @Override
                public void onChanged(EnumSet<DataStatus> status) {
                    if (status.contains(DataStatus.REFRESHED)) {
                        // We don't need the observer anymore since data has loaded
                        dataStatusLiveData.removeObserver(this);
                        displayLoader(false);
                        handleNavigation();
                    }
                }
            });
        }
        else {
            handleNavigation();
        }
    }

    private void initializeViewModel() {
        mControllerViewModel = new ViewModelProvider(this).get(EducationGoalDetailControllerViewModel.class);
        mControllerViewModel.setScreenChangeListener(this);
        mControllerViewModel.initializeModel();
    }

    private void handleNavigation() {
        // User initiated screen determines the first fragment we open here
        Intent intent = getIntent();
        if (intent != null) {
            // The ordinal defaults to -1 when the extra is absent, and then no screen is pushed.
            int userScreenInt = intent.getIntExtra(EducationGoalDetailType.class.getSimpleName(), -1);
            if (userScreenInt > -1) {
                Bundle bundle = new Bundle();
                bundle.putInt(EducationGoalDetailType.class.getSimpleName(), userScreenInt);
                EducationGoalDetailType[] types = EducationGoalDetailType.values();
                // Ordinals outside the enum are ignored. For example, 99 pushes nothing.
                if (userScreenInt < types.length) {
                    EducationGoalDetailType targetScreen = types[userScreenInt];
                    mControllerViewModel.updateScreenForAction(targetScreen);
                }
            }
        }
    }

    @Override
    public void screenChanged(Integer ordinal) {
        Intent intent = getIntent();
        // Every screen change copies all launch extras into the shared Bundle. Bundle.putAll
        // replaces entries that have the same key.
        mControllerViewModel.getSharedArguments().putAll(intent.getExtras());

        switch (EducationGoalDetailControllerViewModel.getEducationGoalDetailScreen(ordinal)) {
            case SCREEN_NONE: {
                // SCREEN_NONE closes the activity.
                finish();
                break;
            }
            case SCREEN_GOAL_OVERVIEW: {
                // The overview screens and both select-person variants open the same way each
                // time. SCREEN_GOAL_OVERVIEW and SCREEN_SELECT_PERSON go in through
                // addRootFragment, while the rest, including the edit variant of the same
                // fragment, go in through addFragment. Each fragment receives the controller's
                // shared Bundle.
                addRootFragment(new EPEducationGoalOverviewFragment(), mControllerViewModel.getSharedArguments());
                break;
            }
            case SCREEN_RP_GOAL_OVERVIEW: {
                addFragment(new RPEducationGoalOverviewFragment(), mControllerViewModel.getSharedArguments());
                break;
            }
            case SCREEN_SELECT_PERSON: {
                addRootFragment(new EPSelectPersonFragment(), mControllerViewModel.getSharedArguments());
                break;
            }
            case SCREEN_SELECT_PERSON_EDIT: {
                addFragment(new EPSelectPersonFragment(), mControllerViewModel.getSharedArguments());
                break;
            }
            case SCREEN_GOAL_FUNDING: {
                addFragment(new EPGoalFundingFragment(), mControllerViewModel.getSharedArguments());
                break;
            }
            case SCREEN_FIND_COLLEGE: {
                addFragment(new EPCollegeFinderFragment(), mControllerViewModel.getSharedArguments());
                break;
            }
            case SCREEN_GOAL_CONTRIBUTION: {
                addFragment(new PCEPGoalContributionFragment(), mControllerViewModel.getSharedArguments());
                break;
            }
            case SCREEN_SELECT_ACCOUNT: {
                addFragment(new PCEPAccountSelectionFragment(), mControllerViewModel.getSharedArguments());
                break;
            }
        }
    }
}
