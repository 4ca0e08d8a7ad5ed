/*
 * Shows the target-allocation part of an investment checkup: the takeaway, explanation and actions
 * come from investmentCheckup.allocation, and a comparison table lists one row per asset class.
 * setupUI builds two list rows under the content, and populateUI then fills the table and may
 * schedule a tutorial step. onCreateView takes the tutorial view model from the parent
 * InvestmentCheckupFragment, so the step counter is shared with the other checkup screens. This
 * fragment becomes the tutorial's delegate and routes each step change in tutorialDidUpdateStep.
 * onCreateView must find the parent before populateUI or tutorialDidUpdateStep read the view
 * model, or the lateinit access throws.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager
import com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager
import com.bridezo.pcapandroid.core.model.Classification.HoldingClassificationAllocation
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.model.UserStage
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial
import com.bridezo.pcapandroid.core.ui.widget.ListItemView
import com.bridezo.pcapandroid.core.util.AutomationUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.analytics.ICAnalyticsUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupAllocation
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection

class InvestmentCheckupTargetAllocationFragment : ICDetailBaseFragment(), Tutorial.TutorialDelegate {
    
    /**
     * Scoped to the parent fragment, not to this one. It stays uninitialized if that parent isn't
     * found by tag, which is why onDestroyView checks isInitialized first.
     */
    private lateinit var mAllocationTutorialViewModel: InvestmentCheckupAllocationTutorialViewModel
    
    /**
     * Built in setupUI and readable from outside. It anchors the tooltip for the WHY tutorial
     * step.
     */
    lateinit var whyThisAllocationOption: ListItemView
        private set
    /**
     * Anchors the tooltip for the RISK step. It is only added to the layout for users who are not
     * clients.
     */
    lateinit var editProfileOption: ListItemView
        private set
    
    override fun getTakeaway(): String {
        return investmentCheckup.allocation.targetAllocationSummary.takeaway
    }
    
    override fun getExplanation(): String {
        return investmentCheckup.allocation.targetAllocationSummary.explanation
    }
    
    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> {
        return investmentCheckup.allocation.actions
    }
    
    override fun populateUI() {
        super.populateUI()
        
        (visualContentView as AssetClassComparisonTableView).setData(allocationSetToList(investmentCheckup.allocation.assetClassAllocation.data.allocationSet))
        
        if (mAllocationTutorialViewModel.shouldRun) {
            // The step is shown 500 ms later on this fragment's handler rather than during
            // populateUI.
            tutorialHandler.postDelayed({ tutorialDidUpdateStep(mAllocationTutorialViewModel.tutorial) }, 500L)
        }
    }
    
    override fun createVisualContentView(): View {
        // Throws if the fragment is not attached to a context.
        return AssetClassComparisonTableView(this.context!!)
    }
    
    override fun navigationCodeForScreen(): NavigationCode {
        return NavigationCode.AppNavigationScreenInvestmentCheckupAllocation
    }
    
    override fun sendEventTracking() {
        // Posts the page view to the tracking manager first, then the analytics view event under
        // this screen's sub-component name.
        BaseTrackingEventManager.getInstance().postViewTrackingEvent("investment-checkup/allocation", null)
        sendMixpanelEvent()
    }
    
    override fun sendMixpanelEvent() {
        AnalyticsManager.postViewEvent(activity!!.applicationContext, analyticsSubComponent(), null, null)
    }
    
    override fun analyticsSubComponent(): String {
        return "Investment Checkup Allocation"
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Looks up the parent by its class's simple name in the same fragment manager. Asking
        // ViewModelProvider with that fragment returns the instance the other checkup screens also
        // use.
        val fragment = fragmentManager?.findFragmentByTag(InvestmentCheckupFragment::class.java.simpleName)
        if (fragment != null) {
            mAllocationTutorialViewModel = ViewModelProvider(fragment).get(InvestmentCheckupAllocationTutorialViewModel::class.java)
            // From here on, step changes on the shared tutorial call this fragment's
            // tutorialDidUpdateStep.
            mAllocationTutorialViewModel.tutorial.setDelegate(this)
        }
        return view
    }
    
    override fun onDestroyView() {
        // Clears the delegate only while it still points here. Another screen may already have
        // claimed it, and clearing it anyway would cut that screen off from tutorial updates.
        if (::mAllocationTutorialViewModel.isInitialized && mAllocationTutorialViewModel.tutorial.delegate === this) {
            mAllocationTutorialViewModel.tutorial.setDelegate(null)
        }
        super.onDestroyView()
    }
    
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title comes back after a pushed screen is popped.
        setTitle(R.string.ic_menu_item_allocation)
    }
    
    override fun setupUI() {
        super.setupUI()
        
        whyThisAllocationOption = ListItemView(requireContext()).apply {
            setData(resources.getString(R.string.allocation_why_title), null)
            setOnClickListener {
                // The row's visible title doubles as the section name in the toggle analytics
                // event.
                val title = titleLabel.text as String
                ICAnalyticsUtils.toggleICSection(title, analyticsSubComponent())
                (activity!! as BaseToolbarActivity).addFragment(InvestmentCheckupAllocationFragment(), null)
            }
            AutomationUtils.setAutomationTagForComponent(resources.getString(R.string.allocation_why_title), this)
        }
        
        editProfileOption = ListItemView(requireContext()).apply {
            setData(resources.getString(R.string.edit_profile), null)
            setOnClickListener {
                AnalyticsManager.getInstance().clickEditInvestmentProfile(context, analyticsComponent(), analyticsSubComponent())
                BaseAppRouterManager.getInstance().viewInvestmentProfile(context!! as BaseToolbarActivity, Person.PersonUpdateSource.IC)
            }
            AutomationUtils.setAutomationTagForComponent(resources.getString(R.string.investment_profile), this)
        }
        
        // The first separator gets a top margin of contentPadding to space the rows from the
        // content above. The second separator closes off the why row.
        val seperatorLine = ViewUtils.addSeparatorLine(contentView)
        val seperatorLineParams = seperatorLine.getLayoutParams() as ViewGroup.MarginLayoutParams
        seperatorLineParams.topMargin = contentPadding
        seperatorLine.setLayoutParams(seperatorLineParams)
        contentView.addView(whyThisAllocationOption)
        ViewUtils.addSeparatorLine(contentView)
        
        // Clients never see the edit-profile row, and the RISK tutorial step handles that case
        // separately.
        if (!UserStage.userIsClient(requireContext())) {
            contentView.addView(editProfileOption)
        }
    }
    
    private fun allocationSetToList(allocationSet: InvestmentCheckupAllocation.ICAssetClassAllocation.ICAssetClassAllocationSet): List<AssetClassAdapter.AssetClassItem> {
        // The six fixed classes are always listed in this order, which is the order of the table
        // rows.
        val assetClassItems = mutableListOf(
                AssetClassAdapter.AssetClassItem(HoldingClassificationAllocation.CASH, allocationSet.cash),
                AssetClassAdapter.AssetClassItem(HoldingClassificationAllocation.INTL_BONDS, allocationSet.intlBonds),
                AssetClassAdapter.AssetClassItem(HoldingClassificationAllocation.US_BONDS, allocationSet.usBonds),
                AssetClassAdapter.AssetClassItem(HoldingClassificationAllocation.INTL_STOCKS, allocationSet.intlStocks),
                AssetClassAdapter.AssetClassItem(HoldingClassificationAllocation.US_STOCKS, allocationSet.usStocks),
                AssetClassAdapter.AssetClassItem(HoldingClassificationAllocation.ALTERNATIVES, allocationSet.alternatives))
        // The unclassified row is only shown when the user holds some of it
        val unclassified = allocationSet.unclassified
        // For example, an unclassified userAllocation of 0.0 gives six rows, and 0.5 gives seven.
        if (unclassified.userAllocation > 0.0) {
            assetClassItems.add(AssetClassAdapter.AssetClassItem(HoldingClassificationAllocation.UNCLASSIFIED, unclassified))
        }
        
        return assetClassItems
    }
    
    override fun isMonitoring(): Boolean {
        return true
    }
    
    /**
     * Dismisses the current tooltip and then acts on the shared currentStep. A step at or past
     * numSteps ends the tutorial. A step before RISK belongs to the previous screen, so this one
     * goes back. RISK and WHY anchor a tooltip on the matching row. HISTORICAL pushes the same
     * detail screen that the why row opens.
     */
    override fun tutorialDidUpdateStep(tutorial: Tutorial) {
        val activity = activity
        // If the fragment is detached, activity is null and nothing runs, not even the dismiss.
        // Inside apply, `this` is the activity, and `return` leaves the whole method.
        activity?.apply {
            mAllocationTutorialViewModel.tutorial.dismiss(this)
            if (mAllocationTutorialViewModel.tutorial.currentStep >= mAllocationTutorialViewModel.tutorial.numSteps) {
                return
            } else if (mAllocationTutorialViewModel.tutorial.currentStep < InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.RISK.ordinal) {
                goBack()
            } else if (mAllocationTutorialViewModel.tutorial.currentStep == InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.RISK.ordinal) {
                if (UserStage.userIsClient(this)) {
                    // Clients have no edit row, so the RISK step is skipped in whichever direction
                    // the user is moving. The flag flips on each arrival: with RISK at ordinal r,
                    // the first arrival sets it true and jumps to r+1. Coming back later sets it
                    // false and jumps to r-1. The recursive call then handles that step, and for
                    // r-1 it goes back.
                    mAllocationTutorialViewModel.skippedProfile = !mAllocationTutorialViewModel.skippedProfile
                    val previousScreenStep = InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.RISK.ordinal + if (mAllocationTutorialViewModel.skippedProfile) 1 else -1
                    mAllocationTutorialViewModel.tutorial.currentStep = previousScreenStep
                    tutorialDidUpdateStep(mAllocationTutorialViewModel.tutorial)
                } else {
                    // Scrolls the row into view before the tooltip is anchored to it.
                    contentView.requestChildFocus(editProfileOption, editProfileOption)
                    mAllocationTutorialViewModel.tutorial.displayTutorial(this, editProfileOption, Gravity.TOP, true)
                }
            } else if (mAllocationTutorialViewModel.tutorial.currentStep == InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.WHY.ordinal) {
                contentView.requestChildFocus(whyThisAllocationOption, whyThisAllocationOption)
                mAllocationTutorialViewModel.tutorial.displayTutorial(this, whyThisAllocationOption, Gravity.TOP, true)
            } else if (mAllocationTutorialViewModel.tutorial.currentStep == InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.HISTORICAL.ordinal) {
                (activity as BaseToolbarActivity).addFragment(InvestmentCheckupAllocationFragment(), null)
            }
        }
    }
    
}
