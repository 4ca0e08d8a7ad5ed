/*
 * Drives a savings-planner form for a yearly withdrawal plan, built from one prompt derived from
 * retirement cash-flow data. initializePrompts reuses the forecast manager's cached cash flow when
 * its status includes REFRESHED. Otherwise it queries the data behind a loader, and on error it
 * builds the prompt from null instead. A custom list adapter reacts to the "syncWithRP" toggle by
 * locking or unlocking the "target" field. onSubmit sends the whole prompt list back through the
 * same singleton manager and reports success or failure to analytics.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.view.View
import android.widget.EditText
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.model.DataStatus
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.FormFieldPart
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.ui.forms.EditPromptListAdapter
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.BaseForecastManager
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.retirementplanner.RetirementCashFlow
import com.bridezo.pcapandroid.util.FormatNumberUtils

class SPYearlyWithdrawalPlanFragment : SPBaseYearlyPlanFragment() {
    override fun navigationItemTitleId(): Int {
        return R.string.savings_planner_yearly_withdrawal_plan_title
    }

    override fun promptsViewHeaderTitleId(): Int {
        return -1
    }

    override fun createPromptsListAdapter() {
        super.createPromptsListAdapter()
        // The base call runs first and this anonymous adapter then replaces promptsListAdapter, so
        // promptsView must be pointed at the new instance afterward.
        promptsListAdapter = object : EditPromptListAdapter(context) {

            override fun didEndEditing(formEditPromptView: FormEditPromptView, promptPartId: String) {
                when (promptPartId) {
                    "syncWithRP" -> {
                        // When synced with the retirement planner, the target is locked to the dashboard value
                        val syncChecked = formEditPromptView.prompt.parts[1].value == "true"
                        // Parts are read by position: index 0 holds the target amount and index 1
                        // the sync flag, stored as the string "true" when checked.
                        val targetPart = formEditPromptView.prompt.parts[0] as FormFieldPart
                        val targetView = promptsView.findViewWithTag<View>("target")
                        // If no view tagged "target" exists or it is not an EditText, nothing
                        // changes, not even the stored part value.
                        if (targetView is EditText) {
                            if (syncChecked) {
                                targetPart.value = FormatNumberUtils.formatCurrency(formEditPromptView.prompt.dashboardValue, false, false, false, 0)
                                targetView.isEnabled = false
                            } else {
                                targetView.isEnabled = true
                            }
                            // Runs in both branches, so unchecking keeps showing the last synced
                            // amount but makes it editable again.
                            targetView.setText(targetPart.value)
                        }
                    }
                    else -> super.didEndEditing(formEditPromptView, promptPartId)
                }
            }
        }
        promptsView.adapter = promptsListAdapter
    }

    override fun initializePrompts() {
        val forecastManager = ForecastManager.getInstance()
        if (forecastManager.retirementCashflowDataStatus
                .contains(DataStatus.REFRESHED)) {
            val prompts = ArrayList<FormField>()
            // On the cached path no loader is shown, and the prompt is built straight from the
            // manager's stored data.
            prompts.add(RetirementCashFlow.getPrompt(forecastManager.retirementCashFlowData))
            refreshPrompts(prompts)
        } else {
            displayLoader(true)
            forecastManager.queryRetirementCashFlow(object : BaseForecastManager.QueryRetirementCashFlowListener {
                override fun onQueryRetirementCashFlowComplete(retirementCashFlow: RetirementCashFlow?) {
                    displayLoader(false)
                    val prompts = ArrayList<FormField>()
                    prompts.add(RetirementCashFlow.getPrompt(retirementCashFlow))
                    refreshPrompts(prompts)
                }

                override fun onQueryRetirementCashFlowError(errorCode: Int, errorMessage: String?, errors: List<PCError>?) {
                    displayLoader(false)
                    val prompts = ArrayList<FormField>()
                    // A failed query still renders the form, using the prompt produced for a null
                    // cash flow rather than showing an error.
                    prompts.add(RetirementCashFlow.getPrompt(null))
                    refreshPrompts(prompts)
                }
            })
        }
    }

    override fun onSubmit(inActiveContext: Boolean) {
        preSubmitPrompts()

        displayLoader(true)

        val forecastManager = ForecastManager.getInstance()
        // The full prompt list held by the adapter is sent as the submission payload.
        val params = promptsListAdapter.listData as ArrayList<FormField>
        forecastManager.setRetirementCashflow(params, object : RemoteCallListener {
            override fun onRemoteCallComplete(response: Any?) {
                // A non-null result is the manager's validation error message.
                if (response != null) { onRemoteCallError(-1, response.toString(), emptyList()); return }
                // Analytics are posted before onSubmitComplete on success; the error path below
                // also posts them, with false.
                postSubmitFormAnalytics(true)
                onSubmitComplete()
            }

            override fun onRemoteCallError(errorCode: Int, errorMessage: String?, errors: List<PCError>) {
                displayLoader(false)
                postSubmitFormAnalytics(false)
                // Manager failures and the validation messages rerouted from onRemoteCallComplete
                // both end here, hiding the loader and showing errorMessage in a dialog.
                AlertUtils.displayGenericErrorDialog(activity, errorMessage, false)
            }
        })
    }

    override fun sendMixpanelEvent() {
        AnalyticsManager.postViewEvent(context, "Yearly Withdrawal Plan", "Savings Planner", null)
    }
}
