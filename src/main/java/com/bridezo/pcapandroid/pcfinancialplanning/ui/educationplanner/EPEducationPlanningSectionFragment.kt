/*
 * Hosts the education-planning summary section on the financial planning screen. onCreateView gets
 * a fragment-scoped view model and builds a section detail view holding a hidden goals chart. The
 * view model's loading flag drives redraws. Each resume redraws from the view model's current
 * state and then queries again; once loading turns false, the header values and chart data are
 * refreshed. Dismissing sets a flag on the view model, which hides the fragment's view on every
 * later redraw.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.main.FPSectionDetailView

class EPEducationPlanningSectionFragment : BaseFragment() {
    private lateinit var mViewModel: EPEducationPlanningSectionViewmodel
    private lateinit var mNavigationViewModel: FPNavigationViewModel
    private lateinit var fEducationPlanning: FPSectionDetailView
    private lateinit var fThumbnailsChart: PCEducationGoalsChart
    /**
     * Must be set through setClickListener before onCreateView runs, because setupUI passes it to
     * the detail view only when that view is constructed; a later call does not reach the existing
     * view.
     */
    private var mListener: View.OnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mViewModel = ViewModelProvider(this).get(EPEducationPlanningSectionViewmodel::class.java)
        mNavigationViewModel = ViewModelProvider(requireActivity()).get(
            FPNavigationViewModel::class.java
        )

        // Null and true emissions are ignored, and each false emission redraws the section.
        mViewModel.isLoading().observe(viewLifecycleOwner) { isLoading ->
            isLoading?.let {
                if (!it) {
                    updateUI()
                }
            }
        }

        return setupUI()
    }

    fun setupUI(): View {
        val description = StringUtils.getResourceString(R.string.ep_education_section_description)
        val dismissListener = View.OnClickListener {
            AnalyticsManager.getInstance().clickGenericButton(
                context,
                "Dismiss Education Planner Module",
                null,
                "Education Planner",
                null,
                "SOURCE_SAVING_PLANNER_PAGE"
            )
            // Kept on the view model, which outlives configuration changes, so later redraws keep
            // the section hidden.
            mViewModel.isDismissed = true
            updateUI()
        }
        fEducationPlanning = FPSectionDetailView(
            requireContext(), description, R.string.ep_add_education_goal_button,
            R.id.fp_education_planning_button,
            mListener, dismissListener
        )
        fEducationPlanning.id = R.id.fp_education_planning_detail

        // Starts hidden and is shown only once the view model holds planner data.
        fThumbnailsChart =
            PCEducationGoalsChart(fEducationPlanning.context, true).apply{
                visibility=View.GONE
            }
        fEducationPlanning.addChart(fThumbnailsChart)

        fEducationPlanning.setTitle(mViewModel.title)
        fEducationPlanning.setSideValue(StringUtils.getResourceString(com.bridezo.pcapandroid.pcfinancialplanning.R.string.ep_projected))
        return fEducationPlanning
    }

    fun updateUI() {
        // Checked first, so a dismissed section stays hidden through every later resume and
        // finished load.
        if (mViewModel.isDismissed) {
            // view is null until onCreateView has returned, so a redraw before then changes
            // nothing here.
            view?.visibility = View.GONE
            return
        }

        view?.visibility = View.VISIBLE
        fEducationPlanning.showNAView(mViewModel.shouldShowNAView())

        if (mViewModel.hasData()) {
            mViewModel.getHeaderData()?.let {
                fEducationPlanning.setValue(it.value)
                val subTitle = StringUtils.getResourceString(R.string.ep_desired, it.subValue)
                fEducationPlanning.setSubTitle(subTitle)
            }

            mViewModel.collegePlanner?.let {
                fThumbnailsChart.updateChartData(it)
                fThumbnailsChart.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        startFeature()
    }


    /**
     * Redraws from the data already held before querying, so cached values appear at once; the
     * loading observer redraws again when the query finishes.
     */
    fun startFeature() {
        updateUI()
        mViewModel.queryAPI()
    }

    fun setClickListener(listener: View.OnClickListener) {
        mListener = listener
    }
}
