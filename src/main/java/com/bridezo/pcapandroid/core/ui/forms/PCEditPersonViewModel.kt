/*
 * Backs the edit-person form screens: onSubmit takes the people from getUpdatePeopleList, which
 * subclasses override, and checks them against each list view model's prompts through
 * PersonManager. It stops at the first error message, which goes to errorMessageLiveData. If there
 * is no error, it builds a source parameter from updateSource and updateSourceStep and passes it
 * to updatePeople. updatePeople drives isLoadingLiveData and posts the outcome to
 * updatePersonResult. A separate savings sublist, tagged with SAVING_PROMPTS_GROUP_ID, supplies
 * the prompts that calculateYearlySavings adds up for the header text.
 */
package com.bridezo.pcapandroid.core.ui.forms

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.util.PCEditPersonViewModelUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils
import java.math.BigDecimal

/**
 * This class is responsible for holding and managing logic for the edit person screens.
 */
open class PCEditPersonViewModel : PCFormFieldListCoordinatorViewModel() {
    /**
     * Posted true when the update succeeds and false when it fails, only from the updatePeople
     * callbacks.
     */
    val _updatePerson = MutableLiveData<Boolean>()

    val updatePersonResult: LiveData<Boolean>
        get() = _updatePerson

    companion object {
        /**
         * Tags the savings sublist so that calculateYearlySavings can find it among
         * listViewModels.
         */
        const val SAVING_PROMPTS_GROUP_ID = 2839
    }

    /**
     * Read together with updateSource only when onSubmit builds the source parameter.
     */
    var updateSourceStep = -1
    var updateSource = Person.PersonUpdateSource.NONE

    override fun onSubmit() {
        val updatePeople = getUpdatePeopleList()
        for (listViewModel in listViewModels) {
            // Every list's prompts are checked before anything is sent, so one bad list cancels
            // the whole submit.
            val error = PersonManager.getInstance().getUpdatePeople(updatePeople, listViewModel.prompts, updateSource)
            if (!error.isNullOrEmpty()) {
                errorMessageLiveData.postValue(error)
                return
            }
        }
        val personUpdateParam = Person.PersonUpdateSource.sourceParamForPersonUpdate(updateSource, updateSourceStep)
        updatePeople(updatePeople, personUpdateParam)
    }

    /**
     * The default sends an empty list, so subclasses must override this to update anyone.
     */
    open fun getUpdatePeopleList() : List<Person> {
        return ArrayList()
    }

    @VisibleForTesting
    fun updatePeople(updatedPerson: List<Person>, source:String) {
        // Both callbacks set loading back to false, so the spinner clears on success and on error
        // alike.
        isLoadingLiveData.postValue(true)
        PCEditPersonViewModelUtils.getPersonManager().updatePeople(updatedPerson, source, object: PersonManager.GetPersonsListener {
            override fun onGetPersonsComplete() {
                isLoadingLiveData.postValue(false)
                _updatePerson.postValue(true)
            }

            override fun onGetPersonsError(code: Int, message: String?, errors: List<PCError>?) {
                isLoadingLiveData.postValue(false)
                _updatePerson.postValue(false)
                errorMessageLiveData.postValue(message)
            }
        })
    }

    fun getSavingSublistHeaderForDCCustomer(): String {
        // The amount shown is the live sum from calculateYearlySavings, so it matches whatever is
        // typed into the savings sublist.
        val contributionAmount = FormatNumberUtils.formatCurrency(calculateYearlySavings().toDouble(), true, false, true, 0)
        return StringUtils.getResourceString(R.string.empower_form_yearly_savings_header, contributionAmount)
    }

    fun getSavingSubListViewModelForDCCustomer(): PCFormFieldListViewModel {
        return PCEditableFormFieldListViewModel().apply {
            groupId = SAVING_PROMPTS_GROUP_ID
            setIsSubList(true)
            prompts = PCEditPersonViewModelUtils.getPersonManager().yearlyContributionsPrompts
            setShowHeader(false)
            setShowFooter(false)
        }
    }

    fun calculateYearlySavings(): BigDecimal {
        val listViewModel = listViewModels.find {
            it.groupId == SAVING_PROMPTS_GROUP_ID
        }
        // Returns zero when the savings sublist has not been added yet.
        val savingPrompts: List<FormField> = listViewModel?.prompts ?: return BigDecimal.ZERO
        // The layout must be exactly two prompts: the first has at least two parts and the second
        // at least one.
        if (savingPrompts.size != 2) {
            return BigDecimal.ZERO
        }
        val employeeAnnual = savingPrompts[0].parts[0].value
        val employeerAnnual = savingPrompts[0].parts[1].value
        val employeeYearlyMatch = savingPrompts[1].parts[0].value

        // Null or unparsable values count as zero, so "1000", "500" and "abc" sum to 1500.
        var result = employeeAnnual?.toBigDecimalOrNull() ?:  BigDecimal.ZERO
        result = result.add(employeerAnnual?.toBigDecimalOrNull() ?: BigDecimal.ZERO)
        result = result.add(employeeYearlyMatch?.toBigDecimalOrNull() ?: BigDecimal.ZERO)
        return result
    }
}
