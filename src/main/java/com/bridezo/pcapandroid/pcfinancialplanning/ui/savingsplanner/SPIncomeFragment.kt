/*
 * Collects household income for the savings planner on top of the generic person-editing form.
 * readArguments chooses the person from a "personId" argument, and that person's self or spouse
 * role decides the title, the prompts and the analytics label. After a successful submit, a
 * married person who is not the spouse leads to a second copy of this screen for the spouse.
 * Everyone else moves on to the yearly savings plan.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.forms.EditPersonFragment
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import java.util.HashMap

class SPIncomeFragment : EditPersonFragment() {
    override fun readArguments() {
        super.readArguments()

        // Missing arguments or a missing key give -1; when the id lookup returns null, the main
        // person is used instead.
        val id = arguments?.getLong("personId", -1L) ?: -1L
        promptPerson = PersonManager.getInstance().getPeoplePersonWithId(id) ?: PersonManager.getInstance().mainPerson
    }

    override fun navigationItemTitle(): String {
        // The user gets the plain title; anyone else gets the titled form with their first name,
        // or the word for spouse when no first name is known.
        return if (promptPerson.isSelf) {
            StringUtils.getResourceString(R.string.savings_planner_income_title)
        } else {
            if (promptPerson.name != null && !TextUtils.isEmpty(promptPerson.name.firstName)) {
                StringUtils.getResourceString(R.string.savings_planner_income_title_with_person, promptPerson.name.firstName)
            } else {
                StringUtils.getResourceString(R.string.savings_planner_income_title_with_person, StringUtils.getResourceString(R.string.spouse))
            }
        }

    }

    override fun initializeNavigationItem(menu: Menu): MenuItem {
        // Adds a Next action with the menu_accept id that always shows in the toolbar; the base
        // form handles it as submit.
        val submitAccess = menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_SECONDARY, R.string.btn_next)
        submitAccess.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return submitAccess
    }

    override fun initializePrompts() {
        // The prompts are the chosen person's income questions for the current updateSource.
        refreshPrompts(promptPerson.getIncomePrompts(updateSource))
    }

    override fun onSubmitSuccess() {
        var standardBundle: Bundle? = arguments
        if (standardBundle == null) {
            standardBundle = Bundle()
        }
        // Worked chain: a married main person submits, this screen opens again for the spouse,
        // that spouse copy then goes to the yearly plan; an unmarried person goes straight to the
        // yearly plan.
        if (!promptPerson.isSpouse && promptPerson.isMarried) {
            (activity as TimeoutToolbarActivity).addFragment(SPIncomeFragment(), standardBundle!!.apply {
                // apply changes the same Bundle, this fragment's arguments when present, and
                // overwrites any earlier personId with the spouse's id.
                putLong("personId", PersonManager.getInstance().getSpousePerson(true).id)
            })
        } else {
            (activity as TimeoutToolbarActivity).addFragment(SPYearlySavingsPlanFragment(), standardBundle!!)
        }
    }

    override fun sendMixpanelEvent() {
        val props = HashMap<String, Any>()
        // Any person who is not self is reported with the relationship "SPOUSE".
        if (promptPerson.isSelf) {
            props["relationship"] = "SELF"
        } else {
            props["relationship"] = "SPOUSE"
        }
        AnalyticsManager.postViewEvent(context, "Household Income", "Personal Savings Strategy Wizard Modal", null, props)
    }

}
