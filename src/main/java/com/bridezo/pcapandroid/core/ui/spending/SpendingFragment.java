/*
 * Shows spending for the selected cash-flow date range as a ring chart plus a category or merchant
 * list, by driving a SpendingView from data held by TransactionManager. Deep-link arguments are
 * read once in onActivityCreated, where the fragment also subscribes to three broadcasts and a
 * loading LiveData, and every data change ends in updateUI. updateUI gathers the date range,
 * summaries and target spending, hands them to the view, and then copies the list view's resulting
 * selection back into transactionCategoryId and transactionMerchantId. onResume registers loading
 * observers and onPause removes them, so the two must stay paired. A guided tutorial walks through
 * anchors chosen by BudgetingTutorialStep ordinal.
 */
package com.bridezo.pcapandroid.core.ui.spending;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ShowBackArrowInterface;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.cashflow.CashFlowDataType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.banner.BannerFragmentNavigationCode;
import com.bridezo.pcapandroid.core.ui.chart.spending.SpendingRingChart;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Hashtable;

public class SpendingFragment extends BaseFragment implements BannerFragmentNavigationCode, PropertyChangeListener,
        SpendingCategoryListView.SpendingCategoryListViewDelegate, SpendingCategoryListAdapter.SpendingCategoryListAdapterDelegate,
        Tutorial.TutorialDataSource, Tutorial.TutorialDelegate {

    // View Model
    public SpendingView spendingView;
    /**
     * Overwritten on every updateUI call: DAY when the selected range is monthly, MONTH otherwise.
     */
    public TimeIntervalType timeIntervalType = TimeIntervalType.DAY;
    public HashSet<Long> selectedUserAccountIds;

    /**
     * Current selection, with 0 and null before any choice; updateUI replaces both with whatever
     * the list view reports as selected after it repopulates.
     */
    public long transactionCategoryId = 0;
    public String transactionMerchantId = null;
    /**
     * Kept in step with the list view and adapter through setIsDisplayingMerchants; when true,
     * updateUI lists the merchants of transactionCategoryId instead of categories.
     */
    public boolean isDisplayingMerchants = false;

    // Banner Data
    public String userMilestoneId;

    // Tutorial Handler
    public Tutorial tutorial;
    /**
     * Set after the first pass over the arguments, so the deep link is acted on only once even if
     * onActivityCreated runs again for this instance.
     */
    public boolean shouldBypassDeepLink = false;

    /**
     * Ordinals double as tutorial step numbers (INTRO is 0, DONE is 7), and tutorialDidUpdateStep
     * switches on those integers, so reordering constants changes which anchor each step uses.
     */
    public enum BudgetingTutorialStep {
        INTRO,
        BUDGET,
        PROGRESS_INNER,
        PROGERSS_OUTER,
        CATEGORIZE,
        EDITING,
        EDITING_REMOVAL,
        DONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // In this class createContainerView returns null; spendingView must be assigned (for
        // example through createSpendingView) before onActivityCreated, onResume and updateUI run,
        // because they all dereference it.
        View view = createContainerView(getActivity());
        rootView.addView(view);
        // The fragment is both data source (key, component, step count) and delegate (step
        // changes) of its own tutorial.
        tutorial = new Tutorial(this);
        tutorial.setDelegate(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.budgeting));
        TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
        // Asks for the target spending up front; the TARGET_SPENDING_UPDATED observer below
        // redraws the chart when that value changes.
        transactionManager.queryTargetUserSpending();

        if (!shouldBypassDeepLink) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                //Deep Linking
                ArrayList<String> remainingPaths = arguments.getStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK");
                if (remainingPaths != null) {
                    // Only the third path component is used: "set-monthly-goal" opens the target
                    // screen, anything else is parsed as a category id, so a stack whose third
                    // item is "12" selects category 12.
                    if (remainingPaths.size() > 2) {
                        if (remainingPaths.get(2).equalsIgnoreCase("set-monthly-goal")) {
                            displaySetTargetSpending();
                        } else {
                            String transactionCategoryIdString = remainingPaths.get(2);
                            try {
                                long transactionCategoryId = Long.valueOf(transactionCategoryIdString);
                                onSpendingCategoryListAdapterSelectTransactionCategoryId(transactionCategoryId);
                                if (getActivity() instanceof ShowBackArrowInterface) {
                                    ((ShowBackArrowInterface) getActivity()).showBackArrow();
                                }
                            } catch (NumberFormatException e) {}
                        }
                    }
                }
                //Deep link query parameters
                Serializable serializable = arguments.getSerializable("NAVIGATION_URI_QUERY");
                if (serializable != null) {
                    Hashtable uriQueryTable = (Hashtable) serializable;
                    if (!uriQueryTable.isEmpty()) {
                        // Kept only until onStart, which clears it and starts the tutorial when it
                        // is non-empty.
                        userMilestoneId = (String) uriQueryTable.get("userMilestoneId");
                    }
                }
            }
            shouldBypassDeepLink = true;
        }

        PCBroadcastUtils.observe(this, "TARGET_SPENDING_UPDATED", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent data) {
                onTargetSpendingChanged();
            }
        });

        PCBroadcastUtils.observe(this, "SPENDING_CASHFLOW_COMPARISON_DATA_UPDATED", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent data) {
                onCashFlowComparisonDataChanged();
            }
        });

        PCBroadcastUtils.observe(this, "SPENDING_CASHFLOW_DATA_UPDATED", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent data) {
                onCashFlowDataChanged();
            }
        });

        // Loader
        TransactionManager.getInstance(ApplicationUtils.getApplicationContext()).getSpendingLoadingLiveData().observe(getViewLifecycleOwner(), enabled -> {
            // A null value counts as loading, so the loader stays visible until the LiveData first
            // emits false.
            Boolean loading = enabled == null || enabled;
            spendingView.displayLoader(loading);
            //On loading finished update UI
            if (!loading) {
                // When loading ends, the list, chart and totals are refreshed; the selection flag
                // is left false.
                updateUI(true, false, true, true);
            }
        });
    }

    public View createContainerView(Context context) {
        return null;
    }

    /**
     * Flag order is updateList, updateSelection, updateChart, updateTotals; a new target only
     * needs the chart redrawn.
     */
    public void onTargetSpendingChanged() {
        // Update chart.
        updateUI(false, false, true, false);
    }

    /**
     * New comparison data changes both list and chart but not the totals.
     */
    public void onCashFlowComparisonDataChanged() {
        // update list and chart
        updateUI(true, false, true, false);
    }

    public void onCashFlowDataChanged() {
        updateUI(true, false, true, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared before scheduling so a later onStart does not start the tutorial again; the 500
        // ms delay lets the views settle before tutorial anchors are looked up.
        if (!TextUtils.isEmpty(userMilestoneId)) {
            userMilestoneId = null;
            // Delay launch of tutorial
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTutorial();
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
        // Registered here and removed in onPause; adding without the matching removal would leave
        // the fragment listening while paused.
        transactionManager.addTransactionLoadingObserver(this);
        transactionManager.addPropertyChangeListener("manualSpendingCashFlowLoading", this);
        // Full refresh on every resume, then the loader is set from the manager's current loading
        // flags.
        updateUI(true, true, true, true);
        displayLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        spendingView.onPause();
        TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
        transactionManager.removeTransactionLoadingObserver(this);
        transactionManager.removePropertyChangeListener("manualSpendingCashFlowLoading", this);
    }

    @Override
    public String getTutorialKey(Tutorial tutorial) {
        return "budgetingtutorialsummary";
    }

    @Override
    public String getTutorialComponent(Tutorial tutorial) {
        return "Budgeting";
    }

    public void startTutorial() {
        // Always restarts at INTRO (step 0), which tutorialDidUpdateStep shows centred on
        // rootView.
        tutorial.setCurrentStep(BudgetingTutorialStep.INTRO.ordinal());
        tutorialDidUpdateStep(tutorial);
    }

    public void createSpendingView(Context context) {
        spendingView = new SpendingView(context);
        // Must follow construction so the adapter, list view and edit button are wired to this
        // fragment.
        configureSpendingView();
    }

    public void configureSpendingView() {
        spendingView.getListAdapter().setDelegate(this);
        spendingView.getListView().setDelegate(this);
        spendingView.setId(ViewUtils.generateViewId());
        spendingView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SpendingRingChart ringChart = spendingView.getRingChart();
        View editButton = ringChart.getEditButton();
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySetTargetSpending();
            }
        });
    }

    public void displayLoader() {
        if (getActivity() != null) {
            TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
            // The loader shows while any of the three is true: transactions not yet loaded, manual
            // transactions loading, or the manual spending cash flow loading.
            boolean empty = !transactionManager.transactionsLoaded()
                || transactionManager.getManualTransactionsLoading()
                || transactionManager.getManualSpendingCashFlowLoading();
            spendingView.displayLoader(empty);
        }
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        return NavigationCode.AppNavigationScreenBudgetSpending;
    }

    @Override
    public int getScrollingViewId() {
        // Depends on spendingView already existing, like most methods here.
        return ViewUtils.getViewID(spendingView.getListView());
    }

    public void setIsDisplayingMerchants(boolean isDisplayingMerchants) {
        this.isDisplayingMerchants = isDisplayingMerchants;
        spendingView.listView.setIsDisplayingMerchants(isDisplayingMerchants);
        spendingView.categoryListAdapter.setIsDisplayingMerchants(isDisplayingMerchants);
    }

    public void setTimeIntervalType(TimeIntervalType timeIntervalType) {
        this.timeIntervalType = timeIntervalType;
    }

    public void setSelection(long transactionCategoryId, String transactionMerchantId, boolean force) {
        // Skips the refresh when neither id changed, unless force is set; TextUtils.equals treats
        // two nulls as equal, so null to null is no change.
        if (force || (this.transactionCategoryId != transactionCategoryId) || !TextUtils.equals(this.transactionMerchantId, transactionMerchantId)) {
            this.transactionCategoryId = transactionCategoryId;
            this.transactionMerchantId = transactionMerchantId;
            // force doubles as updateList, so an unforced change redraws the chart and totals but
            // not the list.
            updateUI(force, true, true, true);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        // All three loading properties lead to the same recomputation in displayLoader.
        if (propertyName.equals("transactionsLoading")) {
            displayLoader();
        } else if (propertyName.equals("manualTransactionsLoading")) {
            displayLoader();
        } else if (propertyName.equals("manualSpendingCashFlowLoading")) {
            displayLoader();
        }
    }

    /**
     * Reads the CASHFLOW date range; for a monthly range it uses DAY intervals and also loads
     * SPENDING_COMPARISON summaries, while any other range uses MONTH and passes null comparison
     * summaries. For example, a monthly range whose comparison summaries do not cover the
     * comparison range draws with what is cached and then requests a comparison fetch.
     */
    public void updateUI(boolean updateList, boolean updateSelection, boolean updateChart, boolean updateTotals) {
        TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
        DateRangeType dateRangeType = DateRangeType.CASHFLOW;
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType);
        TransactionSummaries summaries = transactionManager.transactionSummariesForType(CashFlowDataType.SPENDING);
        boolean requestComparisonCashFlow = false;
        boolean isMonthly = DateUtils.isMonthly(dateRange);
        TimeIntervalType timeIntervalType = isMonthly ? TimeIntervalType.DAY : TimeIntervalType.MONTH;
        setTimeIntervalType(timeIntervalType);
        TransactionSummaries comparisonSummaries = null;
        if (isMonthly) {
            comparisonSummaries = transactionManager.transactionSummariesForType(CashFlowDataType.SPENDING_COMPARISON);
            PCDateRange comparisonDateRange = DateUtils.getComparisonDateRangeFrom(dateRange);
            // Only the SPENDING type is checked against the comparison range; an invalid or absent
            // range marks the comparison for fetching.
            boolean dateValid = TransactionSummaries.isDateRangeValid(comparisonSummaries, comparisonDateRange, EnumSet.of(CashFlowDataType.SPENDING));
            if (!dateValid) requestComparisonCashFlow = true;
        }
        // Boxed Double, passed unchanged to the chart, so it may be null.
        Double targetSpending = transactionManager.targetSpendingForDateRange(dateRange);
        spendingView.updateUI(dateRange, isDisplayingMerchants, transactionCategoryId, transactionMerchantId, updateList, updateChart, updateTotals, summaries, comparisonSummaries, targetSpending);
        // Reads the selection back from the list view so the fields match what is actually shown
        // after the list is repopulated.
        transactionCategoryId = spendingView.getListView().getSelectedCategoryId();
        transactionMerchantId = spendingView.getListView().getSelectedMerchantCategoryId();
        // The fetch is issued after drawing with current data; the
        // SPENDING_CASHFLOW_COMPARISON_DATA_UPDATED observer redraws the list and chart when that
        // broadcast arrives.
        if (requestComparisonCashFlow) {
            transactionManager.fetchComparisonCashFlow(CashFlowDataType.SPENDING);
        }
    }

    @Override
    public void didMarkUserMessageViewed() {
    }

    public void displaySetTargetSpending() {
        int flags = TimeoutToolbarActivity.softInputMode(true);
        // Opened through TimeoutToolbarActivity with the soft-input flags from softInputMode(true)
        // and no arguments; used by both the chart's edit button and the deep link.
        TimeoutToolbarActivity.displayFragment(getActivity(), SetTargetSpendingFragment.class, flags, null);
    }

    @Override
    public void onSpendingCategoryListViewSelectionChanged(SpendingCategoryListView listView, long categoryId, String merchantCategoryId) {
        setSelection(categoryId, merchantCategoryId, false);
    }

    @Override
    public void onSpendingCategoryListViewSnapToSelection(SpendingCategoryListView listView, long categoryId, String merchantCategoryId) {
        // Besides updating the fields, pushes the same ids back to the list view with false as the
        // second argument.
        setSelection(categoryId, merchantCategoryId, false);
        spendingView.getListView().setSelectedCatgoryId(categoryId, false);
        spendingView.getListView().setSelectedMerchantCategoryId(merchantCategoryId, false);
    }

    @Override
    public void onSpendingCategoryListAdapterSelectTransactionCategoryId(long transactionCategoryId) {
        // Send GA.
        GAManager.didViewCashFlowSpending(transactionCategoryId);
        // Only the field and the list view change here; no updateUI call follows, and the
        // analytics event is sent first.
        this.transactionCategoryId = transactionCategoryId;
        spendingView.getListView().setSelectedCatgoryId(transactionCategoryId, false);
    }

    public void setDefaultAccounts() {
        TransactionManager transactionManager = TransactionManager.getInstance(getActivity().getApplicationContext());
        transactionManager.resetAccountFilterToDefault();
        AccountManager accountManager = AccountManager.getInstance(getActivity().getApplicationContext());
        // Caches the household account ids after the transaction filter is reset to its default.
        selectedUserAccountIds = accountManager.getValidUserAccountIdsIncludedInHousehold();
    }

    @Override
    public void sendMixpanelEvent() {
        super.sendMixpanelEvent();
        // -1 is sent in place of a category id for the whole-screen view event.
        GAManager.didViewCashFlowSpending(-1);
    }

    //-----------------
    // Tutorial
    //-----------------
    @Override
    public void tutorialDidUpdateStep(Tutorial tutorial) {
        // Steps at or past the count (8) show nothing.
        if (tutorial.getCurrentStep() >= tutorial.getNumSteps()) {
            return;
        }

        boolean isTablet = DeviceUtils.isTablet(requireActivity());

        // Cases are BudgetingTutorialStep ordinals.
        switch (tutorial.getCurrentStep()) {
            case 1:
                tutorial.displayTutorial(
                        requireActivity(),
                        spendingView.findViewById(R.id.budgeting_chart_set_target_button),
                        Gravity.BOTTOM,
                        true
                );
            break;
            case 2: case 3:
                tutorial.displayTutorial(
                        requireActivity(),
                        spendingView.findViewById(R.id.budgeting_chart),
                        Gravity.BOTTOM,
                        true
                );
            break;
            case 4:
                tutorial.displayTutorial(
                        requireActivity(),
                        spendingView.findViewById(android.R.id.list),
                        isTablet ? Gravity.LEFT : Gravity.TOP,
                        true
                );
            break;
            case 5: case 6:
                if (isTablet) {
                    tutorial.displayTutorial(
                            requireActivity(),
                            rootView.findViewById(R.id.tablet_cashflow_header_id),
                            Gravity.TOP,
                            true
                    );
                } else {
                    tutorial.displayTutorial(
                            requireActivity(),
                            spendingView.findViewById(android.R.id.list),
                            Gravity.TOP,
                            true
                    );
                }
            break;
            default:
                tutorial.displayTutorial(
                        requireActivity(),
                        rootView,
                        Gravity.CENTER,
                        false
                );
            break;
        }
    }

    @Override
    public int getTutorialNumSteps(Tutorial tutorial) {
        // One more than DONE's ordinal, giving 8 steps, 0 through 7.
        return BudgetingTutorialStep.DONE.ordinal() + 1;
    }

    //-----------------
    // Menu Handler
    //-----------------
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the FAQ item is handled here; it opens the article through the router using the
        // hosting BaseToolbarActivity, and every other item goes to the superclass.
        if (menuItem.getItemId() == R.id.menu_faq) {
            BaseAppRouterManager.getInstance().getAverageSpendingCalculatedArticleId((BaseToolbarActivity)getActivity());
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
