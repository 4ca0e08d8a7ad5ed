/*
 * Shows the work information prompts for a single Empower context profile as a form with no save
 * action. The profile comes from the fragment arguments, stored under the profile class's simple
 * name. If it is missing, the main person's first profile is used. The prompts are then built from
 * the main person and pushed through refreshPrompts.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import android.util.Log

import androidx.annotation.AnyRes

import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.person.EmpowerContextProfile
import com.bridezo.pcapandroid.core.ui.forms.EditPersonFragment

class PCWorkInfoDetailFragment : EditPersonFragment() {

    var contextProfile: EmpowerContextProfile? = null

    override fun initializePrompts() {
        val profileFromArgs = arguments?.getSerializable(EmpowerContextProfile::class.java.simpleName) as? EmpowerContextProfile
        // If there is no argument and the person has no profiles, contextProfile stays null and no
        // prompts are loaded.
        contextProfile = profileFromArgs ?: PersonManager.getInstance().mainPerson.empowerContextProfiles.firstOrNull()

        contextProfile?.let {
            val person = PersonManager.getInstance().mainPerson
            val prompts =person.getWorkInfoPrompt(it)
            refreshPrompts(prompts)
        }
    }

    /**
     * The uneditable-info header appears only when the profile's pdiFlag is true. Both a false
     * flag and a null profile yield -1.
     */
    override fun promptsViewHeaderTitleId(): Int = contextProfile?.let {
        if (it.pdiFlag) R.string.empower_form_info_uneditable else -1
    } ?: -1 //return title for uneditable form info (i.e. PDI is true)

    /**
     * Submitting is not expected on this screen, so any call is only logged with a stack trace,
     * and nothing is saved.
     */
    override fun onSubmit() {
        Log.e(PCWorkInfoDetailFragment::class.java.simpleName, IllegalStateException("Save button shouldn't be showed but onSubmit is called").stackTraceToString())
    }
    /**
     * -1 is returned here as the navigation item id.
     */
    @AnyRes override fun navigationItemResourceId(): Int = -1
}
