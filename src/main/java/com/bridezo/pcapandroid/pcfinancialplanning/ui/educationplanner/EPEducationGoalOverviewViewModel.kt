/*
 * Builds the chart and legend state for an education goal overview by chaining asynchronous
 * EducationPlannerManager requests, each started from the previous one's callback. The chain
 * either begins with running the college planner, or, on the save path, with a supplied planner
 * whose what-if goal is used directly. State average tuitions are fetched next, then a college
 * name search if the goal has a saved college name, and the chain ends in updateChart.
 * makeChartData turns the goal's projected savings into yearly funding bars beside per-year
 * tuition series. The plain vars goal, averageTuitions and customCollege are filled in by
 * callbacks and read later by the chart and legend builders.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegeList
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerResult
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.StateAverageTuitions
import com.bridezo.pcapandroid.util.ApplicationUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.peacock.plot.PCDataSeriesType
import com.bridezo.peacock.plot.datapoint.PCDataPoint

/**
 * The instance passes itself as the listener for all three manager requests, so every completion
 * and error lands in the callbacks below.
 */
open class EPEducationGoalOverviewViewModel : ViewModel(), EducationPlannerManager.RunCollegePlannerListener, EducationPlannerManager.GetStateAverageTuitionListener, EducationPlannerManager.SearchCollegeListener {
    // Data
    var collegePlanner : MutableLiveData<CollegePlanner> = MutableLiveData()
    var averageTuitions : StateAverageTuitions.AverageTuitions? = null
    var goal : CollegePlannerProfile.CollegePlannerGoal? = null
    var goalKey : String? = null
    var customCollege : CollegeList.CollegeDescription? = null
    /**
     * Read only by startFeature; when true and a planner is supplied, the planner run is skipped.
     */
    var shouldSave = false
    /**
     * Holds the message from the latest failed request; nothing in this class clears it after a
     * later success.
     */
    var errorMessage : String? = null

    // Chart view state
    val isLoading = MutableLiveData(false)
    val chartData = MutableLiveData<List<List<PCDataPoint>>>()
    val chartTitle = MutableLiveData<CharSequence>()
    val legendProjection = MutableLiveData<CharSequence>()
    val legendInState = MutableLiveData<CharSequence>()
    val legendOutOfState = MutableLiveData<CharSequence>()
    val legendPrivate = MutableLiveData<CharSequence>()
    val legendCustom = MutableLiveData<CharSequence>()
    /**
     * Plain string rather than LiveData; updateLegend sets it before legendCustom, so a
     * legendCustom observer can read the matching amount.
     */
    var legendCustomAmount = ""

    /**
     * Set only in onRunCollegePlannerComplete, so it keeps its initial true on the save path.
     */
    var isHigherEducation = MutableLiveData(true)

    // View model data
    fun getResult() : CollegePlannerResult? {
        return collegePlanner.value?.result
    }

    /**
     * Starts the request chain; isLoading stays true until updateChart or an error callback clears
     * it.
     */
    fun startFeature(planner: CollegePlanner?, goalKey: String?) {
        // Either we have a planner to load or we need to run the planner to load the data
        if (shouldSave && planner != null) {
            // Use the first goal of the what-if profile
            goal = planner.whatIf?.collegeGoals?.first()
            // The save path does not set whatIfGoal or isHigherEducation, and asks for tuitions by
            // the what-if state rather than profile.state.
            this.collegePlanner.postValue(planner)

            // Load the average tuitions for the state
            EducationPlannerManager.getInstance().getStateAverageTuitions(planner.whatIf.state, this)
        } else {
            // Kept so onRunCollegePlannerComplete can pick the goal with this key from the planner
            // profile.
            this.goalKey = goalKey

            // Run the college planner
            EducationPlannerManager.getInstance().runCollegePlanner(this)
        }

        // Uses setValue, so startFeature must run on the main thread.
        isLoading.value = true
        legendCustom.value = ApplicationUtils.getApplicationContext().getString(R.string.ep_goal_overview_legend_custom)
        updateLegend()
    }

    open fun getTitle() : String {
        return StringUtils.getResourceString(R.string.ep_goal_overview_title)
    }

