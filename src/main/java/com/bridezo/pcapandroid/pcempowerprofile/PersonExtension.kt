/*
 * Builds the lists of form fields for the Empower profile screens as extension functions on
 * Person: work details, income, and personal contact information. Each builder creates FormField
 * objects and their FormFieldPart children, or takes the prompts that Person builds and changes
 * their part ids, enabled state and values. Values come from an EmpowerContextProfile where one is
 * given, and otherwise from the person's own data. The part ids set here, such as "workPhone" or
 * ids prefixed with "userContextProfile", are the keys that the rest of the form uses for those
 * answers. Separate helpers choose which context profile and which of its home addresses to use.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import android.os.Build
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.FormFieldPart
import com.bridezo.pcapandroid.core.model.person.Address
import com.bridezo.pcapandroid.core.model.person.EmpowerContextProfile
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.model.person.PersonFlavorUtils
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils

/**
 * Returns the fields in a fixed order: work email, work phone, then the country and address
 * fields, then employment status. The address block is added only when the profile has pdiFlag set
 * and at least one home address.
 */
fun Person.getWorkInfoPrompt(userContextProfile: EmpowerContextProfile): List<FormField> {
    val promptList = ArrayList<FormField>()

    promptList.addAll(getWorkEmailPhonePrompt(this, userContextProfile))

    if (userContextProfile.pdiFlag) {
        if (userContextProfile.homeAddresses.isNotEmpty()) {
            promptList.addAll(getWorkAddressPrompt(this, userContextProfile))
        }
    }

    // Employment status is shown read-only as part of the form
    val employmentStatusField = FormField().apply {
        personId = this@getWorkInfoPrompt.id
        isRequired = true
        label = StringUtils.getResourceString(R.string.empower_form_question_employment_status)

        val employmentStatusFormFieldPart = FormFieldPart().apply {
            id = "employmentStatus"
            type = "TEXT"
            characterSet = "ALPHANUMERIC"
            isEnabled = false
            // Every field built here is read-only, so the form only displays values from the
            // context profile and never edits them.
            value = Person.getEmploymentStatusString(userContextProfile.employmentStatus)
        }

        parts = listOf(employmentStatusFormFieldPart)
    }

    promptList.add(employmentStatusField)

    return promptList
}

private fun getWorkAddressPrompt(person: Person, profile: EmpowerContextProfile): List<FormField> {
    val promptList = ArrayList<FormField>()

    // Takes the Address from the first home address entry. It is null when the map is empty, and
    // then the country falls back to an empty string.
    val address = getAddressFromContext(profile)?.second

    /* ================== Country ================== */
    val countryField = FormField().apply {
        personId = person.id
        isRequired = true
        label = StringUtils.getResourceString(R.string.empower_form_question_country)
        val country = address?.country ?: ""

        val countryFormFieldPart = FormFieldPart().apply {
            id = "homeAddresses.country"
            name = StringUtils.getResourceString(R.string.empower_form_question_country)
            type = "OPTIONS"
            // The id and value lists come from Address, so the country's stored value must be one
            // of these for the options part to match it.
            validIds = Address.getCountryIds()
            validValues = Address.getCountryValues()
            isEnabled = false
            // Current and placeholder value are both the address country
            value = country
            placeholderValue = country
        }

        parts.add(countryFormFieldPart)
    }
    promptList.add(countryField)

    /* ================== Address ================== */
    val addressPrompts = person.getAddressPrompts(address, false, false, false)

    // Disabling the parts after the prompts are built makes the whole address read-only, whatever
    // defaults the builder set.
    for (addressPrompt in addressPrompts) {
        for (part in addressPrompt.parts) {
            part.isEnabled = false
        }
    }

    // Read-only display of the context profile address; prompts with an empty address2 part are left out
    val nonEmptyAddress2FieldPrompts = addressPrompts.filterNot { prompt ->
        prompt.parts.any { part ->
            part.id.endsWith("address2") && part.value.isNullOrEmpty()
        }
    }
    // A prompt is dropped as a whole when any of its parts matches, even if its other parts hold
    // values.
    promptList.addAll(nonEmptyAddress2FieldPrompts)

    return promptList
}

