/*
 * Builds one editable list of household profile prompts for the spouse, using the stored spouse
 * or, when none exists, a newly created one. getUpdatePeopleList returns a new spouse only when
 * none is stored and an empty list otherwise. submit calls onSubmit directly.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.model.person.Person.PersonUpdateSource
import com.bridezo.pcapandroid.core.ui.forms.PCEditPersonViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCEditableFormFieldListViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.util.PCEditPersonViewModelUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R

/**
 * @suppress
 */
internal class PCEmpowerMTREnrollSpouseInfoViewModel: PCEditPersonViewModel() {

  /**
   * Only the IC and RP calling features set updateSourceStep to the FORECAST ordinal.
   */
  fun init(callingFeature: String) {
    listViewModels = createLists()
    if (callingFeatureIsICOrRP(callingFeature)) {
      updateSourceStep = PersonUpdateSource.FORECAST.ordinal
    }
  }

  private fun createLists(): List<PCFormFieldListViewModel> {
    val prompts = createPrompts()

    // The header and footer flags keep their defaults, unlike the profile and saving steps.
    val personalInfoListViewModel = PCEditableFormFieldListViewModel()
    personalInfoListViewModel.setIsSubList(false)
    personalInfoListViewModel.prompts = prompts

    return listOf(personalInfoListViewModel)
  }

  private fun createPrompts(): MutableList<FormField> {
    val spousePerson= PCEditPersonViewModelUtils.getPersonManager().getSpousePerson(true)
    // With no spouse on record, the prompts come from a new spouse that this class does not keep.
    val person= spousePerson ?: Person.newSpouse()
    return PersonManager.getInstance().getHouseholdProfilePrompts(person, PersonUpdateSource.FORECAST)
  }

  private fun callingFeatureIsICOrRP(callingFlow: String): Boolean= setOf(
    PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.IC.name,
    PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.RP.name
  ).contains(callingFlow)

  override fun getGroupListFooterPrimaryTitle(): String = StringUtils.getResourceString(R.string.btn_continue)

  override fun getUpdatePeopleList(): MutableList<Person> {
    return mutableListOf<Person>().apply {
      // Each call creates another Person.newSpouse(), a different instance from the one behind the
      // prompts; when a spouse exists, the list is empty.
      if (null== PCEditPersonViewModelUtils.getPersonManager().getSpousePerson(true)) {
        add(Person.newSpouse())
      }
    }
  }

  /**
   * Overrides the inherited submit so that it calls onSubmit directly.
   */
  override fun submit() {
    onSubmit()
  }
}
