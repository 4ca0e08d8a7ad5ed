/*
 * Builds and runs the education planner screen, which shows a projection chart, a header with an
 * add-goal button, a list of goals grouped by age, a loading spinner and a zero-state view, all
 * created in code. After the view exists, the fragment watches ForecastManager's data status and
 * runs the college planner once that data is refreshed. The result drives the chart, the goal
 * sections and the switch between content and zero state. Deep-link arguments can open the
 * add-goal flow right away or store a milestone id, which turns on a step-by-step tutorial. The
 * tutorial's steps place tooltips over these views or open a goal's overview.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.banner.BannerFragmentNavigationCode;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.ui.widget.PCZeroStateView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.FileDownloader;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.PCEPTutorial.EducationTutorialStep;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.AddGoalButton;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.EducationGoalSectionByAge;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.EducationPlannerGoalsListAdapter;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.peacock.core.PCFont;
import com.bridezo.peacock.core.utils.PCStringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as the tutorial's delegate, so the tutorial calls tutorialDidUpdateStep each time its step
 * changes, and it supplies the navigation code for the banner.
 */
public class EducationGoalsFragment extends BaseFragment implements BannerFragmentNavigationCode, Tutorial.TutorialDelegate {

    private LinearLayout containerView;

    private EducationPlannerManager educationManager;
    private EducationGoalsChartView educationGoalsChartView;

    public PCProgressBar loadingView;
    private PCZeroStateView zeroStateView;

    private DefaultTextView goalTitleLabel;
    private DefaultListView goalsView;
    private AddGoalButton addGoalButton;
    private EducationPlannerGoalsListAdapter goalsListAdapter;
    private FileDownloader downloader;

    private PCEPTutorial tutorial;
    /**
     * Read from the deep-link query in onActivityCreated. A non-empty value is what lets the
     * tutorial run, and it is passed on to the goal overview screen.
     */
    private String userMilestoneId;
    /**
     * Set to true only after a successful planner run. Until then startTutorial does nothing, so a
     * resume before the data arrives shows no tooltip.
     */
    private boolean hasFinishedLoading = false;
    /**
     * True when the last planner result had at least one college goal. It picks the tutorial's
     * starting step and the zero-state display.
     */
    private boolean hasData = false;
    /**
     * Recomputed only when goals exist; otherwise it keeps its earlier value. It decides whether
     * the tutorial runs in legacy mode and how the ADD_GOAL step behaves.
     */
    private boolean hasNonLegacyGoals = false;

    //-------------------------------------------------------
    // BaseFragment overrides
    //-------------------------------------------------------

