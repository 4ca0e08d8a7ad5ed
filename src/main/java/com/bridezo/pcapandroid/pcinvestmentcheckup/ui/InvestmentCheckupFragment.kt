/*
 * Shows the investment checkup menu with allocation, stocks and costs rows, covers it with an
 * incomplete-profile overlay when needed, and opens section screens from taps or deep links.
 * onCreateView gets four tutorial view models, registers the fragment as their delegate and reads
 * the navigation query to decide whether the main tutorial runs. setupUI must add the overlay
 * before populateUI or onResume read it. populateUI works out which sections have data, builds the
 * menu, handles a pending path component and then starts either the tutorial or an app action.
 * Once the main tutorial passes its last step, tutorial callbacks go on to one sub-tutorial chosen
 * by deepLinkPath.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.contextprompt.ActivationRule
import com.bridezo.pcapandroid.core.NavigationCodeSetter
import com.bridezo.pcapandroid.core.model.DataStatus
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.model.UserStage
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial
import com.bridezo.pcapandroid.core.util.AppNavigationUtils
import com.bridezo.pcapandroid.core.util.PreferenceUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.analytics.ICAnalyticsUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.manager.InvestmentCheckupManager
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection
import com.bridezo.pcapandroid.util.UriUtils
import java.util.Hashtable

/**
 * Acts as the delegate for all four tutorials, so every step change of any of them arrives in
 * tutorialDidUpdateStep.
 */
class InvestmentCheckupFragment : ICMenuFragment(), Tutorial.TutorialDelegate {

    /**
     * Also passed to postAppAction in populateUI to identify this screen.
     */
    override fun navigationCodeForScreen(): NavigationCode {
        return NavigationCode.AppNavigationScreenInvestmentCheckup
    }

    /**
     * Created in setupUI; its visibility is set from the manager's profile-complete flag and
     * decides in populateUI whether a tutorial or app action may start.
     */
    lateinit var incompleteProfileView: ICIncompleteProfileView
        private set

    /**
     * One main tutorial plus one per menu section; ViewModelProvider(this) scopes each to this
     * fragment, so their step state survives view recreation.
     */
    private lateinit var mTutorialViewModel: InvestmentCheckupTutorialViewModel
    private lateinit var mAllocationTutorialViewModel: InvestmentCheckupAllocationTutorialViewModel
    private lateinit var mStocksTutorialViewModel: InvestmentCheckupStocksTutorialViewModel
    private lateinit var mCostsTutorialViewModel: InvestmentCheckupCostsTutorialViewModel
    /**
     * Set from the second path component only when the main tutorial will run; "stocks" or "costs"
     * select that sub-tutorial, any other value selects allocation.
     */
    var deepLinkPath: String? = null


    /**
     * The base view is created first so the later setupUI and populateUI steps have their
     * containers.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // Each tutorial reports step changes back to this fragment through the delegate set here.
        mTutorialViewModel = ViewModelProvider(this).get(InvestmentCheckupTutorialViewModel::class.java).apply {
            tutorial.setDelegate(this@InvestmentCheckupFragment)
        }

        mAllocationTutorialViewModel = ViewModelProvider(this).get(InvestmentCheckupAllocationTutorialViewModel::class.java).apply {
            tutorial.setDelegate(this@InvestmentCheckupFragment)
        }

        mStocksTutorialViewModel = ViewModelProvider(this).get(InvestmentCheckupStocksTutorialViewModel::class.java).apply {
            tutorial.setDelegate(this@InvestmentCheckupFragment)
        }

        mCostsTutorialViewModel = ViewModelProvider(this).get(InvestmentCheckupCostsTutorialViewModel::class.java).apply {
            tutorial.setDelegate(this@InvestmentCheckupFragment)
        }


        // Only the presence of a key matters, not its value: a query of {showTutorial: "1"} sets
        // shouldRun true and skip false, and an empty query sets both false.
        arguments?.let {
            (it.getSerializable("NAVIGATION_URI_QUERY") as Hashtable<String, Any>?)?.let {
                mTutorialViewModel.shouldRun = it.get("userMilestoneId") != null || it.get("showTutorial") != null
                mTutorialViewModel.skip = it.get("skipIntro") != null
            }
        }

        return rootView
    }

    /**
     * A host activity that does not implement NavigationCodeSetter is left unchanged.
     */
    override fun onStart() {
        super.onStart()
        (activity as? NavigationCodeSetter)?.setCurrentNavigationCode(NavigationCode.AppNavigationScreenInvestmentCheckup)
    }

