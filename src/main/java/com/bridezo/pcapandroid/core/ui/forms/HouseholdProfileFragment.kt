/*
 * Drives the household profile edit screen, a subclass of EditPersonFragment that tags every
 * update with the SETTINGS source. initializePrompts decides whether a Remove footer is offered,
 * then loads the prompts from PersonManager into a list adapter whose end-of-edit callback tracks
 * marital status and birthday changes. When the primary user switches to married, isNewSpouse
 * changes both the menu item and where onSubmit and onSubmitSuccess lead: on PC the spouse page
 * opens before anything is saved, on other flavors only after the save succeeds. Results of remove
 * and save calls arrive in listeners, and while the fragment is inactive they are stored in
 * inactiveSubmitSuccess or inactiveSubmitFailureMessage rather than acted on.
 */
package com.bridezo.pcapandroid.core.ui.forms

import android.content.Context
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.AbsListView
import android.widget.LinearLayout
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.FlavorUtils
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import java.util.ArrayList

open class HouseholdProfileFragment : EditPersonFragment() {

    init {
        // Set at construction, so prompt loading, removal and saving all pass SETTINGS unless a
        // caller reassigns updateSource afterwards.
        updateSource = Person.PersonUpdateSource.SETTINGS
    }

    /**
     * Computed in initializePrompts and read by createFooterView, so it must be set before the
     * footer is built.
     */
    private var isRemovable = false
    /**
     * True only while the edited person is self, not yet married, and the marital status part
     * holds "MARRIED"; the menu and both submit paths read it.
     */
    var isNewSpouse = false

    override fun navigationItemTitle(): String {
        // Branches are checked in order, so a null person always gets the add title, and a person
        // flagged as both spouse and self gets the spouse title.
        val titleId = when {
            promptPerson == null -> R.string.add_household_member
            promptPerson!!.isSpouse -> R.string.spouse
            promptPerson!!.isSelf -> R.string.primary_user
            FlavorUtils.isPC() -> R.string.edit_household_member
            else -> R.string.empower_edit_household_member
        }
        return StringUtils.getResourceString(titleId)
    }

    /**
     * PC keeps the parent's label; every other flavor labels the accept item Save.
     */
    override fun navigationItemResourceId(): Int {
        return if (FlavorUtils.isPC()) {
            super.navigationItemResourceId()
        } else {
            R.string.btn_save
        }
    }

