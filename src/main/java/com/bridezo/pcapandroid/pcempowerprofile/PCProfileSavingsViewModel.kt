/*
 * Builds the form lists shown on the savings profile screen. init passes updateSource to
 * createLists and hands the result to setListViewModels. createLists takes the savings prompts
 * from the person manager and puts them in one editable list with no header or footer. For DC
 * customers it adds a separate savings sublist, and for everyone else it appends the annual saving
 * prompt, if one exists, to that same list.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import androidx.annotation.VisibleForTesting

import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.ui.forms.PCEditPersonViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCEditableFormFieldListViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.util.PCEditPersonViewModelUtils
import com.bridezo.pcapandroid.core.util.StringUtils

class PCProfileSavingsViewModel : PCEditPersonViewModel() {

    override fun getTitle(): String = StringUtils.getResourceString(R.string.savings)

    fun init() {
        setListViewModels(createLists(updateSource))
    }

    @VisibleForTesting
    fun createLists(source: Person.PersonUpdateSource = Person.PersonUpdateSource.NONE): MutableList<PCFormFieldListViewModel> {
        val personManager = PCEditPersonViewModelUtils.getPersonManager()
        val savingsPrompts = personManager.getSavingsPrompts(source)

        val listViewModels = mutableListOf<PCFormFieldListViewModel>()
        val mainSavingsListViewModel = PCEditableFormFieldListViewModel()
        // Settings this list as a top-level list with no header or footer makes the savings
        // prompts appear as a plain form.
        mainSavingsListViewModel.setIsSubList(false)
        mainSavingsListViewModel.setShowHeader(false)
        mainSavingsListViewModel.setShowFooter(false)
        mainSavingsListViewModel.prompts = savingsPrompts

        val isDCCustomer = PCEditPersonViewModelUtils.getProfileManager().isDCCustomer

        // DC customers always get two lists, the main one and the DC sublist. Other customers get
        // a single list.
        if (isDCCustomer) {
            val sublistViewModel = getSavingSubListViewModelForDCCustomer()
            listViewModels.add(mainSavingsListViewModel)
            listViewModels.add(sublistViewModel)
        } else {
            val annualSavingsPrompt = personManager.getAnnualSavingPrompt(source)
            // When getAnnualSavingPrompt returns null, the single list holds only the savings
            // prompts.
            if (annualSavingsPrompt != null) {
                mainSavingsListViewModel.prompts.add(annualSavingsPrompt)
            }
            listViewModels.add(mainSavingsListViewModel)
        }
        return listViewModels
    }
}
