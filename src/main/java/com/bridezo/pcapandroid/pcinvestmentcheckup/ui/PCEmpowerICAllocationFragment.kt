/*
 * Shows the allocation part of an investment checkup as a list of four rows, each with a title and
 * a takeaway, and opens a detail fragment when a row is tapped. Two view models are taken from the
 * fragment registered under this class's simple-name tag, and a navigation view model is taken
 * from the activity, whose screen changes come back through screenChanged. Loaded UI preferences
 * and screen changes both lead to setViewVisibility, which shows either the incomplete-profile
 * view or the list with its takeaway. A tutorial walks through the rows, and each step is anchored
 * to a list row by its position.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.DataStatus
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.ui.MTRScreen
import com.bridezo.pcapandroid.pcfinancialplanning.ui.PCEmpowerICNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.ForecastEditPromptsControllerViewModel
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.analytics.ICAnalyticsUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.manager.InvestmentCheckupManager
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection
import com.bridezo.pcapandroid.pcinvestmentcheckup.ui.InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep

class PCEmpowerICAllocationFragment : ICMenuFragment(), Tutorial.TutorialDelegate, PCViewModel.ScreenChangeListener {

    private var takeawayView: DefaultTextView? = null
    private lateinit var mAllocationTutorialViewModel: InvestmentCheckupAllocationTutorialViewModel
    private lateinit var pcEmpowerICAllocationViewModel: PCEmpowerICAllocationViewModel
    private lateinit var incompleteProfileView: ICIncompleteProfileView
    private lateinit var pcEmpowerICNavigationViewModel: PCEmpowerICNavigationViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Both view models are scoped to the fragment found under this class's simple-name tag,
        // not necessarily to this instance, and the fields are only assigned when that tag is
        // found.
        fragmentManager?.findFragmentByTag(PCEmpowerICAllocationFragment::class.java.simpleName)
                ?.let{ fragment ->
                    mAllocationTutorialViewModel = ViewModelProvider(fragment)[InvestmentCheckupAllocationTutorialViewModel::class.java].also {
                        // Registering the delegate makes every tutorial step change call back into
                        // tutorialDidUpdateStep below.
                        it.tutorial.setDelegate(this)
                    }
                    pcEmpowerICAllocationViewModel = ViewModelProvider(fragment)[PCEmpowerICAllocationViewModel::class.java]
                }

        // Scoped to the activity, so every fragment in it shares this instance. The listener is
        // registered before initializeModel runs, so changes raised during initialisation can
        // still reach screenChanged.
        pcEmpowerICNavigationViewModel = ViewModelProvider(requireActivity())[PCEmpowerICNavigationViewModel::class.java].also {
            it.setScreenChangeListener(this)
            it.initializeModel()
        }

        // The manager gets its context before the status check and any fetch that may follow.
        InvestmentCheckupManager.getInstance().setContext(requireContext())

        // A fetch only starts when the status includes NEEDS_REFRESH; otherwise the data already
        // held is shown.
        if (InvestmentCheckupManager.getInstance().investmentCheckupStatus.contains(DataStatus.NEEDS_REFRESH)) {
            fetchInvestmentCheckup()
        }

        return view
    }

    /**
     * Enrolled users, meaning funnel attributes exist and isNonEnrolledUser is false, get an empty
     * options menu. Null attributes or non-enrolled users keep the menu built by the superclass.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val funnelAttributes = BaseProfileManager.getInstance().funnelAttributes
        if (funnelAttributes != null && !funnelAttributes.isNonEnrolledUser) {
            menu.clear()
        }
    }


    override fun onDestroyView() {
        // The tutorial view model can outlive this view, so any tutorial it is showing is
        // dismissed against the activity before the view goes away.
        activity?.let { mAllocationTutorialViewModel.tutorial.dismiss(it) }
        super.onDestroyView()
    }

    override fun setupUI() {
        setTitle(R.string.empower_investment_checkup_title)
        // The main takeaway text sits full width, inset by smallPadding on both sides.
        takeawayView = DefaultTextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(smallPadding, 0, smallPadding, 0)
            }
            TextViewUtils.applyScreenTitleAttributes(this)
            TextViewUtils.applyNormalTypeFaceAttribute(this)
        }

        // The view starts hidden and is only revealed by setViewVisibility or by a UI-preferences
        // error.
        incompleteProfileView = ICIncompleteProfileView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }

        // Views are added in this order: takeaway, incomplete-profile view, then separator line.
        // The superclass setup runs after all three are added.
        contentView.apply {
            addView(takeawayView)
            addView(incompleteProfileView)

            ViewUtils.addTakeawaySeparatorLine(this).apply {
                // The separator gets contentPadding above it and the same side insets as the
                // takeaway.
                val params = layoutParams as LinearLayout.LayoutParams
                params.setMargins(smallPadding, contentPadding, smallPadding, 0)
                layoutParams = params
            }
        }
        super.setupUI()
    }

    override fun populateUI() {
        super.populateUI()

        // Row order is fixed: allocation, history, future, risk. Positions 0–3 must match
        // onEmpowerSectionSelected and the tutorial anchors. A missing section gives an empty
        // takeaway through orEmpty.
        recyclerViewAdapter.setMenu(listOf(
                ICMenuAdapter.ICMenuItem(allocationTitle, investmentCheckup.allocation.assetClassAllocation?.takeaway.orEmpty(), true),
                ICMenuAdapter.ICMenuItem(resources.getString(R.string.historical_performance), investmentCheckup.allocation.historicalAssetClassPerformance?.takeaway.orEmpty(), true),
                ICMenuAdapter.ICMenuItem(resources.getString(R.string.future_projections), investmentCheckup.allocation.monteCarlo?.takeaway.orEmpty(), true),
                ICMenuAdapter.ICMenuItem(resources.getString(R.string.risk_and_return), investmentCheckup.allocation.efficientFrontier?.takeaway.orEmpty(), true)
        ), onEmpowerSectionSelected)

        // The 500 ms delay lets the list lay out its rows before the step handler looks up their
        // view holders by position.
        if (mAllocationTutorialViewModel.shouldRun) {
            tutorialHandler.postDelayed({
                tutorialDidUpdateStep(mAllocationTutorialViewModel.tutorial)
            }, 500)
        }

        takeawayView?.let { TextViewUtils.setTextWithHtmlLinks(it, takeaway, null) }

        // The flag is set back to false before it is acted on, so a true value causes only one
        // visibility update, even when the observer receives the value again.
        pcEmpowerICAllocationViewModel.uiPreferencesLoaded.observe(viewLifecycleOwner) {
            if(it) {
                pcEmpowerICAllocationViewModel.setUIPreferencesLoaded(false)
                setViewVisibility()
            }
        }

        // Any emitted error, whatever its value, hides the list and the takeaway and shows the
        // incomplete-profile view.
        pcEmpowerICAllocationViewModel.uiPreferencesError.observe(viewLifecycleOwner) {
            incompleteProfileView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            takeawayView?.visibility = View.GONE
        }

        pcEmpowerICAllocationViewModel.loading.observe(viewLifecycleOwner) {
            if (it) showLoader() else hideLoader()
        }
    }

    /**
     * Read from the checkup each time it is accessed, so it reflects the data current at
     * populateUI.
     */
    val takeaway: String
        get() = investmentCheckup.allocation.mainTakeaway

    private fun setViewVisibility() {
        // If the profile is still in its first-time forecast experience, the incomplete view
        // replaces the list and the takeaway; otherwise the list and the takeaway are shown.
        val shouldShowIncompleteView = BaseProfileManager.getInstance().firstTimeForecastExperience()

        if(shouldShowIncompleteView) {
            incompleteProfileView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            takeawayView?.visibility = View.GONE
        } else {
            incompleteProfileView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            takeawayView?.visibility = View.VISIBLE
        }
    }

    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> {
        return investmentCheckup.allocation.actions
    }

    override fun analyticsSubComponent(): String {
        return "Investment Checkup Allocation"
    }

    // region Tutorials
    override fun tutorialDidUpdateStep(tutorial: Tutorial) {
        // The step on screen is always dismissed first, and then the step now current decides what
        // is shown, if anything.
        activity?.let { activity ->
            mAllocationTutorialViewModel.tutorial.dismiss(activity)
            val currentTutorialStep = mAllocationTutorialViewModel.tutorial.currentStep

            // A step at or beyond numSteps means the tutorial is finished, so nothing more is
            // shown.
            if (currentTutorialStep >= mAllocationTutorialViewModel.tutorial.numSteps) {
                return@let
            } else if (mAllocationTutorialViewModel.tutorial.currentStep < InvestmentCheckupAllocationTutorialStep.HISTORICAL.ordinal) {
                goBack()
                return@let
            } else if (currentTutorialStep == InvestmentCheckupAllocationTutorialStep.HISTORICAL.ordinal) {
                // Tutorial steps anchor to list rows: COMPARISON to row 0, HISTORICAL to 1, FUTURE
                // to 2, RISKRETURN to 3.
                mAllocationTutorialViewModel.tutorial.displayTutorial(
                        activity,
                        recyclerView.findViewHolderForAdapterPosition(1)!!.itemView,
                        Gravity.BOTTOM,
                        true
                )
            } else if (currentTutorialStep == InvestmentCheckupAllocationTutorialStep.FUTURE.ordinal) {
                // For example, if currentStep equals FUTURE.ordinal, the bubble is anchored below
                // row 2, "future projections".
                mAllocationTutorialViewModel.tutorial.displayTutorial(
                        activity,
                        recyclerView.findViewHolderForAdapterPosition(2)!!.itemView,
                        Gravity.BOTTOM,
                        true
                )
            } else if (currentTutorialStep == InvestmentCheckupAllocationTutorialStep.RISKRETURN.ordinal) {
                // The last row uses TOP gravity, so the bubble sits above row 3 rather than below
                // it.
                mAllocationTutorialViewModel.tutorial.displayTutorial(
                        activity,
                        recyclerView.findViewHolderForAdapterPosition(3)!!.itemView,
                        Gravity.TOP,
                        true
                )
            } else if (currentTutorialStep == InvestmentCheckupAllocationTutorialStep.COMPARISON.ordinal) {
                mAllocationTutorialViewModel.tutorial.displayTutorial(
                        activity,
                        recyclerView.findViewHolderForAdapterPosition(0)!!.itemView,
                        Gravity.TOP,
                        true
                )
            } else {
                // Any other step is centred on the root container and passes false where the row
                // steps pass true.
                mAllocationTutorialViewModel.tutorial.displayTutorial(
                        activity,
                        rootContainer,
                        Gravity.CENTER,
                        false
                )
            }
        }
    }
    // endregion

    private val onEmpowerSectionSelected: (Int, String) -> Unit = { position, heading->
        ICAnalyticsUtils.toggleICSection(heading, analyticsSubComponent())

        when (position) {
            // Positions follow the row order set in populateUI. Any other position only logs the
            // analytics event.
            0 -> {
                (activity as BaseToolbarActivity).addFragment(InvestmentCheckupAllocationComparisonFragment(), null)
            }
            1 -> {
                (activity as BaseToolbarActivity).addFragment(InvestmentCheckupHistoricalPerformanceFragment(), null)
            }
            2 -> {
                (activity as BaseToolbarActivity).addFragment(InvestmentCheckupFutureProjectionsFragment(), null)
            }
            3 -> {
                (activity as BaseToolbarActivity).addFragment(InvestmentCheckupRiskAndReturnFragment(), null)
            }
        }
    }

    override fun screenChanged(newScreenIndex: Int?) {
        when (newScreenIndex) {
            // When the first-use forecast prompts finish, the back stack is popped, and then
            // either a refresh fetch starts or, with current data, the visibility is updated
            // directly.
            ForecastEditPromptsControllerViewModel.ForecastEditPromptsScreen.FIRST_USE_FINISH.ordinal -> {
                fragmentManager?.popBackStack()
                if (InvestmentCheckupManager.getInstance().investmentCheckupStatus.contains(DataStatus.NEEDS_REFRESH)) {
                    fetchInvestmentCheckup()
                } else {
                    setViewVisibility()
                }
            }
            // Returning to the main checkup screen re-evaluates which view to show.
            MTRScreen.IC_MAIN -> {
                setViewVisibility()
            }
            // No MTR screen: request UI preferences. When they load, the uiPreferencesLoaded
            // observer calls setViewVisibility, and a failure shows the incomplete view. A null
            // index matches no branch.
            MTRScreen.MTR_NONE -> {
                pcEmpowerICAllocationViewModel.getUIPreferences()
            }
        }
    }

    /**
     * Non-enrolled users see the alternative-allocation title. Enrolled users and null funnel
     * attributes both get the target-allocation title.
     */
    private val allocationTitle: String
        get() = BaseProfileManager.getInstance().funnelAttributes?.let {
            if (it.isNonEnrolledUser) {
                resources.getString(R.string.overall_alternative_allocation)
            } else {
                resources.getString(R.string.overall_target_allocation)
            }
        } ?: resources.getString(R.string.overall_target_allocation)
}