    override fun initializeNavigationItem(menu: Menu): MenuItem? {
        // Only the label changes to Next; the item keeps R.id.menu_accept, so it is handled like
        // the normal accept item.
        if (isNewSpouse && PCCoreUtils.isPC()) {
            // On PC, adding a spouse continues to a next step instead of saving.
            return menu.add(Menu.NONE, R.id.menu_accept, Menu.CATEGORY_CONTAINER, R.string.btn_next).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        return super.initializeNavigationItem(menu)
    }

    /**
     * Removal is offered only for an existing person who is neither the main nor the current
     * person; on PC a spouse is excluded as well, so editing a spouse there shows no footer.
     */
    override fun initializePrompts() {

        // Footer view
        isRemovable = promptPerson != null &&
                promptPerson!!.id != PersonManager.getInstance().mainPerson.id &&
                promptPerson!!.id != PersonManager.getInstance().currentPerson.id
        if (isRemovable && PCCoreUtils.isPC()) {
            // PC does not offer removing the spouse here.
            isRemovable = !promptPerson!!.isSpouse
        }
        // Must follow the isRemovable calculation above, because createFooterView reads it.
        createFooterView()

        // Set up the prompts list adapter
        val personManager = PersonManager.getInstance()
        // A new member has no promptPerson, so a blank Person stands in to build an empty form.
        val promptList = personManager.getHouseholdProfilePrompts(promptPerson ?: Person(), updateSource)
        refreshPrompts(promptList)
    }

    override fun createPromptsListAdapter() {
        // Get notified when the marital status changes, so we can update the navigation item
        promptsListAdapter = HouseholdProfilePromptsListAdapter(context!!) { formPromptView, promptPartId ->
            if (promptPartId == "maritalStatus") {
                val formPrompt = formPromptView.prompt
                // If the prompt has no part with this id, isNewSpouse keeps its previous value.
                val maritalStatusPart = formPrompt.parts.firstOrNull { formPart -> formPart.id == promptPartId }
                maritalStatusPart?.let {
                    // Example: a single primary user picks MARRIED, so this becomes true; picking
                    // SINGLE again resets it to false. Invalidating the menu makes
                    // initializeNavigationItem run again with the new value.
                    isNewSpouse = this.promptPerson!!.isSelf && !this.promptPerson!!.isMarried && maritalStatusPart.value == "MARRIED"
                    activity?.invalidateOptionsMenu()
                }
            }
            // A changed birthday updates the max retirement age
            if (!FlavorUtils.isPC() && promptPartId.startsWith("birthday") ) {
                // Outside PC, the maximum retirement age is recomputed from the whole current
                // field list each time a birthday part finishes editing.
                Person.updateMaxRetirementAge(formPromptView.prompt, promptsListAdapter.getListData() as List<FormField>, promptPerson)
            }
        }
        // Replaces any adapter set earlier, so the delegate above is the one that receives edit
        // callbacks.
        promptsView.adapter = promptsListAdapter
    }

    override fun createFooterView() {
        // A null footerView means no Remove button is shown.
        if (!isRemovable) {
            footerView = null
            return
        }
        // Uses AbsListView layout params, the type list views expect for their header and footer
        // views.
        val footerLayout = LinearLayout(context).apply {

            // Center the button
            layoutParams = AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // Create button
        val btn = ButtonUtils.rectButtonWithTitle(
            footerLayout.context!!,
            R.string.btn_remove,
            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT,
            true
        )
        ButtonUtils.setButtonLayoutParamMargins(
            btn,
            true,
            true
        )

        // Set button listener
        btn.setOnClickListener {
            // promptPerson is read when the button is clicked, not when it is built; if it is null
            // by then, the click does nothing.
            val personToRemove = promptPerson ?: return@setOnClickListener

            // Disable fragment UI
            displayLoader(true)

            // Remove person
            val personManager = PersonManager.getInstance()
            val personId = personToRemove.id
            // Deletion passes the enum name as its source, while updates below pass
            // sourceParamForPersonUpdate, which also includes updateSourceStep.
            personManager.deletePerson(
                personId,
                updateSource.name,
                object : PersonManager.GetPersonsListener {
                    override fun onGetPersonsComplete() {
                        // Hide loader
                        displayLoader(false)

                        // Perform any membership specific tasks
                        if (isActive) {
                            onSubmitSuccess()
                        } else {
                            inactiveSubmitSuccess = true
                        }
                    }
                    override fun onGetPersonsError(
                        errorCode: Int,
                        errorMessage: String,
                        errors: List<PCError>
                    ) {
                        displayLoader(false)
                        if (isActive) {
                            AlertUtils.displayGenericErrorDialog(activity, errorMessage, false)
                        } else {
                            inactiveSubmitFailureMessage = errorMessage
                        }
                    }
                }
            )
        }
        footerLayout.addView(btn)
        footerView = footerLayout
    }

    override fun getUpdatePeopleList(): MutableList<Person?> {
        // Editing an existing person yields an empty list and adding a member yields one blank
        // Person; either list goes to getUpdatePeople together with the form fields.
        val persons = ArrayList<Person?>(1)

        // If no promptPerson, this is a new person
        if (promptPerson == null) {
            persons.add(Person())
        }
        return persons
    }

    override fun onSubmit() {
        // Runs before validation so the prompts are prepared before the field list is read.
        preSubmitPrompts()
        // Validate members
        val people = getUpdatePeopleList()
        val personManager = PersonManager.getInstance()
        // A non-null message means validation failed; nothing is sent to the server and the UI is
        // re-enabled so the user can correct the form.
        val errorMsg = personManager.getUpdatePeople(people, promptsListAdapter.getListData() as List<FormField>, updateSource)
        if (errorMsg != null) {
            AlertUtils.displayGenericErrorDialog(activity, errorMsg, false)
            // Re-enable fragment UI
            enableUI(true)
        } else {
            if (PCCoreUtils.isPC()) {
                // On PC, a new spouse continues to the new spouse page with the prompts filled out so far.
                if (this.isNewSpouse) {
                    // On PC nothing is saved at this step. The spouse page gets a clone of the
                    // existing spouse if there is one, otherwise a clone of this person, plus this
                    // form's field list as previousPrompts so the answers carry forward.
                    val newSpouseAdaptiveFlow = HouseholdNewSpouseFragment().apply {
                        this.updateSource = this@HouseholdProfileFragment.updateSource
                        val newSpouse: Person? = PersonManager.getInstance().getSpousePerson(true)
                        if (newSpouse != null) {
                            this.promptPerson = newSpouse.clone() as Person
                        } else {
                            if (this@HouseholdProfileFragment.promptPerson != null) {
                                this.promptPerson = this@HouseholdProfileFragment.promptPerson!!.clone() as Person
                            }
                        }
                        this.previousPrompts = this@HouseholdProfileFragment.promptsListAdapter.getListData() as List<FormField>
                    }
                    // The cast assumes the host is a BaseToolbarActivity; any other host throws
                    // ClassCastException.
                    val baseToolbarActivity = activity as BaseToolbarActivity
                    baseToolbarActivity.addFragment(newSpouseAdaptiveFlow, null)
                } else {
                    // Disable fragment UI
                    displayLoader(true)

                    // Update members
                    personManager.updatePeople(
                        people,
                        Person.PersonUpdateSource.sourceParamForPersonUpdate(updateSource, updateSourceStep),
                        object : PersonManager.GetPersonsListener {
                            override fun onGetPersonsComplete() {
                                // Hide loader
                                displayLoader(false)

                                // Analytics are posted before success handling, so they are
                                // recorded even while the fragment is inactive.
                                postSubmitFormAnalytics(true)

                                // Perform any membership specific tasks
                                if (isActive) {
                                    onSubmitSuccess()
                                } else {
                                    inactiveSubmitSuccess = true
                                }
                            }

                            override fun onGetPersonsError(errorCode: Int, errorMessage: String, errors: List<PCError>) {
                                // Hide loader
                                displayLoader(false)

                                postSubmitFormAnalytics(false)

                                // Inform user of the error
                                if (isActive) {
                                    AlertUtils.displayGenericErrorDialog(activity, errorMessage, false)
                                } else {
                                    inactiveSubmitFailureMessage = errorMessage
                                }
                            }
                        }
                    )
                }
            } else {
                // Disable fragment UI
                displayLoader(true)

                // Update members
                personManager.updatePeople(
                    people,
                    Person.PersonUpdateSource.sourceParamForPersonUpdate(updateSource, updateSourceStep),
                    object : PersonManager.GetPersonsListener {
                        override fun onGetPersonsComplete() {
                            // Hide loader
                            displayLoader(false)

                            postSubmitFormAnalytics(true)

                            // Perform any membership specific tasks
                            if (isActive) {
                                onSubmitSuccess()
                            } else {
                                inactiveSubmitSuccess = true
                            }
                        }

                        override fun onGetPersonsError(errorCode: Int, errorMessage: String, errors: List<PCError>) {
                            // Hide loader
                            displayLoader(false)

                            postSubmitFormAnalytics(false)

                            // Inform user of the error
                            if (isActive) {
                                AlertUtils.displayGenericErrorDialog(activity, errorMessage, false)
                            } else {
                                inactiveSubmitFailureMessage = errorMessage
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Re-enables the UI before any navigation, including the removal path, which also calls this
     * method.
     */
    override fun onSubmitSuccess() {
        // Re-enable UI
        enableUI(true)

        if (isActive) {
            // Only non-PC flavors reach the spouse page from here; on PC that step already
            // happened in onSubmit. Unlike the PC path, previousPrompts is not passed, because the
            // fields have already been saved.
            if (isNewSpouse && !PCCoreUtils.isPC()) {
                // Setup the spouse page
                val newSpouseAdaptiveFlow = HouseholdNewSpouseFragment().apply {
                    this.updateSource = this@HouseholdProfileFragment.updateSource
                    val newSpouse: Person? = PersonManager.getInstance().getSpousePerson(true)
                    if (newSpouse != null) {
                        this.promptPerson = newSpouse.clone() as Person
                    } else {
                        if (this@HouseholdProfileFragment.promptPerson != null) {
                            this.promptPerson = this@HouseholdProfileFragment.promptPerson!!.clone() as Person
                        }
                    }
                }

                // Pop this fragment and go to the spouse details page.
                requireActivity().supportFragmentManager.popBackStack() // Clean this off the stack
                // This profile page is popped first, so going back from the spouse page skips the
                // already saved profile form.
                val baseToolbarActivity = activity as BaseToolbarActivity
                baseToolbarActivity.addFragment(newSpouseAdaptiveFlow, null)
            } else {
                // Any other successful save or removal simply leaves the screen.
                goBack()
            }
        }
    }

    /**
     * Calls the parent's didEndEditing first and then the delegate, so the fragment reacts after
     * the base adapter has handled the edit; with a null delegate it behaves like a plain
     * EditPromptListAdapter.
     */
    class HouseholdProfilePromptsListAdapter(context: Context, val householdProfileEditDelegate: ((FormEditPromptView, String) -> Unit)?) : EditPromptListAdapter(context) {
        override fun didEndEditing(formEditPromptView: FormEditPromptView, promptPartId: String) {
            super.didEndEditing(formEditPromptView, promptPartId)
            householdProfileEditDelegate?.invoke(formEditPromptView, promptPartId)
        }
    }

}