private fun getWorkEmailPhonePrompt(person: Person, profile: EmpowerContextProfile): List<FormField> {
    val promptList = ArrayList<FormField>()

    val workEmailFormField = FormField().apply {
        personId = person.id
        isRequired = true
        label = StringUtils.getResourceString(R.string.empower_form_question_work_email)

        val workEmailFormFieldPart = FormFieldPart().apply {
            id = "workEmail"
            type = "TEXT"
            isEnabled = false
            characterSet = "ALPHANUMERIC"
            autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                autoFillHint = "emailAddress"
            }
            // If the profile has no work email, the value is not set at all, so the part keeps
            // whatever default FormFieldPart has.
            if (!profile.workEmail.isNullOrEmpty()) value = profile.workEmail
        }
        parts.add(workEmailFormFieldPart)
    }
    promptList.add(workEmailFormField)
    promptList.add(getWorkPhonePrompt(person, profile))

    return promptList

}

private fun getWorkPhonePrompt(person: Person, profile: EmpowerContextProfile): FormField {

    // Reuses the person's standard phone prompt. Only the part with id "phone" is renamed to
    // "workPhone" and disabled, so any other parts stay enabled and keep their own ids.
    val workPhoneFormField = Person.getPhoneNumberPrompt(person, true).apply {
        label = StringUtils.getResourceString(R.string.empower_form_question_work_phone)

        parts.forEach {
            if (it.id == "phone") {
                it.id = "workPhone"
                it.isEnabled = false
                if (!profile.workPhone.isNullOrEmpty()) it.value = profile.workPhone
            }
        }
    }

    return workPhoneFormField
}

fun Person.getIncomePromptsForEmpower(profile: EmpowerContextProfile?): List<FormField> {
    // Without a profile the ids stay under "income.", and with a profile they move under
    // "userContextProfile.". For example, with a profile, "income.salary" becomes
    // "userContextProfile.salary" and takes profile.salary, falling back to the person's
    // income.salary when that is null.
    val incomePrompts = PersonFlavorUtils.getIncomePrompts(this, Person.PersonUpdateSource.SETTINGS)

    val resourcePrefix = if (profile == null) "income" else "userContextProfile"

    incomePrompts.forEach { field ->
        field.parts.forEach {
            when (it.id) {
                "income.salary" -> {
                    it.id = "$resourcePrefix.salary"
                    val salary = profile?.salary ?: income?.salary

                    var value = ""
                    if (salary != null) {
                        // Formats with the part's own formatPrecision. When both sources are null
                        // the value is set to an empty string rather than left as it was.
                        value = FormatNumberUtils.formatCurrency(salary, false, false, false, it.formatPrecision)
                    }
                    it.value = value
                }
                "income.otherNonEmploymentIncome" -> {
                    it.id = "$resourcePrefix.otherNonEmploymentIncome"
                    val otherNonEmploymentIncome = profile?.additionalCompensation ?: income?.otherNonEmploymentIncome

                    var value = ""
                    if (otherNonEmploymentIncome != null) {
                        value = FormatNumberUtils.formatCurrency(
                            otherNonEmploymentIncome,
                            false,
                            false,
                            false,
                            it.formatPrecision
                        )
                    }
                    it.value = value
                }
            }
        }
    }

    return incomePrompts
}

/**
 * The email and phone prompts come from Person. After them comes a locally built international
 * phone field, followed by one of two address blocks. When the mailing address is hidden and no
 * profile is given, no address fields are added at all.
 */
