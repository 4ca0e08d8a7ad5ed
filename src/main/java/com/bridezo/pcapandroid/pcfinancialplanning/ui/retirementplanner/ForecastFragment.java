/*
 * Builds the retirement forecast screen in code: a what-if preview bar, a projection chart, a main
 * takeaway message, and a list of events and goals grouped by start age, with a zero-state view
 * shown before first use and a step-by-step tutorial overlay. onResume calls getMyLifeData, which
 * fetches or reuses the profile from ForecastManager, then always runs the college planner through
 * EducationPlannerManager, and only then calls renderUI to show either the zero state or the
 * filled screen. Edits happen in ForecastEditPromptsActivity (or its dialog form on tablets),
 * started for result with a ForecastEditType ordinal as the request code. onActivityResult turns
 * the returned extras into the what-if, person, goal-removed and goal-updated flags, which
 * onSaveMyLifeProfile passes to the manager and onResetMyLifeProfile clears. The tutorial is
 * created in onCreateView, so onPause and onCreateOptionsMenu depend on the view having been built
 * first.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.core.ui.TextViewActivity;
import com.bridezo.pcapandroid.core.ui.TextViewActivityDialog;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.banner.BannerFragmentNavigationCode;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial;
import com.bridezo.pcapandroid.core.ui.webview.WebView;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.ui.widget.PCZeroStateView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.CoroutineAsyncTask;
import com.bridezo.pcapandroid.core.util.FileDownloader;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.core.util.WebUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EducationGoalDetailActivity;
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EducationGoalDetailType;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.peacock.core.PCFont;
import com.bridezo.peacock.core.utils.PCStringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as the tutorial's delegate and data source: the tutorial calls tutorialDidUpdateStep
 * whenever the step changes and reads the step count, component name and key from the getters at
 * the end of the class.
 */
public class ForecastFragment extends BaseFragment implements BannerFragmentNavigationCode, Tutorial.TutorialDelegate, Tutorial.TutorialDataSource {

    /**
     * Document opened from the projection methodology menu item when FlavorUtils.isPC() is false.
     */
    private static final String EMPOWER_FORECAST_PROJECTION_METHODOLOGY = "https://docs.planner-vendor.example/docs/Retirement-Planner-Overview.pdf";
    /**
     * Document opened from the projection methodology menu item when FlavorUtils.isPC() is true.
     */
    private static final String FORECAST_PROJECTION_METHODOLOGY = "https://www.planner-vendor.example/assets/whitepapers/Retirement_Planner.pdf";

    /**
     * Declared in tutorial order; the step handling compares tutorial.getCurrentStep() against
     * ordinal(), so inserting or reordering constants changes which view each step points at and
     * the total step count.
     */
    public enum ForecastTutorialStep {
        INTRO(0),
        INCOME_EVENTS(1),
        SAVINGS_EVENT(2),
        SPENDING_GOALS(3),
        RETIREMENT_GOAL(4),
        ADD_EVENTS(5),
        PROJECTION_CHART(6),
        SUCCESS_RATE(7),
        FINALE(8);

        private final int nativeInt;

        ForecastTutorialStep(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    private PCZeroStateView zeroStateView;
    private LinearLayout containerView;
    private ForecastProjectedPortfolioView projectedPortfolioView;
    public PCProgressBar loadingView;
    private DefaultTextView goalTitleLabel;
    private AddGoalButton addGoalButton;
    private DefaultListView goalsView;
    /**
     * Not part of containerView; updateMyLifeUI attaches it to rootView only while the manager
     * reports an input error, and detaches it otherwise.
     */
    private WebView mainTakeawayErrorView;
    private ForecastPreviewView previewMessageView;
    /**
     * Receives names, ages, birth years, spending values, college projections and the age sections
     * from updateGoals and updateMonthlySpending; the tutorial also walks its sections to find
     * list positions.
     */
    private ForecastGoalsListAdapter goalsListAdapter;
    private Tutorial tutorial;
    private ForecastMainTakeawayView mainTakeawayView;

    /**
     * Last result of runCollegePlanner; updateGoals hands its projected account values to the
     * adapter only when this is non-null.
     */
    private CollegePlanner collegePlanner;
    /**
     * Task returned by WebUtils.openWebPageLink for the methodology document; a new one starts
     * only when this is null or finished, and onDestroy cancels it.
     */
    private FileDownloader downloader;

    /**
     * Taken from the navigation query in onActivityCreated; when non-empty, renderUI starts the
     * tutorial once after an error-free render and then clears it.
     */
    private String userMilestoneId;
    /**
     * True while the zero state is shown; onCreateOptionsMenu then offers only the disclaimer, and
     * renderUI clears it after the first successful render.
     */
    private boolean displayingFirstUse = false;
    /**
     * Set when an edit screen returns whatIf; selects myLife.whatIf over myLife.profile, shows the
     * preview bar, and stops getMyLifeData from fetching on NEEDS_REFRESH unless a refresh is
     * forced.
     */
    private boolean isWhatIf = false;
    /**
     * Along with the two flags below, only ever set to true by onActivityResult, so several edits
     * accumulate until a successful save or a reset clears them all.
     */
    private boolean personUpdated = false;
    private boolean goalsRemoved = false;
    private boolean goalsUpdated = false;

    /**
     * Starts at 0 and is compared with age distances in updateGoals while picking
     * firstUserLifeEventAge.
     */
    private int selectedAge = 0;

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, so returning to the screen from another activity counts again.
        GAManager.didViewFinancialForecast();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any tutorial bubble so it is not left attached when the screen goes to the
        // background.
        tutorial.dismiss(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before any use of the inherited rootView below.
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.retirement_planner);
        Activity activity = getActivity();

        //Main view.
        containerView = new LinearLayout(activity);
        containerView.setId(R.id.container_view);
        containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerView.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(containerView);
        createPreviewView(activity);
        createProjectionView(activity);
        createMainTakeawayView(activity);
        createGoalsViews(activity);
        // The zero-state view goes on rootView after containerView, so it is drawn above the
        // container rather than inside it.
        createZeroStateView(activity);

        loadingView = new PCProgressBar(activity);
        // Fixed 150 by 150 pixel spinner centred in the root; added last so it sits above both the
        // container and the zero state.
        RelativeLayout.LayoutParams loadingViewLayoutParams = new RelativeLayout.LayoutParams(150, 150);
        loadingViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingViewLayoutParams);
        // Starts idle; displayLoader switches the animation on and off.
        loadingView.animate(false);
        rootView.addView(loadingView);