    /**
     * Overlay visibility is recomputed on each resume so it follows the manager's current profile
     * state, not only the state at populate time.
     */
    override fun onResume() {
        super.onResume()

        setTitle(R.string.investment_checkup)
        incompleteProfileView.visibility = if (InvestmentCheckupManager.getInstance().isInvestmentProfileComplete) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * context!! throws if the fragment is not attached; the overlay fills the container and is
     * added after the base UI's views.
     */
    override fun setupUI() {
        super.setupUI()

        incompleteProfileView = ICIncompleteProfileView(context!!).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
        rootContainer.addView(incompleteProfileView)
    }

    override fun populateUI() {
        super.populateUI()

        incompleteProfileView.visibility = if (InvestmentCheckupManager.getInstance().isInvestmentProfileComplete) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Allocation needs hasValidData, stocks needs concentration, sector and market cap all
        // non-null, and costs needs at least one fund-fee holding; a null holdings list counts as
        // zero.
        val hasAllocationData = investmentCheckup.allocation.hasValidData()
        val hasStocksData = investmentCheckup.stock.concentration != null && investmentCheckup.stock.sector != null && investmentCheckup.stock.marketCap != null
        val hasCostsData = (investmentCheckup.cost.fundFees.holdings?.size ?: 0) > 0

        // Tutorial view models learn which sections exist so they can account for sections without
        // data.
        mAllocationTutorialViewModel.isAvailable = hasAllocationData
        mStocksTutorialViewModel.isAvailable = hasStocksData
        mCostsTutorialViewModel.isAvailable = hasCostsData

        // Row order is fixed: positions 0, 1 and 2 are matched by onSectionSelected and by the
        // sub-tutorials' view-holder lookups, so reordering here must be mirrored there.
        recyclerViewAdapter.setMenu(listOf(
            ICMenuAdapter.ICMenuItem(
                header = context!!.resources.getString(R.string.ic_menu_item_allocation),
                takeaway = investmentCheckup.allocation.mainTakeaway,
                isClickable = hasAllocationData
            ),
            ICMenuAdapter.ICMenuItem(
                header = context!!.resources.getString(R.string.ic_menu_item_stocks),
                takeaway = investmentCheckup.stock.mainTakeaway,
                isClickable = hasStocksData
            ),
            ICMenuAdapter.ICMenuItem(
                header = context!!.resources.getString(R.string.ic_menu_item_costs),
                takeaway = investmentCheckup.cost.mainTakeaway,
                isClickable = hasCostsData
            )
        ), onSectionSelected)

        val arguments = arguments
        if (arguments != null) {
            // Index 1 holds the section name; a stack with fewer than two entries is ignored.
            val componentStack = arguments.getStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK")
            if (componentStack != null && componentStack.size >= 2) {
                // While the tutorial runs, the section is not opened; it is kept to pick the
                // sub-tutorial later.
                if (mTutorialViewModel.shouldRun) {
                    deepLinkPath = componentStack[1]
                } else {
                    // A section opens only if its data exists; for example "costs" with no
                    // holdings, or an unknown name, opens nothing, yet the stack is still cleared.
                    if (componentStack[1] == "costs" && (investmentCheckup.cost.fundFees.holdings?.size ?: 0) > 0) {
                        (activity as BaseToolbarActivity).addFragment(InvestmentCheckupCostsFragment(), null)
                    } else if (componentStack[1] == "stocks" && hasStocksData) {
                        (activity as BaseToolbarActivity).addFragment(InvestmentCheckupStocksFragment(), null)
                    } else if (componentStack[1] == "allocation" && investmentCheckup.allocation.hasValidData()) {
                        (activity as BaseToolbarActivity).addFragment(InvestmentCheckupTargetAllocationFragment(), null)
                    }
                    // Overwriting the stack means a later populateUI finds no pending component
                    // and does not reopen the section.
                    arguments.putStringArray("NAVIGATION_REMAINING_PATH_COMPONENT_STACK", arrayOf())
                }
            }
        }

        // Only run app action and tutorial if no incomplete profile
        // Also don't run custom tutorial if checkup is refreshing
        if (incompleteProfileView.visibility != View.VISIBLE) {

            // A refreshing checkup suppresses the tutorial and leads to the app-action branch
            // instead; starting the tutorial also records that the checkup prompt was viewed.
            if (mTutorialViewModel.shouldRun && !InvestmentCheckupManager.getInstance().investmentCheckupStatus.contains(DataStatus.REFRESHING)) {
                PreferenceUtils.setInvestmentCheckupPromptViewed()
                // Showing the first step goes through the same delegate callback used for later
                // steps, posted 500 ms later on tutorialHandler.
                tutorialHandler.postDelayed({
                    tutorialDidUpdateStep(mTutorialViewModel.tutorial)
                }, 500)
            } else {
                (activity as TimeoutToolbarActivity).postAppAction(ActivationRule.AppAction.AppActionRunInvestmentCheckup,
                        navigationCodeForScreen()) { fragment, _, _ ->
                    fragment.dismiss()
                }
            }
        }
    }

    override fun isMonitoring(): Boolean = true;

    /**
     * Clients who are not flagged as not qualified get no actions; every other user gets a single
     * schedule-a-call action.
     */
    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> {
        return if (UserStage.userIsClient(context) && !UserStage.userNotQualified(context)) {
            listOf()
        } else listOf<InvestmentCheckupSection.InvestmentCheckupAction>().toMutableList().apply {
            // With a null title, summary and label and a resource id of 0, only source is
            // appended, so the URL is the appointment navigation URI plus
            // source=INVESTMENT_CHECKUP.
            val actionUrl = buildAndLoadAppointmentUriWithSource("INVESTMENT_CHECKUP", null, null, 0, null, null)
            this += InvestmentCheckupSection.InvestmentCheckupAction().apply {
                key = "INVESTMENT_CHECKUP"
                title = resources.getString(R.string.schedule_a_call)
                url = actionUrl.toString()
                summary = resources.getString(R.string.investment_checkup_main_takeaway)
            }
        }
    }

    /**
     * Starts from the navigation URI for the appointment path and appends each argument as a query
     * parameter in a fixed order, skipping null or empty strings and a resource id of 0; for
     * source "X", title "" and summary "S" the query is source=X&summary=S.
     */
    fun buildAndLoadAppointmentUriWithSource(source: String?,
                                             screenTitle: String?,
                                             title: String?,
                                             @DrawableRes resourceId: Int,
                                             summary: String?,
                                             actionLabel: String?): Uri {

        var url = UriUtils
                .buildNavigationUri(AppNavigationUtils.pathForAppointment())
                .buildUpon()
        source?.apply { if (!isNullOrEmpty()) url = url.appendQueryParameter("source", this) }
        screenTitle?.apply { if (!isNullOrEmpty()) url = url.appendQueryParameter("screen_title", this) }
        title?.apply { if (!isNullOrEmpty()) url = url.appendQueryParameter("title", this) }
        if (resourceId != 0) url = url.appendQueryParameter("resource", resourceId.toString())
        summary?.apply { if (!isNullOrEmpty()) url = url.appendQueryParameter("summary", summary) }
        actionLabel?.apply { if (!isNullOrEmpty()) url = url.appendQueryParameter("action_label", actionLabel) }
        return url.build()
    }


//region Main Tutorial
    override fun tutorialDidUpdateStep(tutorial: Tutorial) {
        // Ignores which tutorial called and always acts on the main tutorial; with no activity
        // attached nothing happens. The current bubble is dismissed before the next step is
        // centered on rootContainer.
        activity?.let { activity ->
            mTutorialViewModel.tutorial.dismiss(activity)

            // For example, with 3 steps and currentStep 3 the main tutorial is done and every
            // later callback routes to the selected sub-tutorial.
            if (mTutorialViewModel.tutorial.currentStep >= mTutorialViewModel.tutorial.numSteps) {
                subTutorialDidUpdateStep(activity)
                return
            }

            mTutorialViewModel.tutorial.displayTutorial(activity, rootContainer, Gravity.CENTER, false)
        }
    }
//endregion

//region Sub Fragment Tutorials
    private fun subTutorialDidUpdateStep(context: Context) {
        // deepLinkPath is compared through StringUtils.compareStrings, and any path other than
        // stocks or costs falls back to allocation.
        when {
            StringUtils.compareStrings(deepLinkPath, "stocks") == 0 -> stocksTutorialDidUpdateStep(context)
            StringUtils.compareStrings(deepLinkPath, "costs") == 0 -> costsTutorialDidUpdateStep(context)
            else -> allocationTutorialDidUpdateStep(context)
        }
    }

//region Allocation Sub Tutorial
    private fun allocationTutorialDidUpdateStep(context: Context) {
        // Called again for every step change; marking shouldRun true on each entry keeps the
        // sub-tutorial flagged as active.
        mAllocationTutorialViewModel.tutorial.dismiss(context)
        mAllocationTutorialViewModel.shouldRun = true

        // A finished sub-tutorial leaves nothing on screen because its bubble was dismissed above.
        if (mAllocationTutorialViewModel.tutorial.currentStep >= mAllocationTutorialViewModel.tutorial.numSteps) {
            return
        }

        // ALLOCATION anchors below menu row 0 and stops quietly if that row has no bound view
        // holder; RISK opens the target allocation screen; other steps do nothing here.
        if (mAllocationTutorialViewModel.tutorial.currentStep == InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.ALLOCATION.ordinal) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(0) ?: return
            mAllocationTutorialViewModel.tutorial.displayTutorial(context, viewHolder.itemView, Gravity.BOTTOM, true)
        } else if (mAllocationTutorialViewModel.tutorial.currentStep == InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.RISK.ordinal) {
            (context as BaseToolbarActivity).addFragment(InvestmentCheckupTargetAllocationFragment(), null)
        }
    }
//endregion

//region Stocks Sub Tutorial
    private fun stocksTutorialDidUpdateStep(context: Context) {
        // Same flow as allocation, driven by the stocks tutorial.
        mStocksTutorialViewModel.tutorial.dismiss(context)
        mStocksTutorialViewModel.shouldRun = true

        if (mStocksTutorialViewModel.tutorial.currentStep >= mStocksTutorialViewModel.tutorial.numSteps) {
            return
        }

        // INTRO anchors below menu row 1, skipped if the row is not bound; CONCENTRATION opens the
        // stocks screen.
        if (mStocksTutorialViewModel.tutorial.currentStep == InvestmentCheckupStocksTutorialViewModel.InvestmentCheckupStocksTutorialStep.INTRO.ordinal) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(1) ?: return
            mStocksTutorialViewModel.tutorial.displayTutorial(context, viewHolder.itemView, Gravity.BOTTOM, true)
        } else if (mStocksTutorialViewModel.tutorial.currentStep == InvestmentCheckupStocksTutorialViewModel.InvestmentCheckupStocksTutorialStep.CONCENTRATION.ordinal) {
            (context as BaseToolbarActivity).addFragment(InvestmentCheckupStocksFragment(), null)
        }
    }
