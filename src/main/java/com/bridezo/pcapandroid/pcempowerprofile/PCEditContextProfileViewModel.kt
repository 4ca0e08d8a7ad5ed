/*
 * Holds the edit-profile form logic: it checks form prompts, turns them into changes and sends
 * them through PersonManager, reporting progress, results and errors back through LiveData. Each
 * public update follows the same path: validate the prompts, post an error Event and stop on the
 * first failure, else build the request values and start a remote call. The callbacks post
 * isLoading false and then a true or false result, and on success they write the response into
 * PersonManager's main person. userContextProfile must be set before income or context-address
 * updates; while it is null the income update does nothing.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.FormFieldPart
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.model.person.Address
import com.bridezo.pcapandroid.core.model.person.EmpowerContextProfile
import com.bridezo.pcapandroid.core.model.person.InternationalPhone
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.net.entity.UpdateUserContextProfileEntity
import com.bridezo.pcapandroid.core.net.entity.classes.GetPersonEntity
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.util.EmailValidator
import com.bridezo.pcapandroid.util.Event
import com.bridezo.pcapandroid.util.FormatNumberUtils

class PCEditContextProfileViewModel : ViewModel() {


    /**
     * Each mutable holder is public, and a read-only LiveData getter exposes it. Every write uses
     * postValue, so remote callbacks may run on any thread.
     */
    val _isLoading = MutableLiveData<Boolean>()
    val isLoading : LiveData<Boolean>
        get() = _isLoading

    /**
     * Posts true after a context profile call completes and false after it fails.
     */
    val _updateContextProfile = MutableLiveData<Boolean>()
    val updateContextProfile : LiveData<Boolean>
        get() = _updateContextProfile

    /**
     * Posts true after a contact-info call completes and false after it fails.
     */
    val _updateUserContact = MutableLiveData<Boolean>()
    val updateUserContact : LiveData<Boolean>
        get() = _updateUserContact

    /**
     * Carries validation messages and non-empty server descriptions, each wrapped in an Event.
     */
    val _errorMessage = MutableLiveData<Event<String>>()
    val errorMessage : LiveData<Event<String>>
        get() = _errorMessage

    /**
     * The profile being edited. It is used by identity (indexOf) to find the entry to replace, and
     * its address is the baseline for change detection when no mailing address is shown.
     */
    var userContextProfile: EmpowerContextProfile? = null

    //sends the given values for the current context profile and replaces it in the main person on success
    fun updateUserContextProfile(salary: Double? = null, otherNonEmploymentIncome: Double? = null, address: Address? = null) {
        // With no profile set, nothing is posted, not even isLoading.
        userContextProfile?.let { contextProfile ->
            _isLoading.postValue(true)
            PersonManager.getInstance().updateUserContextProfile(salary, otherNonEmploymentIncome, address, contextProfile,
                object : RemoteCallListener {
                    override fun onRemoteCallComplete(responseObject: Any?) {
                        (responseObject as? UpdateUserContextProfileEntity)?.spData?.let { response ->
                            val index = PersonManager.getInstance().mainPerson.empowerContextProfiles.indexOf(contextProfile)
                            if (index >= 0) {
                                PersonManager.getInstance().mainPerson.empowerContextProfiles[index] = response
                            }
                        }
                        _isLoading.postValue(false)
                        _updateContextProfile.postValue(true)
                    }

                    // Only a non-null, non-empty description reaches errorMessage. The result
                    // false and the end of loading are posted either way.
                    override fun onRemoteCallError(errorCode: Int, description: String?, errors: MutableList<PCError>?) {
                        _updateContextProfile.postValue(false)
                        _isLoading.postValue(false)
                        if (!description.isNullOrEmpty()) {
                            _errorMessage.postValue(Event(description))
                        }
                    }
                }
            )
        }
    }

    //validates the contact form prompts and sends the changed contact info
    fun updateUserContact(prompts: List<FormField>) {
        // Validation runs before any change detection, so an invalid form posts only the message
        // and never touches PersonManager.
        val validationError = validateContactInfo(prompts)
        if (validationError == null) {
            val updatedContactInfo = getUpdatedContactInfo(prompts)
            // If nothing differs from the stored person, no call is made and neither isLoading nor
            // updateUserContact is posted, so observers get no signal.
            if (updatedContactInfo.isNotEmpty()) {
                _isLoading.postValue(true)
                PersonManager.getInstance().updateEmpowerUserContactInfo(
                    updatedContactInfo,
                    object : RemoteCallListener {
                        override fun onRemoteCallComplete(responseObject: Any?) {
                            (responseObject as? GetPersonEntity)?.let { person ->
                                PersonManager.getInstance().updatePersonWithPersonObject(person.spData, null)
                            }
                            _isLoading.postValue(false)
                            _updateUserContact.postValue(true)
                        }

                        override fun onRemoteCallError(errorCode: Int, description: String?, errors: MutableList<PCError>?) {
                            _isLoading.postValue(false)
                            _updateUserContact.postValue(false)
                            // Unlike the context profile callback, this one also forwards an empty
                            // description.
                            if (description != null) {
                                _errorMessage.postValue(Event(description))
                            }
                        }
                    }
                )
            }
        } else {
            _errorMessage.postValue(Event(validationError))
        }
    }

    //validates the income source prompts and updates the context profile
    fun updateUserContextIncomeSources(prompts: List<Any>) {
        val validationError = validateIncomeSourcesPrompts(prompts)
        if (validationError == null) {
            val salary = getFormFieldPart(prompts, "userContextProfile.salary")?.value?.toDoubleOrNull()
            val otherNonEmploymentIncome =
                getFormFieldPart(prompts, "userContextProfile.otherNonEmploymentIncome")?.value?.toDoubleOrNull()
            updateUserContextProfile(salary, otherNonEmploymentIncome)
        } else {
            _errorMessage.postValue(Event(validationError))
        }
    }

    /**
     * Returns the first part whose full id matches, looking across all FormField prompts in order.
     * Items that are not FormField are skipped, and null is returned when none match.
     */
    fun getFormFieldPart(prompts: List<Any>, id: String): FormFieldPart? {
        prompts.forEach { promptObject ->
            (promptObject as? FormField)?.parts?.forEach { part ->
                if (part.id == id) {
                    return part
                }
            }
        }
        return null
    }

    /**
     * Returns the first error message found, or null. Only enabled parts with a two-segment id
     * such as "userContextProfile.salary" are checked, and parts in other namespaces are ignored.
     */
    fun validateIncomeSourcesPrompts(prompts: List<Any>): String? {
        prompts.forEach { promptObject ->
            (promptObject as? FormField)?.let { field ->
                field.parts?.forEach { part ->
                    val splits = part.id.split('.')
                    if (part.isEnabled && splits.size == 2) {
                        val namespace = splits[0]
                        val key = splits[1]
                        if (namespace == "userContextProfile" && key == "salary") {
                            // The message is built before any check so that the required and range
                            // failures share it, with min and max shown as currency with no
                            // decimals.
                            val validationError = StringUtils.getResourceString(
                                R.string.form_error_income_salary,
                                FormatNumberUtils.formatCurrency(part.minValue, true, false, true, 0),
                                FormatNumberUtils.formatCurrency(part.maxValue, true, false, true, 0)
                            )

                            // A required field with a non-optional part fails when empty. Optional
                            // or non-required parts may be empty and then skip the range check.
                            if (field.isRequired && !part.isOptional) {
                                if (part.value.isNullOrEmpty()) {
                                    return validationError
                                }
                            }

                            if (!part.value.isNullOrEmpty()) {
                                val salary = part.value!!.toDouble()
                                if (salary < part.minValue) {
                                    return validationError
                                } else if (part.maxValue > 0 && salary > part.maxValue) {
                                    return validationError
                                }
                            }
                        } else if (namespace == "userContextProfile" && key == "otherNonEmploymentIncome") {
                            // Same rules as salary, with its own message resource.
                            val validationError =
                                StringUtils.getResourceString(
                                    R.string.form_error_income_other_nonemployment_income,
                                    FormatNumberUtils.formatCurrency(part.minValue, true, false, true, 0),
                                    FormatNumberUtils.formatCurrency(part.maxValue, true, false, true, 0)
                                )

                            if (field.isRequired && !part.isOptional) {
                                if (part.value.isNullOrEmpty()) {
                                    return validationError
                                }
                            }

                            if (!part.value.isNullOrEmpty()) {
                                val otherNonEmploymentIncome = part.value!!.toDouble()
                                if (otherNonEmploymentIncome < part.minValue) {
                                    return validationError
                                } else if (part.maxValue > 0 && otherNonEmploymentIncome > part.maxValue) {
                                    return validationError
                                }
                            }
                        }

                    }
                }
            }
        }
        return null
    }


    /**
     * Returns the first message for an enabled part, or null. Two-segment ids are matched on their
     * key only, whatever the namespace, so "address.city" and "mailingAddress.city" share rules.
     * One-segment ids cover phone and email.
     */
    fun validateContactInfo(prompts: List<Any>): String? {

        prompts.forEach { promptObject ->
            (promptObject as? FormField)?.let { field ->
                field.parts?.forEach { part ->
                    val splits = part.id.split('.')
                    if (part.isEnabled && splits.size == 2) {
                        val key = splits[1]
                        when (key) {
                            "address1",
                            "address2",
                            "city",
                            "state",
                            "country" -> {
                                // Address text parts are only checked for presence, and only when
                                // the field is required and the part is not optional.
                                if (field.isRequired && !part.isOptional) {
                                    if (part.value.isNullOrEmpty()) {
                                        // Both street lines map to the same street message.
                                        val id = when (key) {
                                            "address1",
                                            "address2" -> R.string.form_error_residentialaddressstreet
                                            "state" -> R.string.form_error_addressstate
                                            "city" -> R.string.form_error_addresscity
                                            "country" -> R.string.form_error_addresscountry
                                            else -> return null
                                        }
                                        return StringUtils.getResourceString(id)
                                    }
                                }
                            }

                            "postalCode" -> {
                                // With minLength 0 only the upper length is enforced, and an empty
                                // value passes even when the field is required.
                                if (part.minLength == 0) {
                                    if (!part.value.isNullOrEmpty() && part.value!!.length > part.maxLength) {
                                        return StringUtils.getResourceString(R.string.form_error_addresszip_long, part.minLength, part.maxLength)
                                    }
                                } else if (part.minLength == part.maxLength) {
                                    val validationError = StringUtils.getResourceString(R.string.form_error_addresszip, part.minLength)
                                    if (field.isRequired && !part.isOptional) {
                                        if (part.value.isNullOrEmpty()) {
                                            return validationError
                                        }
                                    }
                                    if (!part.value.isNullOrEmpty() && part.value!!.length != part.maxLength) {
                                        return validationError
                                    }
                                } else {
                                    val validationError = StringUtils.getResourceString(R.string.form_error_addresszip_long, part.minLength, part.maxLength)
                                    if (field.isRequired && !part.isOptional) {
                                        if (part.value.isNullOrEmpty()) {
                                            return validationError
                                        }
                                    }
                                    // With two different bounds the length must equal one of them
                                    // exactly, not fall between them. For example, min 5 and max 9
                                    // accept "12345" and "123456789" but reject "123456".
                                    if (!part.value.isNullOrEmpty() &&
                                        part.value!!.length != part.minLength &&
                                        part.value!!.length != part.maxLength
                                    ) {
                                        return validationError
                                    }
                                }
                            }

                            "callingCode", "phoneNumber" -> {
                                // Calling code and number are each only required to be non-empty;
                                // their format is not checked here.
                                if (part.value.isNullOrEmpty() && (field.isRequired && !part.isOptional)) {
                                    return StringUtils.getResourceString(R.string.invalid_international_phone_number_message)
                                }
                            }
                        }
                    } else if (part.isEnabled && splits.size == 1) {
                        val key = splits[0]
                        when (key) {
                            "phone",
                            "homePhone" -> {
                                if (part.value.isNullOrEmpty()) {
                                    if (field.isRequired && !part.isOptional) {
                                        return StringUtils.getResourceString(R.string.invalid_phone_number_message)
                                    }
                                } else {
                                    // A non-empty value is stripped to its phone characters. If
                                    // nothing is left, it fails when the field is required,
                                    // whether or not the part is optional.
                                    val value = StringUtils.strippedPhoneNumber(part.value)
                                    if (field.isRequired) {
                                        if (value.isNullOrEmpty() ) {
                                            return StringUtils.getResourceString(R.string.invalid_phone_number_message)
                                        }
                                    }
                                }
                            }

                            "emailAddress" -> {
                                if (part.value.isNullOrEmpty()) {
                                    if (field.isRequired && !part.isOptional) {
                                        return StringUtils.getResourceString(R.string.dialog_message_invalid_email_address)
                                    }
                                } else if (!emailValidator.validate(part.value)) {
                                    return StringUtils.getResourceString(R.string.dialog_message_invalid_email_address)
                                }
                            }

                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * Builds the request map of changed values only, keyed by the server field names: "address",
     * "mailingAddress", "email", "phone", "homePhone" and "internationalPhone". Addresses and the
     * international phone are sent as JSON strings.
     */
    fun getUpdatedContactInfo(prompts: List<FormField>): Map<String, String> {
        val updates = mutableMapOf<String, String>()

        val currentPerson = PersonManager.getInstance().mainPerson
        // The person's mailing address setting decides where addresses come from. If it is set,
        // "address" and "mailingAddress" prompts are compared with the person. If not, the
        // "userContextProfile" prompts are compared with the context profile's address and sent
        // under "address".
        val isShowMailingAddress = currentPerson.showMailingAddress()
        if (isShowMailingAddress) {
            //update residential address
            val updatedAddress = getUpdatedAddress(prompts, "address")
            // Address equality decides the change, so an address rebuilt from identical prompt
            // values is not sent.
            if (updatedAddress != null && currentPerson.address != updatedAddress) {
                updates["address"] = updatedAddress.jsonString
            }

            //update mailing address
            val updatedMailingAddress = getUpdatedAddress(prompts, "mailingAddress")

            if (updatedMailingAddress != null && currentPerson.mailingAddress != updatedMailingAddress) {
                updates["mailingAddress"] = updatedMailingAddress.jsonString
            }

        } else {
            //update mailing address
            val currentAddress = userContextProfile?.let { getAddressFromContext(it) }?.second
            val updatedMailingAddress = getUpdatedAddress(prompts, "userContextProfile")
            if (updatedMailingAddress != null && currentAddress != updatedMailingAddress) {
                updates["address"] = updatedMailingAddress.jsonString
            }
        }

        val updatedInternationalPhone = InternationalPhone()
        prompts.forEach { field ->
            field.parts?.forEach { part ->
                val splits = part.id.split('.')
                if (part.isEnabled) {
                    if (splits.size == 1) {
                        val key = splits[0]
                        when (key) {
                            "emailAddress" -> {
                                val currentValue = currentPerson.emailAddress
                                // Email is sent only when it differs from the stored value.
                                if (part.value != currentValue) {
                                    updates["email"] = part.value
                                }
                            }
                            "homePhone" -> {
                                // Phone and home phone are added whenever their part is enabled,
                                // even when unchanged.
                                val value = StringUtils.strippedPhoneNumber(part.value)
                                updates["homePhone"] = value
                            }

                            "phone" -> {
                                val value = StringUtils.strippedPhoneNumber(part.value)
                                updates["phone"] = value
                            }
                        }
                    } else if (splits.size == 2) {
                        val namespace = splits[0]
                        val key = splits[1]
                        if (namespace == "internationalPhone") {
                            when (key) {
                                "callingCode" -> {
                                    // The calling code and number are collected from their
                                    // separate parts into one object, then compared as a whole
                                    // below.
                                    updatedInternationalPhone.callingCode = part.value
                                }

                                "phoneNumber" -> {
                                    updatedInternationalPhone.phoneNumber = part.value
                                }
                            }
                        }
                    }
                }
            }
        }

        // The object is compared with the person's international phone by equality, but it is sent
        // only when both halves are non-empty, so clearing either half never produces an update.
        if (updatedInternationalPhone != currentPerson.internationalPhone) {
            val callingCode = updatedInternationalPhone.callingCode
            val phoneNumber = updatedInternationalPhone.phoneNumber
            if (!callingCode.isNullOrEmpty() && !phoneNumber.isNullOrEmpty()) {
                updates["internationalPhone"] = updatedInternationalPhone.jsonString
            }
        }

        return updates
    }

    /**
     * Rebuilds an address from enabled parts whose namespace equals source, for example
     * "mailingAddress.city". Keys it does not know are ignored, and later parts overwrite earlier
     * ones with the same key.
     */
    fun getUpdatedAddress(prompts: List<Any>, source: String): Address? {
        var isUpdated = false
        // The lazy delegate sets isUpdated on first access, so the Address is created only when a
        // matching part is assigned. This is how "no matching prompts" (null) is told apart from
        // an address with empty values.
        val updatedAddress by lazy { isUpdated = true; Address() }
        prompts.forEach { promptObject ->
            (promptObject as? FormField)?.parts?.forEach { part ->
                val splits = part.id.split('.')
                if (part.isEnabled && splits.size == 2) {
                    val namespace = splits[0]
                    val key = splits[1]
                    if (namespace == source) {
                        when (key) {
                            "address1" -> {
                                updatedAddress.address1 = part.value
                            }

                            "address2" -> {
                                updatedAddress.address2 = part.value
                            }

                            "city" -> {
                                updatedAddress.city = part.value
                            }

                            "state" -> {
                                updatedAddress.state = part.value
                            }

                            "country" -> {
                                updatedAddress.country = part.value
                            }

                            "postalCode" -> {
                                updatedAddress.postalCode = part.value
                            }
                        }
                    }
                }
            }
        }

        // For example, with only an enabled "address.city" part, source "address" gives an Address
        // with just city set and the other fields left at their defaults, while source
        // "mailingAddress" gives null.
        return if (isUpdated) updatedAddress else null
    }

    /**
     * Created on the first email check and reused for the life of the ViewModel.
     */
    val emailValidator by lazy { EmailValidator() }

}