    /**
     * Returns null without a planner and an empty list without a goal; otherwise series order is
     * funding, in-state, out-of-state, private, then custom, with only funding for pre-college
     * goals.
     */
    private fun makeChartData() : List<List<PCDataPoint>>? {
        val planner = collegePlanner.value ?: return null

        val dataList = ArrayList<List<PCDataPoint>>()
        val goal = this.goal ?: return dataList
        val fundings = ArrayList<PCDataPoint>()
        val tuitionsIn = ArrayList<PCDataPoint>()
        val tuitionsOut = ArrayList<PCDataPoint>()
        val tuitionsPrivate = ArrayList<PCDataPoint>()
        val tuitionsCustom = if (customCollege != null) ArrayList<PCDataPoint>() else null

        // Show how the goal is funded
        val goalId = goal.collegeGoal.mylifeGoalId
        var resultComputations = getResult()?.resultComputations
        var computation = resultComputations?.get(goalId)
        // Funds for the goal are current plus future savings; a missing computation for this goal
        // id gives zero funding bars.
        var currentValue = if (computation == null) 0.0 else (computation.currentSavingsValue + computation.futureSavingsValue)

        // One bar per study year, plotted at startYear plus offset; a duration of zero leaves
        // every series empty.
        for (year in 0L..(goal.collegeGoal.collegeDuration - 1).toLong()) {
            // Each year takes the smaller of the remaining funds and the annual cost. With 50,000
            // funds, a 20,000 cost and 4 years, the bars are 20,000, 20,000, 10,000 and 0.
            val fundingAmount = if (currentValue >= goal.collegeGoal.annualCostToBeCovered) goal.collegeGoal.annualCostToBeCovered else currentValue
            fundings.add(PCDataPoint(PCDataSeriesType.BAR, "EDUCATION_PLANNER_CHART", year + goal.collegeGoal.startYear, fundingAmount))

            // Subtracts the same amount that was plotted, so remaining funds never drop below
            // zero.
            currentValue -= if (currentValue > goal.collegeGoal.annualCostToBeCovered) goal.collegeGoal.annualCostToBeCovered else currentValue

            // Skip the tuition information for pre-college goals
            if (this.goal?.isPreCollege() != true) {
                // Without average tuitions these three series stay empty but are still added to
                // the result.
                averageTuitions?.let { at ->
                    val year = year + goal.collegeGoal.startYear
                    tuitionsIn.add(PCDataPoint(PCDataSeriesType.BAR, "EDUCATION_PLANNER_IN_STATE", year, at.inStateTuition))
                    tuitionsOut.add(PCDataPoint(PCDataSeriesType.BAR, "EDUCATION_PLANNER_OUT_OF_STATE", year, at.outOfStateTuition))
                    tuitionsPrivate.add(PCDataPoint(PCDataSeriesType.BAR, "EDUCATION_PLANNER_PRIVATE", year, at.privateTuition))
                }

                // Show the tuition costs of the custom college
                if (tuitionsCustom != null && customCollege != null)  {
                    // Uses in-state tuition only when the college's state equals the profile
                    // state; updateLegend applies the same rule.
                    val tuition = if (planner.profile.state == customCollege!!.collegeState) customCollege!!.inStateTuition else customCollege!!.outOfStateTuition
                    tuitionsCustom.add(PCDataPoint(PCDataSeriesType.BAR, "EDUCATION_PLANNER_CUSTOM", year + goal.collegeGoal.startYear, tuition))
                }
            }
        }

        dataList.add(fundings)
        if (this.goal?.isPreCollege() != true) {
            dataList.add(tuitionsIn)
            dataList.add(tuitionsOut)
            dataList.add(tuitionsPrivate)

            if (tuitionsCustom != null) {
                dataList.add(tuitionsCustom)
            }
        }

        return dataList
    }

    fun updateChart() {
        isLoading.value = false
        chartData.value = makeChartData()
        // An empty title is shown when no goal is set.
        chartTitle.value = goal?.collegeGoal?.mylifeGoalDescription ?: ""
        updateLegend()
    }

