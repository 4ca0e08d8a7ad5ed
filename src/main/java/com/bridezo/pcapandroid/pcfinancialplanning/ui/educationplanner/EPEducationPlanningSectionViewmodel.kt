/*
 * Loads college-planner data for the education-planning section and turns it into header values.
 * queryAPI sets the loading flag and asks EducationPlannerManager to run the planner, and the
 * result arrives at runCollegePlannerListener. On success the listener stores the planner, fills
 * mHeaderData with a projected total and a desired total, marks the section loaded and clears the
 * loading flag. hasData, shouldShowNAView and isDismissed all read the stored planner's college
 * goals, so their answers change only after a completed query.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.util.PreferenceUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner
import com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner.SPDetailBaseViewModel
import com.bridezo.pcapandroid.util.ApplicationUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils

class EPEducationPlanningSectionViewmodel : SPDetailBaseViewModel() {
    /**
     * Starts true, so observers of isLoading see the loading state before the first query
     * finishes.
     */
    private val loadingStatus = MutableLiveData(true)
    var mHasLoaded = false
    var collegePlanner: CollegePlanner? = null

    var mHeaderData = HeaderData()
    override fun getHeaderData():HeaderData {
        return mHeaderData
    }

    override fun getSummary():String? {
        return null
    }

    override fun getAccountListData(): AccountListData? {
        return AccountListData()
    }

    override fun hasData(): Boolean {
        // A null planner, profile or goal list counts the same as an empty list, so any of them
        // gives false.
        return !collegePlanner?.profile?.collegeGoals.isNullOrEmpty()
    }

    override fun getTitle():String {
        return StringUtils.getResourceString(R.string.ep_section_title)
    }

    fun shouldShowNAView(): Boolean {
        // The not-available view needs both a finished load and no goals. After a failed query
        // mHasLoaded is false, so the view stays hidden.
        return mHasLoaded && !hasData()
    }

    override fun queryAPI() {
        loadingStatus.value = true
        EducationPlannerManager.getInstance().runCollegePlanner(runCollegePlannerListener)
    }

    private val runCollegePlannerListener = object: EducationPlannerManager.RunCollegePlannerListener {
        override fun onRunCollegePlannerComplete(plannerData: CollegePlanner?) {
            // A null result keeps the earlier planner and header values but still marks the
            // section as loaded.
            if (plannerData != null) {
                this@EPEducationPlanningSectionViewmodel.collegePlanner = plannerData
                updateValues(plannerData)
            }
            mHasLoaded = true
            loadingStatus.value = false
        }

        override fun onRunCollegePlannerError(code: Int, userFriendlyMessage: String?, errors: MutableList<PCError>?) {
            loadingStatus.value = false
            mHasLoaded = false
        }

    }

    /**
     * The stored flag counts only while there are no goals, so once goals exist the section reads
     * as not dismissed. The setter writes the flag and nothing else.
     */
    var isDismissed: Boolean
        get() = PreferenceUtils.getBooleanForCurrentUser(ApplicationUtils.getApplicationContext(), "EDUCATION_PLANNER_DISMISSED", false)
                && collegePlanner?.profile?.collegeGoals.isNullOrEmpty()
        set(dismissed) { PreferenceUtils.setPreferenceForCurrentUser(ApplicationUtils.getApplicationContext(), "EDUCATION_PLANNER_DISMISSED", dismissed) }

    fun updateValues(plannerData: CollegePlanner) {
        // With no goals the header keeps whatever values it already had.
        if (!plannerData.profile.collegeGoals.isNullOrEmpty()) {
            mHeaderData.value = calculateProjectedValue(plannerData)
            mHeaderData.subValue = calculateDesiredValue(plannerData)
        }
    }

    /**
     * Each goal adds its duration times its annual cost. For example, 4 × 20000 plus 2 × 10000
     * gives 100000, which is formatted as currency with no decimals.
     */
    private fun calculateDesiredValue (plannerData: CollegePlanner): String {
        val collegeGoals = plannerData.profile.collegeGoals
        var total = 0.0
        for (goal in collegeGoals) {
            total += (goal.collegeGoal.collegeDuration  * goal.collegeGoal.annualCostToBeCovered)
        }
        return FormatNumberUtils.formatCurrency(total, true, false, 0)
    }

    /**
     * Adds up every projected account value whatever its key, so two accounts at 30000 and 15000
     * give 45000.
     */
    private fun calculateProjectedValue(plannerData: CollegePlanner): String{
        val projectedAccountValues = plannerData.result.projectedAccountValues
        var total = 0.0
        for (entry in projectedAccountValues.entries) {
            total += (entry.value)
        }
        return FormatNumberUtils.formatCurrency(total, true, false, 0)
    }

    override fun isLoading(): LiveData<Boolean> {
        return loadingStatus
    }
}
