/*
 * Backs a form where the user sets a contribution amount and frequency for an education goal, then
 * either saves the goal or runs a planner preview with it. startFeature stores the planner and its
 * what-if goal, and updatePrompts checks whether the student has started school. If not, it
 * computes the savings figures and builds a single editable list with an amount field and a
 * frequency field. onSubmit reads those two fields back and writes them into the goal's account
 * summary JSON, then hands off to EducationPlannerManager. The listener callbacks clear the
 * loading flag and either signal finishedEditing or post the error message.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import androidx.lifecycle.MutableLiveData
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.FormFieldPart
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.ui.forms.PCEditableFormFieldListViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal
import com.bridezo.pcapandroid.pcfinancialplanning.ui.getString
import com.bridezo.pcapandroid.util.FormatNumberUtils
import java.util.Calendar

class PCEPGoalContributionViewModel : PCFormFieldListCoordinatorViewModel(),
    EducationPlannerManager.RunCollegePlannerListener,
    EducationPlannerManager.SaveCollegePlannerListener {

    companion object {
        /**
         * These strings are the option ids of the frequency field and the values stored in the
         * account summary's contributionFrequency.
         */
        val FREQUENCY_MONTHLY = "MONTHLY"
        val FREQUENCY_YEARLY = "YEARLY"
    }

    var educationGoal: MyLifeGoal? = null
    var collegePlanner: CollegePlanner? = null
    var controllerViewModel: EducationGoalDetailControllerViewModel? = null

    var isNewGoalFlow = false
    var isEditContributionFlow = false
    var isLegacy = false

    /**
     * The fields from here to newContribution are filled by updatePrompts, except newContribution,
     * which onSubmit reads from the form.
     */
    var contributionsNeeded = false
    var hasStartedSchool = false
    var savingsNeeded = 0.0
    var toContribute = 0.0
    var yearlyGoal = 0.0
    var newContribution = 0.0

    /**
     * Selects a full save or only a planner preview in saveContributions, and the footer label
     * (Save or Next).
     */
    var shouldSave = true

    /**
     * Set to true by both success callbacks so observers can close the screen.
     */
    val finishedEditing = MutableLiveData<Boolean>(false)

    var newFrequency = FREQUENCY_MONTHLY

    init {
        // Stays empty when the student has already started school, because updatePrompts builds
        // the form only otherwise.
        listViewModels = arrayListOf()
    }

    fun startFeature(collegePlannerData: CollegePlanner) {
        collegePlanner = collegePlannerData
        educationGoal = collegePlannerData.whatIfGoal
        updatePrompts()
    }

    /**
     * The "new" title is used only when the goal is not legacy and the manager has no life goal
     * under this goal's key; otherwise the edit title is used.
     */
    override fun getTitle(): String {
        val lifeGoal = EducationPlannerManager.getInstance().getLifeGoalByKey(educationGoal?.goalKey)
        return if (!isLegacy && lifeGoal == null) {
            StringUtils.getResourceString(R.string.ep_goal_contribution_title)
        } else {
            StringUtils.getResourceString(R.string.ep_goal_contribution_edit_title)
        }
    }

    override fun getGroupListFooterPrimaryTitle(): String {
        // The footer button is blank only when school has started and this is the
        // edit-contribution flow.
        return if (!hasStartedSchool || !isEditContributionFlow) {
            if (shouldSave) {
                StringUtils.getResourceString(R.string.btn_save)
            } else {
                StringUtils.getResourceString(R.string.btn_next)
            }
        } else {
            ""
        }
    }

    override fun onSubmit() {
        // Loading stays on until one of the listener callbacks posts false.
        isLoadingLiveData.postValue(true)
        // When school has started, the form is not read, and newContribution and newFrequency keep
        // their current values.
        if (!hasStartedSchool) {
            // Prompt 0 is the amount and prompt 1 the frequency, in the order createLists builds
            // them. The amount part's value is read in the device's locale.
            newContribution = FormatNumberUtils.getNumberFromString(listViewModels.first().prompts.first().parts.first().value)
            newFrequency = listViewModels.first().prompts[1].parts.first().value
        }
        saveContributions()
    }

    private fun saveContributions() {
        // The account summary is changed only before school starts; otherwise the goal attributes
        // are passed on as they are.
        collegePlanner?.whatIfGoal?.additionalAttributes?.takeIf { !hasStartedSchool }?.let { attributes ->
            val accountSummary = attributes.getAccountSummaryFromJsonString()
            accountSummary.contributionFrequency = newFrequency

            val annualCollegeSavings = CollegePlannerProfile.AnnualCollegeSavings()
            // Marks the annual savings figure as user-entered.
            annualCollegeSavings.calculatedValuePreference = "USER_INPUT"
            // The stored value is always annual: 200 monthly is saved as 2400, and a yearly 2400
            // is saved unchanged.
            annualCollegeSavings.userInputValue = if (newFrequency == FREQUENCY_MONTHLY) {
                newContribution * 12
            } else {
                newContribution
            }
            accountSummary.annualCollegeSavings = annualCollegeSavings

            // Serializes the summary back into the goal's attributes so the save or preview call
            // sees the new values.
            attributes.collegeAccountSummary = accountSummary.getJsonString()
        }
        if (shouldSave) {
            EducationPlannerManager.getInstance().saveEducationGoal(this, collegePlanner, true)
        } else {
            // The preview sends educationGoal, which startFeature took from the planner's
            // whatIfGoal.
            EducationPlannerManager.getInstance().runCollegePlannerPreview(this, educationGoal)
        }
    }

    /**
     * Builds a new list that the caller assigns to listViewModels; this local name shadows the
     * property.
     */
    fun createLists(): List<PCFormFieldListViewModel> {
        val listViewModels = arrayListOf<PCFormFieldListViewModel>()

        val list = PCEditableFormFieldListViewModel()
        list.setIsSubList(false)
        list.setShowHeader(false)

        var contributionFrequency = FREQUENCY_MONTHLY
        // The contribution comes from the goal's own annual savings and frequency first, then from
        // the matching college goal in the planner profile, and is 0.0 if neither exists.
        var collegeAccountContribution = educationGoal?.let { goal ->
            goal.additionalAttributes.getAccountSummaryFromJsonString().let { accountSummary ->
                accountSummary.annualCollegeSavings?.let { savings ->
                    accountSummary.contributionFrequency?.let { frequency ->
                        contributionFrequency = frequency
                    }
                    savings.userInputValue
                } ?: run {
                    // For new college goal, find the corresponding collegeGoal to get user-set contribution value
                    var userInputValue = 0.0
                    collegePlanner?.profile?.collegeGoals?.forEach {
                        if (goal.goalKey == it.collegeGoal.mylifeGoalKey) {
                            contributionFrequency = it.accountSummary.contributionFrequency
                            userInputValue = it.accountSummary.annualCollegeSavings.userInputValue
                        }
                    }
                    userInputValue
                }
            }
        } ?: 0.0

        // The stored amount is annual, so a monthly display divides it: 2400 shows as 200.
        if (contributionFrequency == FREQUENCY_MONTHLY) {
            collegeAccountContribution /= 12
        }

        val field = FormField().apply {
            label = list.getString(R.string.ep_goal_contribution_label)
            parts.add(FormFieldPart().apply {
                type = "TEXT"
                characterSet = "NUMERIC"
                maxValue = 99999999.0
                minValue = 0.0
                formatSymbol = "$"
                formatPrecision = 0
                // The field is prefilled only when savings are needed, and a zero contribution is
                // left blank so the user types a value; with no savings needed it shows a
                // formatted zero.
                if (savingsNeeded > 0) {
                    value = if (collegeAccountContribution != 0.0) FormatNumberUtils.formatCurrency(collegeAccountContribution, true, false, true, 0) else ""
                } else {
                    value = FormatNumberUtils.formatCurrency(0.0, true, false, true, 0)
                }
            })
        }

        val frequencyField = FormField().apply {
            label = list.getString(R.string.ep_goal_contribution_frequency_label)
            parts.add(FormFieldPart().apply {
                type = "OPTIONS"
                characterSet = "ALPHANUMERIC"
                formatSymbol = "$"
                formatPrecision = 0
                // validIds and validValues are parallel: the value holds an id, and the matching
                // label is shown to the user.
                validIds = listOf(FREQUENCY_MONTHLY, FREQUENCY_YEARLY)
                validValues = listOf(
                    list.getString(R.string.ep_goal_contribution_frequency_monthly),
                    list.getString(R.string.ep_goal_contribution_frequency_yearly)
                )
                value = contributionFrequency
            })
        }

        list.prompts = listOf(field, frequencyField)
        listViewModels.add(list)
        return listViewModels
    }

    private fun updatePrompts() {
        collegePlanner?.let {
            educationGoal?.let { goal ->
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                // For example, birth year 2010 plus start age 18 gives 2028; school counts as
                // started once the current year reaches 2028.
                val schoolStartYear = goal.additionalAttributes.studentBirthYear.toInt() +
                        goal.additionalAttributes.studentSchoolStartAge.toInt()
                hasStartedSchool = schoolStartYear <= currentYear
                if (!hasStartedSchool) {
                    // Outside the edit flow the cost details are looked up under id 1; in the edit
                    // flow the id of the college goal with the matching key is used.
                    var goalId = 1L
                    if (isEditContributionFlow) {
                        it.profile.collegeGoals.forEach { collegeGoal ->
                            if (goal.goalKey == collegeGoal.collegeGoal.mylifeGoalKey) {
                                goalId = collegeGoal.collegeGoal.mylifeGoalId
                            }
                        }
                    }
                    savingsNeeded = it.result.collegeCostDetails[goalId]?.annualSavingNeeded ?: 0.0
                    if (savingsNeeded > 0) {
                        // Annual savings needed spread over months, so 2400 gives 200.
                        toContribute = (it.result.collegeCostDetails[goalId]?.annualSavingNeeded
                            ?: 0.0) / 12
                        yearlyGoal = goal.annualAmount.toDouble()
                        contributionsNeeded = true
                    } else {
                        contributionsNeeded = false
                    }
                    listViewModels = createLists()
                }
            }
        }
    }

    /**
     * Keeps the planner returned by the preview, replacing the one given to startFeature.
     */
    override fun onRunCollegePlannerComplete(collegePlanner: CollegePlanner?) {
        this.collegePlanner = collegePlanner
        isLoadingLiveData.postValue(false)
        finishedEditing.postValue(true)
    }

    /**
     * Only the message is shown; the error code and the error list are not used.
     */
    override fun onRunCollegePlannerError(errorCode: Int, errorMessage: String?, errors: MutableList<PCError>?) {
        isLoadingLiveData.postValue(false)
        errorMessageLiveData.postValue(errorMessage)
    }

    override fun onSaveCollegePlannerComplete() {
        isLoadingLiveData.postValue(false)
        finishedEditing.postValue(true)
    }

    override fun onSaveCollegePlannerError(errorCode: Int, errorMessage: String?, errors: MutableList<PCError>?) {
        isLoadingLiveData.postValue(false)
        errorMessageLiveData.postValue(errorMessage)
    }
}
