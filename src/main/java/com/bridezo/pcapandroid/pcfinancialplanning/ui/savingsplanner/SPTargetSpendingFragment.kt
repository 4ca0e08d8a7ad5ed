/*
 * Reuses the target spending screen as a savings planner wizard step. When the base fragment
 * reports that the target is set, it pushes the next step onto the host activity, and
 * PCCoreUtils.isPC() chooses which step. It also supplies the title, a Next action and the wizard
 * view analytics event.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.spending.SetTargetSpendingFragment
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.analytics.SPAnalyticsUtils
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SPWizardType

class SPTargetSpendingFragment : SetTargetSpendingFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so the callback is in place before the user can finish the step.
        setOnSetTargetFinishInterface { goToNextScreen() }
    }

    private fun goToNextScreen() {
        if (PCCoreUtils.isPC()) {
            (activity as TimeoutToolbarActivity).addFragment(SPIncomeFragment(), arguments?.apply {
                putLong("personId", -1L)
            })
        } else {
            (activity as TimeoutToolbarActivity).addFragment(SPYearlySavingsPlanFragment(), arguments)
        }
    }

    override fun getTitleRes(): Int {
        return R.string.savings_planner_budgeting_title
    }

    override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Uses the menu_accept id, so the base class's handling of that id drives the Next button.
        menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_SECONDARY, R.string.btn_next)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun sendMixpanelEvent() {
        SPAnalyticsUtils.sendSPWizardViewMixpanelEvent(context, SPWizardType.PERSONAL_SAVINGS_STRATEGY, "Confirm Your Monthly Budget", null)
    }
}
