/*
 * Builds the recommendations screen in code and fills it once the forecast data has loaded.
 * onCreateView lays out a scroll view holding a vertical container with a title area, and puts a
 * progress bar over it. The first onResume calls getMyLifeData; that chains to
 * getMyLifeRecommendationsData and then updateRecommendations, and each step fetches from the
 * ForecastManager singleton only when its data status contains NEEDS_REFRESH.
 * updateRecommendations adds the header text, one button per navigable action, an optional
 * target-allocation card and one view per recommendation category. The actions list is shared with
 * onClickActionButton, which looks up the tapped button's action by index.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivityDialog;
import com.bridezo.pcapandroid.core.ui.banner.NavigationCodeInterface;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.messages.ActionButton;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendations;
import com.bridezo.pcapandroid.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendationFragment extends BaseFragment implements NavigationCodeInterface {
    /**
     * Copies of the actions that got a button, in button order, so that an ActionButton's index is
     * its position here.
     */
    private List<UserMessageAction> actions = new ArrayList<>();
    /**
     * Makes onResume start loading only the first time; later resumes keep the views already
     * built.
     */
    private boolean isInitialized = false;
    private LinearLayout titleView;
    /**
     * Starts idle and is centred over the whole root view, outside the scroll view, so it stays in
     * place while content scrolls.
     */
    public PCProgressBar loadingView;
    private LinearLayout containerView;

    @Override
    public void onStart() {
        super.onStart();
        // Records an analytics view event each time the fragment becomes visible, not just on
        // first creation.
        GAManager.didViewRecommendation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass call must run first because rootView, which every view below is added to,
        // comes from it.
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.recommendations);

        Context context = getActivity();

        ScrollView scrollView = new ScrollView(context);
        ViewUtils.setDefaultBackgroundColor(scrollView);
        rootView.addView(scrollView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The id lets the container be found by R.id.container_view; recommendation cards are
        // appended to it below the title area.
        containerView = new LinearLayout(context);
        containerView.setId(R.id.container_view);
        ViewUtils.setDefaultBackgroundColor(containerView);
        containerView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerView.setLayoutParams(containerViewParams);
        scrollView.addView(containerView);

        // Holds the heading, subtitle and action buttons, stacked vertically and centred
        // horizontally at the top of the container.
        titleView = new LinearLayout(context);
        titleView.setOrientation(LinearLayout.VERTICAL);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams titleViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerView.addView(titleView, titleViewParams);

        loadingView = new PCProgressBar(context);
        // The size is 150 by 150 raw pixels, not density-scaled units, so the spinner looks
        // smaller on denser screens.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(params);
        // Starts with the spinner not animating; displayLoader(true) turns it on only while the
        // MyLife request is in flight.
        loadingView.animate(false);
        rootView.addView(loadingView);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        if (!isInitialized) {
            isInitialized = true;
            getMyLifeData();
        }
    }

    public void displayLoader(boolean isLoading) {
        loadingView.animate(isLoading);
    }
  
    /**
     * Loads MyLife data when it is stale, otherwise moves straight on; in both cases the
     * recommendations are loaded only when displayFirstTimeForecastExperience returns false.
     */
    public void getMyLifeData() {
        final ForecastManager forecastManager = ForecastManager.getInstance();
        if (forecastManager.getMyLifeDataStatus().contains(DataStatus.NEEDS_REFRESH)) {
            displayLoader(true);

            forecastManager.getMyLife(new ForecastManager.GetMyLifeListener() {
                @Override
                public void onGetMyLifeComplete(MyLife myLife) {
                    // The request can finish after the fragment has been detached, so nothing is
                    // touched without an activity.
                    if (getActivity() == null) return;
                    displayLoader(false);

                    if (!forecastManager.displayFirstTimeForecastExperience()) {
                        getMyLifeRecommendationsData();
                    }
                }

                @Override
                public void onGetMyLifeError(int statusCode, String errorType, List<PCError> errors) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    displayLoader(false);

                    // The error dialog appears only while the fragment is active; its button calls
                    // getMyLifeData again, which starts a new request if the data still needs
                    // refreshing.
                    if (isActive) {
                        String defaultMsg = getActivity().getString(R.string.please_try_again);
                        AlertUtils.displayGenericErrorDialog(activity, errorType, defaultMsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getMyLifeData();
                            }
                        });
                    }
                }
            });
        } else if (!forecastManager.displayFirstTimeForecastExperience()) {
            getMyLifeRecommendationsData();
        }
    }

    /**
     * Fetches recommendations only when their status contains NEEDS_REFRESH; otherwise it builds
     * the views at once from the data already held by ForecastManager.
     */
    private void getMyLifeRecommendationsData() {
        final ForecastManager forecastManager = ForecastManager.getInstance();
        if (forecastManager.getMyLifeRecommendationsDataStatus().contains(DataStatus.NEEDS_REFRESH)) {
            forecastManager.getMyLifeRecommendations(new ForecastManager.GetMyLifeRecommendationsListener() {
                @Override
                public void onGetMyLifeRecommendationsComplete() {
                    // No activity check is needed here because updateRecommendations returns early
                    // when getActivity is null.
                    updateRecommendations();
                }

                @Override
                public void onGetMyLifeRecommendationsError(int statusCode, String errorType, List<PCError> errors) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    displayLoader(false);

                    if (isActive) {
                        String defaultMsg = getActivity().getString(R.string.please_try_again);
                        AlertUtils.displayGenericErrorDialog(activity, errorType, defaultMsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retrying restarts only the recommendations request, not the
                                // MyLife load that has already succeeded.
                                getMyLifeRecommendationsData();
                            }
                        });
                    }
                }
            });
        } else {
            updateRecommendations();
        }
    }

    /**
     * Adds views each time it runs and never removes the ones added before; only the actions list
     * is reset.
     */
    private void updateRecommendations() {
        Context context = getActivity();
        if (context == null) return;

        // The gutter dimension is used as even padding on all four sides of both header texts.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.gutter);

        DefaultTextView recommendationsTitleView = new DefaultTextView(context);
        recommendationsTitleView.setBold(true);
        // The title string is formatted with the application name as its argument.
        recommendationsTitleView.setText(context.getString(R.string.recommendations_main_takeaway_title, context.getString(R.string.application_name)));
        recommendationsTitleView.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams recommendationsTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.addView(recommendationsTitleView, recommendationsTitleParams);

        DefaultTextView recommendationsSubtitleView = new DefaultTextView(context);
        recommendationsSubtitleView.setSubtitleTextColor();
        recommendationsSubtitleView.setLabelTextSize();
        recommendationsSubtitleView.setText(R.string.recommendations_main_takeaway_subtitle);
        recommendationsSubtitleView.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams recommendationsSubtitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.addView(recommendationsSubtitleView, recommendationsSubtitleParams);

        MyLifeRecommendations myLifeRecommendations = ForecastManager.getInstance().getMyLifeRecommendations();
        // Clearing first keeps button indexes aligned with the list for this rebuild.
        actions.clear();
        if (myLifeRecommendations != null && myLifeRecommendations.actions != null && !myLifeRecommendations.actions.isEmpty()) {
            for (int i = 0; i < myLifeRecommendations.actions.size(); i++) {
                UserMessageAction action = myLifeRecommendations.actions.get(i);

                Uri actionUri = action.getUri();
                // An action gets a button only when it has a URI that maps to a navigation screen
                // other than AppNavigationScreenNone; the rest are skipped.
                if (actionUri != null && AppNavigationUtils.navigationCodeForUri(actionUri) != NavigationCode.AppNavigationScreenNone) {
                    // actions.size() is read before the add below, so the index is the action's
                    // future position. For example, if action 0 is skipped and action 1 is kept,
                    // action 1's button gets index 0.
                    ActionButton actionButton = new ActionButton(context, action.label, actionUri, actions.size(), ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE);
                    ButtonUtils.setButtonLayoutParamMargins(actionButton, true, true);
                    titleView.addView(actionButton);

                    // A clone is stored rather than the manager's object, so the entry this button
                    // resolves to is held by the fragment.
                    actions.add(action.clone());

                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickActionButton((ActionButton) v);
                        }
                    });
                }
            }
        }

        MyLife myLifeData = ForecastManager.getInstance().getMyLifeData();
        // The target-allocation card is shown only when the MyLife data asks for it, and it goes
        // above the per-category cards.
        if (myLifeData != null && myLifeData.shouldDisplayTargetAllocationRecommendation()) {
            RecommendationTargetAllocationView view = new RecommendationTargetAllocationView(context);
            view.getStrategyButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    // Tablets open the strategy screen in TimeoutToolbarActivityDialog and other
                    // devices in TimeoutToolbarActivity; the extra carries the class name of
                    // RecommendationStrategyFragment.
                    Class<?> casterType = DeviceUtils.isTablet(activity) ? TimeoutToolbarActivityDialog.class : TimeoutToolbarActivity.class;
                    Intent intent = new Intent(activity, casterType);
                    Bundle extras = new Bundle();
                    extras.putString("bridezo.extra.FRAGMENT_CLASS_NAME", RecommendationStrategyFragment.class.getName());
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
            containerView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The data is set after the card is added to the container.
            view.setTargetAllocationRecommendation(myLifeData);
        }

        // Cards are added in a fixed order: idle cash, fund fee, harvesting benefit, then asset
        // location, each only if that category is present. Harvesting benefit uses the plain
        // RecommendationView and the other three use RecommendationChartView.
        if (myLifeRecommendations != null) {
            if (myLifeRecommendations.IDLE_CASH != null) {
                RecommendationView view = new RecommendationChartView(context);
                containerView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setRecommendation(myLifeRecommendations.IDLE_CASH);
            }

            if (myLifeRecommendations.FUND_FEE != null) {
                RecommendationView view = new RecommendationChartView(context);
                containerView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setRecommendation(myLifeRecommendations.FUND_FEE);
            }

            if (myLifeRecommendations.HARVESTING_BENEFIT != null) {
                RecommendationView view = new RecommendationView(context);
                containerView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setRecommendation(myLifeRecommendations.HARVESTING_BENEFIT);
            }

            if (myLifeRecommendations.ASSET_LOCATION != null) {
                RecommendationView view = new RecommendationChartView(context);
                containerView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setRecommendation(myLifeRecommendations.ASSET_LOCATION);
            }
        }
    }

    /**
     * Resolves the tapped button to its stored action, tags the action's URI with a source query
     * parameter, logs analytics for appointment screens and then hands the URI to the navigation
     * manager.
     */
    public void onClickActionButton(ActionButton actionButton) {
        // The navigation code comes from the URI saved in the button, while the URI that is sent
        // comes from the stored action.
        ActionContext actionContext = AppNavigationUtils.actionContextForUri(actionButton.getActionUri());

        int actionIndex = actionButton.getActionIndex();
        UserMessageAction messageAction = null;
        // An index outside the list leaves messageAction null, which makes the source suffix
        // empty.
        if (actionIndex >= 0 && actionIndex < actions.size()) {
            messageAction = actions.get(actionIndex);
        }

        // Builds the tracking tag from the action key in upper case; for example, key "save_more"
        // gives "RECOMMENDATIONS_HEADER--SAVE_MORE".
        String source = "RECOMMENDATIONS_HEADER--" + ((messageAction != null) ? messageAction.key.toUpperCase() : "");

        Uri actionUri = messageAction.getUri();
        if (actionUri != null) {
            Uri.Builder uriBuilder = actionUri.buildUpon();
            // Adds the tag as a "source" query parameter so the destination screen receives where
            // the tap came from.
            uriBuilder.appendQueryParameter("source", source);
            actionUri = uriBuilder.build();
        }

        NavigationCode navigationCode = actionContext.navigationCode;
        // Legacy appointment links are logged as an external URL view; the newer appointment
        // screen is logged as a schedule-call click with the same source tag.
        if (navigationCode == NavigationCode.APPOINTMENT_LEGACY) {
            GAManager.didViewExternalURL(actionUri.toString(), GAManager.createTrackingName("advisor"), "notifications");
        } else if (navigationCode == NavigationCode.AppNavigationScreenAppointment) {
            AnalyticsManager.getInstance().clickScheduleCall(getActivity(), "Recommendations", null, source);
        }
        
        // Navigation is broadcast rather than started here; this call is handed the URI that now
        // carries the source tag.
        AppNavigationManager.getInstance().broadcastPendingNavigation(getActivity(), actionUri);
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        // Identifies this fragment as the recommendations screen for banner and navigation
        // handling.
        return NavigationCode.AppNavigationScreenRecommendation;
    }
}
