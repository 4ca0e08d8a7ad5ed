/*
 * Builds the saving and spending form lists from the main person and the person manager, all with
 * the FORECAST update source. For DC customers the result is the investable assets list, a
 * separate saving sublist and the monthly spending goal list. For other customers the annual
 * saving prompt, when present, joins the investable assets list, which gives two lists.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import com.bridezo.pcapandroid.core.model.person.Person.PersonUpdateSource
import com.bridezo.pcapandroid.core.model.person.PersonFlavorUtils
import com.bridezo.pcapandroid.core.ui.forms.PCEditPersonViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCEditableFormFieldListViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.util.PCEditPersonViewModelUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R

/**
 * @suppress
 */
internal class PCEmpowerMTREnrollSavingSpendingViewModel : PCEditPersonViewModel() {
  /**
   * Supplies only the header title for the investable assets list.
   */
  class SavingSpendingViewModel : PCEditableFormFieldListViewModel() {
    override fun getHeaderTitle() = StringUtils.getResourceString(R.string.empower_mtr_saving_spending_form_header)
  }

  fun init(callingFeature: String) {
    val personManager = PCEditPersonViewModelUtils.getPersonManager()
    val mainPerson = personManager.mainPerson

    // This local list shadows the inherited listViewModels until the end, which is why the
    // assignment there uses this@.
    val listViewModels = ArrayList<PCFormFieldListViewModel>()

    val updateSource = PersonUpdateSource.FORECAST
    val assetPrompts = PersonFlavorUtils.getInvestableAssetsPrompts(mainPerson, updateSource)
    val investableAssetsListViewModel = SavingSpendingViewModel()
    investableAssetsListViewModel.setIsSubList(false)
    investableAssetsListViewModel.setShowHeader(true)
    investableAssetsListViewModel.setShowFooter(false)
    investableAssetsListViewModel.prompts = assetPrompts
    // The DC flag alone decides whether savings are asked in their own sublist or inside the
    // assets list.
    val isDCCustomer= PCEditPersonViewModelUtils.getProfileManager().isDCCustomer()

    if (isDCCustomer) {
      val savingSublistViewModel = getSavingSubListViewModelForDCCustomer()
      listViewModels.add(investableAssetsListViewModel)
      listViewModels.add(savingSublistViewModel)
    } else {
      val annualSavingsPrompt = personManager.getAnnualSavingPrompt(updateSource)
      // getAnnualSavingPrompt may return null, and then nothing is added; when it is not null, the
      // prompt is added to the prompts list assigned above.
      annualSavingsPrompt?.also { investableAssetsListViewModel.prompts.add(it) }
      listViewModels.add(investableAssetsListViewModel)
    }

    // This list always comes last in both branches and keeps the default list settings.
    val monthlySpendPrompt = personManager.getMonthlySpendingGoalPrompt(updateSource)
    val monthlySpendingGoalListViewModel = PCEditableFormFieldListViewModel()
    monthlySpendingGoalListViewModel.prompts = listOf(monthlySpendPrompt)
    listViewModels.add(monthlySpendingGoalListViewModel)

    this@PCEmpowerMTREnrollSavingSpendingViewModel.listViewModels = listViewModels
    if (callingFeatureIsICOrRP(callingFeature)) {
      // Same rule as the profile step: only IC or RP set the step to the FORECAST ordinal.
      updateSourceStep = updateSource.ordinal
    }
  }

  private fun callingFeatureIsICOrRP(callingFlow: String): Boolean= setOf(
    PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.IC.name,
    PCEmpowerMTREnrollmentFragment.Companion.CallingFeature.RP.name
  ).contains(callingFlow)

  override fun getGroupListFooterPrimaryTitle(): String = StringUtils.getResourceString(R.string.btn_continue)
}
