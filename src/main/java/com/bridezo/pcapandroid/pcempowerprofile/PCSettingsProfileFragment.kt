/*
 * Handles clicks on the profile settings screen and routes each preference, matched by its title
 * text, to the fragment that edits it. For income sources and work information, the number of
 * Empower context profiles on the main person decides whether a list or a single detail screen
 * opens. The work information entry is added only when at least one such profile exists.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import android.content.Context

import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceScreen

import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.ui.settings.DefaultSettingsFragment
import com.bridezo.pcapandroid.core.ui.settings.SettingsProfileFragment

class PCSettingsProfileFragment: SettingsProfileFragment() {

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        var handled = true
        val profiles = PersonManager.getInstance().getMainPerson().empowerContextProfiles
        // Matching is done on the displayed title string, so the titles must stay distinct, and
        // changing a resource string changes which branch runs.
        when(preference.title.toString()) {
            getString(R.string.income_sources) -> {
                // Two or more profiles open the list. One profile, or none, goes straight to the
                // detail screen.
                val fragmentToDisplay = if (profiles.size > 1) {
                    PCEmpowerIncomeSourcesFragment::class.java
                } else {
                    PCEmpowerIncomeSourceDetailFragment::class.java
                }
                TimeoutToolbarActivity.displayFragment(context, fragmentToDisplay, TimeoutToolbarActivity.softInputMode(true), null)
            }
            getString(R.string.savings) -> TimeoutToolbarActivity.displayFragment(context, PCProfileSavingsFragment::class.java, TimeoutToolbarActivity.softInputMode(true), null)
            getString(R.string.empower_personal_contact_information) -> TimeoutToolbarActivity.displayFragment(context, PCPersonalContactInfoFragment::class.java, TimeoutToolbarActivity.softInputMode(true), null)
            getString(R.string.empower_work_information) -> {
                // This is the same split as for income sources, written the other way: 0 or 1
                // profiles open the detail screen, which then falls back to the first profile or
                // shows no prompts.
                val fragmentToDisplay = if (profiles.size <= 1){
                    PCWorkInfoDetailFragment::class.java
                } else {
                    PCWorkInfoFragment::class.java
                }
                TimeoutToolbarActivity.displayFragment(context, fragmentToDisplay, TimeoutToolbarActivity.softInputMode(true), null)
            }
            else -> handled = super.onPreferenceTreeClick(preference)
        }
        // Titles matched above always report the click as handled. Any other title uses the
        // superclass's result.
        return handled
    }

    override fun addWorkInfoSection(context: Context?, preferenceScreen: PreferenceScreen) {
        val profiles = PersonManager.getInstance().getMainPerson().empowerContextProfiles
        if (profiles.isNotEmpty()) {
            val pref = Preference(context)
            DefaultSettingsFragment.setPreferenceTitle(pref, R.string.empower_work_information)
            // The key is set to the same title text that onPreferenceTreeClick matches on.
            pref.key = pref.title.toString()
            preferenceScreen.addPreference(pref)
        }
    }

    /**
     * Replaces the superclass's contact info title with the Empower wording.
     */
    @StringRes
    override fun getContactInfoTitle(): Int  = R.string.empower_personal_contact_information
}