//endregion

//region Costs Sub Tutorial
    private fun costsTutorialDidUpdateStep(context: Context) {
        // Same flow as allocation, driven by the costs tutorial.
        mCostsTutorialViewModel.tutorial.dismiss(context)
        mCostsTutorialViewModel.shouldRun = true

        if (mCostsTutorialViewModel.tutorial.currentStep >= mCostsTutorialViewModel.tutorial.numSteps) {
            return
        }

        // INTRO anchors above menu row 2, skipped if the row is not bound; GRAPH opens the costs
        // screen.
        if (mCostsTutorialViewModel.tutorial.currentStep == InvestmentCheckupCostsTutorialViewModel.InvestmentCheckupCostsTutorialStep.INTRO.ordinal) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(2) ?: return
            mCostsTutorialViewModel.tutorial.displayTutorial(context, viewHolder.itemView, Gravity.TOP, true)
        } else if (mCostsTutorialViewModel.tutorial.currentStep == InvestmentCheckupCostsTutorialViewModel.InvestmentCheckupCostsTutorialStep.GRAPH.ordinal) {
            (context as BaseToolbarActivity).addFragment(InvestmentCheckupCostsFragment(), null)
        }
    }
//endregion
//endregion

    val onSectionSelected: (Int, String) -> Unit = { position, key ->
        ICAnalyticsUtils.toggleICSection(key, analyticsSubComponent())
        when (position) {
            // Analytics is logged for every tap before this match, including positions outside 0
            // to 2, which open nothing; positions follow the menu order built in populateUI.
            0 -> {
                (activity as BaseToolbarActivity).addFragment(InvestmentCheckupTargetAllocationFragment(), null)
            }
            1 -> {
                (activity as BaseToolbarActivity).addFragment(InvestmentCheckupStocksFragment(), null)
            }
            2 -> {
                (activity as BaseToolbarActivity).addFragment(InvestmentCheckupCostsFragment(), null)
            }
        }
    }
}
