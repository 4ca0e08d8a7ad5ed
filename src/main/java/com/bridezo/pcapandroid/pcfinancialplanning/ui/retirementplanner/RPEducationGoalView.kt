/*
 * Reuses the education planner's goal view for the retirement planner. The tax savings section,
 * the tax savings explanation and the contributions section each get null from their factory
 * overrides instead of a view, while all the other sections come from EPEducationGoalView
 * unchanged.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile.CollegePlannerGoal
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerResult
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EPEducationGoalView

/**
 * Lint's ViewConstructor check is suppressed because the constructor takes a goal and a result
 * instead of the standard View constructor signatures.
 */
@SuppressLint("ViewConstructor")
class RPEducationGoalView(
    context: Context,
    goal: CollegePlannerGoal?,
    result: CollegePlannerResult?
) :
    EPEducationGoalView(context, goal, result) {

    override fun createTaxSavingsView(
        goal: CollegePlannerGoal,
        result: CollegePlannerResult
    ): View? {
        return null
    }

    override fun createTaxSavingsExplanationView(
        goal: CollegePlannerGoal,
        result: CollegePlannerResult
    ): View? {
        return null
    }

    override fun createContributionsView(
        goal: CollegePlannerGoal,
        result: CollegePlannerResult
    ): View? {
        return null
    }
}
