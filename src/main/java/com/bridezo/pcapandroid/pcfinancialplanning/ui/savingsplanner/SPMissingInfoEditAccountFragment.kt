/*
 * Shows an account form cut down to the fields needed to clear the problem named by the
 * "accountErrors" argument. readArguments stores that code, and createPromptsListAdapter passes it
 * to the nested adapter. The adapter makes name fields read-only and changes which fields stay
 * required. With "MISSING_APR" only rate, credit limit and APR parts stay required; any other code
 * keeps account type and ownership parts instead. There is no footer button, and a successful
 * submit goes back and then runs onResolve.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.ui.forms.account.EditAccountFragment
import com.bridezo.pcapandroid.core.ui.forms.account.EditAccountListAdapter

class SPMissingInfoEditAccountFragment(val onResolve: () -> Unit = {}) : EditAccountFragment() {
    // Assigned only when the "accountErrors" argument is present; without it, reading this in
    // createPromptsListAdapter throws UninitializedPropertyAccessException.
    private lateinit var accountError: String

    override fun readArguments() {
        super.readArguments()
        if (arguments != null && (arguments as Bundle).getString("accountErrors") != null) {
            accountError = (arguments as Bundle).getString("accountErrors")!!
        }
    }

    override fun createPromptsListAdapter() {
        // The adapter is built once and reused on later calls, but it is attached to the list view
        // every time.
        if (promptsListAdapter == null) {
            promptsListAdapter = SPMissingInfoEditAccountListAdapter(context!!, accountError)
        }
        promptsView.adapter = promptsListAdapter
    }

    override fun createFooterView() {/* no bottom button is needed */}

    override fun onSubmitSuccess() {
        // The UI is re-enabled first; going back and calling onResolve happen only while the
        // fragment is active, with the callback running after the screen is popped.
        enableUI(true)
        if (isActive) {
            goBack()
            onResolve()
        }
    }

    class SPMissingInfoEditAccountListAdapter(context: Context, accountError: String) : EditAccountListAdapter(context) {
        var accountError: String

        override fun setListData(items: List<*>?, headerView: View?, footerView: View?) {
            // True only for the exact code "MISSING_APR"; filterOutInterestRate is its negation,
            // so exactly one inner rule set applies to each part.
            val onlyInterestRate = !TextUtils.isEmpty(accountError) && accountError == "MISSING_APR"
            val filterOutInterestRate = !onlyInterestRate
            var items = items
            // A null list becomes empty, so numPrompts ends at 0 and the list shows nothing.
            items = items ?: ArrayList<Any>()
            this.items = items
            this.headerView = headerView
            this.footerView = footerView
            // Every item is cast to FormField, so any other type throws ClassCastException.
            for (field in this.items) {
                field as FormField
                if (field.parts.isNotEmpty()) {
                    for (part in field.parts) {
                        // Name parts are locked but kept visible through shouldShowField.
                        if (part.id.equals("firmName") || part.id.equals("name")) {
                            part.isEnabled = false
                        } else {
                            // Only fields already marked required are changed. A listed part is
                            // made non-optional; any other part clears the whole field's required
                            // flag. Example: under "MISSING_APR", a required field with an "apr"
                            // part stays required, while one with a "balance" part stops being
                            // required.
                            if (field.isRequired) {
                                if (filterOutInterestRate) {
                                    if (part.id.equals("productType") ||
                                        part.id.equals("accountTypeGroup") ||
                                        part.id.equals("accountTypeNew") ||
                                        part.id.equals("accountTypeSubtype") ||
                                        part.id.equals("kindOfTrust") ||
                                        part.id.equals("kindOfTrustSecondary") ||
                                        part.id.equals("ownershipType") ||
                                        part.id.equals("jointAccountType") ||
                                        part.id.equals("PRIMARY") || part.id.equals("SECONDARY")) {
                                        part.isOptional = false
                                    } else {
                                        field.isRequired = false
                                    }
                                } else if (onlyInterestRate) {
                                    if (part.id.equals("interestRate") || part.id.equals("creditLimit") || part.id.equals("apr")) {
                                        part.isOptional = false
                                    } else {
                                        field.isRequired = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Counts every item, including fields that shouldShowField may later hide.
            numPrompts = this.items.size
            notifyDataSetChanged()
        }

        override fun shouldShowField(field: FormField?): Boolean {
            // Looks only at the first part: the field is shown if the base rule allows it or if
            // that part is firmName or name.
            if (field?.parts != null && field.parts.size > 0) {
                val part = field.parts[0]
                return super.shouldShowField(field) || (part.id == "firmName" || part.id == "name")
            }
            return super.shouldShowField(field)
        }

        /**
         * Copies the constructor value into the property that setListData reads.
         */
        init {
            this.accountError = accountError
        }
    }
}
