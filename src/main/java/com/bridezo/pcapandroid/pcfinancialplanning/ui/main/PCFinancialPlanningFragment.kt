/*
 * Hosts the Financial Planning screens by reacting to screen changes. It uses the navigation view
 * model scoped to the activity and maps each known FPScreen value to a fragment, or to an activity
 * for goal creation.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.main

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPNavigationViewModel
import com.bridezo.pcapandroid.pcfinancialplanning.ui.FPScreen
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EducationGoalDetailActivity
import com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner.EducationGoalsFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner.SPDebtPaydownFragment
import com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner.SPEmergencyFundFragment

class PCFinancialPlanningFragment : PCDashboardFragment() {
    override fun navigationCodeForScreen() = NavigationCode.AppNavigationScreenFinancialPlanning

    /**
     * Scoped to the activity, so every fragment in the same activity that asks this way gets the
     * same navigation view model instance.
     */
    override fun getNavigationViewModel(): FPNavigationViewModel =
        ViewModelProvider(requireActivity()).get(FPNavigationViewModel::class.java)

    /**
     * The base handling always runs first. Screens not listed here get only that handling.
     */
    override fun screenChanged(screen: Int?) {
        super.screenChanged(screen)

        // Each branch compares with ==, so a null screen matches none of them and gets only the
        // base handling.
        when {
            screen == FPScreen.MAIN -> {
                // MAIN always starts with an empty Bundle instead of the view model's argument.
                val fragment: Fragment = FPMainFragment()
                addFragment(fragment, Bundle())
            }
            screen == FPScreen.EMERGENCY_FUND -> {
                val fragment: Fragment = SPEmergencyFundFragment()
                // The Bundle is read from the view model when the screen changes, so it carries
                // whatever argument was set before this change.
                val args: Bundle = mViewModel.getArgument()
                addFragment(fragment, args)
            }
            screen == FPScreen.DEBT_PAYDOWN -> {
                val fragment: Fragment = SPDebtPaydownFragment()
                val args: Bundle = mViewModel.getArgument()
                addFragment(fragment, args)
            }
            screen == FPScreen.EDUCATION_PLANNER -> {
                val fragment: Fragment = EducationGoalsFragment();
                val args: Bundle = mViewModel.getArgument()
                addFragment(fragment, args)
            }
            screen == FPScreen.EDUCATION_PLANNER_CREATE_GOAL -> {
                // EDUCATION_PLANNER_CREATE_GOAL opens a separate activity instead of adding a
                // fragment.
                val intent = EducationGoalDetailActivity.startNewGoal(context, true)
                startActivity(intent)
            }
        }
    }
}
