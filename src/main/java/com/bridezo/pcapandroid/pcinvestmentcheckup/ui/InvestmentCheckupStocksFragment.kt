/*
 * Shows the stock part of an investment checkup as a three-row menu (concentration, sector, style)
 * and opens the matching detail fragment when a row is tapped. It also runs a step-by-step
 * tutorial whose state lives in a view model scoped to the fragment tagged with
 * InvestmentCheckupFragment's simple name, so the tutorial's progress is shared beyond this
 * screen. onCreateView must find that fragment before populateUI, onDestroyView or the tutorial
 * callback run, because they all read the lateinit view model.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.analytics.ICAnalyticsUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection

class InvestmentCheckupStocksFragment : ICMenuFragment(), Tutorial.TutorialDelegate {

    /**
     * The index follows the row order set in populateUI: 0 is concentration, 1 is sector and 2 is
     * style, and any other index does nothing. The section name is logged before navigating, and
     * the cast throws if the host activity is not a BaseToolbarActivity.
     */
    val onSectionSelected = { index: Int, name: String ->
        ICAnalyticsUtils.toggleICSection(name, analyticsSubComponent())
        when(index) {
            0 -> (activity as BaseToolbarActivity).addFragment(InvestmentCheckupConcentrationFragment(), null)
            1 -> (activity as BaseToolbarActivity).addFragment(SectorSectionFragment(), null)
            2 -> (activity as BaseToolbarActivity).addFragment(StyleSectionFragment(), null)
            else -> {}
        }
    }

    private lateinit var mStocksTutorialViewModel: InvestmentCheckupStocksTutorialViewModel

    override fun analyticsSubComponent(): String {
        return "Investment Checkup Stocks"
    }

    override fun navigationCodeForScreen() = NavigationCode.AppNavigationScreenInvestmentCheckupStocks

    override fun sendEventTracking() {
        BaseTrackingEventManager.getInstance().postViewTrackingEvent("investment-checkup/stocks", null)
        sendMixpanelEvent()
    }

    override fun sendMixpanelEvent() {
        AnalyticsManager.postViewEvent(activity!!.applicationContext, "Investment Checkup Stocks", null, null)
    }

    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction>? {
        return investmentCheckup.stock.actions
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // The view model comes from the parent fragment's store rather than this fragment's, so
        // the tutorial step survives moving between screens. If no fragment has this tag, the
        // field stays unassigned and later reads of it throw.
        fragmentManager?.findFragmentByTag(InvestmentCheckupFragment::class.java.simpleName)?.let {
            mStocksTutorialViewModel = ViewModelProvider(it).get(InvestmentCheckupStocksTutorialViewModel::class.java)
            mStocksTutorialViewModel.tutorial.setDelegate(this)
        }

        return rootView
    }

    /**
     * Any tooltip still on screen is dismissed before the base class tears the view down.
     */
    override fun onDestroyView() {
        activity?.let {
            mStocksTutorialViewModel.tutorial.dismiss(it)
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        setTitle(R.string.ic_stocks_checkup_title)
    }

    override fun populateUI() {
        super.populateUI()

        recyclerViewAdapter.setMenu(listOf(
                ICMenuAdapter.ICMenuItem(resources.getString(R.string.ic_stocks_concentration_section), investmentCheckup.stock.concentration.takeaway, true),
                ICMenuAdapter.ICMenuItem(resources.getString(R.string.ic_stocks_sector_section), investmentCheckup.stock.sector.takeaway, true),
                ICMenuAdapter.ICMenuItem(resources.getString(R.string.ic_stocks_style_section), investmentCheckup.stock.marketCap.takeaway, true)), onSectionSelected)

        // The 500 ms delay gives the RecyclerView time to lay out its rows, since
        // tutorialDidUpdateStep anchors tips to view holders at positions 0 to 2 and asserts they
        // are non-null.
        if(mStocksTutorialViewModel.shouldRun) {
            tutorialHandler.postDelayed({
                tutorialDidUpdateStep(mStocksTutorialViewModel.tutorial)
            }, 500)
        }
    }

    /**
     * Each update first dismisses the current tip. Nothing more is shown once currentStep reaches
     * numSteps. Steps before CONCENTRATION call goBack, and steps after STYLE show an unanchored
     * tip centered on rootContainer. For example, when currentStep equals SECTOR.ordinal, the tip
     * is anchored below the row at adapter position 1.
     */
    override fun tutorialDidUpdateStep(tutorial: Tutorial?) {
        activity?.let {
            mStocksTutorialViewModel.tutorial.dismiss(it)

            if(mStocksTutorialViewModel.tutorial.currentStep < mStocksTutorialViewModel.tutorial.numSteps) {
                if(mStocksTutorialViewModel.tutorial.currentStep < InvestmentCheckupStocksTutorialViewModel.InvestmentCheckupStocksTutorialStep.CONCENTRATION.ordinal) {
                    goBack()
                }
                else {
                    if (mStocksTutorialViewModel.tutorial.currentStep == InvestmentCheckupStocksTutorialViewModel.InvestmentCheckupStocksTutorialStep.CONCENTRATION.ordinal) {
                        mStocksTutorialViewModel.tutorial.displayTutorial(it,
                                recyclerView.findViewHolderForAdapterPosition(0)!!.itemView,
                                Gravity.BOTTOM, true)
                    } else if (mStocksTutorialViewModel.tutorial.currentStep == InvestmentCheckupStocksTutorialViewModel.InvestmentCheckupStocksTutorialStep.SECTOR.ordinal) {
                        mStocksTutorialViewModel.tutorial.displayTutorial(it,
                                recyclerView.findViewHolderForAdapterPosition(1)!!.itemView,
                                Gravity.BOTTOM, true)
                    } else if (mStocksTutorialViewModel.tutorial.currentStep == InvestmentCheckupStocksTutorialViewModel.InvestmentCheckupStocksTutorialStep.STYLE.ordinal) {
                        // The style tip is placed above the third row instead of below it like the
                        // first two.
                        mStocksTutorialViewModel.tutorial.displayTutorial(it,
                                recyclerView.findViewHolderForAdapterPosition(2)!!.itemView,
                                Gravity.TOP, true)
                    } else {
                        mStocksTutorialViewModel.tutorial.displayTutorial(it, rootContainer, Gravity.CENTER, false)
                    }
                }
            }
        }
    }
}