fun Person.getPersonalContactInfoPrompts(profile: EmpowerContextProfile?): List<FormField> {

    val promptList = ArrayList<FormField>()
    val emailPrompt = Person.getEmailPrompt(this, true)
    promptList.add(emailPrompt)

    val cellPhoneNumberPrompt = Person.getPhoneNumberPrompt(this, true)
    promptList.add(cellPhoneNumberPrompt)

    val homePhoneNumberPrompt = Person.getPhoneNumberPrompt(this, true, Person.PhoneType.HOME_PHONE)
    promptList.add(homePhoneNumberPrompt)

    val internationalPhoneNumberPrompt = FormField().apply {
        personId = this@getPersonalContactInfoPrompts.id
        isRequired = true
        label = StringUtils.getResourceString(R.string.empower_form_question_international_phone)

        val countryCodeFormFieldPart = FormFieldPart().apply {
            id = "internationalPhone.callingCode"
            type = "OPTIONS"
            validIds = Address.getCountryPhoneCodeIds()
            validValues = Address.getCountryPhoneCodeValues()
            isEnabled = true
            // Both parts of the international phone field are optional, even though the field
            // itself is marked as required.
            isOptional = true
            this@getPersonalContactInfoPrompts.internationalPhone?.let { value = it.callingCode }
            // The placeholder copies the calling code just set, so it is null when the person has
            // no international phone.
            placeholderValue = value
        }
        parts.add(countryCodeFormFieldPart)

        val phoneNumberFormFieldPart = FormFieldPart().apply {
            id = "internationalPhone.phoneNumber"
            type = "TEXT"
            characterSet = "NUMERIC"
            autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE
            isEnabled = true
            isOptional = true
            this@getPersonalContactInfoPrompts.internationalPhone?.let { value = it.phoneNumber }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                autoFillHint = "phone"
        }
        parts.add(phoneNumberFormFieldPart)
    }
    promptList.add(internationalPhoneNumberPrompt)

    if (showMailingAddress()) {
        // In this branch the address fields are built from the person's own address, so their ids
        // keep the "address" prefix.
        promptList.addAll(getContactInfoAddressPrompts(this.address, true, false))

    } else {
        if (profile != null) {
            val contextProfileHomeAddress = getAddressFromContext(profile)

            val promptListForProfileAddress =
                getContactInfoAddressPrompts(contextProfileHomeAddress?.second, false, true)

            promptListForProfileAddress.forEach { field ->
                field.parts.forEach { part ->
                    if (part.id.startsWith("address")) {
                        // Only the first "address" in the id is replaced. For example, an id such
                        // as "address.city" becomes "userContextProfile.city", so these answers
                        // are stored under the context profile and not the mailing address.
                        part.id = part.id.replaceFirst("address", "userContextProfile")
                    }
                }
            }
            promptList.addAll(promptListForProfileAddress)
        }
    }

    return promptList
}

// The mailing address is shown unless a DC customer has context profiles
fun Person.showMailingAddress(): Boolean {
    val empowerContextProfiles = this.empowerContextProfiles
    // Returns true when the person has no context profiles, or when the profile manager reports
    // that this is not a DC customer.
    return empowerContextProfiles.isNullOrEmpty() || !BaseProfileManager.getInstance().isDCCustomer
}

/**
 * Returns the first home address entry in the map's iteration order as a (key, Address) pair, or
 * null when the map is empty. The key is kept so that callers can address that same entry.
 */
fun getAddressFromContext(empowerContextProfile: EmpowerContextProfile) =
    empowerContextProfile.homeAddresses.entries.firstOrNull()?.toPair()

// Picks the context profile used for the home address prompts
fun Person.getContextProfileForHomeAddressPrompts(): EmpowerContextProfile? {
    val contextProfiles = this.empowerContextProfiles

    if (contextProfiles.isNullOrEmpty()) return null

    var contextProfile: EmpowerContextProfile? = null
    // Filter out PDI contexts in list
    val nonPDIContextProfiles = contextProfiles.filter { it?.pdiFlag == false }

    if (nonPDIContextProfiles.isNotEmpty()) {
        // Prioritize isDefault true contextProfiles
        contextProfile = nonPDIContextProfiles.firstOrNull { it.isDefault }

        // If one not found try getting the contextProfile
        // whose defaultContextAccuCode matches the sponsor accu code
        if (contextProfile == null) contextProfile = nonPDIContextProfiles.getContextBasedOnHeader()

        // Otherwise take the first one
        if (contextProfile == null) contextProfile = nonPDIContextProfiles.first()
    }
    return contextProfile
}

private fun List<EmpowerContextProfile>.getContextBasedOnHeader(): EmpowerContextProfile? {
    // Returns null straight away when no sponsor accu code is set, so the fallback in the caller
    // then takes the first non-PDI profile.
    val sponsorAccuCode = PersonManager.getInstance().sponsorAccuCode ?: return null

    return this.firstOrNull { it.defaultContextAccuCode == PersonManager.getInstance().sponsorAccuCode }
}
