/*
 * Drives an account selection screen for an education planner. loadData asks
 * EducationPlannerManager for person accounts, and the callback combines them with the user's cash
 * and investment accounts. It fills the options form field and publishes an EducationAccountData.
 * That data object builds one numeric percentage field per account, capped at 100 minus what other
 * people already hold, and tracks which account ids are checked. validatePercentage checks an
 * edited field against its cap, corrects its value and publishes a PercentageError, while
 * getCheckedPersonAccounts turns checked ids and field values back into PersonAccount records.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.FormFieldPart
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.model.ProductType
import com.bridezo.pcapandroid.core.model.person.PersonAccount
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldOptionsViewModel
import com.bridezo.pcapandroid.core.util.AccountUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager
import com.bridezo.pcapandroid.util.ApplicationUtils
import java.util.EnumSet

class PCEPAccountSelectionViewModel : PCFormFieldOptionsViewModel(), EducationPlannerManager.GetAccountsListener {

    val context = ApplicationUtils.getApplicationContext()
    val isLoading = MutableLiveData(false)
    val validationError = MutableLiveData<PercentageError?>(null)
    val accountsData = MutableLiveData<EducationAccountData>()
    var selectedPersonId = 0L
    var educationType = ""
    /**
     * When non-null, this list is used in place of the one the manager returns in
     * onGetAccountsComplete.
     */
    var selectedPersonAccounts : List<PersonAccount>? = null

    /**
     * Sets up a required prompt with a single OPTIONS part whose id and value lists start empty;
     * they are filled once accounts arrive.
     */
    init {
        val field = FormField()
        field.isRequired = true

        val fieldPart = FormFieldPart()
        fieldPart.type = "OPTIONS"
        fieldPart.dropDownStyle = FormFieldPart.FormDropDownStyle.NEXT
        field.parts = mutableListOf()
        fieldPart.validValues = mutableListOf()
        fieldPart.validIds = mutableListOf()
        field.parts.add(fieldPart)
        prompt = field
    }

    fun startFeature() {
        loadData()
    }

    fun loadData() {
        // Stays true until onGetAccountsComplete or onGetAccountsError sets it back to false.
        isLoading.value = true
        EducationPlannerManager.getInstance().getPersonAccounts(this)
    }

    override fun onGetAccountsComplete(personAccounts: List<PersonAccount>?) {
        val accountTypes = EnumSet.of(ProductType.Cash, ProductType.Investment)
        // The result maps each product type to its accounts; if it is null, nothing is published,
        // but loading is still cleared.
        val accountsMap = AccountManager.getInstance().getAccountsByType(accountTypes, false, true, null)
        if(accountsMap != null) {
            // first() throws if listViewModels is empty, so this callback relies on the options
            // list already being set up.
            val firstFormField = listViewModels.first()
            val item = firstFormField.prompts.first()
            val formFieldPart = item.parts.first()
            formFieldPart.validIds = java.util.ArrayList(accountsMap.size)
            formFieldPart.validValues = java.util.ArrayList(accountsMap.size)
            // Both lists get the string form of each product type key, so a map holding Cash and
            // Investment yields two entries of each.
            for (key in accountsMap.entries)
            {
                formFieldPart.validIds.add(key.key.toString())
                formFieldPart.validValues.add(key.key.toString())
            }
            notifyFormFieldChanged()

            // A preset selectedPersonAccounts wins over the manager's list, and a null list from
            // the manager becomes empty.
            if (selectedPersonAccounts == null) {
                accountsData.value = EducationAccountData(selectedPersonId, accountsMap, personAccounts ?: emptyList(), educationType)
            }
            else selectedPersonAccounts?.let{
                accountsData.value = EducationAccountData(selectedPersonId, accountsMap, it, educationType)
            }
        }
        isLoading.value = false
    }

    override fun onGetAccountsError(errorCode: Int, message: String?, pcErrorList: MutableList<PCError>?) {
        isLoading.value = false
        // postValue hands the message to the main thread rather than setting it directly.
        errorMessageLiveData.postValue(message)
    }

    data class PercentageError(
        val title: String,
        val message: String,
    )
    fun validatePercentage(formField: FormField): Boolean {
        var hasError = true
        val part = formField.parts.first()
        var accountName: String
        var validationErrorTitle: String = ""
        var validationErrorMessage: String = ""
        if (TextUtils.isEmpty(part.value)) {
            val collegeAccountId = part.id.toLong()
            val educationPersonAccounts = accountsData.value?.personAccounts?.filter {
                it.personId != selectedPersonId && it.userAccountId == collegeAccountId && it.role in listOf(
                    "COLLEGE_SAVING",
                    "PRE_COLLEGE_SAVING"
                )
            }

            // Looks up the account by id across all product types and builds the name from firm
            // name and account name, falling back to "Unspecified bank".
            accountName =
                accountsData.value?.accountsMap?.values?.flatten()?.firstOrNull { it.userAccountId == collegeAccountId }
                    ?.let {
                        it.firmName + " " + it.name
                    } ?: "Unspecified bank"

            validationErrorTitle =
                context.getString(R.string.ep_account_selection_empty_error_message_title)

            validationErrorMessage =
                context.getString(R.string.ep_account_selection_empty_error_message, accountName, part.maxValue.toInt())

            // Restores the value from the clone taken when EducationAccountData was built; it
            // becomes null if there is no clone for this id.
            part.value =
                accountsData.value?.personAccountsOriginalFormFields?.get(part.id.toLong())?.parts?.first()?.value

        } else if (part.value.toDouble() > part.maxValue) {
            val collegeAccountId = part.id.toLong()
            // These are other people's college or pre-college allocations of the same account,
            // each named in the message.
            val educationPersonAccounts = accountsData.value?.personAccounts?.filter {
                it.personId != selectedPersonId && it.userAccountId == collegeAccountId && it.role in listOf(
                    "COLLEGE_SAVING",
                    "PRE_COLLEGE_SAVING"
                )
            }

            validationErrorTitle =
                context.getString(R.string.ep_account_selection_error_title, part.maxValue.toInt())

            validationErrorMessage = ""
            educationPersonAccounts?.forEach { personAccount ->
                accountName =
                    accountsData.value?.accountsMap?.values?.flatten()?.firstOrNull { it.userAccountId == collegeAccountId }
                        ?.let {
                            it.firmName + " " + it.name
                        } ?: "Unspecified bank"

                // Adds one sentence per other person, stating their percentage, the account name
                // and the person's name.
                validationErrorMessage +=
                    context.getString(R.string.ep_account_selection_error_message, personAccount.percentage.toInt(), accountName, personAccount.personName.fullName())
            }

            part.value = part.maxValue.toInt().toString()
        } else hasError = false
        /**
         * A successful check leaves any earlier error in validationError untouched.
         */
        if(hasError) {
            validationError.value = PercentageError(
                validationErrorTitle,
                validationErrorMessage
            )
        }
        return !hasError
    }

    /**
     * Holds the editable percentage fields for the selected person and the set of checked
     * accounts; it is built once per load in onGetAccountsComplete.
     */
    class EducationAccountData(
        val selectedPersonId: Long,
        var accountsMap: Map<ProductType, List<Account>>,
        var personAccounts: List<PersonAccount>,
        val educationType: String
    ) {
        val context = ApplicationUtils.getApplicationContext()
        /**
         * Keeps a clone of each field taken at construction, before any user edits, for
         * validatePercentage to restore from.
         */
        val personAccountsOriginalFormFields: MutableMap<Long, FormField> = HashMap()
        var personAccountsFormFields: Map<Long, FormField>? = null
        var checkedAccounts: HashSet<Long>

        init {
            personAccountsFormFields = makeFormFields()
            personAccountsFormFields?.forEach {
                personAccountsOriginalFormFields[it.key] = it.value.clone() as FormField
            }
            val validUserAccountIds = AccountUtils.getAccountManager().validUserAccountIds
            // Starts checked with the selected person's existing accounts, keeping only ids the
            // account manager lists as valid.
            checkedAccounts = HashSet(personAccounts.filter { it.personId == selectedPersonId && validUserAccountIds.contains(it.userAccountId) }.map { it.userAccountId })
        }

        fun makeFormFields() : Map<Long, FormField> {
            val formFields = hashMapOf<Long, FormField>()
            // Sums other people's percentages per account; with others at 30 and 20 on the same
            // account, it holds 50, leaving 50 available.
            val otherPeopleAllocatedCollegeAccountsMap = hashMapOf<Long, Double>()
            personAccounts.filter { it.personId != selectedPersonId }.forEach { personAccount ->
                otherPeopleAllocatedCollegeAccountsMap[personAccount.userAccountId] =
                    (otherPeopleAllocatedCollegeAccountsMap[personAccount.userAccountId]
                        ?: 0.0) + personAccount.percentage
            }

            // If the person has several records for one account, associateBy keeps the last one.
            val personAccountsById = personAccounts.filter { it.personId == selectedPersonId }.associateBy { it.userAccountId }
            accountsMap.values.forEach {
                it.forEach { account ->
                    // Set maxValue to an allocate-able amount which is initial 100 minus amount of this account assigned to other people (if any)
                    val availablePercentage = 100.0 - (otherPeopleAllocatedCollegeAccountsMap[account.userAccountId] ?: 0.0)
                    // If existing person account has allocation percentage i.e. user has been allocated something, use that otherwise use available percentage
                    val percentage = personAccountsById[account.userAccountId]?.percentage ?: availablePercentage
                    formFields[account.userAccountId] =
                        makeFormField(
                            percentage,
                            availablePercentage,
                            account.userAccountId
                        )
                }
            }
            return formFields
        }

        fun makeFormField(initialValue: Double, maxValue: Double, id: Long) : FormField {
            val formField = FormField()
            val formPart = FormFieldPart()
            formPart.type = "TEXT"
            formPart.characterSet = "NUMERIC"
            formPart.id = id.toString()
            // The value is truncated to a whole number, so an initial 33.7 shows as "33".
            formPart.value = initialValue.toInt().toString()
            formPart.maxValue = maxValue
            formPart.formatPrecision = 0
            // The part's name and id are both the account id string, which is how
            // validatePercentage maps a field back to its account.
            formPart.name = formPart.id
            formField.label = context.getString(R.string.ep_account_selection_form_field_label)
            formField.parts = listOf(formPart)

            return formField
        }

        fun getCheckedPersonAccounts() : List<PersonAccount> {
            // Output order follows HashSet iteration, not the order of the accounts.
            val updatedAccountList = ArrayList<PersonAccount>(checkedAccounts.size)
            checkedAccounts.forEach { userAccountId ->
                val personCollegeAccount = PersonAccount()
                personCollegeAccount.personId = selectedPersonId
                personCollegeAccount.userAccountId = userAccountId
                // Reads the current text of the account's field, using 0.0 when there is no field
                // for that id.
                personCollegeAccount.percentage = personAccountsFormFields?.get(personCollegeAccount.userAccountId)?.parts?.first()?.value?.toDouble() ?: 0.0
                // Any education type other than "HIGHER_EDUCATION" gets the pre-college role.
                personCollegeAccount.role = if(educationType == "HIGHER_EDUCATION") "COLLEGE_SAVING" else "PRE_COLLEGE_SAVING"
                updatedAccountList.add(personCollegeAccount)
            }

            return updatedAccountList
        }
    }
}