        // Passing this to the constructor and to setDelegate makes the fragment both the data
        // source and the delegate.
        tutorial = new Tutorial(this);
        tutorial.setDelegate(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume without forcing a refresh and with the loader shown; this also
        // covers returns from edit screens whose results onActivityResult ignores.
        getMyLifeData(false, true);
    }

    @Override
    public void onDestroy() {
        if (downloader != null) {
            // Stops a methodology download still in progress once the fragment goes away.
            downloader.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // While the tutorial is showing the menu stays empty; startTutorial and the last tutorial
        // step call invalidateOptionsMenu so the menu is rebuilt on both transitions.
        if (tutorial.isDisplayed()) {
            return;
        }
        // Before the first profile exists only the disclaimer is offered; afterwards four items
        // share one order value and so appear in the order they are added.
        if (displayingFirstUse || ForecastManager.getInstance().displayFirstTimeForecastExperience()) {
            menu.add(Menu.NONE, R.id.menu_disclaimer, Menu.CATEGORY_CONTAINER + Menu.FIRST, R.string.disclaimer)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        else {
            menu.add(Menu.NONE, R.id.menu_edit_profile, Menu.CATEGORY_CONTAINER + Menu.FIRST, R.string.edit_profile)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE, R.id.menu_edit_assumptions, Menu.CATEGORY_CONTAINER + Menu.FIRST, R.string.edit_assumptions)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE, R.id.menu_disclaimer, Menu.CATEGORY_CONTAINER + Menu.FIRST, R.string.disclaimer)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE, R.id.menu_projection_methodology, Menu.CATEGORY_CONTAINER + Menu.FIRST, R.string.projection_methodology)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit_profile) {
            AnalyticsManager.clickForecastEditProfile(getActivity());
            Activity activity = getActivity();
            // Tablets get the dialog-styled edit activity, phones the full-screen one; the same
            // choice recurs for every edit flow in this class.
            Intent intent = new Intent(activity, DeviceUtils.isTablet(activity) ? ForecastEditPromptsActivityDialog.class : ForecastEditPromptsActivity.class);
            ForecastEditType type = ForecastEditType.EDIT_PROFILE;
            // The edit type travels both as an extra, keyed by the enum's simple class name, and
            // as the request code, so onActivityResult can tell which flow returned.
            intent.putExtra(ForecastEditType.class.getSimpleName(), type.ordinal());
            startActivityForResult(intent, type.ordinal());
            return true;
        } else if (item.getItemId() == R.id.menu_edit_assumptions) {
            AnalyticsManager.clickForecastEditAssumptions(getActivity());
            Activity activity = getActivity();
            Intent intent = new Intent(activity, DeviceUtils.isTablet(activity) ? ForecastEditPromptsActivityDialog.class : ForecastEditPromptsActivity.class);
            ForecastEditType type = ForecastEditType.EDIT_ASSUMPTIONS;
            intent.putExtra(ForecastEditType.class.getSimpleName(), type.ordinal());
            startActivityForResult(intent, type.ordinal());
            return true;
        } else if (item.getItemId() == R.id.menu_disclaimer) {
            AnalyticsManager.clickDisclaimer(getActivity(), "Retirement Planner", null);
            Activity activity = getActivity();
            Intent intent = new Intent(activity, DeviceUtils.isTablet(activity) ? TextViewActivityDialog.class : TextViewActivity.class);
            intent.putExtra(Intent.EXTRA_TITLE, R.string.disclaimer);
            // Resource ids, not strings, are passed as the title and text extras; the text is
            // chosen by flavor.
            intent.putExtra(Intent.EXTRA_TEXT, FlavorUtils.isPC() ? R.string.disclaimer_forecast : R.string.disclaimer_forecast_empower);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.menu_projection_methodology) {
            // Taps while a download is still running are ignored, so only one task runs at a time.
            if (downloader == null || downloader.getStatus() == CoroutineAsyncTask.Status.FINISHED) {
                String projectionMethodologyDownloadUrl = FlavorUtils.isPC() ? FORECAST_PROJECTION_METHODOLOGY: EMPOWER_FORECAST_PROJECTION_METHODOLOGY;
                // The returned task is kept so the status check above and onDestroy can see it.
                downloader = WebUtils.openWebPageLink(getActivity(), projectionMethodologyDownloadUrl, getActivity().getString(R.string.projection_methodology), null, false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // handle NavigationParameter
        final Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<String> components = bundle.getStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK");
            // At least two components are required because the second is read; for example,
            // components add and income-event open the income flow, while any other second
            // component is ignored.
            if (components != null && components.size() > 1) {
                // /forecast/add/income-event
                // /forecast/add/spending-goal
                if (components.get(0).equalsIgnoreCase("add")) {
                    String goalType = components.get(1);
                    if (goalType.equalsIgnoreCase("income-event")) {
                        startAddGoal(true);
                    } else if (goalType.equalsIgnoreCase("spending-goal")) {
                        startAddGoal(false);
                    }
                }
            }
            // The query is expected to be a Hashtable; the cast below relies on that.
            Serializable queryParams = bundle.getSerializable("NAVIGATION_URI_QUERY");
            if (queryParams != null) {
                Hashtable queryDictionary = (Hashtable)queryParams;
                if (!queryDictionary.isEmpty()) {
                    // check query_userMilestoneId
                    userMilestoneId = (String) queryDictionary.get("userMilestoneId");
                    queryDictionary.remove("userMilestoneId");
                    // The trimmed table is put back, so a later read of these arguments no longer
                    // sees the milestone id and cannot start the tutorial again.
                    bundle.putSerializable("NAVIGATION_URI_QUERY", queryDictionary);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed edit screens change nothing here; onResume still reloads afterwards.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ForecastEditType.NONE.ordinal()) {
            }
            else if (requestCode == ForecastEditType.FIRST_USE.ordinal()) {
                // After the first-use flow, reload the data, drop the zero state and show the
                // container right away.
                getMyLifeData(false, true);
                removeZeroStateView();
                displayContainerView(true);
            }
            else if (requestCode == ForecastEditType.EDIT_PROFILE.ordinal()) {
                //Do Nothing
            }
            else {
                if (data.getBooleanExtra("whatIf", false)) {
                    isWhatIf = true;
                }
                if (data.getBooleanExtra("PERSON_UPDATED", false)) {
                    personUpdated = true;
                }
                if (data.getBooleanExtra("GOAL_REMOVED", false)) {
                    goalsRemoved = true;
                }
                if (data.getBooleanExtra("GOAL_UPDATED", false)) {
                    goalsUpdated = true;
                }
                if (data.getBooleanExtra("SAVE", false)) {
                    onSaveMyLifeProfile();
                }
                else if (data.getBooleanExtra("PREVIEW", false)) {
                    getMyLifeData(false, true);
                }
            }
        }
    }

    private void displayContainerView(boolean display) {
        // INVISIBLE rather than GONE, so the container keeps its space in the layout while hidden.
        containerView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The error web view is created here but attached to rootView only by updateMyLifeUI when
     * there is an input error.
     */
    public void createMainTakeawayView(Context context) {
        mainTakeawayErrorView = new WebView(context, HttpUtils.getDefaultUserAgent());
        ViewUtils.setDefaultBackgroundColor(mainTakeawayErrorView);
        RelativeLayout.LayoutParams errorWebParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainTakeawayErrorView.setLayoutParams(errorWebParams);

        mainTakeawayView = new ForecastMainTakeawayView(context);
        //Recommendation button.
        mainTakeawayView.getSeeMoreButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recommendations screen from the takeaway's see-more button.
                onRecommendationSelected();
            }
        });
        containerView.addView(mainTakeawayView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void createProjectionView(Context context) {
        //Projection view.
        projectedPortfolioView = new ForecastProjectedPortfolioView(context);
        AutomationUtils.setAutomationTagForComponent("ForecastChart", projectedPortfolioView);
        // Chart height comes from the view's own default instead of sharing the remaining space
        // with the list.
        LinearLayout.LayoutParams projectedPortfolioViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, projectedPortfolioView.getDefaultChartHeight());
        projectedPortfolioView.setLayoutParams(projectedPortfolioViewParams);
        containerView.addView(projectedPortfolioView);
    }

    /**
     * Builds a title row whose label has weight 1 and so pushes the add button to the row's end,
     * then a 2dp divider, then the goals list with zero height and weight 1 so it fills the
     * remaining height.
     */
    public void createGoalsViews(Context context) {

        //View holding the label and add button.
        LinearLayout goalsTitleView = new LinearLayout(context);
        goalsTitleView.setOrientation(LinearLayout.HORIZONTAL);
        goalsTitleView.setGravity(Gravity.CENTER_VERTICAL);
        ViewUtils.setDefaultBackgroundColor(goalsTitleView);

        LinearLayout.LayoutParams goalsViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerView.addView(goalsTitleView, goalsViewParams);

        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);

        //Goals title.
        goalTitleLabel = new DefaultTextView(context);
        goalTitleLabel.setId(ViewUtils.generateViewId());
        goalTitleLabel.setHeaderTitleSize();
        goalTitleLabel.setBold(true);
        goalTitleLabel.setText(R.string.events_and_goals);
        goalTitleLabel.setPadding(gutter, gutter, gutter, gutter);
        LinearLayout.LayoutParams goalTitleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        goalsTitleView.addView(goalTitleLabel, goalTitleParams);

        //Add a divider.
        View divider = new View(context);
        divider.setBackgroundColor(PCColors.dividerColor());
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dpToPixel(context, 2));
        containerView.addView(divider, dividerParams);

