/*
 * A view model for a college search form whose one required options field is filled with college
 * names from search results. Typed text goes to filterColleges, which either clears the choices or
 * starts a manager search; searchCollegeListener keeps the results and rebuilds the choices. A
 * list change triggers onSubmit, which matches the chosen name back to a college and then either
 * saves it or writes it into the cached planner. goalKey, cachedPlanner and shouldSave must be set
 * before startFeature.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import androidx.lifecycle.MutableLiveData
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.FormFieldPart
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldOptionsViewModel
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegeList
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile

class EPCollegeFinderViewModel : PCFormFieldOptionsViewModel() {

    var goalKey: String? = null
    var cachedPlanner: CollegePlanner? = null
    val selectedCollege = MutableLiveData<CollegeList.CollegeDescription?>()
    var filterString = MutableLiveData("")
    val preSelectedCollegeName = MutableLiveData<CharSequence>()
    var colleges: List<CollegeList.CollegeDescription>? = null
    var currentCollegeGoal: CollegePlannerProfile.CollegePlannerGoal? = null
    /**
     * True means the profile goal found by goalKey is saved through the manager; false means the
     * first what-if goal is only changed in the cached planner.
     */
    var shouldSave = true

    /**
     * Builds the single prompt with a single part, which updateFormData and onSubmit reach with
     * first() calls, so they depend on this shape.
     */
    init {
        val field = FormField().apply {
            isRequired = true
            val part = com.bridezo.pcapandroid.core.model.FormFieldPart().apply {
                type = "OPTIONS"
                dropDownStyle = FormFieldPart.FormDropDownStyle.NEXT
                parts = ArrayList()
                validValues = ArrayList()
                validIds = ArrayList()
            }
            parts.add(part)
        }
        setPrompt(field)
    }

    fun startFeature() {
        currentCollegeGoal = if (shouldSave) {
            cachedPlanner?.profile?.getCollegeGoalByKey(goalKey)
        } else {
            // first() throws NoSuchElementException if the what-if goal list is empty.
            cachedPlanner?.whatIf?.collegeGoals?.first()
        }
        preSelectedCollegeName.value = currentCollegeGoal?.collegeGoal?.collegeName
    }

    override fun getTitle(): String {
        return StringUtils.getResourceString(R.string.ep_find_a_college_title)
    }

    fun filterColleges(s: String?) {
        filterString.value = s
        // A null or empty filter clears the options without a search.
        if (s.isNullOrEmpty()) {
            updateFormData(null)
        } else {
            isLoadingLiveData.value = true
            EducationPlannerManager.getInstance()
                .getCollegeList(s, searchCollegeListener)
        }
    }

    fun updateFormData(collegeList: List<CollegeList.CollegeDescription>?) {
        val part = listViewModels.first().prompts.first().parts.first()
        // New lists replace the old ones, and ids and values both hold collegeName. For example,
        // two results give two ids and two values, and onSubmit matches the selection by this
        // name.
        part.validIds = ArrayList(collegeList?.size ?: 0)
        part.validValues = ArrayList(collegeList?.size ?: 0)
        collegeList?.forEach {
            part.validIds.add(it.collegeName)
            part.validValues.add(it.collegeName)
        }
        notifyFormFieldChanged()
    }

    override fun onListModified() {
        super.onListModified()
        // Submits only when the base class reports an actual modification.
        if (isListModified) {
            onSubmit()
        }
    }

    fun saveSelectedCollege(college: CollegeList.CollegeDescription?) {
        isLoadingLiveData.postValue(true)
        // The new name and state are written into the goal before the request, so the request
        // carries them.
        currentCollegeGoal?.collegeGoal?.apply {
            this.collegeName = college?.collegeName
            this.collegeState = college?.collegeState
        }
        EducationPlannerManager.getInstance()
            .saveCollegePlannerGoalDetail(
                currentCollegeGoal?.collegeGoal, object :
                    EducationPlannerManager.SaveCollegeGoalDetailListener {

                    override fun onSaveCollegeGoalDetailComplete() {
                        isLoadingLiveData.postValue(false)
                        // selectedCollege is emitted only on success, while failures go to
                        // errorMessageLiveData.
                        selectedCollege.value = college
                    }

                    override fun onSaveCollegeGoalDetailError(
                        errorCode: Int,
                        errorMessage: String?,
                        errors: MutableList<PCError>?
                    ) {
                        isLoadingLiveData.postValue(false)
                        errorMessageLiveData.postValue(errorMessage)
                    }

                })
    }

    fun updateCachedCollegePlanner(college: CollegeList.CollegeDescription?) {
        cachedPlanner?.let {
            it.whatIfGoal?.let { goal ->
                goal.additionalAttributes.collegeGoalDetail = currentCollegeGoal?.collegeGoal?.apply {
                    this.collegeName = college?.collegeName
                    this.collegeState = college?.collegeState
                }?.jsonString
            }
            // Runs only when cachedPlanner is present.
            selectedCollege.value = college
        }
    }

    val searchCollegeListener = object : EducationPlannerManager.SearchCollegeListener {
        override fun onSearchCollegeComplete(colleges: MutableList<CollegeList.CollegeDescription>?) {
            isLoadingLiveData.value = false
            // Results that arrive after the filter was cleared are dropped, so they cannot refill
            // the list.
            if (filterString.value.isNullOrEmpty()) {
                this@EPCollegeFinderViewModel.colleges = null
            } else {
                this@EPCollegeFinderViewModel.colleges = colleges
            }
            updateFormData(this@EPCollegeFinderViewModel.colleges)
        }

        override fun onSearchCollegeError(errorCode: Int, errorMessage: String?, error: MutableList<PCError>?) {
            isLoadingLiveData.value = false
        }
    }

    override fun onSubmit() {
        val part = listViewModels.first().prompts.first().parts.first()
        // Returns null when nothing matches or no search has stored results, and the name and
        // state are then set to null.
        val college = colleges?.firstOrNull {
            it.collegeName == part.value
        }
        if (shouldSave) {
            saveSelectedCollege(college)
        } else {
            updateCachedCollegePlanner(college)
        }
    }
}
