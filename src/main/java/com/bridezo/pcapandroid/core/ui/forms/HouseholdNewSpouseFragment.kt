/*
 * Runs a two-step add-spouse flow as two stacked instances of the same fragment. In the first
 * instance spousePerson is null: it shows household-profile prompts for the existing or a new
 * spouse. A successful submit pushes a second instance whose spousePerson is the main person, and
 * that instance shows the new-spouse income-source prompts. Each submit adds any previousPrompts
 * to the current fields, validates them with getUpdatePeople, then calls updatePeople
 * asynchronously. If the fragment is not active when the result arrives, the result is stored in
 * inherited fields instead of being acted on.
 */
package com.bridezo.pcapandroid.core.ui.forms

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.StringUtils

class HouseholdNewSpouseFragment : HouseholdProfileFragment() {
    /**
     * A null value marks the profile step and a non-null value marks the income-source step; this
     * choice sets the title, menu, prompts and what success does.
     */
    var spousePerson: Person? = null
    /**
     * These fields go ahead of the current ones in onSubmit; null counts as empty.
     */
    var previousPrompts: List<FormField>? = null

    init {
        // Set in init so the flag is already true before any lifecycle method inherited from the
        // parent runs.
        isNewSpouse = true
    }

    override fun navigationItemTitle(): String {
        return if (spousePerson != null) {
            StringUtils.getResourceString(R.string.income_source)
        } else {
            StringUtils.getResourceString(R.string.add_your_spouse)
        }
    }

    override fun initializeNavigationItem(menu: Menu): MenuItem? {
        // Only the profile step adds its own Next item, under the menu_accept id; the income step
        // uses the parent's item.
        return if (spousePerson == null) {
            val item = menu.add(0, R.id.menu_accept, Menu.CATEGORY_CONTAINER, R.string.btn_next)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item
        } else {
            super.initializeNavigationItem(menu)
        }
    }

    override fun initializePrompts() {
        val prompts = if (spousePerson != null) {
            // initialize income source prompts
            PersonManager.getInstance().getNewSpouseIncomeSourcePrompts(Person.PersonUpdateSource.SETTINGS)
        } else {
            // initialize household profile prompts
            var person = PersonManager.getInstance().getSpousePerson(true)
            // If no spouse exists yet, a new spouse object is used only to build the prompts.
            if (person == null) {
                person = Person.newSpouse()
            }

            PersonManager.getInstance().getHouseholdProfilePrompts(person, Person.PersonUpdateSource.SETTINGS)
        }

        refreshPrompts(prompts)
    }

    override fun getUpdatePeopleList(): MutableList<Person?> {
        val personList = ArrayList<Person?>()

        val promptPerson = promptPerson
        // A new spouse is queued only in the profile step, and only while promptPerson is not
        // already a spouse; otherwise the list stays empty.
        if (spousePerson == null && (promptPerson == null || !promptPerson.isSpouse)) {
            personList.add(Person.newSpouse())
        }

        return personList
    }

    override fun onSubmit() {
        preSubmitPrompts()

        // The earlier prompts come first, followed by this screen's fields.
        var updatePromptsList = ArrayList<FormField>(previousPrompts ?: emptyList())
        updatePromptsList.addAll(promptsListAdapter.listData as List<FormField>)

        val householdProfileFragment = this

        val personUpdateSource = Person.PersonUpdateSource.SETTINGS
        val updatePersonList = updatePeopleList
        // A non-null error stops the submit before any network call and re-enables the UI.
        val error = PersonManager.getInstance().getUpdatePeople(updatePersonList, updatePromptsList, personUpdateSource)
        if (error != null) {
            AlertUtils.displayGenericErrorDialog(activity, error, false)
            enableUI(true)
            return
        }

        displayLoader(true)

        val updateSource = Person.PersonUpdateSource.sourceParamForPersonUpdate(personUpdateSource, updateSourceStep)
        PersonManager.getInstance().updatePeople(updatePersonList, updateSource, object : PersonManager.GetPersonsListener {
            override fun onGetPersonsComplete() {
                displayLoader(false)
                postSubmitFormAnalytics(true)

                // This instance is captured so the callback can check whether it is still active.
                if (householdProfileFragment.isActive) {
                    householdProfileFragment.onSubmitSuccess()
                } else {
                    inactiveSubmitSuccess = true
                }
            }

            override fun onGetPersonsError(code: Int, errorResponse: String, errors: List<PCError>) {
                displayLoader(false)
                postSubmitFormAnalytics(false)

                if (householdProfileFragment.isActive) {
                    AlertUtils.displayGenericErrorDialog(activity, errorResponse, false)
                } else {
                    inactiveSubmitFailureMessage = errorResponse
                }
            }
        })
    }

    override fun onSubmitSuccess() {
        // The saved spouse is cloned and made the promptPerson, and every field is re-pointed to
        // its id. A repeat submit then edits that spouse, because getUpdatePeopleList adds no new
        // spouse once promptPerson is one.
        var spousePerson = PersonManager.getInstance().getSpousePerson(true)
        if (spousePerson != null) {
            spousePerson = spousePerson.clone() as Person?
            promptPerson = spousePerson
            for (formField in promptsListAdapter.listData as List<FormField>) {
                formField.personId = spousePerson!!.id
            }
        }

        if (this.spousePerson != null) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, which closes
            // the whole flow after the income step.
            fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            val spouseFragment = HouseholdNewSpouseFragment()
            spouseFragment.spousePerson = PersonManager.getInstance().mainPerson
            spouseFragment.promptPerson = spouseFragment.spousePerson

            (activity as BaseToolbarActivity).addFragment(spouseFragment, null)
        }
    }
}
