/*
 * Edit form for household income sources. When a context profile is known it saves through
 * PCEditContextProfileViewModel, and otherwise it uses the base EditPersonFragment submit. The
 * view model is assigned before super.onCreateView. initializePrompts and onSubmit both read it,
 * so it must be set before they run. Errors and loading state reach the UI through the observers
 * set up in onCreateView.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.person.EmpowerContextProfile
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.ui.forms.EditPersonFragment
import com.bridezo.pcapandroid.core.util.AlertUtils

class PCEmpowerIncomeSourceDetailFragment: EditPersonFragment() {
    private lateinit var viewModel: PCEditContextProfileViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProvider(this).get(PCEditContextProfileViewModel::class.java)
        // getContentIfNotHandled gives null for an event already consumed, so that event is
        // ignored. An empty message shows no dialog but still re-enables the UI.
        viewModel.errorMessage.observe(viewLifecycleOwner) { event ->
            val message = event.getContentIfNotHandled()
            message?.let {
                if (it.isNotEmpty()) {
                    AlertUtils.displayGenericErrorDialog(requireActivity(), null, it) { _, _ -> }
                }
                enableUI(true)
            }
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { loading -> displayLoader(loading) }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initializePrompts() {
        // This branch does not set userContextProfile, so onSubmit may take the base-class path.
        if (arguments?.getBoolean("SPOUSE") == true) {
            refreshPrompts(PersonManager.getInstance().spouseIncomePrompts)
        } else {
            // Falls back to the main person's first profile, which is still null when the person
            // has no profiles.
            var currentContextProfile = arguments?.getSerializable(EmpowerContextProfile::class.java.simpleName) as? EmpowerContextProfile
            if (currentContextProfile == null) {
                currentContextProfile = PersonManager.getInstance().getMainPerson().empowerContextProfiles.firstOrNull()
            }
            viewModel.userContextProfile = currentContextProfile
            // The second argument is true only when the main person has at most one context
            // profile.
            val isMultiplePeople = PersonManager.getInstance().getMainPerson().empowerContextProfiles.size > 1
            refreshPrompts(PersonManager.getInstance().getHouseholdIncomeSourcesPrompts(currentContextProfile, !isMultiplePeople))
        }
    }

    /**
     * Gives one new Person only when there is no promptPerson; otherwise the list is empty.
     */
    override fun getUpdatePeopleList(): List<Person> {
        val promptPeople = ArrayList<Person>()
        if (promptPerson == null) {
            promptPeople.add(Person())
        }
        return promptPeople
    }

    override fun navigationItemResourceId(): Int {
        return com.bridezo.pcapandroid.core.R.string.btn_save
    }

    /**
     * When listData is null after preSubmitPrompts, nothing is saved and nothing else happens.
     */
    override fun onSubmit() {
        if (viewModel.userContextProfile != null) {
            preSubmitPrompts()
            promptsListAdapter.listData?.let {
                // Removes the observer from an earlier submit so repeated saves don't run the
                // callback more than once.
                viewModel.updateContextProfile.removeObservers(viewLifecycleOwner)
                viewModel.updateContextProfile.observe(viewLifecycleOwner) { success ->
                    enableUI(true)
                    if (success) {
                        // The base submit runs only after a successful update.
                        super.onSubmit()
                    }
                }
                viewModel.updateUserContextIncomeSources(it)
            }
        } else {
            super.onSubmit()
        }
    }
}
