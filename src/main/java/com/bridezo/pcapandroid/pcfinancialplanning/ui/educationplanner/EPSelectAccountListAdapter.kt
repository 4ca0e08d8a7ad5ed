/*
 * Fills the education planner's account-selection list from
 * PCEPAccountSelectionViewModel.EducationAccountData. updateData loads the accounts, the checked
 * set and the per-account form fields, and getDefaultView then builds one EPSelectAccountListItem
 * for each account from them. A tap on a checkbox updates checkedMap, shows or hides that row's
 * form, writes the checked accounts back to the view model's live data and notifies the adapter
 * listener.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.content.Context
import android.view.View
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.SelectAccountsListAdapter
import com.bridezo.pcapandroid.core.util.AutomationUtils

class EPSelectAccountListAdapter(context: Context?, val viewModel: PCEPAccountSelectionViewModel) : SelectAccountsListAdapter(context) {

    var personAccountsFormFieldMap: Map<Long, FormField>? = null

    fun updateData(accountData: PCEPAccountSelectionViewModel.EducationAccountData) {
        // The accounts are populated before the checked set is applied. The form-field map is
        // stored last, and getDefaultView reads it when rows are built.
        populate(accountData.accountsMap, null, null)
        setCheckedAccounts(accountData.checkedAccounts)
        personAccountsFormFieldMap = accountData.personAccountsFormFields
    }

    override fun getDefaultView(account: Account, view: View?): View {
        // An account with no entry in the map gets a new, empty FormField.
        val personAccountData = personAccountsFormFieldMap?.get(account.userAccountId) ?: FormField()
        val itemView = EPSelectAccountListItem(context, account.balance, personAccountData, viewModel).apply {
            // A missing entry, or one that is not a Boolean, shows as unchecked.
            val checked = checkedMap[account.userAccountId] as? Boolean
            setChecked(checked ?: false)
            setAccount(account)
            AutomationUtils.setAutomationTagForComponent(account.automationTag, this)
            checkBox.setOnClickListener {
                // The state is keyed by userAccountId, so it lasts when the row view is rebuilt.
                checkedMap[account.userAccountId] = isChecked
                formView.visibility = if (isChecked) View.VISIBLE else View.GONE
                (this@EPSelectAccountListAdapter.viewModel.accountsData.value as PCEPAccountSelectionViewModel.EducationAccountData?)
                    ?.checkedAccounts = checkedAccounts
                // If the live data holds no value, nothing is written back, but the listener is
                // still notified.
                listener?.onSelectAccountsListAdapterUpdated(this@EPSelectAccountListAdapter)
            }
        }
        return itemView
    }
}
