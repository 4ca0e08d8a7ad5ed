/*
 * Drives the employer-match form rows and reacts when the user finishes editing a row part. A
 * change to the sponsor-match dropdown recounts how many rows are shown. A change to the limit
 * type finds the limit value part and hands it, with a percent-or-dollar flag, to the delegate
 * given by the owner, then redraws every row. Edits to any other part go to the base adapter.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.FormFieldPart
import com.bridezo.pcapandroid.core.ui.forms.EditPromptListAdapter
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R

/**
 * The delegate may be null; when present it receives the limit part, which may be null if no row
 * has one, and true when the limit type is percent.
 */
internal class SPEmployerMatchAdapter(context: Context, val employerMatchEditDelegate: ((part: FormFieldPart?, percentValue: Boolean) -> Unit)?) :
    EditPromptListAdapter(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val prompt = getItem(position)
        // The limit row switches between percent and dollar parts, so it is never built from a recycled view
        return if (prompt is FormField && prompt.label == StringUtils.getResourceString(R.string.savings_planner_empolyer_match_limit)) {
            super.getView(position, null, parent)
        } else {
            super.getView(position, convertView, parent)
        }
    }

    /**
     * Finds the edited part by id in the edited row; an id matching no part falls back to the base
     * handling.
     */
    override fun didEndEditing(formEditPromptView: FormEditPromptView, promptPartId: String) {
        val formField = formEditPromptView.prompt!!
        var formFieldPart: FormFieldPart? = null
        for (part in formField.parts) {
            if (part.id == promptPartId) {
                formFieldPart = part
                break
            }
        }
        if (formFieldPart == null) {
            super.didEndEditing(formEditPromptView, promptPartId)
            return
        }

        // Rows are marked required, and counted, in list order, so the dropdown row must come
        // before the rows it controls. With the dropdown at "N", the first row counts because it
        // holds the dropdown and the next two do not, giving 1; at "Y" all three count, giving 3.
        if (promptPartId == "hasSponsorMatch") {
            var showCount = 0
            var hasMatch = false
            for (prompt in listData as Iterable<FormField?>) {
                var found = false
                for (cond in prompt!!.parts) {
                    if (cond.id == "hasSponsorMatch") {
                        hasMatch = (cond.value == "Y")
                        found = true
                        break
                    }
                }

                // The dropdown row is always required; the rows after it only when there is a match
                prompt.isRequired = hasMatch || found
                if (prompt.isRequired) {
                    showCount++
                }
            }

            // The list is redrawn only when the visible count changes.
            if (numPrompts != showCount) {
                numPrompts = showCount
                notifyDataSetChanged()
            }
        } else if (promptPartId == "employerMatchLimitType") {
            // limitPart is the last limit part found in any row. If no type part exists, isPercent
            // stays false and the dollar form is used.
            var limitPart: FormFieldPart? = null
            var isPercent = false
            for (prompt in listData as Iterable<FormField?>) {
                for (part in prompt!!.parts) {
                    if (part.id == "maxMatchPercentOfSalary" || part.id == "maxMatchDollarValue") {
                        limitPart = part
                    } else if (part.id == "employerMatchLimitType") {
                        isPercent = part.value == "percent"
                    }
                }
            }

            employerMatchEditDelegate?.invoke(limitPart, isPercent)
            // A full redraw is needed because the delegate may have changed the limit part's id
            // and format, and getView rebuilds the limit row from scratch.
            notifyDataSetChanged()
        }else{
            super.didEndEditing(formEditPromptView, promptPartId)
        }
    }
}
