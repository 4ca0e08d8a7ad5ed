/*
 * Shows the investment strategy card on the retirement dashboard. On creation it builds an
 * FPSectionDetailView with a hidden circle chart and a "data not available" value. When the
 * activity-scoped MTRInvestmentStrategyViewModel reports that loading has finished, it fills in
 * the risk level and subtitle and draws the allocation chart. The click listener is only read
 * while the view is built, so setClickListener must be called before onCreateView to take effect.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.MTRNavigationViewModel
import com.bridezo.pcapandroid.pcempowermtr.util.PCMTRViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.ui.main.FPSectionDetailView
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.chart.PCCircleChart
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.core.utils.PCMathUtils

class MTRInvestmentStrategySectionFragment : BaseFragment() {

    private lateinit var mViewModel: MTRInvestmentStrategyViewModel
    private lateinit var mNavigationViewModel: MTRNavigationViewModel
    private lateinit var thumbnailChart: PCCircleChart
    private lateinit var investmentStrategyLayout: FPSectionDetailView
    private var mListener: View.OnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoping to the activity shares one view model instance with other fragments of the same
        // activity.
        mViewModel = ViewModelProvider(requireActivity()).get(
            MTRInvestmentStrategyViewModel::class.java
        )
        mNavigationViewModel = ViewModelProvider(requireActivity())
            .get(MTRNavigationViewModel::class.java)

        // Only a false value triggers a refresh. A true value leaves whatever is currently
        // displayed.
        mViewModel.isLoading.observe(viewLifecycleOwner, {
            if (!it) {
                updateUI()
            }
        })

        // Observation is registered before the view exists. This works because LiveData delivers
        // to a viewLifecycleOwner observer only once that lifecycle is started, by which time
        // setupUI has returned.
        return setupUI()
    }

    private fun setupUI(): View {
        investmentStrategyLayout = FPSectionDetailView(
            requireContext(),
            StringUtils.getResourceString(R.string.emergency_fund_link_account_message),
            R.string.link_account,
            R.id.mtr_investment_strategy_detail,
            mListener
        )
        investmentStrategyLayout.setId(R.id.mtr_investment_strategy_detail)

        // The chart stays invisible until updateUI has data to draw.
        thumbnailChart = PCCircleChart(investmentStrategyLayout.context).apply {
            visibility = View.GONE
            setBackgroundFill(PCFill(0))
            setCircleBackgroundFill(null)
            startAngle = PCMathUtils.ANGLE_DEGREES_TOP
        }
        investmentStrategyLayout.addChart(
            thumbnailChart,
            UIUtils.getDimension(
                investmentStrategyLayout.context,
                com.bridezo.pcapandroid.pcfinancialplanning.R.dimen.thumbnail_width
            )
        )
        // The title comes from the view model at build time and is not updated later.
        investmentStrategyLayout.setTitle(mViewModel.title)
        investmentStrategyLayout.setSideValue("")
        // This placeholder stays until updateUI finds resource data.
        investmentStrategyLayout.setValueWithFontSize(
            StringUtils.getResourceString(com.bridezo.pcapandroid.pcfinancialplanning.R.string.data_not_available),
            DefaultTextView.getDefaultTextSize(),
            5
        )
        return investmentStrategyLayout
    }

    fun setClickListener(listener: View.OnClickListener) {
        // The listener is only stored, and setupUI passes it to the layout's constructor.
        mListener = listener
    }

    private fun updateUI() {
        // With no resource data, the placeholder text and hidden chart remain.
        val defaultResourceData = mViewModel.defaultResourceData ?: return
        investmentStrategyLayout.setValueWithFontSize(
            defaultResourceData.riskLevel,
            DefaultTextView.getDefaultTextSize(),
            5
        )
        investmentStrategyLayout.setSubTitle(mViewModel.subtitle)
        // Clearing the old series first keeps repeated loading completions from stacking duplicate
        // series on the chart.
        thumbnailChart.removeAllDataSeries()
        thumbnailChart.addMultipleDataSeries(
            PCMTRViewUtils.parseToDataSeries(defaultResourceData.allocationSetData)
        )
        thumbnailChart.renderChart()
        thumbnailChart.visibility = View.VISIBLE
    }
}
