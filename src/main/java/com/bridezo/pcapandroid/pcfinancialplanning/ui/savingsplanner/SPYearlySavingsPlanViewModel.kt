/*
 * Holds the form for the yearly savings plan step. init sets a list built with no response and
 * shows loading, then fetches target savings and rebuilds the list from the result. For DC
 * customers the list is tagged with a group id, which calculateYearlySavings and onSubmit use to
 * find it. onSubmit sends a single prompt back to SavingsPlannerManager with this view model as
 * listener, and the outcome arrives through setTargetResult, the loading flag and the error
 * LiveData. init must run before the other methods, since it first assigns listViewModels.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.ui.forms.PCEditableFormFieldListViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.SavingsPlannerManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.TargetSaving
import com.bridezo.pcapandroid.util.FormatNumberUtils
import java.math.BigDecimal
import java.util.ArrayList

class SPYearlySavingsPlanViewModel : PCFormFieldListCoordinatorViewModel(), RemoteCallListener {
    /**
     * Only this class posts to it; observers see the read-only setTargetResult.
     */
    private val _setTargetResult = MutableLiveData<Boolean>()
    val setTargetResult: LiveData<Boolean>
        get() = _setTargetResult

    fun init() {
        // Sets a list before the fetch so listViewModels is never unset while loading.
        listViewModels = createLists()
        isLoadingLiveData.postValue(true)
        SavingsPlannerManager.getInstance().getTargetSavings(object : RemoteCallListener {
            override fun onRemoteCallComplete(response: Any?) {
                isLoadingLiveData.postValue(false)
                // as? turns a response of any other type into null, so the list is rebuilt as if
                // there were no data.
                listViewModels = createLists(response as? TargetSaving)
            }

            override fun onRemoteCallError(errorCode: Int, errorMsg: String?, errorList: List<PCError>) {
                isLoadingLiveData.postValue(false)
                // A null message is not posted, so observers keep any earlier error.
                if (errorMsg != null) {
                    errorMessageLiveData.postValue(errorMsg)
                }
            }
        })
    }

    /**
     * Always returns a list with exactly one element.
     */
    private fun createLists(response: TargetSaving? = null): List<PCFormFieldListViewModel> {
        val finaList: MutableList<PCFormFieldListViewModel> = ArrayList()
        val viewModel: PCFormFieldListViewModel = PCEditableFormFieldListViewModel().apply {
            setShowHeader(false)
            setShowFooter(false)
            prompts = TargetSaving.getPrompts(response)
            // groupId is set only for DC customers; for the others no list matches the group id,
            // so calculateYearlySavings returns zero.
            if (BaseProfileManager.getInstance().isDCCustomer) {
                groupId = YEARLY_CONTRIBUTION_PROMPTS_GROUP_ID
                setIsSubList(true)
            } else {
                setIsSubList(false)
            }
        }
        finaList.add(viewModel)
        return finaList
    }

    override fun getTitle(): String {
        return StringUtils.getResourceString(R.string.savings_planner_yearly_savings_plan_title)
    }

    fun calculateYearlySavings(): BigDecimal {
        val yearlyContributionsFields = listViewModels.find { it.groupId == YEARLY_CONTRIBUTION_PROMPTS_GROUP_ID }?.prompts
                ?: return BigDecimal.ZERO

        // Expects prompt 0 to have two parts and prompt 1 at least one; fewer throws
        // IndexOutOfBoundsException. Example: "1000", "2500", "abc" gives 1000 + 2500 + 0 = 3500.
        val employer = yearlyContributionsFields[0].parts[0].value
        val employee = yearlyContributionsFields[0].parts[1].value
        val outsideContributions = yearlyContributionsFields[1].parts[0].value

        return (employer?.toBigDecimalOrNull() ?: BigDecimal.ZERO)
                .add((employee?.toBigDecimalOrNull() ?: BigDecimal.ZERO))
                .add((outsideContributions?.toBigDecimalOrNull() ?: BigDecimal.ZERO))

    }

    /** Update the employee total prompt from the employee contributions and the current outside contributions value.
     * @param updatedOutsideContributionsValue the current value of outside contributions.*/
    fun updateEmployeeTotalPrompt(updatedOutsideContributionsValue: String) {
        // Reads by position from the first list, not by group id: the first part of prompt 0
        // supplies the employee value, and the first part of prompt 2 receives the total.
        val employerPrompt = (listViewModels.first().prompts[0] as FormField).parts
        val employeePrompt = employerPrompt.first().value
        val outsidePrompt = (listViewModels.first().prompts[2] as FormField).parts
        val totalContributionInsideDC = outsidePrompt.first()
        val employeeContribution = employeePrompt.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val outsideContribution = updatedOutsideContributionsValue.toBigDecimalOrNull() ?: BigDecimal.ZERO

        // Example: employee "3000" plus updated "500" gives 3500.0, formatted with the target
        // part's own precision.
        val contributionWithArrowsLabel = employeeContribution.add(outsideContribution).toDouble()
        val contributionsFormatted = FormatNumberUtils.formatCurrency(contributionWithArrowsLabel,
                false,
                false,
                totalContributionInsideDC.formatPrecision)
        totalContributionInsideDC.value = contributionsFormatted
        // refresh makes the list show the value just written into the part.
        listViewModels.first().refresh()
    }

    override fun onSubmit() {
        isLoadingLiveData.postValue(true)
        if (BaseProfileManager.getInstance().isDCCustomer) {
            listViewModels.find { it.groupId == YEARLY_CONTRIBUTION_PROMPTS_GROUP_ID }?.run {
                // Only the prompt holding a part with id "outsideValue" is sent; the other
                // contribution prompts are not submitted.
                val contributionPromptToSubmit = this.prompts.firstOrNull { prompt ->
                    (((prompt as FormField).parts)).any { it.id == "outsideValue" }
                } as FormField?

                contributionPromptToSubmit?.run {
                    SavingsPlannerManager.getInstance().setTargetSavings(listOf(contributionPromptToSubmit), this@SPYearlySavingsPlanViewModel)
                } ?: run {
                    Log.e(SPYearlySavingsPlanViewModel::class.java.simpleName, IllegalStateException("No outside value prompt for a DC customer").toString())
                }
            }
        } else {
            listViewModels.firstOrNull()?.run {
                // Customers who are not DC submit only the prompt holding the "target" part from
                // the first list.
                val targetPromptToSubmit = this.prompts.firstOrNull { prompt ->
                    ((prompt as FormField).parts).any { it.id == "target" }
                } as FormField?
                targetPromptToSubmit?.run {
                    SavingsPlannerManager.getInstance().setTargetSavings(listOf(targetPromptToSubmit), this@SPYearlySavingsPlanViewModel)
                }
                        ?: run {
                            Log.e(SPYearlySavingsPlanViewModel::class.java.simpleName, IllegalStateException("Target prompt is missing").toString())
                        }
            }
        }
    }

    override fun onRemoteCallComplete(response: Any?) {
        // A non-null result is the manager's validation error message.
        if (response != null) { onRemoteCallError(-1, response.toString(), null); return }
        // Success clears loading before posting true.
        isLoadingLiveData.postValue(false)
        _setTargetResult.postValue(true)
    }

    /**
     * errorMsg is posted even when null, unlike the fetch error in init; a validation message from
     * onRemoteCallComplete arrives here with code -1 and no error list.
     */
    override fun onRemoteCallError(errorCode: Int, errorMsg: String?, errorList: MutableList<PCError>?) {
        isLoadingLiveData.postValue(false)
        _setTargetResult.postValue(false)
        errorMessageLiveData.postValue(errorMsg)
    }

    companion object {
        /**
         * Tags the DC contribution list in createLists and finds it again in
         * calculateYearlySavings and onSubmit.
         */
        const val YEARLY_CONTRIBUTION_PROMPTS_GROUP_ID = 238
    }
}
