/*
 * Shows the costs screen of an investment checkup: a fee-projection line chart with a caption, a
 * sortable list of holdings below it, and a step-by-step tutorial anchored to those views.
 * createVisualContentView builds the chart container, setupUI adds the sort header and list to
 * contentView, and populateUI fills all of them from investmentCheckup.cost. The tutorial view
 * model comes from the fragment tagged with InvestmentCheckupFragment's simple name, so both
 * screens share one Tutorial, and this fragment becomes its delegate. setupUI's layout listener
 * reads chartContainer, and populateUI, onDestroyView and tutorialDidUpdateStep read
 * mCostsTutorialViewModel, so those fields must be set first.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.ui.chart.ChartHeaderView
import com.bridezo.pcapandroid.core.ui.chart.AnnotatedPCXYChart
import com.bridezo.pcapandroid.core.ui.chart.HeaderInjectedAnnotatedPCXYChart
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem
import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial
import com.bridezo.pcapandroid.core.ui.widget.PCDividerItemDecoration
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.plot.PCDataSeriesType
import com.bridezo.peacock.plot.datapoint.PCDataPoint
import com.bridezo.peacock.plot.dataseries.PCDataSeries
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries

class InvestmentCheckupCostsFragment : ICDetailBaseFragment(), Tutorial.TutorialDelegate {

    override fun navigationCodeForScreen(): NavigationCode = NavigationCode.AppNavigationScreenInvestmentCheckupCosts

    /**
     * One call records the view twice: the path-based tracking event here, then the named
     * analytics event through sendMixpanelEvent.
     */
    override fun sendEventTracking() {
        BaseTrackingEventManager.getInstance().postViewTrackingEvent("investment-checkup/costs", null)
        sendMixpanelEvent()
    }

    override fun sendMixpanelEvent() {
        // activity!! throws if the fragment is not attached when this runs.
        AnalyticsManager.postViewEvent(activity!!.applicationContext, "Investment Checkup Costs", null, null)
    }

    /**
     * Assigned only when the tagged parent fragment is found in onCreateView; otherwise every
     * later read throws UninitializedPropertyAccessException.
     */
    private lateinit var mCostsTutorialViewModel: InvestmentCheckupCostsTutorialViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = super.onCreateView(inflater, container, savedInstanceState)
        // Scoping the view model to the parent fragment keeps the tutorial state alive across this
        // fragment's views and shares it with the parent.
        fragmentManager?.let { fm ->
            fm.findFragmentByTag(InvestmentCheckupFragment::class.java.simpleName)?.let { fragment ->
                val vm = ViewModelProvider(fragment).get(InvestmentCheckupCostsTutorialViewModel::class.java)
                // Being the delegate means each tutorial step change calls tutorialDidUpdateStep
                // on this fragment.
                vm.tutorial.setDelegate(this)
                mCostsTutorialViewModel = vm
            }
        }
        return fragmentView
    }

    override fun onDestroyView() {
        activity?.let {
            // The popup is dismissed before the views it may be anchored to are torn down.
            mCostsTutorialViewModel.tutorial.dismiss(it)
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.ic_menu_item_costs)
    }

    /**
     * Takeaway and explanation come from the fundFees block, while the actions come from the cost
     * section itself.
     */
    override fun getTakeaway(): String = investmentCheckup.cost.fundFees.takeaway

    override fun getExplanation(): String = investmentCheckup.cost.fundFees.explanation

    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> = investmentCheckup.cost.actions

    lateinit var costChartView: HeaderInjectedAnnotatedPCXYChart
        private set

    lateinit var chartHeaderView: ChartHeaderView
        private set

    lateinit var chartDescriptionView: DefaultTextView
        private set

    lateinit var chartContainer: LinearLayout
        private set

    lateinit var holdingsListView: RecyclerView
        private set

    /**
     * Created eagerly so setupUI can register it as the sort header's listener before any holdings
     * arrive.
     */
    val holdingsAdapter: ICHoldingsAdapter = ICHoldingsAdapter()

    lateinit var sortHeader: ICHoldingSortHeader
        private set

    override fun setupUI() {
        super.setupUI()

        sortHeader = ICHoldingSortHeader(context!!).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, contentPadding, 0, 0)
            }
            // Sort changes picked in the header are forwarded to the adapter, which orders the
            // holdings.
            setListener(holdingsAdapter)
        }

        holdingsListView = RecyclerView(context!!).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, 0, 0)
            }
            // With nested scrolling off, the list moves with the enclosing scroll view instead of
            // scrolling on its own.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this.context)
            adapter = holdingsAdapter
            addItemDecoration(PCDividerItemDecoration())
        }

        contentView.addView(sortHeader)
        contentView.addView(holdingsListView)

        // Keep the chart at half of the root container's height whenever that height changes
        rootContainer.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            (bottom - top).let { height ->
                if (oldBottom - oldTop != height) {
                    // For example, a root height change from 0 to 1600 px sets the chart container
                    // to 800 px; the container's own listener separately sizes it from the scroll
                    // view height.
                    chartContainer.layoutParams.height = height / 2
                    contentView.requestLayout()
                }
            }
        }
    }

    override fun populateUI() {
        super.populateUI()

        chartHeaderView.setHeaderTextView(chartHeaderView.topLeftTextView, resources.getString(R.string.ic_fee_projection_title), null)
        chartHeaderView.setHeaderTextView(chartHeaderView.bottomLeftTextView, resources.getString(R.string.ic_fee_projection_subtitle), null)

        chartDescriptionView.text = resources.getString(R.string.ic_fee_projection_chart_description)

        costChartView.chart.chart.apply {
            // Series and axis limits are cleared first so that repeated populateUI calls do not
            // stack a second projection line or keep stale bounds.
            removeAllDataSeries()
            getxAxis().clearMinimumMaximumValues()
            getyAxis().clearMinimumMaximumValues()
            getyAxis().setLowestMaximumValue(100.0, true)
            getxAxis().setManualDataLabelValues(null)
            // Only the first and last projection years get a label
            getxAxis().setDataSource { _, index, value ->
                if (index == 0 || index == investmentCheckup.cost.fundFees.fundFeeProjections.size - 1) {
                    "${resources.getString(R.string.year)} ${value.toInt()}"
                } else {
                    ""
                }
            }
            // Together with the label source above, only the ends of the x axis read "Year N";
            // every other index gets an empty label.
            setOnlyRenderFirstLastXAxisLabels(true)

            // The series name and every data point use the same class simple name, tying the
            // points to this one series.
            val feeProjectionDataSeries: PCDataSeries = PCLineDataSeries(InvestmentCheckupCostsFragment::class.java.simpleName,
                    null, PCFill(PCColors.NETWORTH_CREDIT), null)
            // Each projection becomes one point with its year as x and its fees as y; a last
            // projection of year 10 with fees 2500 gives point (10, 2500) labelled "Year 10".
            feeProjectionDataSeries.addDataPoints(investmentCheckup.cost.fundFees.fundFeeProjections.map {
                PCDataPoint(PCDataSeriesType.LINE, InvestmentCheckupCostsFragment::class.java.simpleName, it.year.toLong(), it.fees)
            })
            addDataSeries(feeProjectionDataSeries)

            renderChart()
        }

        holdingsAdapter.holdings = investmentCheckup.cost.fundFees.holdings
        // Sorts by header column index 1 in descending order, set after the holdings so there is
        // data to order.
        sortHeader.setSort(1, SortHeaderItem.SortDirection.SORT_DESCENDING)

        // shouldRun decides whether the tutorial continues on this screen after the UI is filled.
        if (mCostsTutorialViewModel.shouldRun) {
            // The step is shown 500 ms later on this fragment's handler, after this pass has
            // added the anchor views.
            tutorialHandler.postDelayed({
                tutorialDidUpdateStep(mCostsTutorialViewModel.tutorial)
            }, 500)
        }
    }

    override fun createVisualContentView(): View {
        chartHeaderView = ChartHeaderView(context!!)
        val chart = HeaderInjectedAnnotatedPCXYChart(context!!, chartHeaderView)
        // Zero height with weight 1 lets the chart take whatever height the caption leaves in the
        // vertical container.
        chart.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
        // The header overlay is shown only while no data point is selected
        chart.chart.delegate = AnnotatedPCXYChart.AnnotatedPCXYChartDelegate {
            // A null or empty selection restores the header overlay.
            if (it.isNullOrEmpty()) {
                chart.headerOverlay.visibility = View.VISIBLE
            } else {
                chart.headerOverlay.visibility = View.GONE
                // The first selected point's x is the projection year, so selecting x 5 shows
                // "Year 5".
                chart.chart.header.currentDateLabel.text = "Year ${it.first().x}"
            }
        }
        costChartView = chart

        val view = DefaultTextView(context!!)
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(smallPadding, smallPadding / 2, smallPadding, 0)
        }
        // The caption copies the x axis data label colour, typeface and size, with the size
        // converted from pixels to dp.
        costChartView.chart.chart.getxAxis().apply {
            view.setTextColor(dataLabelTextColor)
            view.setAdjustedFontSize(UIUtils.pixelToDP(view.context, dataLabelFont.fontSize.toInt()).toFloat())
            view.typeface = dataLabelFont.typeface
        }
        chartDescriptionView = view

        chartContainer = LinearLayout(context!!).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // The top margin is cut by half of smallPadding, the same amount the caption uses
                // as its own top margin.
                topMargin = contentPadding - (smallPadding / 2)
            }
            addView(costChartView)
            addView(chartDescriptionView)
            // On a layout where its height differs, the container resizes itself to half the
            // scroll view height, e.g. 1200 px gives 600 px.
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                if (layoutParams.height != scrollView.height / 2) {
                    layoutParams = layoutParams.apply { height = scrollView.height / 2 }
                }
            }
        }
        return chartContainer
    }

    /**
     * Maps the shared tutorial's current step to an anchor: past the last step nothing is shown,
     * steps before GRAPH send the user back to the previous screen, GRAPH points below the chart,
     * DATA points above the sort header, and any later step is centred on the root container.
     */
    override fun tutorialDidUpdateStep(tutorial: Tutorial) {
        activity?.let {
            // Any popup still showing is dismissed before the next step is chosen.
            mCostsTutorialViewModel.tutorial.dismiss(it)
            if (mCostsTutorialViewModel.tutorial.currentStep >= mCostsTutorialViewModel.tutorial.numSteps) {
                return
            } else if (mCostsTutorialViewModel.tutorial.currentStep < InvestmentCheckupCostsTutorialViewModel.InvestmentCheckupCostsTutorialStep.GRAPH.ordinal) {
                goBack()
                return
            } else if (mCostsTutorialViewModel.tutorial.currentStep == InvestmentCheckupCostsTutorialViewModel.InvestmentCheckupCostsTutorialStep.GRAPH.ordinal) {
                mCostsTutorialViewModel.tutorial.displayTutorial(it, costChartView, Gravity.BOTTOM, true)
            } else if (mCostsTutorialViewModel.tutorial.currentStep == InvestmentCheckupCostsTutorialViewModel.InvestmentCheckupCostsTutorialStep.DATA.ordinal) {
                holdingsListView.apply {
                    // findViewHolderForAdapterPosition(0)!! throws if the first holding row is not
                    // laid out, for example when the holdings list is empty.
                    findViewHolderForAdapterPosition(0)!!.itemView.let { itemView ->
                        requestChildFocus(itemView, itemView)
                    }
                }
                mCostsTutorialViewModel.tutorial.displayTutorial(it, sortHeader, Gravity.TOP, true)
            } else {
                // The last argument is false here, unlike the anchored steps, which pass true.
                mCostsTutorialViewModel.tutorial.displayTutorial(it, rootContainer, Gravity.CENTER, false)
            }
        }
    }
}
