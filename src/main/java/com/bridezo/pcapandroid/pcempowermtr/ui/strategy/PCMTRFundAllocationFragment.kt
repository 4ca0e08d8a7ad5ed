/*
 * Builds a scrolling fund-allocation screen in code and fills it from an activity-scoped
 * MTRInvestmentStrategyViewModel for the account in MTRUtils.selectedUserAccountId. onCreateView
 * creates the view tree through setupUI and addViews, and updateUI then copies header texts, chart
 * data and restricted-asset data into those views. updateUI runs once from onViewCreated and again
 * each time isLoading turns false, so it must never run before the lateinit views are assigned.
 * When the view model has no resource data for the account, updateUI returns early and the views
 * keep whatever they last showed.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.model.FunnelAttributes
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.main.MTRInvestmentStrategyViewModel
import com.bridezo.pcapandroid.pcempowermtr.util.MTRUtils
import com.bridezo.pcapandroid.pcempowermtr.util.showToolbarBackArrow
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.util.UIUtils

class PCMTRFundAllocationFragment : BaseFragment() {
    private lateinit var headerTitle: DefaultTextView
    private lateinit var headerSubtitle: DefaultTextView
    private lateinit var chartView: PCMTRFundAllocationChartListView
    private lateinit var restrictedAssetsView: PCMTRRestrictedFundAllocationListView
    private lateinit var viewModel: MTRInvestmentStrategyViewModel
    private lateinit var navigationViewModel: FPNavigationViewModel
    private lateinit var contentLinearLayout: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        showToolbarBackArrow()

        // Taken from the activity's store, so fragments of the same activity that ask the same way
        // share this instance and its loading state.
        viewModel =
            ViewModelProvider(requireActivity()).get(MTRInvestmentStrategyViewModel::class.java)

        // Registered before setupUI, but LiveData only delivers once viewLifecycleOwner is
        // started, which is after the views below exist; each false value refreshes the screen.
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (!isLoading) {
                updateUI()
            }
        }
        // A generic title until updateUI replaces it with the selected account's name.
        setTitle(R.string.classification_type_funds)
        return setupUI()
    }

    private fun setupUI(): View {
        contentLinearLayout = LinearLayout(requireContext())
        contentLinearLayout.setPadding(0, UIUtils.dpToPixel(requireContext(), 32),0,0)
        contentLinearLayout.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        contentLinearLayout.setBackgroundColor(PCColors.defaultBackgroundColor())
        contentLinearLayout.orientation = LinearLayout.VERTICAL
        val scrollView = ScrollView(requireContext())
        scrollView.addView(contentLinearLayout)
        // Must follow the creation of contentLinearLayout, since addViews adds every child into
        // it.
        addViews()
        // The scroll view fills rootView, which is what the fragment returns as its view.
        rootView.addView(
                scrollView, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )
        )
        return rootView
    }

    private fun addViews() {
        // Shared by headerTitle and headerSubtitle, although the subtitle is added later with its
        // own params carrying a 10dp top margin.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        headerTitle = DefaultTextView(requireContext())
        headerTitle.layoutParams = layoutParams
        TextViewUtils.applyScreenTitleAttributes(headerTitle)
        headerSubtitle = DefaultTextView(requireContext())
        headerSubtitle.layoutParams = layoutParams

        val headerContainer = LinearLayout(requireContext())
        headerContainer.orientation = LinearLayout.VERTICAL
        // Only the start edge is inset by the gutter, so the header text lines up with the list
        // rows below.
        headerContainer.setPadding(UIUtils.getDimension(requireContext(),R.dimen.gutter),0,0,0)

        headerContainer.addView(headerTitle)
        val headerSubtitleParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        headerSubtitleParams.setMargins(0,UIUtils.dpToPixel(requireContext(),10),0,0)
        headerContainer.addView(
            headerSubtitle, headerSubtitleParams
        )

        contentLinearLayout.addView(headerContainer)
        chartView = PCMTRFundAllocationChartListView(requireContext())
        contentLinearLayout.addView(chartView)

        restrictedAssetsView = PCMTRRestrictedFundAllocationListView(requireContext())
        // Visible by default; updateUI hides it when there are no restricted funds.
        restrictedAssetsView.visibility = View.VISIBLE
        val restrictedAssetsLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        restrictedAssetsLayoutParams.setMargins(
            0,
            ViewUtils.verticalGroupingOuterPadding(context),
            0,
            0
        )
        contentLinearLayout.addView(restrictedAssetsView, restrictedAssetsLayoutParams)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateUI()
    }

    private fun updateUI() {
        // A null selection is passed through to getResourceData as null.
        val userAccountId: Long? = MTRUtils.selectedUserAccountId
        val data = viewModel.getResourceData(userAccountId) ?: return
        // For the name lookup a null id becomes 0L.
        setTitle(viewModel.getUserAccountById(userAccountId ?: 0L)?.name)

        // MTR-enrolled users see both title and summary; every other status hides the title and
        // shows the online-advice summary. Nothing here sets the title visible again once it is
        // hidden.
        if (viewModel.enrollmentStatus == FunnelAttributes.EmpowerMTREnrollmentStatus.EMPOWER_MTR_ENROLLMENT_STATUS_MTR) {
            headerTitle.text =
                StringUtils.getResourceString(R.string.mtr_strategy_content_title)
            headerSubtitle.text =
                StringUtils.getResourceString(R.string.mtr_strategy_content_summary)
        } else {
            headerTitle.visibility = View.GONE
            headerSubtitle.text =
                StringUtils.getResourceString(R.string.mtr_online_advice_strategy_content_summary)
        }

        chartView.setData(data.fundAllocationData)
        // An empty restricted list hides the whole section, header included, instead of showing an
        // empty table.
        if (data.restrictedFundAllocationData.isEmpty()) {
            restrictedAssetsView.visibility = View.GONE
        } else {
            restrictedAssetsView.visibility = View.VISIBLE
            restrictedAssetsView.setData(data.restrictedFundAllocationData)
        }
    }
}