    fun updateLegend() {
        val context = ApplicationUtils.getApplicationContext()

        legendProjection.value = context.getString(R.string.ep_goal_overview_legend_projected)
        // Before tuitions load, these legends show an empty state and a formatted zero.
        legendInState.value = context.getString(R.string.ep_goal_overview_legend_in_state, averageTuitions?.state ?: "", FormatNumberUtils.formatCurrency(averageTuitions?.inStateTuition ?: 0.0, true, false, 0))
        legendOutOfState.value = context.getString(R.string.ep_goal_overview_legend_out_of_state, FormatNumberUtils.formatCurrency(averageTuitions?.outOfStateTuition ?: 0.0, true, false, 0))
        legendPrivate.value = context.getString(R.string.ep_goal_overview_legend_private, FormatNumberUtils.formatCurrency(averageTuitions?.privateTuition ?: 0.0, true, false, 0))
        if (customCollege != null && customCollege != null) {
            val college = customCollege!!
            val customState = college.collegeState
            val goalState = collegePlanner.value?.profile?.state ?: ""
            // goalState falls back to an empty string without a planner, so the out-of-state price
            // is shown then.
            val tuition = if (customState == goalState) customCollege!!.inStateTuition else customCollege!!.outOfStateTuition
            legendCustomAmount = context.getString(R.string.ep_goal_overview_legend_custom_tuition, FormatNumberUtils.formatCurrency(tuition, true, false, 0))
            legendCustom.value = college.collegeName
        } else {
            legendCustomAmount = ""
            legendCustom.value = ApplicationUtils.getApplicationContext().getString(R.string.ep_goal_overview_legend_custom)
        }
    }

    // Callbacks
    override fun onRunCollegePlannerComplete(planner: CollegePlanner?) {
        // A null planner ends the chain with isLoading still true and no error message.
        planner ?: return

        // Save the goal being viewed
        goal = planner.profile.collegeGoals.firstOrNull { it.collegeGoal.mylifeGoalKey == goalKey } ?: goal
        // goal keeps its earlier value when no profile goal has the requested key, and whatIfGoal
        // is looked up by the resulting goal's key.
        planner.whatIfGoal = EducationPlannerManager.getInstance().getLifeGoalByKey(goal?.collegeGoal?.mylifeGoalKey)
        this.collegePlanner.value = planner

        // Pre-college goals mark the screen as not higher education; a null goal counts as higher
        // education.
        isHigherEducation.value = goal?.isPreCollege() != true

        // Load the average tuitions for the state
        EducationPlannerManager.getInstance().getStateAverageTuitions(planner.profile.state, this)
    }

    /**
     * Null tuitions are stored as well, leaving tuition series empty and legend amounts at zero.
     */
    override fun onGetStateAverageTuitionComplete(averageTuitions: StateAverageTuitions.AverageTuitions?) {
        this.averageTuitions = averageTuitions

        var name = goal?.collegeGoal?.collegeName
        // A blank or missing college name skips the search and draws the chart without a custom
        // college.
        if (name != null && name.isNotEmpty()) {
            // The search request uses at most the first 32 characters of the college name
            name = goal?.collegeGoal?.collegeName?.substring(0, minOf(32, goal?.collegeGoal?.collegeName?.length ?: 0))

            // Search for the college by name to get the custom price
            EducationPlannerManager.getInstance().getCollegeList(name, this)
        } else {
            // Update the chart
            customCollege = null
            // Clears any college matched in an earlier run so a stale custom series is not drawn.
            updateChart()
        }
    }

    /**
     * The truncated search is accepted only if a result has exactly the goal's full college name;
     * no match or a null list leaves customCollege null.
     */
    override fun onSearchCollegeComplete(colleges: List<CollegeList.CollegeDescription>?) {
        // Search the results of the query to find the custom college that was saved
        customCollege = colleges?.firstOrNull { it.collegeName == goal?.collegeGoal?.collegeName }

        // Update the chart
        updateChart()
    }

    /**
     * On any failure the chart LiveData keeps its previous values; only the message and loading
     * flag change.
     */
    override fun onRunCollegePlannerError(errorCode: Int, errorMessage: String?, errorDetails: MutableList<PCError>?) {
        this.errorMessage = errorMessage
        isLoading.value = false
    }

    /**
     * The planner is already posted when this fails, but the chart is never built for it.
     */
    override fun onGetStateAverageTuitionError(errorCode: Int, errorMessage: String?, errorDetails: MutableList<PCError>?) {
        this.errorMessage = errorMessage
        isLoading.value = false
    }

    /**
     * Search failure ends the chain without calling updateChart, so the chart is not drawn even
     * though tuitions have loaded.
     */
    override fun onSearchCollegeError(errorCode: Int, errorMessage: String?, errorDetails: MutableList<PCError>?) {
        this.errorMessage = errorMessage
        isLoading.value = false
    }
}
