package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.MTRNavigationViewModel
import com.bridezo.pcapandroid.pcempowermtr.ui.main.MTRInvestmentStrategyViewModel
import com.bridezo.pcapandroid.pcempowermtr.util.MTRUtils
import com.bridezo.pcapandroid.pcempowermtr.util.showToolbarBackArrow
import com.bridezo.pcapandroid.pcfinancialplanning.ui.MTRScreen
import com.bridezo.pcapandroid.util.UIUtils

/**
 * Investment strategy detail (screen MTR_ALLOCATION_SET): the enrolled accounts to pick from (when
 * there is more than one), the risk level and allocation set of the selected account, and a row
 * that opens its fund allocation. The selection is kept in MTRUtils.selectedUserAccountId, which
 * the fund allocation screen reads.
 */
class PCMTRAllocationSetFragment : BaseFragment(), PCMTRAccountSelectorView.UserAccountIdClickedListener {
    private lateinit var viewModel: MTRInvestmentStrategyViewModel
    private lateinit var navigationViewModel: MTRNavigationViewModel
    private lateinit var accountSelectorView: PCMTRAccountSelectorView
    private lateinit var accountNameView: DefaultTextView
    private lateinit var riskLevelView: DefaultTextView
    private lateinit var chartView: PCMTRAllocationSetChartListView
    private lateinit var fundAllocationButton: PCMTRNextButtonItem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        showToolbarBackArrow()
        setTitle(R.string.mtr_investment_strategy_title)

        viewModel = ViewModelProvider(requireActivity()).get(MTRInvestmentStrategyViewModel::class.java)
        navigationViewModel = ViewModelProvider(requireActivity()).get(MTRNavigationViewModel::class.java)

        val view = setupUI()
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (!isLoading) {
                updateUI()
            }
        }
        return view
    }

    private fun setupUI(): View {
        val context = requireContext()
        val gutter = UIUtils.getDimension(context, R.dimen.gutter)
        val contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(PCColors.defaultBackgroundColor())
            setPadding(0, ViewUtils.verticalGroupingOuterPadding(context), 0, ViewUtils.verticalGroupingOuterPadding(context))
        }

        accountSelectorView = PCMTRAccountSelectorView(context, this)
        contentView.addView(accountSelectorView)

        accountNameView = DefaultTextView(context).apply {
            TextViewUtils.applyScreenTitleAttributes(this)
            setPadding(gutter, ViewUtils.verticalGroupingOuterPadding(context), gutter, 0)
        }
        contentView.addView(accountNameView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        riskLevelView = DefaultTextView(context).apply {
            TextViewUtils.applyScreenSubtitleAttributes(this)
            setPadding(gutter, ViewUtils.verticalGroupingInnerPadding(context), gutter, 0)
        }
        contentView.addView(riskLevelView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        chartView = PCMTRAllocationSetChartListView(context)
        contentView.addView(chartView)

        fundAllocationButton = PCMTRNextButtonItem(context).apply {
            text = StringUtils.getResourceString(R.string.classification_type_funds)
            setOnClickListener { navigationViewModel.pushScreen(MTRScreen.MTR_FUND_ALLOCATION, false) }
        }
        contentView.addView(fundAllocationButton, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = ViewUtils.verticalGroupingOuterPadding(context)
        })

        val scrollView = ScrollView(context)
        scrollView.addView(contentView)
        rootView.addView(scrollView, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Data that finished loading before the observer was attached.
        updateUI()
    }

    override fun onUserAccountIdClicked(userAccountId: Long) {
        MTRUtils.selectedUserAccountId = userAccountId
        updateUI()
    }

    private fun updateUI() {
        val accounts = viewModel.getUserAccounts()
        // The selection falls back to the first enrolled account.
        val selected = accounts.find { it.userAccountId == MTRUtils.selectedUserAccountId } ?: accounts.firstOrNull()
        MTRUtils.selectedUserAccountId = selected?.userAccountId
        val data = viewModel.getResourceData(selected?.userAccountId) ?: return

        accountSelectorView.visibility = if (accounts.size > 1) View.VISIBLE else View.GONE
        accountSelectorView.setAccounts(accounts)
        accountNameView.text = selected?.name ?: ""
        riskLevelView.text = data.riskLevel
        chartView.setData(data.allocationSetData)
        fundAllocationButton.visibility = if (data.fundAllocationData.isEmpty() && data.restrictedFundAllocationData.isEmpty()) View.GONE else View.VISIBLE
    }
}
