/*
 * Multi-select variant of the edit-prompt options screen. It swaps in
 * FormFieldMultiOptionsListAdapter, hides the list dividers, and refuses to submit unless the
 * number of selected values is between one and the field's maxItems.
 */
package com.bridezo.pcapandroid.core.ui.forms

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.model.FormFieldPart
import com.bridezo.pcapandroid.core.util.AlertUtils
import com.bridezo.pcapandroid.core.util.StringUtils

open class FormFieldMultiOptionsFragment : EditPromptOptionsFragment() {
    override fun createPromptsView() {
        super.createPromptsView()

        promptsView.divider = null
        promptsView.dividerHeight = 0
    }

    override fun createPromptsListAdapter() {
        // The fragment serves as both of the adapter's delegates. The list view is handed to the
        // adapter after it is set as the list's adapter, so the adapter can install its
        // toggle-on-click listener.
        promptsListAdapter = FormFieldMultiOptionsListAdapter(activity!!).apply {
            setDelegate(this@FormFieldMultiOptionsFragment)
            setOptionsDelegate(this@FormFieldMultiOptionsFragment)
        }
        promptsView.adapter = promptsListAdapter
        (promptsListAdapter as FormFieldMultiOptionsListAdapter).setListView(promptsView)
    }

    /**
     * With maxItems 3, zero or four selected values re-enable the UI, show the error dialog and
     * return. One to three selections go on to the base submit. The empty case shows the same
     * message as too many. A null adapter submits nothing.
     */
    override fun onSubmit(isEmptyStateEmail: Boolean) {
        preSubmitPrompts()

        val adapter = promptsListAdapter as FormFieldMultiOptionsListAdapter?
        adapter?.let {
            val promptPart = it.promptPart
            val numSelected = promptPart.valueArray.size

            if (numSelected == 0 || numSelected > promptPart.maxItems) {
                enableUI(true)
                AlertUtils.displayDialog(activity, getMaximumSelectionError(promptPart), android.R.string.ok, null)
                return
            }

            super.onSubmit(isEmptyStateEmail)
        }
    }

    /**
     * Open so subclasses can change the wording. The generic resource string is formatted with
     * maxItems, and the !! throws if the lookup returns null.
     */
    open fun getMaximumSelectionError(promptPart: FormFieldPart): String {
        val errorFormat = StringUtils.getResourceString(R.string.form_error_multi_options_generic)
        return String.format(errorFormat!!, promptPart.maxItems)
    }
}