        //Add goal button.
        addGoalButton = new AddGoalButton(context);
        AutomationUtils.setAutomationTagForComponent("AddGoalButton", addGoalButton);

        // Square button sized from the measured height of the sample text Wg in the default font,
        // treated as dp and converted, plus one gutter; for example a 20 high sample gives
        // dpToPixel(20) plus the gutter on each side.
        int fontHeight = (int)PCStringUtils.getFontMetrics("Wg", new PCFont(DefaultTextView.FONT_SIZE_DEFAULT)).size.getHeight();
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                UIUtils.dpToPixel(context, fontHeight) + gutter,
                UIUtils.dpToPixel(context, fontHeight) + gutter);
        buttonParams.setMargins(gutter, 0, gutter, 0);

        goalsTitleView.addView(addGoalButton, buttonParams);
        addGoalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddSelected();
            }
        });

        //Goals view. (goals/events list)
        goalsView = new DefaultListView(context);

        // A fixed platform list id; getScrollingViewId reports this view's id to the base
        // fragment.
        goalsView.setId(android.R.id.list);
        AutomationUtils.setAutomationTagForComponent("GoalsListView", goalsView);

        // The empty view gets the same zero-height, weight 1 layout as the list, so it takes the
        // list's space when there are no goals.
        goalsView.setEmptyViewLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        goalsViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        containerView.addView(goalsView, goalsViewParams);
        goalsListAdapter = new ForecastGoalsListAdapter(context);
        goalsView.setAdapter(goalsListAdapter);

        //Goal list listener.
        goalsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyLifeGoal goal = (MyLifeGoal) goalsListAdapter.getItem(position);
                //Edit prompt.
                GAManager.didClickForecastDataAction("Edit", goal.goalKey);
                Activity activity = getActivity();
                // Education goals open EducationGoalDetailActivity; version 2 goals first get
                // their person attached, so personId must then be a numeric string, otherwise
                // Long.parseLong throws. The two branches differ only in the last argument to
                // startGoalEdit.
                if (MyLifeGoal.isEducationGoal(goal.goalCategoryKey)) {
                    Intent intent;
                    if (goal.additionalAttributes.version != null && goal.additionalAttributes.version.equals("2")) {
                        // New version: set the goal's person before editing
                        goal.setPerson(PersonManager.getInstance().getPeoplePersonWithId(Long.parseLong(goal.personId)));
                        intent = EducationGoalDetailActivity.startGoalEdit(activity, goal.goalKey, false, false);
                    } else {
                        // Old version
                        intent = EducationGoalDetailActivity.startGoalEdit(activity, goal.goalKey, false, true);
                    }
                    // Uses an EducationGoalDetailType ordinal as the request code, so its result
                    // goes through the same request code checks in onActivityResult.
                    startActivityForResult(intent, EducationGoalDetailType.GOAL_OVERVIEW.ordinal());
                }
                else {
                    Intent intent = new Intent(activity, DeviceUtils.isTablet(activity) ? ForecastEditPromptsActivityDialog.class : ForecastEditPromptsActivity.class);
                    ForecastEditType type = ForecastEditType.EDIT_GOAL;
                    intent.putExtra(ForecastEditType.class.getSimpleName(), type.ordinal());
                    // Tells the edit screen which goal to load.
                    intent.putExtra("goalKey", goal.goalKey);
                    startActivityForResult(intent, type.ordinal());
                }
            }
        });
    }

    public void createPreviewView(Context context) {
        //Preview message view.
        previewMessageView = new ForecastPreviewView(context);
        // Stays hidden until updateMainTakeaway sees the what-if profile.
        previewMessageView.setVisibility(View.GONE);
        previewMessageView.getResetButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset discards the what-if changes and forces a fresh fetch.
                onResetMyLifeProfile();
            }
        });
        previewMessageView.getSaveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the what-if changes with the flags gathered so far.
                onSaveMyLifeProfile();
            }
        });
        RelativeLayout.LayoutParams previewMessageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        previewMessageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewMessageView.setLayoutParams(previewMessageViewParams);
        containerView.addView(previewMessageView);
    }

    public void createZeroStateView(Context context) {
        //Zero state view.
        zeroStateView = new PCZeroStateView(context, R.drawable.icon_zero_forecast, LinearLayout.LayoutParams.MATCH_PARENT, R.string.zero_state_forecast_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates cannot start the first-use flow and get an explanatory dialog instead.
                if (!PersonManager.getInstance().isDelegate()) {
                    Activity activity = getActivity();
                    GAManager.didInteractForecastMultiStepForm("Start");
                    Intent intent = new Intent(activity, DeviceUtils.isTablet(activity) ? ForecastEditPromptsActivityDialog.class : ForecastEditPromptsActivity.class);
                    ForecastEditType type = ForecastEditType.FIRST_USE;
                    intent.putExtra(ForecastEditType.class.getSimpleName(), type.ordinal());
                    startActivityForResult(intent, type.ordinal());
                }
                else {
                    AlertUtils.displayGenericDialog(context, R.string.retirement_planner_delegate_message, null);
                }
            }
        });
        zeroStateView.setButtonText(R.string.get_started);
        // Hidden until displayFirstUse shows it.
        zeroStateView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams zeroStateViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        zeroStateView.setLayoutParams(zeroStateViewParams);
        rootView.addView(zeroStateView);
    }

    /**
     * Drives the spinner and flips the container's enabled state in step with it; callers pair
     * each true with a later false in every callback.
     */
    public void displayLoader(boolean display) {
        loadingView.animate(display);
        containerView.setEnabled(!display);
    }

    /**
     * Three paths: when forced, or when not in what-if and the manager reports NEEDS_REFRESH, it
     * fetches and then loads education data. Otherwise it renders at once from cached data, and if
     * a refresh is already running it renders again when that refresh finishes. For example, with
     * isWhatIf true and NEEDS_REFRESH set, no fetch happens and the preview stays on screen.
     */
    public void getMyLifeData(final boolean forceProfileNeedsRefresh, final boolean displayLoader) {
        final ForecastManager forecastManager = ForecastManager.getInstance();
        EnumSet<DataStatus> myLifeStatus = forecastManager.getMyLifeDataStatus();
        if (forceProfileNeedsRefresh || (!isWhatIf && myLifeStatus.contains(DataStatus.NEEDS_REFRESH))) {
            //Get MyLife data.
            displayLoader(displayLoader);
            forecastManager.getMyLife(new ForecastManager.GetMyLifeListener() {
                @Override
                public void onGetMyLifeComplete(MyLife myLifeResult) {
                    Activity activity = getActivity();
                    // Callbacks can arrive after the fragment has detached; without an activity
                    // every UI step is skipped.
                    if (activity == null) {
                        return;
                    }

                    // Hidden here because getEducationPlannerData turns it back on for its own
                    // request.
                    displayLoader(false);
                    //Load Education Planner data.
                    getEducationPlannerData(forceProfileNeedsRefresh, displayLoader, myLifeResult);
                }

                @Override
                public void onGetMyLifeError(int errorCode, final String errorDescription, List<PCError> errors) {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    displayLoader(false);
                    // The retry dialog only appears while the fragment is active; its button
                    // repeats the same call with the same arguments.
                    if (isActive) {
                        AlertUtils.displayGenericErrorDialog(activity, "", errorDescription, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getMyLifeData(forceProfileNeedsRefresh, displayLoader);
                            }
                        });
                    }
                }
            });

        } else {
            // Renders immediately from cached data even when a refresh is under way, so the screen
            // is never blank while it waits.
            getEducationPlannerData(forceProfileNeedsRefresh, displayLoader, forecastManager.getMyLifeData());

            if (myLifeStatus.contains(DataStatus.REFRESHING)) {
                displayLoader(displayLoader);
                // Tied to this fragment's lifecycle and removed on the first REFRESHED status, so
                // it renders once per refresh; earlier status changes are ignored.
                forecastManager.getMyLifeDataStatusLiveData().observe(this, new Observer<EnumSet<DataStatus>>() {
                    @Override
                    public void onChanged(EnumSet<DataStatus> dataStatuses) {
                        if (dataStatuses.contains(DataStatus.REFRESHED)) {
                            forecastManager.getMyLifeDataStatusLiveData().removeObserver(this);
                            displayLoader(false);
                            getEducationPlannerData(forceProfileNeedsRefresh, displayLoader, forecastManager.getMyLifeData());
                        }
                    }
                });
            }
        }
    }

    /**
     * Every render passes through here, so the college planner result is refreshed before the
     * goals list is built and the list can show education projections.
     */
    private void getEducationPlannerData(final boolean forceProfileNeedsRefresh, final boolean displayLoader, final MyLife myLifeResult) {
        displayLoader(displayLoader);
        EducationPlannerManager.getInstance()
                .runCollegePlanner(new EducationPlannerManager.RunCollegePlannerListener() {
                    @Override
                    public void onRunCollegePlannerComplete(CollegePlanner collegePlannerResult) {
                        if (getActivity() == null) {
                            return;
                        }
                        displayLoader(false);
                        // Stored before renderUI so updateGoals can read its projections.
                        collegePlanner = collegePlannerResult;
                        renderUI(myLifeResult);
                    }

                    @Override
                    public void onRunCollegePlannerError(int errorCode, final String errorDescription, List<PCError> errors) {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        displayLoader(false);
                        if (isActive) {
                            AlertUtils.displayGenericErrorDialog(activity, "", errorDescription, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A planner failure retries from getMyLifeData, not just the
                                    // planner call.
                                    getMyLifeData(forceProfileNeedsRefresh, displayLoader);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Chooses between the zero state and the filled screen; after a render with no input error it
     * leaves first-use mode, rebuilding the menu with its full set of items, and starts the
     * tutorial once if a milestone id came in.
     */
    private void renderUI(MyLife myLife) {
        ForecastManager forecastManager = ForecastManager.getInstance();
        if (forecastManager.displayFirstTimeForecastExperience()) {
            displayFirstUse();
        } else {
            updateMyLifeUI(myLife, isWhatIf);
            boolean errorDisplayed = forecastManager.hasMyLifeInputError();
            if (!errorDisplayed && displayingFirstUse) {
                displayingFirstUse = false;
                getActivity().invalidateOptionsMenu();
            }
            if (!errorDisplayed && !displayingFirstUse && !TextUtils.isEmpty(userMilestoneId)) {
                startTutorial();
                userMilestoneId = null;
            }
        }
    }

    /**
     * Fetches recommendations only when their status is NEEDS_REFRESH, otherwise reuses the cached
     * ones; on error the takeaway keeps whatever it showed before.
     */
    private void getMyLifeRecommendationsData() {
        final ForecastManager forecastManager = ForecastManager.getInstance();
        if (forecastManager.getMyLifeRecommendationsDataStatus().contains(DataStatus.NEEDS_REFRESH)) {
            forecastManager.getMyLifeRecommendations(new ForecastManager.GetMyLifeRecommendationsListener() {
                @Override
                public void onGetMyLifeRecommendationsComplete() {
                    mainTakeawayView.updateRecommendations(forecastManager.getMyLifeRecommendations(), forecastManager.getMyLifeData());
                }

                @Override
                public void onGetMyLifeRecommendationsError(int errorCode, String errorDescription, List<PCError> errors) {

                }
            });
        } else {
            mainTakeawayView.updateRecommendations(forecastManager.getMyLifeRecommendations(), forecastManager.getMyLifeData());
        }

    }

    public void removeZeroStateView() {
        zeroStateView.setVisibility(View.GONE);
    }

    public void displayFirstUse() {
        // Removes the error page so it does not cover the zero state.
        if (mainTakeawayErrorView.getParent() != null) {
            rootView.removeView(mainTakeawayErrorView);
        }
        displayContainerView(false);
        zeroStateView.setVisibility(View.VISIBLE);
        displayingFirstUse = true;
    }

    /**
     * With an input error the container is hidden and the error is shown as HTML in the web view;
     * otherwise the error view is removed and the screen is filled. When the thermometer or
     * projection is missing it returns early, leaving the container's visibility unchanged.
     */
    public void updateMyLifeUI(MyLife myLife, boolean isWhatIf) {
        removeZeroStateView();
        String errorString = ForecastManager.getInstance().getMyLifeInputError();
        if (!TextUtils.isEmpty(errorString)) {
            displayContainerView(false);
            if (mainTakeawayErrorView.getParent() == null) {
                rootView.addView(mainTakeawayErrorView);
            }
            mainTakeawayErrorView.loadData(StringUtils.htmlTextForWebView(errorString, 20, 0), null, null);
        } else {
            if (mainTakeawayErrorView.getParent() != null) {
                rootView.removeView(mainTakeawayErrorView);
            }
            if (myLife == null || myLife.thermometer == null || myLife.projection == null) {
                return;
            }
            displayContainerView(true);
            // What-if mode previews the unsaved profile; otherwise the saved profile is shown.
            MyLifeProfile profile = isWhatIf ? myLife.whatIf : myLife.profile;
            updateMainTakeaway(myLife, isWhatIf);
            projectedPortfolioView.setMyLifeProfile(profile, myLife.projection);
            // Both values are annual and are divided by twelve for monthly figures; for example,
            // an annual retirement spending of 60000 gives a desired 5000 a month.
            updateMonthlySpending(profile.getRetirementSpending() / 12.0, myLife.thermometer.annualRetirementSpendingPotential / 12);
            updateGoals(profile);
            // Recommendations load only when the MyLife result asks for them.
            if (myLife.shouldDisplayRecommendations()) {
                getMyLifeRecommendationsData();
            }
        }
    }

    public void updateMainTakeaway(MyLife myLife, boolean isWhatIf) {
        // The preview bar with its reset and save buttons appears only in what-if mode.
        if (isWhatIf) {
            previewMessageView.setVisibility(View.VISIBLE);
        } else {
            previewMessageView.setVisibility(View.GONE);
        }

        if (myLife.thermometer == null) {
            return;
        }
        Activity context = getActivity();
        // The thermometer supplies the message resource and its link text; the main takeaway text
        // comes from myLife.
        int shapeDescriptionId = myLife.thermometer.getShapeDescriptionLinkedStringId(context);
        String shapeLinkableDescription = myLife.thermometer.getShapeDescriptionLinkedTextLink(context);
        mainTakeawayView.setHyperLinkMessage(shapeDescriptionId, shapeLinkableDescription, myLife.mainTakeaway);
    }

    public void updateMonthlySpending(double desiredSpending, double projectedSpending) {
        goalsListAdapter.setDesiredSpending(desiredSpending);
        goalsListAdapter.setProjectedSpending(projectedSpending);
    }

    public void updateGoals(MyLifeProfile profile) {
        // Retired only when the main person has reached retirement age; if married, the result
        // then depends on the spouse as well. For example, main age 67 with retirement at 65 and
        // spouse age 60 with retirement at 65 gives false.
        boolean isRetired = profile.age >= profile.retirementAge;
        if (isRetired && profile.isMarried()) {
            isRetired = profile.spouseAge >= profile.spouseRetirementAge;
        }
        goalsListAdapter.setRetired(isRetired);
        // The main first name, or null when missing; for a married person the spouse's first name
        // falls back to the generic spouse string.
        Person person = PersonManager.getInstance().getMainPerson();
        if (person != null) {
            if (person.name != null && !TextUtils.isEmpty(person.name.firstName)) {
                goalsListAdapter.setName(person.name.firstName);
            } else {
                goalsListAdapter.setName(null);
            }
            if (person.isMarried()) {
                Person spouse = PersonManager.getInstance().getSpousePerson(true);
                if (spouse != null && spouse.name != null && !TextUtils.isEmpty(spouse.name.firstName)) {
                    goalsListAdapter.setSpouseName(spouse.name.firstName);
                } else {
                    goalsListAdapter.setSpouseName(StringUtils.getResourceString(R.string.spouse));
                }
            } else {
                goalsListAdapter.setSpouseName(null);
            }
        } else {
            goalsListAdapter.setName(null);
            goalsListAdapter.setSpouseName(null);
        }
        // Both birthdays are read even for unmarried profiles, so spouseBirthday must not be null.
        goalsListAdapter.setBirthYear(profile.birthday.year());
        goalsListAdapter.setSpouseBirthYear(profile.spouseBirthday.year());

        if (collegePlanner != null) {
            goalsListAdapter.setProjections(collegePlanner.result.projectedAccountValues);
        }

        // Builds age sections from the profile's goals; spouse goals are dropped for unmarried
        // profiles.
        ArrayList<ForecastGoalSection> sections = new ArrayList<>();
        int firstUserLifeEventAge = 0;
        goalsListAdapter.setAge(profile.age);
        boolean showSpouse = profile.isMarried();
        if (profile.goals != null) {
            int spouseIncomeIndex = -1;
            MyLifeGoal spouseIncome = null;
            ArrayList<MyLifeGoal> displayGoals = new ArrayList<>(profile.goals.size());
            for (MyLifeGoal goal : profile.goals) {
                if (!showSpouse && MyLifeGoal.isSpouseGoal(goal.goalCategoryKey)) {
                    continue;
                }
                // Shift the spouse social security start age onto the main person's age scale for sorting
                if (MyLifeGoal.isIncomeType(MyLifeGoal.MyLifeGoalIncome.SPOUSE_SOCIAL_SECURITY_INCOME, goal.goalCategoryKey)) {
                    spouseIncomeIndex = goal.startAge;
                    goal.startAge = goalsListAdapter.getSpouseBirthYear() - goalsListAdapter.getBirthYear() + spouseIncomeIndex;
                    spouseIncome = goal;
                }
                displayGoals.add(goal);
            }
            Collections.sort(displayGoals, MyLifeGoal.SORT);
            int lastAge = -1;
            ForecastGoalSectionByAge section = null;
            // A new section starts whenever a goal's start age exceeds the last one; goals already
            // past are placed at the current age. For example, at age 45 goals starting at 30, 45
            // and 60 form two sections: 45 holding the first two, and 60.
            for (MyLifeGoal goal : displayGoals) {
                if (goal.startAge > lastAge) {
                    lastAge = goal.startAge < goalsListAdapter.getAge() ? goalsListAdapter.getAge() : goal.startAge;
                    if (Math.abs(lastAge - firstUserLifeEventAge) <= Math.abs(firstUserLifeEventAge - selectedAge)) {
                        firstUserLifeEventAge = lastAge;
                    }
                    section = new ForecastGoalSectionByAge(lastAge);
                    sections.add(section);
                }
                // The spouse goal gets its own age back before cloning, so the list item shows the
                // spouse's age while the section is still keyed by the shifted one.
                if (spouseIncome != null && goal == spouseIncome) {
                    goal.startAge = spouseIncomeIndex;
                }
                // Sections hold clones, so the adapter never holds the profile's own goal objects.
                section.addItem((MyLifeGoal)goal.clone());
            }
            if (spouseIncome != null) {
                // Ensures the profile's own spouse goal keeps its original start age after the
                // loop.
                spouseIncome.startAge = spouseIncomeIndex;
            }
        }
        if (sections.size() > 1 && firstUserLifeEventAge == 0) {
            firstUserLifeEventAge = ((ForecastGoalSectionByAge) sections.get(0)).getAge();
        }
        goalsListAdapter.setSections(sections);
    }

    public void onAddSelected() {
        // The first button adds a spending goal and the second an income event.
        AlertUtils.displayDialog(getActivity(), null, null,
                R.string.add_spending_goal,
                R.string.add_income_event,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAddGoal(false);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAddGoal(true);
                    }
                }
        );
    }

    private void startAddGoal(boolean addIncome) {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, DeviceUtils.isTablet(activity) ? ForecastEditPromptsActivityDialog.class : ForecastEditPromptsActivity.class);
        // Income uses ADD_GOAL_INCOME and anything else ADD_GOAL_EXPENSE; the ordinal is also the
        // request code.
        ForecastEditType type = addIncome ? ForecastEditType.ADD_GOAL_INCOME : ForecastEditType.ADD_GOAL_EXPENSE;
        intent.putExtra(ForecastEditType.class.getSimpleName(), type.ordinal());
        startActivityForResult(intent, type.ordinal());
    }

    public void onResetMyLifeProfile() {
        AnalyticsManager.clickForecastResetMyLifeProfileChanges(getActivity());
        // Clears all local edit flags before the manager drops the what-if profile, then forces a
        // fetch so the saved profile replaces the preview.
        isWhatIf = false;
        personUpdated = false;
        goalsRemoved = false;
        goalsUpdated = false;
        ForecastManager.getInstance().resetWhatIfProfile();
        getMyLifeData(true, true);
    }

    public void onSaveMyLifeProfile() {
        AnalyticsManager.clickForecastSaveMyLifeProfileChanges(getActivity());
        // Also set by displayLoader just below; the container stays disabled until a callback
        // re-enables it.
        containerView.setEnabled(false);
        displayLoader(true);
        ForecastManager.getInstance().saveMyLifeChanges(personUpdated, goalsUpdated, goalsRemoved, new ForecastManager.GetMyLifeListener() {
            @Override
            public void onGetMyLifeComplete(MyLife myLifeResult) {
                if (getActivity() == null) {
                    return;
                }
                displayLoader(false);
                containerView.setEnabled(true);
                // After a successful save, clears the flags and reloads without forcing, so the
                // manager's data status decides whether a fetch happens.
                isWhatIf = false;
                personUpdated = false;
                goalsRemoved = false;
                goalsUpdated = false;
                getMyLifeData(false, true);
            }

            @Override
            public void onGetMyLifeError(int errorCode, final String errorDescription, List<PCError> errors) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                displayLoader(false);
                containerView.setEnabled(true);
                // On failure the flags and what-if mode are kept, and the dialog button forces a
                // full reload instead of saving again.
                if (isActive) {
                    AlertUtils.displayGenericErrorDialog(activity, errorDescription, getActivity().getString(R.string.please_try_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getMyLifeData(true, true);
                        }
                    });
                }
            }
        });
    }

    public void onRecommendationSelected() {
        AnalyticsManager.getInstance().clickForecastSeeRecommendation(getActivity(), "Retirement Planner");
        Bundle bundle = new Bundle();
        ((TimeoutToolbarActivity)getActivity()).addFragment(new RecommendationFragment(), bundle);
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        return NavigationCode.AppNavigationScreenFinancialForecast;
    }

    @Override
    public int getScrollingViewId() {
        return ViewUtils.getViewID(goalsView);
    }

    public void startTutorial() {
        // Starts from the intro step and shows it right away, then rebuilds the menu, which is
        // empty while the tutorial is displayed.
        tutorial.setCurrentStep(0);
        tutorialDidUpdateStep(tutorial);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void tutorialDidUpdateStep(Tutorial tutorial) {
        // Past the last step the tutorial is over; the menu is rebuilt with its normal items.
        if (tutorial.getCurrentStep() >= tutorial.getNumSteps()) {
            getActivity().invalidateOptionsMenu();
            return;
        }
        boolean displaySavings = tutorial.getCurrentStep() == ForecastTutorialStep.SAVINGS_EVENT.ordinal();
        boolean displayRetirement = tutorial.getCurrentStep() == ForecastTutorialStep.RETIREMENT_GOAL.ordinal();
        // For the savings and retirement steps the list is scrolled to the first matching goal.
        // Positions count one header row per section plus its items; for example, sections of A
        // and B and then Savings put Savings at position 4, after header 0, A at 1, B at 2 and
        // header 3. If no goal matches, no bubble is shown for that step.
        if (displaySavings || displayRetirement) {
            // List position counts one header row per section plus its items
            int position = 0;
            ForecastGoalSection section;
            List<MyLifeGoal> goals;
            for (int i = 0; i < goalsListAdapter.getSectionCount(); i++) {
                section = (ForecastGoalSection)goalsListAdapter.getSection(i);
                position++;
                goals = ((ForecastGoalSectionByAge)section).getItems();
                for (int j = 0; j < goals.size(); j++) {
                    MyLifeGoal goal = goals.get(j);
                    if (displaySavings && MyLifeGoal.isIncomeType(MyLifeGoal.MyLifeGoalIncome.ANNUAL_SAVINGS, goal.goalCategoryKey)) {
                        goalsView.setSelectionFromTop(position, 0);
                        tutorial.displayTutorial(getActivity(), goalsView, Gravity.TOP, true);
                        return;
                    }
                    if (displayRetirement && MyLifeGoal.isSpendingType(MyLifeGoal.MyLifeGoalSpending.RETIREMENT_SPENDING, goal.goalCategoryKey)) {
                        goalsView.setSelectionFromTop(position, 0);
                        tutorial.displayTutorial(getActivity(), goalsView, Gravity.TOP, true);
                        return;

                    }
                    position++;
                }
            }
        }
        else if (tutorial.getCurrentStep() == ForecastTutorialStep.INCOME_EVENTS.ordinal() ||
                tutorial.getCurrentStep() == ForecastTutorialStep.SPENDING_GOALS.ordinal()) {
            // Income and spending steps point at the list as a whole.
            tutorial.displayTutorial(getActivity(), goalsView, Gravity.TOP, true);
        }
        else if (tutorial.getCurrentStep() == ForecastTutorialStep.ADD_EVENTS.ordinal()) {
            // The add-events step points at the add button from the left.
            tutorial.displayTutorial(getActivity(),addGoalButton, Gravity.LEFT, true);
            }
        else if (tutorial.getCurrentStep() == ForecastTutorialStep.PROJECTION_CHART.ordinal()) {
            // The chart step shows its bubble below the chart.
            tutorial.displayTutorial(getActivity(), projectedPortfolioView, Gravity.BOTTOM, true);
        }
        else if (tutorial.getCurrentStep() == ForecastTutorialStep.SUCCESS_RATE.ordinal()) {
            tutorial.displayTutorial(getActivity(), mainTakeawayView, Gravity.TOP, true);
        }
        else {
            // Intro and finale fall through here and are centred on the root with no anchor.
            tutorial.displayTutorial(getActivity(), rootView, Gravity.CENTER, false);
        }
    }

    @Override
    public void didMarkUserMessageViewed() {}

    @Override
    public int getTutorialNumSteps(Tutorial tutorial) {
        // One past the last ordinal, giving nine steps.
        return ForecastTutorialStep.FINALE.ordinal() + 1;
    }

    @Override
    public String getTutorialComponent(Tutorial tutorial) {
        // Component name handed to the tutorial.
        return "Retirement Planner";
    }

    @Override
    public String getTutorialKey(Tutorial tutorial) {
        // Key handed to the tutorial.
        return "forecasttutorialsummary";
    }
}
