/*
 * Shows the allocation part of an investment checkup as a menu of four sections, each opening its
 * own detail screen, and drives a step-by-step tooltip tutorial over that menu. The tutorial view
 * model is fetched from the parent InvestmentCheckupFragment, looked up by tag, so its state
 * belongs to that parent rather than to this view. onCreateView must set it before populateUI,
 * onDestroyView or a step callback reads it. populateUI fills the menu and may post the first
 * step, and each later step dismisses the current tooltip and shows the next one against a menu
 * row.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.analytics.ICAnalyticsUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection

class InvestmentCheckupAllocationFragment : ICMenuFragment(), Tutorial.TutorialDelegate {
    /**
     * Set only in onCreateView, and only when the parent fragment is found by tag; reading it
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mAllocationTutorialViewModel: InvestmentCheckupAllocationTutorialViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Passing the parent as the ViewModelStoreOwner returns the same view model instance the
        // parent gets, so the tutorial's current step is shared with it and outlives this
        // fragment's view.
        fragmentManager?.findFragmentByTag(InvestmentCheckupFragment::class.java.simpleName)?.let { investmentCheckupFragment ->
            val tutorialModel = ViewModelProvider(investmentCheckupFragment).get(InvestmentCheckupAllocationTutorialViewModel::class.java)
            // Registers this fragment as the delegate so step changes on the shared tutorial reach
            // tutorialDidUpdateStep here.
            tutorialModel.tutorial.setDelegate(this)
            mAllocationTutorialViewModel = tutorialModel
        }
        return view
    }

    override fun onDestroyView() {
        // The tooltip is anchored to this fragment's views, so it is dismissed before those views
        // are destroyed.
        activity?.let { activity -> mAllocationTutorialViewModel.tutorial.dismiss(activity) }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.allocation_why_title)
    }

    override fun populateUI() {
        super.populateUI()

        // Row order is a contract: positions 0 to 3 must match both the when in onSectionSelected
        // and the rows that tutorialDidUpdateStep anchors each section step to.
        recyclerViewAdapter.setMenu(
            listOf(
                ICMenuAdapter.ICMenuItem(
                    resources.getString(R.string.historical_performance),
                    investmentCheckup.allocation.historicalAssetClassPerformance.takeaway,
                    true
                ),
                ICMenuAdapter.ICMenuItem(
                    resources.getString(R.string.future_projections),
                    investmentCheckup.allocation.monteCarlo.takeaway,
                    true
                ),
                ICMenuAdapter.ICMenuItem(
                    resources.getString(R.string.risk_and_return),
                    investmentCheckup.allocation.efficientFrontier.takeaway,
                    true
                ),
                ICMenuAdapter.ICMenuItem(
                    resources.getString(R.string.allocation_comparison),
                    investmentCheckup.allocation.assetClassAllocation.takeaway,
                    true
                )
            ),
            onSectionSelected
        )

        if (mAllocationTutorialViewModel.shouldRun) {
            // The step looks up view holders of the menu rows, which exist only after the
            // RecyclerView has laid them out, so it runs 500 ms later instead of inline.
            tutorialHandler.postDelayed({
                tutorialDidUpdateStep(mAllocationTutorialViewModel.tutorial)
            }, 500)
        }
    }

    /**
     * Logs the tapped section, then pushes the detail fragment for its row; a position outside 0
     * to 3 is only logged. The cast throws if the host activity is not a BaseToolbarActivity.
     */
    val onSectionSelected: (Int, String) -> Unit = { pos: Int, name: String ->
        ICAnalyticsUtils.toggleICSection(name, analyticsSubComponent())
        when (pos) {
            0 -> { (activity as BaseToolbarActivity).addFragment(InvestmentCheckupHistoricalPerformanceFragment(), null) }
            1 -> { (activity as BaseToolbarActivity).addFragment(InvestmentCheckupFutureProjectionsFragment(), null) }
            2 -> { (activity as BaseToolbarActivity).addFragment(InvestmentCheckupRiskAndReturnFragment(), null) }
            3 -> { (activity as BaseToolbarActivity).addFragment(InvestmentCheckupAllocationComparisonFragment(), null) }
        }
    }

    /**
     * Supplies the allocation section's actions to the shared menu base class.
     */
    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> {
        return investmentCheckup.allocation.actions
    }

    /**
     * Always dismisses the shown tooltip first. Then a step at or past numSteps ends the tutorial
     * with nothing shown, for example currentStep 5 with numSteps 5.
     */
    override fun tutorialDidUpdateStep(tutorial: Tutorial) {
        activity?.let { activity ->
            mAllocationTutorialViewModel.tutorial.dismiss(activity)
            if (mAllocationTutorialViewModel.tutorial.currentStep >= mAllocationTutorialViewModel.tutorial.numSteps) {
                return
            }
            // Steps before HISTORICAL belong to the previous screen, so this fragment navigates
            // back instead of showing them.
            if (mAllocationTutorialViewModel.tutorial.currentStep < InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.HISTORICAL.ordinal) {
                goBack()
                return
            }

            // Each section step points at its menu row; any other step is centered on the screen
            if (mAllocationTutorialViewModel.tutorial.currentStep == InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.HISTORICAL.ordinal) {
                mAllocationTutorialViewModel.tutorial.displayTutorial(
                    activity,
                    recyclerView.findViewHolderForAdapterPosition(0)!!.itemView,
                    Gravity.BOTTOM, true
                )
            } else if (mAllocationTutorialViewModel.tutorial.currentStep == InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.FUTURE.ordinal) {
                mAllocationTutorialViewModel.tutorial.displayTutorial(
                    activity,
                    recyclerView.findViewHolderForAdapterPosition(1)!!.itemView,
                    Gravity.BOTTOM, true
                )
            } else if (mAllocationTutorialViewModel.tutorial.currentStep == InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.RISKRETURN.ordinal) {
                // The lower two rows place their tooltip above the row, while the upper two place
                // it below.
                mAllocationTutorialViewModel.tutorial.displayTutorial(
                    activity,
                    recyclerView.findViewHolderForAdapterPosition(2)!!.itemView,
                    Gravity.TOP, true
                )
            } else if (mAllocationTutorialViewModel.tutorial.currentStep == InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.COMPARISON.ordinal) {
                mAllocationTutorialViewModel.tutorial.displayTutorial(
                    activity,
                    recyclerView.findViewHolderForAdapterPosition(3)!!.itemView,
                    Gravity.TOP, true
                )
            } else {
                // Steps with no menu row are centered on the whole container.
                mAllocationTutorialViewModel.tutorial.displayTutorial(activity, rootContainer, Gravity.CENTER, false)
            }
        }
    }

    /**
     * Sent with each section toggle as the analytics sub-component label.
     */
    override fun analyticsSubComponent(): String {
        return "Investment Checkup Allocation"
    }
}