    public FPNavigationViewModel getViewModel() {
        // The provider is scoped to the activity, so every fragment asking from the same activity
        // gets the same FPNavigationViewModel.
        return new ViewModelProvider(requireActivity()).get(FPNavigationViewModel.class);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any visible tooltip when the screen leaves the foreground. This relies on
        // tutorial having been created in onCreateView.
        tutorial.dismiss(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume. startTutorial shows nothing unless a milestone id exists, the
        // tutorial isn't finished and the data has loaded.
        startTutorial();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner is started before observing, because the first status delivered may be
        // REFRESHING or NEEDS_REFRESH rather than REFRESHED.
        displayLoader(true);
        setupObservers();
    }

    public void setupObservers() {
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed. The
        // checks run in order, so a status set holding both REFRESHED and REFRESHING counts as
        // refreshed, and each REFRESHED delivery runs the planner again.
        ForecastManager.getInstance().getMyLifeDataStatusLiveData().observe(getViewLifecycleOwner(), myLifeDataStatus -> {
            if (myLifeDataStatus.contains(DataStatus.REFRESHED)) {
                getCollegePlannerData();
            } else if (myLifeDataStatus.contains(DataStatus.REFRESHING)) {
                displayLoader(true);
            } else if (myLifeDataStatus.contains(DataStatus.NEEDS_REFRESH)) {
                // Asks ForecastManager to reload. This callback acts again only when the status
                // set changes.
                ForecastManager.getInstance().getMyLife(null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.education_planner);
        FragmentActivity activity = getActivity();
        educationManager = EducationPlannerManager.getInstance();

        // containerView must exist before the three create methods run, since each one adds its
        // views to it.
        containerView = new LinearLayout(activity);
        containerView.setId(R.id.container_view);
        containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerView.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(containerView);

        createProjectionView(activity);
        createSeparatorView(activity);
        createGoalsViews(activity);

        //-------------------------------------------------------
        // Loading View
        //-------------------------------------------------------

        loadingView = new PCProgressBar(activity);
        // A fixed 150 by 150 pixel size, not dp. The double-brace subclass adds the
        // CENTER_IN_PARENT rule, which takes effect only under a RelativeLayout parent.
        loadingView.setLayoutParams(new RelativeLayout.LayoutParams(150, 150) {{
            addRule(RelativeLayout.CENTER_IN_PARENT);
        }});
        // Starts without animating; displayLoader toggles it from here on.
        loadingView.animate(false);
        rootView.addView(loadingView);

        //-------------------------------------------------------
        // ZeroState View
        //-------------------------------------------------------

        zeroStateView = createZeroStateView(activity);
        rootView.addView(zeroStateView);

        // Created here so that onPause, onResume and the planner callbacks always find an
        // instance.
        tutorial = new PCEPTutorial(this);

        // Starts with the content showing and the zero state hidden until a planner result
        // decides. This needs educationGoalsChartView to exist already.
        updateZeroState(false);


        return rootView;
    }

    public PCZeroStateView createZeroStateView(Context context) {
        // The zero state's button runs startAddGoal, the same action as the add-goal button in the
        // goals header.
        PCZeroStateView zeroStateView = new PCZeroStateView(context, R.drawable.icon_zero_education_planner, -1, R.string.ep_zero_state_description, view -> startAddGoal());
        zeroStateView.setButtonText(R.string.ep_zero_state_button);
        return zeroStateView;
    }

    public void updateZeroState(boolean isZero) {
        // The zero state and the content are never shown together. The content is made INVISIBLE
        // rather than GONE, so it keeps its layout space.
        zeroStateView.setVisibility(isZero ? View.VISIBLE : View.GONE);
        displayContainerView(!isZero);
    }

    @Override
    public void onDestroy() {
        if(downloader != null)
            downloader.cancel(true);

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Handles a deep-link path: only the first two entries are read. For example ["add",
            // "education-goal"], in any letter case, opens the new-goal flow at once.
            ArrayList<String> components = bundle.getStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK");
            if(components != null && components.size() > 1) {
                String component = components.get(0);
                String action = components.get(1);
                if(component.equalsIgnoreCase("add") && action.equalsIgnoreCase("education-goal")) {
                    startAddGoal();
                }
            }
            Serializable serializable = bundle.getSerializable("NAVIGATION_URI_QUERY");
            if (serializable != null) {
                // The stored query is cast as a string-to-string Hashtable. An empty map is
                // skipped, and a non-empty map without the key sets userMilestoneId to null.
                Hashtable<String, String> uriQuery = (Hashtable<String, String>) serializable;
                if (!uriQuery.isEmpty()) {
                    userMilestoneId = uriQuery.get("userMilestoneId");
                    // The id is removed and the map is put back into the arguments, so a later
                    // read of these arguments no longer finds it.
                    uriQuery.remove("userMilestoneId");
                    bundle.putSerializable("NAVIGATION_URI_QUERY", uriQuery);

                }
            }
        }
    }

    //-------------------------------------------------------
    // screen state management and data updating
    //-------------------------------------------------------

    private void displayContainerView(boolean display)
    {
        // The chart is also set by itself, although it is a child of containerView.
        containerView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
        educationGoalsChartView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
    }

    //-------------------------------------------------------
    // UI
    //-------------------------------------------------------

    public void createProjectionView(Context context) {
        educationGoalsChartView = new EducationGoalsChartView(context);
        
        // A width of -1 is MATCH_PARENT. The height comes from the chart's own default, and the
        // padding adds 10 pixels on the right.
        LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(-1, educationGoalsChartView.getDefaultChartHeight());
        educationGoalsChartView.setLayoutParams(chartParams);
        educationGoalsChartView.setPadding(0, 0, 10, 0);
        containerView.addView(educationGoalsChartView);
    }

    public void createSeparatorView(Context context)
    {
        // A 4 dp bar sitting 6 dp below the chart, converted to pixels for the current screen
        // density.
        int lineHeight = UIUtils.dpToPixel(context, 4);
        int topMargin = UIUtils.dpToPixel(context, 6);

        View separator = new View(context);
        separator.setBackgroundColor(PCColors.dividerColor());
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(-1, lineHeight);
        separatorParams.setMargins(0, topMargin, 0, 0);
        containerView.addView(separator, separatorParams);
    }

    public void createGoalsViews(Context context) {
        LinearLayout goalsSection = new LinearLayout(context);
        goalsSection.setOrientation(LinearLayout.HORIZONTAL);
        goalsSection.setGravity(Gravity.CENTER_VERTICAL);
        ViewUtils.setDefaultBackgroundColor(goalsSection);
        containerView.addView(goalsSection, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Resources resources = context.getResources();
        int paddingAmount = resources.getDimensionPixelSize(R.dimen.gutter);

        //-------------------------------------------------------
        // Goal Listview Label
        //-------------------------------------------------------

        goalTitleLabel = new DefaultTextView(context) {{
            setId(ViewUtils.generateViewId());
            setHeaderTitleSize();
            setBold(true);
            setText(R.string.educational_goals);
            setPadding(paddingAmount, paddingAmount, paddingAmount, paddingAmount);
        }};
        // Width 0 with weight 1 lets the title take all of the header row's width that the
        // fixed-size add button doesn't use.
        goalsSection.addView(goalTitleLabel, new LinearLayout.LayoutParams(0, -2, 1));


        View separator = new View(context);
        separator.setBackgroundColor(PCColors.dividerColor());
        // A 2 dp line added to containerView, not to the header row, so it spans the full width
        // under the header.
        containerView.addView(separator, new LinearLayout.LayoutParams(-1, UIUtils.dpToPixel(context, 2)));

        //-------------------------------------------------------
        // Add Goal Button
        //-------------------------------------------------------
        addGoalButton = new AddGoalButton(context);
        AutomationUtils.setAutomationTagForComponent("AddEducationGoalButton", addGoalButton);
        // The button is a square sized from the pixel height of "Wg" in the default font, treated
        // as dp, plus the gutter. For example, a height of 20 at density 2 with a 16 px gutter
        // gives 56 px on each side.
        int fontHeight = (int) PCStringUtils.getFontMetrics("Wg", new PCFont(DefaultTextView.FONT_SIZE_DEFAULT)).size.getHeight();
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(UIUtils.dpToPixel(context, fontHeight) + paddingAmount, UIUtils.dpToPixel(context, fontHeight) + paddingAmount);
        buttonParams.setMargins(paddingAmount, 0, paddingAmount, 0);
        goalsSection.addView(addGoalButton, buttonParams);
        addGoalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddGoal();
            }
        });

        //-------------------------------------------------------
        // SetupList views
        //-------------------------------------------------------

        goalsView = new DefaultListView(context);
        // Uses the platform list id, which getScrollingViewId reports back for this screen.
        goalsView.setId(android.R.id.list);
        AutomationUtils.setAutomationTagForComponent("GoalsListView", goalsView);
        goalsView.setEmptyViewLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
        // Height 0 with weight 1 makes the list fill whatever vertical space is left below the
        // chart and the header.
        containerView.addView(goalsView, new LinearLayout.LayoutParams(-1, 0, 1));

        goalsListAdapter = new EducationPlannerGoalsListAdapter(context);
        goalsView.setAdapter(goalsListAdapter);
        goalsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onExistingGoalSelected(position);
            }
        });
    }

    public void onExistingGoalSelected(int position)
    {
        // The item at this position is cast to a goal. Legacy goals open the edit screen by their
        // mylife key with a delete button; all other goals open the overview.
        CollegePlannerProfile.CollegePlannerGoal goal = (CollegePlannerProfile.CollegePlannerGoal) goalsListAdapter.getItem(position);
        if(EducationPlannerManager.isLegacyGoal(goal))
        {
            openGoalEditScreen(goal.collegeGoal.mylifeGoalKey, true);
        }
        else
        {
            startGoalOverview(goal);
        }
    }

    //-------------------------------------------------------
    // data update
    //-------------------------------------------------------

    public void displayLoader(boolean display) {
        loadingView.animate(display);
        // Disables the container while loading, and enables it again when the spinner stops.
        containerView.setEnabled(!display);
    }

    public void getCollegePlannerData() {
        // Each call starts a new planner run. Both callbacks return early once the fragment has no
        // activity, so a result that arrives after detaching touches no views.
        educationManager.runCollegePlanner(new EducationPlannerManager.RunCollegePlannerListener() {
            @Override
            public void onRunCollegePlannerComplete(CollegePlanner collegePlanner) {
                if(getActivity() == null) {
                    return;
                }

                displayLoader(false);
                // Marked only on success, so a failed run never lets the tutorial start.
                hasFinishedLoading = true;
                renderUI(collegePlanner);
            }

            @Override
            public void onRunCollegePlannerError(int error, String errorMessage, List<PCError> pcErrorList) {
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return;
                }
                displayLoader(false);
                // The error dialog is shown only while isActive is true. Its button calls this
                // method again, so the user can retry as many times as needed.
                if(isActive) {
                    AlertUtils.displayGenericErrorDialog(activity, "", errorMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getCollegePlannerData();
                        }
                    });
                }
            }
        });
    }

    private void renderUI(CollegePlanner plan)
    {
        updateCollegePlannerUI(plan);
    }

    public void updateCollegePlannerUI(CollegePlanner collegePlanner) {
        // Data means a non-null planner whose profile holds a non-empty goal list. A null or empty
        // list leads to the zero state.
        hasData = collegePlanner != null && collegePlanner.profile.collegeGoals != null && !collegePlanner.profile.collegeGoals.isEmpty();
        if (hasData) {
            hasNonLegacyGoals = collegePlanner.profile.hasNonLegacyGoals();
        }
        // With no non-legacy goals, the tutorial runs in legacy mode.
        tutorial.setLegacy(!hasNonLegacyGoals);

        if (hasData) {
            updateZeroState(false);
            educationGoalsChartView.updateData(collegePlanner);
            updateGoals(collegePlanner);
        } else {
            updateZeroState(true);
        }
        // Without a milestone id, the tutorial is marked finished in the shared companion state,
        // so later startTutorial calls show nothing.
        if (!TextUtils.isEmpty(userMilestoneId)) {
            startTutorial();
        } else {
            PCEPTutorial.Companion.setFinished(true);
        }
    }

    public void updateGoals(CollegePlanner planner)
    {
        Person person = PersonManager.getInstance().getMainPerson();
        ArrayList<EducationGoalSectionByAge> sections = new ArrayList<EducationGoalSectionByAge>();

        // With a null planner or profile, the sections list stays empty and the adapter is cleared
        // below.
        if(planner != null && planner.profile != null)
        {
            goalsListAdapter.setProjectedAccountValues(planner.result.projectedAccountValues);
            goalsListAdapter.setAge(person.age);

            if(planner.profile.collegeGoals != null)
            {
                // Sorts a copy, so the profile's own goal list keeps its order.
                ArrayList<CollegePlannerProfile.CollegePlannerGoal> sortedGoalList = new ArrayList<CollegePlannerProfile.CollegePlannerGoal>(planner.profile.collegeGoals.size());
                sortedGoalList.addAll(planner.profile.collegeGoals);
                Collections.sort(sortedGoalList, CollegePlannerProfile.SORT);

                int counter = 0;
                int sectionAge = 0;
                EducationGoalSectionByAge section = null;

                // Ensure the default section is at least the first age of this user

                sectionAge = goalsListAdapter.getAge();

                for(CollegePlannerProfile.CollegePlannerGoal goal : sortedGoalList)
                {
                    CollegePlannerProfile.CollegePlannerGoalDetail goalDetail = goal.collegeGoal;
                    // The user's age in the year the goal starts: the user's age plus the child's
                    // years until college. For example, user 40, child 10 and start age 18 give
                    // 48.
                    int startYearAge = goalsListAdapter.getAge() + goalDetail.collegeStartAge - goalDetail.age;

                    // A new section opens for the first goal, or when a goal starts later than the
                    // current section's age; any other goal joins the current section. With sorted
                    // start ages 45, 48, 48 and 52 for a user aged 40, the sections are 45, 48
                    // (two goals) and 52.
                    if(section == null || startYearAge > sectionAge)
                    {
                        // The section age is clamped to the user's current age, so a goal whose
                        // start age is already past, such as 35 for a user of 40, goes into a
                        // section labeled 40.
                        sectionAge = Math.max(startYearAge, goalsListAdapter.getAge());
                        section = new EducationGoalSectionByAge(sectionAge);
                        sections.add(section);
                    }

                    // The counter numbers goals across all sections in sorted order, not per
                    // section.
                    goal.setGoalListPosition(counter++);
                    section.addItem(goal);
                }
            }

            // Asks for one liability-group color per goal, or zero colors when there is no goal
            // list.
            goalsListAdapter.setColors(PCColors.ColorGroup.LIABILITY.getColors(planner.profile.collegeGoals != null ? planner.profile.collegeGoals.size() : 0));
        }

        goalsListAdapter.setSections(sections);
    }

    //-------------------------------------------------------
    // actions
    //-------------------------------------------------------

    public void openGoalEditScreen(String goalKey, boolean showDeleteButton)
    {
        Intent intent = EducationGoalDetailActivity.startGoalEdit(getContext(), goalKey, true, showDeleteButton);
        // Uses the SELECT_PERSON ordinal as the request code, the same code used by the add-goal
        // flow.
        startActivityForResult(intent, EducationGoalDetailType.SELECT_PERSON.ordinal());
    }

    private void startAddGoal()
    {
        // Records the analytics click before opening the new-goal flow.
        AnalyticsManager.getInstance().clickGenericButton(getContext(), "Add New Goal", null, "Education Planner", null);
        startActivityForResult(EducationGoalDetailActivity.startNewGoal(getContext(), true), EducationGoalDetailType.SELECT_PERSON.ordinal());
    }

    public void startGoalOverview(CollegePlannerProfile.CollegePlannerGoal goal) {
        // Passes the milestone id into the overview screen, and uses the GOAL_OVERVIEW ordinal as
        // the request code.
        Intent intent = EducationGoalDetailActivity.startGoalOverview(getContext(), goal, true, userMilestoneId);
        startActivityForResult(intent, EducationGoalDetailType.GOAL_OVERVIEW.ordinal());
    }

    public void startGoalOverviewForTutorial(int nonLegacyGoalPosition) {
        // -1 is what findNonLegacyGoal returns when no goal is found. Goals whose person id is 0
        // are also skipped, so no overview opens for them.
        if (nonLegacyGoalPosition != -1) {
            CollegePlannerProfile.CollegePlannerGoal goal = (CollegePlannerProfile.CollegePlannerGoal) goalsListAdapter.getItem(nonLegacyGoalPosition);
            if (goal.collegeGoal.personId != 0) {
                startGoalOverview(goal);
            }
        }
    }

    @Override
    public void didMarkUserMessageViewed() {}

    @Override
    public NavigationCode navigationCodeForScreen() {
        return NavigationCode.AppNavigationScreenEducationPlanner;
    }

    @Override
    public int getScrollingViewId() {
        // Reports the goals list as this screen's scrolling view.
        return ViewUtils.getViewID(goalsView);
    }

    public void startTutorial() {
        // Any tooltip already shown is dismissed first, so a repeated call never leaves two on
        // screen.
        tutorial.dismiss(requireContext());
        if (!TextUtils.isEmpty(userMilestoneId) && !PCEPTutorial.Companion.isFinished() && hasFinishedLoading) {
            // Determine the tutorial step to start at. If the user is starting a new tutorial, use the zero state step. If the user
            // has data, start at the your goal step. If the user was previously in the tutorial and left before it was complete,
            // use the stored tutorial step.
            if (hasData) {
                if (tutorial.getCurrentStep() == EducationTutorialStep.ZERO_STATE.ordinal()) {
                    tutorial.setCurrentStep(EducationTutorialStep.YOUR_GOAL.ordinal());
                } else {
                    tutorial.setCurrentStep(PCEPTutorial.Companion.getCurrentStep());
                }
            } else {
                tutorial.setCurrentStep(EducationTutorialStep.ZERO_STATE.ordinal());
            }
            // Shows the chosen step at once and refreshes the options menu.
            tutorialDidUpdateStep(tutorial);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void tutorialDidUpdateStep(Tutorial tutorial) {
        // Saves the step to the shared companion state; startTutorial reads it back to resume an
        // unfinished tutorial.
        PCEPTutorial.Companion.setCurrentStep(tutorial.getCurrentStep());
        // A step at or past the step count means the tutorial is over: only the menu is refreshed
        // and no tooltip is shown.
        if (tutorial.getCurrentStep() >= tutorial.getNumSteps()) {
            getActivity().invalidateOptionsMenu();
            return;
        }
        switch(EducationTutorialStep.Companion.fromInt(tutorial.getCurrentStep())) {
            case ZERO_STATE:
                // Posted, so the tooltip is anchored after the zero-state view has been laid out.
                zeroStateView.post(() -> {
                    tutorial.displayTutorial(getActivity(), zeroStateView, Gravity.CENTER, false);
                });
                break;
            case YOUR_GOAL:
                tutorial.displayTutorial(getActivity(), educationGoalsChartView, Gravity.CENTER, false);
                break;
            case ADD_GOAL:
                if (hasNonLegacyGoals) {
                    tutorial.displayTutorial(getActivity(), addGoalButton, Gravity.LEFT, true);
                } else {
                    // Without non-legacy goals, the step goes back to ZERO_STATE and the list item
                    // at position 1 is opened through the normal selection path.
                    tutorial.setCurrentStep(EducationTutorialStep.ZERO_STATE.ordinal());
                    onExistingGoalSelected(1);
                }
                break;
            case VIEW_GOAL:
                // Scrolls to the first non-legacy goal, if one exists, before anchoring the
                // tooltip on the list.
                int nonLegacyGoalPosition = findNonLegacyGoal();
                if (nonLegacyGoalPosition != -1) {
                    goalsView.setSelection(nonLegacyGoalPosition);
                }
                tutorial.displayTutorial(getActivity(), goalsView, Gravity.TOP, true);
                break;
            case PROJECTED_SAVINGS:
                // This step shows no tooltip here; it opens the first non-legacy goal's overview.
                nonLegacyGoalPosition = findNonLegacyGoal();
                startGoalOverviewForTutorial(nonLegacyGoalPosition);
                break;
        }
    }

    public int findNonLegacyGoal() {
        // Scans the adapter rows in order, skipping any row that isn't a goal. As a side effect it
        // scrolls the list to the match, and it returns -1 when no non-legacy goal exists.
        for (int i = 0; i < goalsListAdapter.getCount(); i++) {
            Object object = goalsListAdapter.getItem(i);
            if (object instanceof CollegePlannerProfile.CollegePlannerGoal && !EducationPlannerManager.isLegacyGoal((CollegePlannerProfile.CollegePlannerGoal) object)) {
                goalsView.setSelection(i);
                return i;
            }
        }
        return  -1;
    }

}
