/*
 * Builds the financial planning dashboard section entirely in code: a hidden header, a retirement
 * planner card with a thumbnail chart, a frame that hosts a savings child fragment, and a
 * recommendations footer. All of these are stacked in a RelativeLayout inside a ScrollView, with a
 * loader laid over them. Subclasses supply the section and navigation view models and the takeaway
 * update. onCreateView creates the view models before setupUI, which observes their LiveData to
 * refresh each part when its refresh flag turns false. Each onResume repaints from current data
 * and then queries the API. Clicks from the card, the savings fragment and the footer go through
 * onClick to navigation and analytics.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.bridezo.pcapandroid.core.manager.AppNavigationManager
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.ui.widget.PCLoaderView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.analytics.SPAnalyticsUtils
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager
import com.bridezo.pcapandroid.pcfinancialplanning.manager.SavingsPlannerManager
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.ForecastMainTakeawayView
import com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner.ForecastProjectedPortfolioChart
import com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner.SPRetirementSavingsSectionFragment
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils

abstract class PCDashboardSectionFragment : BaseFragment(), View.OnClickListener {
    /** PARENT VIEW ELEMENTS **/
    private lateinit var fScrollView: ScrollView
    /**
     * Added to rootView after the scroll view and brought to front, so it covers the content while
     * it is shown.
     */
    private lateinit var fLoadingView: PCLoaderView

    /** CONTENT VIEW ELEMENTS **/
    lateinit var fHeaderLayout: LinearLayout
    lateinit var fHeader: DefaultTextView

    /**
     * Public so subclasses can reach it; it also hosts the thumbnail chart that updateRPUI fills
     * in.
     */
    lateinit var fRetirementPlanner: FPSectionDetailView
    private lateinit var fRetirementSavings: FrameLayout
    private lateinit var fRPThumbnailsChart: ForecastProjectedPortfolioChart

    lateinit var fFooter: ForecastMainTakeawayView

    /** OTHER **/
    var mContentPadding: Int = 0
    /**
     * Both paddings are set in onCreate, which runs before onCreateView builds the header that
     * uses them.
     */
    var mSmallPadding: Int = 0
    /**
     * Assigned in onCreateView; any earlier access, including from startFeature or an observer,
     * throws because the property is lateinit.
     */
    lateinit var mViewModel: PCDashboardSectionViewModel
    lateinit var mNavigationViewModel: FPNavigationViewModel

    abstract fun createSectionViewModel(): PCDashboardSectionViewModel
    abstract fun createNavigationViewModel(): FPNavigationViewModel
    /**
     * Called from startFeature on every resume, and again each time mTakeawayRefreshing becomes
     * false.
     */
    abstract fun updateTakeaway()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSmallPadding = UIUtils.getDimension(activity, R.dimen.gutter)
        mContentPadding = ViewUtils.verticalGroupingInnerPadding(context)

        // This is checked on every onCreate, so the wizard route is broadcast again each time the
        // fragment is created while the first-use flag stays true.
        if (SavingsPlannerManager.getInstance().isSavingsPlannerFirstUse)
            AppNavigationManager.instance.broadcastPendingNavigation(requireContext(), "#/savings-strategy-wizard")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        setTitle(R.string.financial_planning)
        // Both view models must exist before setupUI, because setupUI registers observers on
        // mViewModel.
        mViewModel = createSectionViewModel()
        mNavigationViewModel = createNavigationViewModel()
        return setupUI()
    }

    fun displayLoader(enable: Boolean) {
        fLoadingView.displayLoader(enable)
    }

    private fun setupUI(): View {
        // Components and footer are built first because the layout block below adds them by
        // reference.
        createComponents()
        createFooter()

        fScrollView = ScrollView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(PCColors.defaultBackgroundColor())
            // ScrollView accepts one direct child, so every section goes into this RelativeLayout
            // and is placed by BELOW rules that reference sibling ids.
            RelativeLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                addItemViews(this)
                addView(fFooter)
            }.let { addView(it) }
        }
        rootView.addView(fScrollView)

        // Added after the scroll view, so it draws above it in rootView.
        fLoadingView = PCLoaderView(requireContext(), false).apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            bringToFront()
        }
        rootView.addView(fLoadingView)

        // Configure callbacks for view model data
        mViewModel.mScreenLoading.observe(viewLifecycleOwner, { loading ->
            if (loading != null) displayLoader(loading)
        })

        // The observers act only on a non-null false value, meaning a refresh has finished; true
        // and null are ignored.
        mViewModel.mTakeawayRefreshing.observe(viewLifecycleOwner, { refreshing ->
            if (refreshing != null && !refreshing) updateTakeaway()
        })

        mViewModel.mRPDataRefreshing.observe(viewLifecycleOwner, {refreshing ->
            if (refreshing != null && !refreshing) updateRPUI()
        })

        // A view model may leave this LiveData null; then recommendations are refreshed only by
        // startFeature.
        if (mViewModel.mRecommendationDataAvailable != null) {
            mViewModel.mRecommendationDataAvailable.observe(viewLifecycleOwner, {dataAvailable ->
                if (dataAvailable != null && dataAvailable) updateRecommendation()
            })
        }

        return rootView
    }

    /**
     * An override that skips any of these calls leaves a lateinit view unset, and the default
     * addItemViews would then throw.
     */
    open fun createComponents() {
        createHeaderLayout()
        createRetirementPlannerComponent()
        createRetirementSavingsComponent()
    }

    open fun addItemViews(relativeLayout: RelativeLayout) {
        relativeLayout.addView(fHeaderLayout)
        relativeLayout.addView(fRetirementPlanner)
        relativeLayout.addView(fRetirementSavings)
    }

    override fun onResume() {
        super.onResume()
        startFeature()
    }

    /**
     * First repaints from whatever data is already cached, then asks for fresh data; the observers
     * repaint again once the refresh flags drop to false.
     */
    open fun startFeature() {
        updateTakeaway()
        updateRPUI()
        updateRecommendation()
        mViewModel.queryAPI()
    }

    open fun updateRPUI() {
        // With no MyLife data the card is left untouched, keeping its placeholder values from
        // createRetirementPlannerComponent.
        if(mViewModel.getMyLife() != null) {
            // Update Retirement Planner Component
            if (mViewModel.getMyLife().thermometer == null) {
                fRetirementPlanner.setValue("")
                fRetirementPlanner.setSubTitle("")

                val error = ForecastManager.getInstance().getMyLifeInputError()
                if (error == null) {
                    val detail: String = StringUtils.getResourceString(R.string.success_rate)
                    fRetirementPlanner.setSideValue(detail)
                } else {
                    fRetirementPlanner.setSideValue(error)
                }
            } else {
                // The support-retirement percentage is formatted as a percent string and shown as
                // the card's main value, with the thermometer's linked description as the
                // subtitle.
                val percent: String = FormatNumberUtils.formatPercent(
                    mViewModel.getMyLife().thermometer.getSupportRetirementPercentage().toDouble(),
                    true,
                    false,
                    0
                )
                fRetirementPlanner.setValue(percent)
                fRetirementPlanner.setSubTitle(mViewModel.getMyLife().thermometer
                    .getShapeDescriptionLinkedTextLink(fRetirementPlanner.context))
                val detail: String = StringUtils.getResourceString(R.string.success_rate)
                fRetirementPlanner.setSideValue(detail)
            }

            // The chart stays hidden without a projection; otherwise its median and worse series
            // are replaced and it is shown.
            if(mViewModel.getMyLife().projection == null){
                fRPThumbnailsChart.visibility = View.GONE

            } else {
                fRPThumbnailsChart.updateMedianDataSeries(mViewModel.getMyLife().projection.medianSeries)
                fRPThumbnailsChart.updatePoorDataSeries(mViewModel.getMyLife().projection.worseSeries)
                fRPThumbnailsChart.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The footer is shown only when the LiveData, the recommendations and MyLife are all non-null;
     * nothing here hides it again, so a later call with missing data keeps the earlier
     * recommendations and the tinted background.
     */
    private fun updateRecommendation(){
        if (mViewModel.mRecommendationDataAvailable != null &&
                mViewModel.getMyLifeRecommendations() != null &&
                mViewModel.getMyLife() != null) {
            fFooter.visibility = View.VISIBLE
            fFooter.updateRecommendations(
                mViewModel.getMyLifeRecommendations(),
                mViewModel.getMyLife()
            )
            fScrollView.setBackgroundColor(PCColors.controlBackgroundTintColor())
        }
        // Covers the case where the block above was skipped and the footer is still GONE from
        // createFooter.
        if (fFooter.visibility != View.VISIBLE)
            fScrollView.setBackgroundColor(PCColors.defaultBackgroundColor())
    }

    private fun createHeaderLayout() {
        // The id fp_header anchors the planner card's BELOW rule; the header starts GONE, and
        // subclasses can show it through the public fHeaderLayout.
        fHeaderLayout = LinearLayout(context).apply {
            id = R.id.fp_header
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.ALIGN_PARENT_TOP) }
            orientation = LinearLayout.VERTICAL
            setPadding(mSmallPadding, mSmallPadding, mSmallPadding, 0)

            fHeader = DefaultTextView(this.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = mContentPadding }
                setBold(true)
            }.also { addView(it) }
            visibility = View.GONE
        }
        // The separator is added after the header text, so it sits at the bottom of the header
        // layout.
        ViewUtils.addTakeawaySeparatorLine(fHeaderLayout)
    }

    private fun createRetirementPlannerComponent() {
        // The fragment is passed as the View.OnClickListener argument.
        fRetirementPlanner = FPSectionDetailView(
            requireContext(),
            "",
            R.string.link_account,
            -1,
            this
        ).apply {
            id = R.id.fp_retirement_planner_detail
            // Wraps the params the view already has into RelativeLayout params, so the BELOW rule
            // can be added without losing its size.
            layoutParams = RelativeLayout.LayoutParams(layoutParams).apply {
                addRule(RelativeLayout.BELOW, R.id.fp_header)
            }
        }

        // The chart starts GONE until updateRPUI finds a projection.
        fRPThumbnailsChart = ForecastProjectedPortfolioChart(fRetirementPlanner.context).apply {
            setThumbnail(true)
            visibility = View.GONE
        }.also { fRetirementPlanner.addChart(it) }

        fRetirementPlanner.setTitle(StringUtils.getResourceString(R.string.retirement_planner))
        fRetirementPlanner.setSideValue(StringUtils.getResourceString(R.string.success_rate))
    }

    private fun createRetirementSavingsComponent() {
        // Container for the savings child fragment. The replace call targets this id, and because
        // commit is asynchronous, the frame is already attached by setupUI when the transaction
        // runs.
        fRetirementSavings = FrameLayout(requireContext()).apply {
            id = R.id.fp_retirement_savings
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.BELOW, R.id.fp_retirement_planner_detail) }
        }

        // This fragment is set as the child's click listener, so the child's clicks reach onClick.
        SPRetirementSavingsSectionFragment().apply {
            setClickListener(this@PCDashboardSectionFragment)
        }.run { 
            this@PCDashboardSectionFragment.childFragmentManager.beginTransaction()
                .replace(R.id.fp_retirement_savings, this, "javaClass")
                .commit()
        }
    }

    private fun createFooter() {
        // The footer stays GONE until updateRecommendation has all the data it needs.
        fFooter = ForecastMainTakeawayView(context).apply {
            id = R.id.fp_footer
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.BELOW, R.id.fp_debt_paydown) }
            visibility = View.GONE
            setCollapsible(false)
            // See-more clicks are routed through onClick like every other section click.
            seeMoreButton.setOnClickListener(this@PCDashboardSectionFragment)
        }
    }

    override fun onClick(view: View?) {
        // The clicked view's id serves as the navigation action, and the same id is sent as the
        // analytics click event.
        mNavigationViewModel.updateScreenForAction(view!!.id)
        SPAnalyticsUtils.sendSPClickMixpanelEvent(requireContext(), view.id)
    }

    override fun sendEventTracking() {
        // The navigation view model's current screen is converted to Int for the view event.
        SPAnalyticsUtils.sendSPViewMixpanelEvent(requireActivity(), mNavigationViewModel.getScreen().toInt())
    }
}
