/*
 * List adapter for a multi-option form field. setListData picks the first multi-option part of the
 * first item's FormField. getView draws each String item as a checkbox labelled with its matching
 * valid value. The click listener installed in setListView toggles that String in the part's
 * valueArray. The selection therefore lives in promptPart.valueArray, which the fragment counts on
 * submit, and notifyDataSetChanged redraws the check marks after each toggle.
 */
package com.bridezo.pcapandroid.core.ui.forms

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.ui.widget.CheckboxListItem

class FormFieldMultiOptionsListAdapter(context: Context) : EditPromptOptionsListAdapter(context) {
    override fun setListView(view: ListView?) {
        super.setListView(view)

        // Clicks on non-String rows are ignored. A String item is toggled, so tapping the same row
        // twice leaves the selection unchanged.
        listView.setOnItemClickListener({ parent: AdapterView<*>?, itemView: View?, position: Int, id: Long ->
            val item = getItem(position)
            if (item is String) {
                val promptPart = promptPart
                if (promptPart.valueArray.contains(item)) {
                    promptPart.valueArray.remove(item)
                } else {
                    promptPart.valueArray.add(item)
                }
                notifyDataSetChanged()
            }
        })
    }

    /**
     * A null list becomes empty. The first item must be a FormField, or the cast fails. numPrompts
     * stays 0 unless a multi-option part is found; then it equals that part's validIds count, and
     * only the first such part is used.
     */
    override fun setListData(items: List<Any>?, headerView: View?, footerView: View?) {
        this.items = items ?: mutableListOf()
        this.headerView = headerView
        this.footerView = footerView
        this.numPrompts = 0

        if (!this.items.isEmpty()) {
            val formField = this.items[0] as FormField
            if (formField.parts != null && !formField.parts.isEmpty()) {
                for (part in formField.parts) {
                    if (part.isMultiOptions) {
                        this.promptPart = part
                        this.numPrompts = part.validIds.size
                        break
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Null items give an empty View, and items that are already Views are returned as they are.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val item = getItem(position) ?: return View(context)

        if (item is View) {
            return item
        }

        if (item is String) {
            // The label is the validValues entry at the same index as the id. For example, with
            // validIds [a, b] and validValues [Red], b gets an empty label because index 1 is out
            // of range.
            val valueIndex = promptPart.validIds.indexOf(item)
            val validValues = promptPart.validValues
            val itemValue = if (valueIndex >= 0 && valueIndex < validValues.size) validValues[valueIndex] else ""

            // Reuses the recycled view when it is already a CheckboxListItem. The checked state is
            // recomputed from valueArray on every call, so a recycled row never keeps a stale
            // check.
            val checkboxListItem = if(view is CheckboxListItem) view else CheckboxListItem(context)
            checkboxListItem.setData(itemValue, null)
            checkboxListItem.isChecked = promptPart.valueArray.contains(item)
            return checkboxListItem
        }

        return View(context)
    }
}
