/*
 * Builds the retirement dashboard section for the MTR feature on top of
 * PCDashboardSectionFragment. It adds an investment-strategy child fragment below the
 * retirement-savings block and a footer of labelled action buttons below that. onCreateView
 * observes the section view model's loading flag and funnel attributes, plus the manager's
 * total-retirement status, and then asks for fresh funnel attributes. When attributes arrive,
 * updateTakeaway chooses between the header and the footer by enrollment status, and the options
 * menu is rebuilt so shouldShowContextMenuButton can add or clear its entry. Action taps from the
 * footer or the strategy fragment go to MTRNavigationViewModel.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.main

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.model.DataStatus
import com.bridezo.pcapandroid.core.model.FunnelAttributes
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.MTRNavigationViewModel
import com.bridezo.pcapandroid.pcempowermtr.ui.PCEmpowerMTRNavigationDelegate
import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.main.PCDashboardSectionFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.main.PCDashboardSectionViewModel
import com.bridezo.pcapandroid.util.FormatNumberUtils

class MTRMainFragment : PCDashboardSectionFragment(), PCLabelActionsView.ActionClickedListener {

    private lateinit var fInvestmentStrategy: FrameLayout
    private lateinit var labelActionsView: PCLabelActionsView
    /**
     * Looks up the singleton on every access instead of keeping a reference.
     */
    private val pcmtrManager: PCMTRManager
        get() = PCMTRManager.getInstance()
    /**
     * Casts on every access, so it throws if mNavigationViewModel is not the
     * MTRNavigationViewModel that createNavigationViewModel returns.
     */
    private val mtrNavigationViewModel
        get() = mNavigationViewModel as MTRNavigationViewModel
    private var empowerMTRNavigationDelegate: PCEmpowerMTRNavigationDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast yields null, not an exception, when the argument is missing or of another
        // type.
        empowerMTRNavigationDelegate =
            arguments?.getSerializable(PCEmpowerMTRNavigationDelegate::class.java.simpleName) as? PCEmpowerMTRNavigationDelegate
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mainView = super.onCreateView(inflater, container, savedInstanceState)
        // Relies on createSectionViewModel returning an MTRDashboardSectionViewModel; any other
        // type makes this cast throw.
        val mtrViewModel = mViewModel as MTRDashboardSectionViewModel

        setTitle(mtrViewModel.mtrTitle)

        // Null emissions are skipped, so the loader keeps its last state until a real value
        // arrives.
        mtrViewModel.funnelAttributesLoading.observe(viewLifecycleOwner) { value ->
            if (value != null) {
                displayLoader(value)
            }
        }

        mtrViewModel.funnelAttributes.observe(viewLifecycleOwner) { attributes ->
            if (attributes != null) {
                // The menu is invalidated as well because whether its entry is shown depends on
                // enrollment status.
                updateTakeaway()
                (activity as Activity).invalidateOptionsMenu()
            }
        }

        // shouldShowContextMenuButton reads the manager's total-retirement entity, so the menu is
        // rebuilt whenever the status list includes REFRESHED.
        pcmtrManager.myTotalRetirementStatusLiveData.observe(viewLifecycleOwner) { statuses ->
            if (statuses.contains(DataStatus.REFRESHED)) {
                (activity as TimeoutToolbarActivity).invalidateOptionsMenu()
            }
        }

        // The refresh is started only after the observers are registered, so its results reach
        // them.
        mtrViewModel.refreshFunnelAttribute()
        return mainView
    }

    override fun createSectionViewModel(): PCDashboardSectionViewModel {
        // Scoped to the activity, so every fragment of that activity shares this instance and it
        // outlives recreation of this fragment.
        return requireActivity()
            .run { ViewModelProvider(this)[MTRDashboardSectionViewModel::class.java] }
    }

    override fun createNavigationViewModel(): FPNavigationViewModel {
        return requireActivity()
            .run { ViewModelProvider(this)[MTRNavigationViewModel::class.java] }
    }

    /**
     * Both lateinit fields must be set here, before addItemViews reads them.
     */
    override fun createComponents() {
        super.createComponents()
        createInvestmentStrategyComponent()
        createOnlineUserFooter()
    }

    override fun addItemViews(relativeLayout: RelativeLayout) {
        super.addItemViews(relativeLayout)
        relativeLayout.addView(fInvestmentStrategy)
        relativeLayout.addView(labelActionsView)
    }

    private fun createInvestmentStrategyComponent() {
        fInvestmentStrategy = FrameLayout(requireContext())

        fInvestmentStrategy.setBackgroundColor(Color.TRANSPARENT)
        fInvestmentStrategy.id = R.id.mtr_investment_strategy
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Anchors under a view with id fp_retirement_savings, which must be a sibling in the same
        // RelativeLayout for the rule to apply.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.fp_retirement_savings)
        fInvestmentStrategy.layoutParams = layoutParams

        val fragment = MTRInvestmentStrategySectionFragment()
        // Taps inside the strategy fragment come back through onActionTapped on this fragment.
        fragment.setClickListener(this)
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.mtr_investment_strategy, fragment, "javaClass")
        // commit schedules the transaction instead of running it at once.
        transaction.commit()
    }

    private fun createOnlineUserFooter() {
        val labelActionsView = PCLabelActionsView(requireContext())
        // Starts hidden; only updateTakeaway with the online-advice status makes it visible.
        labelActionsView.visibility = View.GONE
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.BELOW, R.id.mtr_investment_strategy)
        labelActionsView.layoutParams = layoutParams
        this.labelActionsView = labelActionsView
    }

    /**
     * With a non-empty message and status MTR, the HTML message fills the header and the footer is
     * hidden. With ONLINE_ADVICE, the header is hidden and the footer shows the message and the
     * view model's actions. Any other status leaves both views as they were. A null or empty
     * message hides both.
     */
    override fun updateTakeaway() {
        val mtrViewModel = mViewModel as MTRDashboardSectionViewModel
        val takeawayMessage = mtrViewModel.takeawayMessage
        if (!TextUtils.isEmpty(takeawayMessage)) {
            when (mtrViewModel.enrollmentStatus) {
                FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_MTR -> {
                    fHeaderLayout.visibility = View.VISIBLE
                    fHeader.text = Html.fromHtml(takeawayMessage)
                    labelActionsView.visibility = View.GONE
                }

                FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_ONLINE_ADVICE -> {
                    fHeaderLayout.visibility = View.GONE
                    labelActionsView.visibility = View.VISIBLE
                    labelActionsView.setTakeawayMessage(takeawayMessage)
                    labelActionsView.setActions(mtrViewModel.getActions(), this)
                }

                else -> {
                }
            }
        } else {
            fHeaderLayout.visibility = View.GONE
            labelActionsView.visibility = View.GONE
        }
    }

    /**
     * When the check fails, menu.clear also removes every item that super added, not only this
     * one.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (shouldShowContextMenuButton()) {
            val menuItem =
                menu.add(Menu.NONE, R.id.menu_manage_my_own_investments, Menu.CATEGORY_CONTAINER,
                    R.string.manage_my_own_investments)
            // SHOW_AS_ACTION_NEVER keeps the entry in the overflow menu and off the toolbar.
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        } else {
            menu.clear()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_manage_my_own_investments -> {
                mtrNavigationViewModel.updateScreenForAction(R.id.menu_manage_my_own_investments)
            }
        }

        // After handling its own item, it still defers to super for the return value.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true only when the manager's enrollment is MTR and it holds a total-retirement
     * entity whose investment strategy list is non-null and non-empty. It reads the manager's
     * status, not the view model's.
     */
    private fun shouldShowContextMenuButton(): Boolean {
        val isMTRUser = pcmtrManager.enrollmentStatus ==
                FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_MTR
        val totalRetirementData = pcmtrManager.myTotalRetirementEntity ?: return false

        val investmentStrategies = totalRetirementData.spData?.investmentStrategy ?: return false
        return if (isMTRUser) investmentStrategies.isNotEmpty() else false
    }

    /**
     * Overrides the base planner labels. Missing life data or profile shows the not-available text
     * as value and subtitle with an empty side value. When age is below retirement age, it shows
     * annual savings as currency with zero decimals and the retirement age as subtitle. Otherwise
     * only the title is changed here.
     */
    override fun updateRPUI() {
        super.updateRPUI()
        val fReComponent = fRetirementPlanner
        fReComponent.setTitle(StringUtils.getResourceString(R.string.retirement_plan_assumptions))

        if (mViewModel.myLife == null || mViewModel.myLife.profile == null) {
            val unavailableText = StringUtils.getResourceString(R.string.data_not_available)
            fReComponent.setValue(unavailableText)
            fReComponent.setSubTitle(unavailableText)
            fReComponent.setSideValue("")
        } else if (mViewModel.myLife.profile.age < mViewModel.myLife.profile.retirementAge) {
            val contributionAmount = mViewModel.myLife.profile.annualSavings.toDouble()
            val formattedContributionAmount =
                FormatNumberUtils.formatCurrency(contributionAmount, true, false, 0)
            fReComponent.setValue(formattedContributionAmount)
            fReComponent.setSubTitle(
                StringUtils.getResourceString(R.string.retirement_age,
                    mViewModel.myLife.profile.retirementAge))
            fReComponent.setSideValue(StringUtils.getResourceString(R.string.annual_savings))
        }
    }

    override fun onActionTapped(action: UserMessageAction) {
        mtrNavigationViewModel.navigateToActionScreen(action)
    }
}
