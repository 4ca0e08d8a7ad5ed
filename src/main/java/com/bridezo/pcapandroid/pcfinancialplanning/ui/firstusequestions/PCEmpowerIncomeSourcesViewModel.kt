/*
 * Builds the income form for the enrollment step and sends salary updates for the main person's
 * context profiles. init uses one salary prompt per context profile when showIncomeSources is
 * true, and the generic income prompts otherwise. Both paths add the spouse's income prompts for a
 * married main person. After the person is saved, updateEmpowerContextSalary reads the salary
 * parts back by their id suffix and sends one update call per matched profile. It swaps each
 * returned profile into the person's list, then posts the combined outcome once every call has
 * answered.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.firstusequestions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.model.person.EmpowerContextProfile
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.model.person.PersonFlavorUtils
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.net.entity.UpdateUserContextProfileEntity
import com.bridezo.pcapandroid.core.ui.forms.PCEditPersonViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCEditableFormFieldListViewModel
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel
import com.bridezo.pcapandroid.core.util.PCEditPersonViewModelUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R

class PCEmpowerIncomeSourcesViewModel : PCEditPersonViewModel() {

    /**
     * Outcome of the salary step. It is true only when every update call succeeded, and the
     * fragment advances on true.
     */
    val updateSalarySuccessful: LiveData<Boolean> get() = _updateSalarySuccessful
    internal val _updateSalarySuccessful = MutableLiveData<Boolean>()

    override fun getGroupListFooterPrimaryTitle(): String {
        return StringUtils.getResourceString(R.string.btn_continue)
    }

    fun init() {
        val mainPerson = PCEditPersonViewModelUtils.getPersonManager().mainPerson
        val empowerContexts = mainPerson.empowerContextProfiles
        val viewModels = mutableListOf<PCFormFieldListViewModel>()

        val workPersonVM = PCEditableFormFieldListViewModel().apply {
            setIsSubList(false)
            setShowHeader(false)
            setShowFooter(false)
            // This is the same check the fragment runs after submit, so the prompts shown match
            // the salary step that follows.
            prompts = if (showIncomeSources())
                getPromptForDCCustomers(mainPerson, empowerContexts)
            else
                getPrompts(mainPerson)
        }

        viewModels.add(workPersonVM)

        listViewModels = viewModels

    }

    private fun getPrompts(mainPerson: Person): List<FormField> {
        val prompts = mainPerson.getIncomePrompts(Person.PersonUpdateSource.FORECAST)
        val allPrompts = prompts.toMutableList()
        if (mainPerson.isMarried) {
            // If no spouse is returned, only the main person's prompts are used.
            val spouse = PersonManager.getInstance().getSpousePerson(true)
            spouse?.let {
                allPrompts.addAll(spouse.getIncomePrompts(Person.PersonUpdateSource.FORECAST))
            }
        }
        return allPrompts
    }

    private fun getPromptForDCCustomers(mainPerson: Person, empowerContexts: MutableList<EmpowerContextProfile>): List<FormField> {
        val prompts = ArrayList<FormField>()
        // An empty profile list gives no salary prompts. showIncomeSources keeps init from taking
        // this path in that case.
        for (userProfile in empowerContexts) {
            val prompt = PersonFlavorUtils.getSalaryPrompt(mainPerson, userProfile)
            prompts.add(prompt)
        }
        if (mainPerson.isMarried) {
            val spouse = PersonManager.getInstance().getSpousePerson(true)
            spouse?.let {
                prompts.addAll(spouse.getIncomePrompts(Person.PersonUpdateSource.FORECAST))
            }
        }
        return prompts
    }

    fun showIncomeSources(): Boolean {
        if (BaseProfileManager.getInstance().isDCCustomer) {
            val mainPerson = PCEditPersonViewModelUtils.getPersonManager().mainPerson
            val empowerContexts = mainPerson.empowerContextProfiles
            return empowerContexts.isNotEmpty()
        }
        return false
    }

    /** Sends the salary entered for each empower context profile and replaces the profile with the updated one.*/
    fun updateEmpowerContextSalary() {
        isLoadingLiveData.postValue(true)
        var updateCounter = 0
        var anyCallFailed = false
        val sponsorSalaryMap = mutableMapOf<EmpowerContextProfile, Double>()
        for (promptViewModel in listViewModels) {
            for (prompt in promptViewModel.prompts) {
                for (part in prompt.parts) {
                    (part.id as String).let {
                        if (it.endsWith(".userContextProfile.salary")) {
                            // A blank or non-numeric value gives null and the profile is skipped.
                            // For example, "52000" gives 52000.0, but "52,000" gives null.
                            val salary = part.value?.toDoubleOrNull()
                            // For example, the id "abc.userContextProfile.salary" gives the key
                            // "abc", which is matched against each profile's sponsorAndContextKey.
                            val contextKey = it.removeSuffix(".userContextProfile.salary")
                            val sponsors = PersonManager.getInstance().mainPerson.empowerContextProfiles
                            //find the correct sponsor.
                            val sponsor = sponsors.firstOrNull { profile -> profile.sponsorAndContextKey == contextKey }
                            if (salary != null && sponsor != null) {
                                // Keyed by profile, so a later part for the same profile
                                // overwrites the earlier salary and only one call is sent for it.
                                sponsorSalaryMap[sponsor] = salary
                            }
                        }
                    }

                }
            }
        }
        // One remote call runs per map entry, and both callbacks count answers against the map
        // size. With an empty map no call runs, so neither the loading flag nor the outcome is
        // posted again.
        sponsorSalaryMap.forEach {
            val sponsor = it.key
            val salary = it.value
            PersonManager.getInstance().updateEmpowerContextSalary(salary,sponsor,object :
                RemoteCallListener {
                override fun onRemoteCallComplete(result: Any?) {
                    updateCounter++
                    (result as? UpdateUserContextProfileEntity)?.spData?.let { contextProfile ->
                        val currentProfiles = PersonManager.getInstance().mainPerson.empowerContextProfiles
                        // Finds the profile sent in the request by equality in the current list,
                        // and the next line replaces it with the returned one.
                        val indexOfTarget = currentProfiles.indexOf(sponsor)
                        currentProfiles[indexOfTarget] = contextProfile
                    }
                    //Refresh screen with data once all of the networkcalls complete
                    if (updateCounter == sponsorSalaryMap.size) {
                        // Only the last answer refreshes the form. For example, with two profiles
                        // the second callback brings the counter to 2 and posts the result, which
                        // is false if the other call failed.
                        notifyFormFieldChanged()
                        isLoadingLiveData.postValue(false)
                        _updateSalarySuccessful.postValue(!anyCallFailed)
                    }
                }

                override fun onRemoteCallError(errorCode: Int, friendlyMessage: String?, errors: MutableList<PCError>?) {
                    updateCounter++
                    anyCallFailed = true
                    if (updateCounter == sponsorSalaryMap.size) {
                        isLoadingLiveData.postValue(false)
                        _updateSalarySuccessful.postValue(false)
                    }
                }
            })
        }
    }

}
