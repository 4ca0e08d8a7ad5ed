/*
 * Shows an emergency fund card whose thumbnail bar chart of balances carries a target annotation,
 * filled from the activity-scoped SPEmergencyFundViewModel. setupUI builds the FPSectionDetailView
 * with a link-account prompt, a hidden chart whose x labels are month abbreviations, and the
 * initial N/A state from hasCashAccount. On every start startFeature redraws from the data already
 * held, queries, and registers the loading observer. When loading turns false, updateUI rebuilds
 * the chart from scratch, so it is safe to call repeatedly.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner.SPEmergencyFundViewModel
import com.bridezo.peacock.annotation.PCAnnotationPlacement
import com.bridezo.peacock.axis.PCAxisScaleType
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries
import java.util.EnumSet

/**
 * Class for displaying an emergency fund section
 *
 */
class SPEmergencyFundSectionFragment : BaseFragment() {

    private var mListener: View.OnClickListener? = null
    private lateinit var mViewModel: SPEmergencyFundViewModel
    private lateinit var mNavigationViewModel: FPNavigationViewModel
    private lateinit var fEmergencyFund: FPSectionDetailView
    private lateinit var fThumbnailsChart: DefaultPCXYChart
    /**
     * Kept in a field so every startFeature call registers the same instance; LiveData ignores
     * re-adding an observer already attached to the same owner.
     */
    private val mLoadingObserver = Observer<Boolean> {
        it?.let { isLoading ->
            if (!isLoading) {
                updateUI()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewModel = ViewModelProvider(requireActivity()).get(SPEmergencyFundViewModel::class.java)
        mNavigationViewModel = ViewModelProvider(requireActivity()).get(FPNavigationViewModel::class.java)
        return setupUI()
    }

    private fun setupUI(): View {
        // mListener is read here once, so a listener set after the view is created does not reach
        // the button.
        fEmergencyFund = FPSectionDetailView(
            context!!,
            StringUtils.getResourceString(R.string.emergency_fund_link_account_message),
            R.string.link_account,
            R.id.fp_emergency_fund_button,
            mListener
        )
        fEmergencyFund.id = R.id.fp_emergency_fund_detail

        fThumbnailsChart = DefaultPCXYChart(fEmergencyFund.context)
        fThumbnailsChart.getxAxis().axisScaleType = PCAxisScaleType.LINEAR
        fThumbnailsChart.setxAxisLabelDateFormat("MMM")

        fThumbnailsChart.setThumbnail(true)
        // Shown only once updateUI has resource data to plot.
        fThumbnailsChart.visibility = View.GONE

        fEmergencyFund.addChart(fThumbnailsChart)

        fEmergencyFund.setTitle(StringUtils.getResourceString(R.string.emergency_fund))
        fEmergencyFund.setSideValue("")

        fEmergencyFund.showNAView(!mViewModel.hasCashAccount())

        return fEmergencyFund
    }

    override fun onStart() {
        super.onStart()
        startFeature()
    }

    fun startFeature() {
        // Shows the data already held before querying; the loading observer redraws when loading
        // finishes, and null or true values are ignored.
        updateUI()
        mViewModel.queryAPI()
        // The owner is the fragment rather than its view lifecycle, so the observer stays
        // registered until the fragment itself is destroyed.
        mViewModel.isLoading().observe(this, mLoadingObserver)
    }

    fun setClickListener(listener: View.OnClickListener) {
        mListener = listener
    }

    fun updateUI() {
        if (!mViewModel.hasCashAccount()) {
            fEmergencyFund.showNAView(true)
        } else {
            fEmergencyFund.showNAView(false)
            // With null resource data the card leaves the N/A view off but keeps its earlier
            // values and chart state.
            mViewModel.getResourceData()?.let {
                fEmergencyFund.setValue(it.cashInBankAccounts)

                fEmergencyFund.setSubTitle(StringUtils.getResourceString(R.string.emergency_fund_target, it
                        .targetEmergencyFund))

                with(fThumbnailsChart) {
                    // Each redraw clears the bars, the target annotation and the axis limits left
                    // by the previous draw, then applies the y-axis bounds 100.0 and 0.0. Without
                    // this, repeated loads would stack series and annotations.
                    removeAllDataSeries()
                    getyAxis().removeAllAnnotations()
                    getxAxis().clearMinimumMaximumValues()
                    getyAxis().clearMinimumMaximumValues()
                    getyAxis().setLowestMaximumHighestMinimumValues(100.0, 0.0, true)
                    getxAxis().setManualDataLabelValues(null)

                    val serie = PCBarDataSeries(
                            "EMERGENCY_FUND_BALANCE",
                            null,
                            PCFill(PCColors.CURRENT_USER_DATA),
                            null

                    )
                    serie.addDataPoints(it.dataPointList)
                    addDataSeries(serie)

                    // Placed at targetEmergencyFundTo, with targetEmergencyFundFrom as its
                    // boundary value and the label to the right. Fill and stroke both use the
                    // positive color at 0.20 alpha, so the target shows faintly behind the bars.
                    val annotation = getyAxis().addTextAnnotation(context, null, it.targetEmergencyFundTo,
                            EnumSet.of(PCAnnotationPlacement.RIGHT))
                    annotation.annotationId = "EMERGENCY_FUND_TARGET"
                    annotation.boundaryValue = it.targetEmergencyFundFrom
                    annotation.valueFill = PCFill(PCColors.colorWithAlpha(PCColors.POSITIVE_COLOR, 0.20f))
                    annotation.valueStroke.color = PCColors.colorWithAlpha(
                            PCColors.POSITIVE_COLOR,
                            0.20f
                    )

                    // Renders explicitly after the series and annotation change, and only then
                    // makes the chart visible, so a half-built chart isn't shown.
                    renderChart()
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
