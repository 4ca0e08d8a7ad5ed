/*
 * Shows the emergency fund chart and an optional funding button, with overflow menu actions to
 * edit the monthly budget or the accounts counted toward the fund. The base fragment calls the
 * hooks setupResourceView and setupSummary, which build the chart and the button. updateUI then
 * copies resourceData from the view model into the legend, the chart and the button's visibility.
 * Editing accounts is started for a result, and a successful result makes the view model reload
 * its data.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager
import com.bridezo.pcapandroid.core.ui.ActivityRequestCode
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.spending.SetTargetSpendingFragment
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.delegate.delegate.PCAppRouterManagerDelegate
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.util.UIUtils

open class SPEmergencyFundFragment : SPDetailBaseFragment() {
    private lateinit var chartView: SPEmergencyFundChart
    private lateinit var button: Button

    override fun initializeModel(): SPDetailBaseViewModel {
        // Scoped to the activity, not the fragment, so other fragments in the same activity get
        // the same SPEmergencyFundViewModel, and it outlives this fragment's view.
        return ViewModelProvider(requireActivity()).get(SPEmergencyFundViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.add(
            Menu.NONE,
            R.id.menu_edit_budget,
            Menu.CATEGORY_SECONDARY,
            R.string.set_monthly_budget
        ).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        menu.add(
            Menu.NONE,
            R.id.menu_edit_accounts,
            Menu.CATEGORY_SECONDARY,
            R.string.savings_planner_emergency_fund_edit_accounts
        ).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            R.id.menu_edit_budget -> {
                // Started without a result, so nothing here reloads the data after the budget is
                // edited.
                TimeoutToolbarActivity.displayFragment(
                    requireContext(),
                    SetTargetSpendingFragment::class.java,
                    TimeoutToolbarActivity.softInputMode(true),
                    Bundle()
                )
                true
            }
            R.id.menu_edit_accounts -> {
                // The class's simple name passed here is the same string that onActivityResult
                // reads as the boolean extra key.
                TimeoutToolbarActivity.displayFragmentForResult(
                    this,
                    SPEmergencyFundAccountsFragment::class.java,
                    TimeoutToolbarActivity.softInputMode(true),
                    Bundle(),
                    SPEmergencyFundAccountsFragment::class.java.simpleName
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setupResourceView() {
        // The !! throws if the fragment is not attached to a context yet.
        chartView = SPEmergencyFundChart(context!!, R.string.emergency_fund_title)
        chartView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            UIUtils.getDimension(chartView.context, R.dimen.debt_paydown_chart_height)
        )

        rootContainer.addView(chartView)
    }

    override fun setupSummary() {
        super.setupSummary()
        button = ButtonUtils.rectButtonWithTitle(context, R.string.emergency_fund_button_text, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true)
        ButtonUtils.setButtonLayoutParamMargins(button, true, false)
        // The button stays hidden until updateUI sees showButton set to true.
        button.visibility = View.GONE
        button.setOnClickListener {
            (BaseAppRouterManager.getInstance() as? PCAppRouterManagerDelegate)?.goToPCBFundAccount(activity as BaseToolbarActivity?, -1L, "SOURCE_SAVING_PLANNER_PAGE")
        }
        rootContainer.addView(button)
    }

    override fun updateUI() {
        super.updateUI()
        // This depends on setupResourceView and setupSummary having already run, because chartView
        // and button are lateinit. When resourceData is null, the chart and button keep their
        // previous state.
        val resourceData = (mViewModel as SPEmergencyFundViewModel).resourceData
        resourceData?.run {
            chartView.setLegendValue(cashInBankAccounts, targetEmergencyFund)
            chartView.updateChart(dataPointList, targetEmergencyFundFrom, targetEmergencyFundTo)

            button.visibility = if (showButton) View.VISIBLE else View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only an UPDATE_VALUE request with RESULT_OK counts. A null intent or a missing extra
        // leaves successful as null or false, and the data is not reloaded.
        if (requestCode == ActivityRequestCode.UPDATE_VALUE.ordinal && resultCode == Activity.RESULT_OK) {
            val successful = intent?.getBooleanExtra(SPEmergencyFundAccountsFragment::class.java.simpleName, false)
            if (successful == true) {
                (mViewModel as SPEmergencyFundViewModel).updateData()
            }
        }
    }
}
