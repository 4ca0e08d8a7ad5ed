/*
 * Shows retirement savings progress as a detail card that holds a hidden arc chart, fed by a view
 * model scoped to the activity. onCreateView fetches the shared view models, starts watching the
 * loading flag and builds the view. onResume calls startFeature, which draws any data already held
 * and then asks the view model to query. When loading turns false, updateUI draws again. The click
 * listener is read only when the view is built, so setClickListener counts only if it is called
 * before onCreateView.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.main.FPSectionDetailView
import com.bridezo.pcapandroid.util.ApplicationUtils
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.axis.PCAxisPlacement
import com.bridezo.peacock.chart.PCArcChart
import com.bridezo.peacock.core.PCFill

open class SPRetirementSavingsSectionFragment() : BaseFragment() {

    private lateinit var fRetirementSaving: FPSectionDetailView
    private lateinit var fThumbnailsChart: PCArcChart

    /**
     * Read once, when the fragment is constructed, from the application context, so it does not
     * need the fragment to be attached.
     */
    private val BAR_WIDTH = UIUtils.getDimension(ApplicationUtils.getApplicationContext(),
      R.dimen.thumbnail_arc_chart_bar_width)
    private lateinit var mViewModel: SPRetirementSavingsViewModel
    private lateinit var mNavigationViewModel: FPNavigationViewModel
    private var mListener: View.OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both view models are scoped to the activity, so other fragments in the same activity
        // share these instances and their loading state.
        mViewModel = ViewModelProvider(requireActivity()).get(SPRetirementSavingsViewModel::class.java)
        mNavigationViewModel = ViewModelProvider(requireActivity()).get(FPNavigationViewModel::class.java)
        mViewModel.isLoading().observe(viewLifecycleOwner, { isLoading: Boolean? ->
            if (isLoading != null && !isLoading) {
                updateUI()
            }
        })
        return setupUI()
    }

    private fun setupUI(): View? {
        // mListener is captured here, so a listener set after this call is not passed to the card.
        fRetirementSaving = FPSectionDetailView(context!!, "", R.string.link_account, -1, mListener)
        fRetirementSaving.setId(R.id.fp_retirement_savings_detail)
        fThumbnailsChart = PCArcChart(fRetirementSaving.context)
        fThumbnailsChart.setArcBackgroundFill(PCFill(PCColors.dividerColor()))
        fThumbnailsChart.axis.placement = PCAxisPlacement.PRE
        // Kept hidden until updateUI finds resource data, so an empty arc is never shown.
        fThumbnailsChart.visibility = View.GONE
        fThumbnailsChart.axis.numAxisPoints = 1

        fRetirementSaving.addChart(fThumbnailsChart)
        fRetirementSaving.setTitle(mViewModel.title)
        fRetirementSaving.setSideValue("")
        return fRetirementSaving
    }

    override fun onResume() {
        super.onResume()
        startFeature()
    }

    /**
     * Draws cached data first so the card is not blank, then queries; the loading observer redraws
     * when the query ends.
     */
    open fun startFeature() {
        updateUI()
        mViewModel.queryAPI()
    }

    fun setClickListener(listener: View.OnClickListener) {
        mListener = listener
    }

    private fun updateUI() {
        fRetirementSaving.setTitle(mViewModel.getTitle())
        // A null result leaves the earlier values and the chart's visibility unchanged.
        mViewModel.getResourceData(true)?.let {
            fRetirementSaving.setValue(it.currentValue)
            fRetirementSaving.setSubTitle(it.targetValue)
            // updateUI runs on every resume and every completed load, so old series are cleared to
            // avoid stacking duplicates.
            fThumbnailsChart.removeAllDataSeries()
            // Passes the target as the lowest maximum and 0 as the highest minimum, so a target of
            // 500000 gives a scale reaching at least 0 to 500000.
            fThumbnailsChart.axis.setLowestMaximumHighestMinimumValues(it.targetValueDouble, 0.0, true)
            for (series in it.mChartSeries) {
                series.setBarWidth(BAR_WIDTH.toFloat())
                fThumbnailsChart.addDataSeries(series)
            }
            fThumbnailsChart.visibility = View.VISIBLE
        }
    }
}
