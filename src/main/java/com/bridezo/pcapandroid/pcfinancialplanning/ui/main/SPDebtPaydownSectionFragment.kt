/*
 * Shows a debt paydown card with a small line chart, filled from the SPDebtPaydownViewModel held
 * by the host activity, which any other fragment of that activity can share. setupUI builds an
 * FPSectionDetailView that carries a link-account prompt and a hidden thumbnail chart, and sets
 * the initial N/A state from hasDebtAccount. On each resume startFeature first redraws from the
 * data already held, then calls queryAPI. The loading observer registered in onCreateView redraws
 * again when loading turns false.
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
import com.bridezo.pcapandroid.core.util.PCChartUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner.SPDebtPaydownViewModel
import com.bridezo.peacock.axis.PCAxisScaleType
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries

/**
 * Class for displaying a debt paydown section
 *
 */
class SPDebtPaydownSectionFragment : BaseFragment() {

    /**
     * Read only inside setupUI, so setClickListener must run before onCreateView for the section
     * button to get this listener.
     */
    private var mListener: View.OnClickListener? = null
    private lateinit var mViewModel: SPDebtPaydownViewModel
    private lateinit var mNavigationViewModel: FPNavigationViewModel
    private lateinit var fDebtPaydown: FPSectionDetailView
    private lateinit var fThumbnailsChart: DefaultPCXYChart

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewModel = ViewModelProvider(requireActivity()).get(SPDebtPaydownViewModel::class.java)
        mNavigationViewModel = ViewModelProvider(requireActivity()).get(FPNavigationViewModel::class.java)
        // Bound to the view lifecycle, so the observer is dropped with the view; only a false
        // value redraws, and null or true values are ignored.
        mViewModel.isLoading().observe(viewLifecycleOwner, Observer<Boolean> {
            if (it != null) {
                if (!it) {
                    updateUI()
                }
            }
        })
        return setupUI()
    }

    private fun setupUI(): View {
        fDebtPaydown = FPSectionDetailView(
                context!!,
                StringUtils.getResourceString(R.string.debt_payment_link_account_message),
                R.string.link_account,
                R.id.fp_debt_paydown_button,
                mListener
        )
        fDebtPaydown.id = R.id.fp_debt_paydown_detail

        // The chart uses the section view's context so that it matches the card it is added to.
        fThumbnailsChart = DefaultPCXYChart(fDebtPaydown.context)
        fThumbnailsChart.onlyRenderFirstLastXAxisLabels = true
        fThumbnailsChart.getxAxis().axisScaleType = PCAxisScaleType.LINEAR
        PCChartUtils.setDefaultNoBalanceData(fThumbnailsChart)

        fThumbnailsChart.setThumbnail(true)
        // Stays hidden until updateUI adds a series from a non-empty data list; with empty or null
        // resourceData the card shows no chart.
        fThumbnailsChart.visibility = View.GONE

        fDebtPaydown.addChart(fThumbnailsChart)

        fDebtPaydown.setTitle(StringUtils.getResourceString(R.string.debt_paydown))

        // Reflects whatever account state the view model holds before any query in this fragment;
        // updateUI corrects it after loading.
        fDebtPaydown.showNAView(!mViewModel.hasDebtAccount())

        return fDebtPaydown
    }

    override fun onResume() {
        super.onResume()
        startFeature()
    }

    /**
     * Public so the host can force a refresh as well as onResume; the held data is drawn first, so
     * the card isn't blank while the query runs.
     */
    fun startFeature() {
        updateUI()
        mViewModel.queryAPI()
    }

    fun setClickListener(listener: View.OnClickListener) {
        mListener = listener
    }

    private fun updateUI() {
        if (!mViewModel.hasDebtAccount()) {
            fDebtPaydown.showNAView(true)
        } else {
            fDebtPaydown.showNAView(false)
            // headerData may still be null before the first response; the header text then keeps
            // its previous values.
            mViewModel.headerData?.let {
                fDebtPaydown.setValue(it.subValue)
                fDebtPaydown.setSideValue(StringUtils.getResourceString(R.string.this_year))
                fDebtPaydown.setSubTitle(StringUtils.getResourceString(R.string.debt_paydown_remaining, it.value))
            }
            mViewModel.resourceData?.let {
                if (it.isNotEmpty()) {
                    // Clears the previous line first, so repeated loads replace the series rather
                    // than stacking copies.
                    fThumbnailsChart.removeAllDataSeries()

                    val serie = PCLineDataSeries(
                            "DEBT_PAYDOWN_CHART",
                            null,
                            PCFill(PCColors.NETWORTH_LOAN),
                            null
                    )
                    serie.addDataPoints(mViewModel.resourceData)

                    fThumbnailsChart.addDataSeries(serie)
                    fThumbnailsChart.visibility = View.VISIBLE
                }
            }

        }
    }
}
