/*
 * Builds the one editable form of the enrollment profile step from the main person's prompts, and
 * reacts when the marital status changes. Call init first. It fills listViewModels with one
 * ProfileViewModel holding the person's first-use prompts, a marital status prompt that also
 * carries a tax filing status part, and a state of residence prompt. onMaritalStatusChanged then
 * finds that tax filing status part and asks the person to refresh it.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import com.bridezo.pcapandroid.core.model.FormField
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
internal class PCEmpowerMTREnrollProfileViewModel: PCEditPersonViewModel() {
  /**
   * Adds only a header title read from resources; the editable list parent supplies all other form
   * behavior.
   */
  internal class ProfileViewModel : PCEditableFormFieldListViewModel() {
    override fun getHeaderTitle()= StringUtils.getResourceString(R.string.empower_mtr_profile_form_header)
  }

  fun init(callingFeature: String) {
    listViewModels = createLists()
    // updateSourceStep becomes the FORECAST ordinal only for the IC and RP calling features; any
    // other name keeps the inherited value.
    if (callingFeatureIsICOrRP(callingFeature)) {
      updateSourceStep = PersonUpdateSource.FORECAST.ordinal
    }
  }

  private fun createLists(): List<PCFormFieldListViewModel> {
    val prompts = createPrompts()

    val personalInfoListViewModel = ProfileViewModel()
    // One top-level list that shows its header and hides its own footer; the group footer's
    // Continue title comes from getGroupListFooterPrimaryTitle.
    personalInfoListViewModel.setIsSubList(false)
    personalInfoListViewModel.setShowHeader(true)
    personalInfoListViewModel.setShowFooter(false)
    personalInfoListViewModel.prompts = prompts

    return listOf(personalInfoListViewModel)
  }

  private fun createPrompts(): List<FormField> {
    val mainPerson = PCEditPersonViewModelUtils.getPersonManager().mainPerson
    val prompts = mainPerson.rpFirstUseYouPrompts
    val maritalStatusPrompt = mainPerson.getMaritalStatusPrompt(PersonUpdateSource.FORECAST)
    // The tax filing status part is appended to the marital status prompt, so both appear as one
    // question; onMaritalStatusChanged later finds the part by its id.
    maritalStatusPrompt.parts.add(mainPerson.taxFilingStatusFormFieldPart.apply {
      name = StringUtils.getResourceString(R.string.form_question_taxfilingstatus)
    })
    prompts.add(maritalStatusPrompt)

    val addressStatePrompt = mainPerson.addressStatePrompt
    addressStatePrompt.label = StringUtils.getResourceString(R.string.empower_mtr_question_state_of_residence)
    prompts.add(addressStatePrompt)

    // Every part of every prompt is made editable and loses its informational text; the parts are
    // changed in place and the same prompt objects are returned.
    return prompts.map {
      it.parts.onEach {
        it.isEnabled = true
        it.informationalText = null
      }
      it
    }
  }

  override fun getGroupListFooterPrimaryTitle(): String = StringUtils.getResourceString(R.string.btn_continue)

  /**
   * @return `true` if marital status has caused changes to valid ids of prompt parts, otherwise `false`
   */
  internal fun onMaritalStatusChanged(maritalStatus: String): Boolean {
    val personManager = PCEditPersonViewModelUtils.getPersonManager()
    val mainPerson = personManager.mainPerson
    for (groupListViewModel in listViewModels) {
      for (prompt in groupListViewModel.prompts) {
        for (part in prompt.parts) {
          // Only the first part with id taxFilingStatus is handled and the method returns at once;
          // with no such part it returns false. Example: if the update narrows the valid ids from
          // four to two, the equality check fails and true is returned.
          if (part.id == "taxFilingStatus") {
            val oldValidIds = part.validIds
            mainPerson.updateTaxFilingStatusPromptPart(part, maritalStatus)
            return oldValidIds != part.validIds
          }
        }
      }
    }
    return false
  }

  private fun callingFeatureIsICOrRP(callingFlow: String): Boolean= setOf(
    PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.IC.name,
    PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.RP.name
  ).contains(callingFlow)
}
