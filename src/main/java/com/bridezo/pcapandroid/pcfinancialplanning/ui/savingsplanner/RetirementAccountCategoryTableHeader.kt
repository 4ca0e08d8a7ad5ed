/*
 * A sort header whose columns are rebuilt each time hasPlannedColumn is assigned. Assigning true
 * gives a fixed gutter plus three weighted columns, and assigning false gives the gutter plus two
 * weighted columns. Column titles come from the TableHeaderData passed in at construction.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.content.Context
import android.widget.LinearLayout

import com.bridezo.pcapandroid.core.ui.sort.SortHeader
import com.bridezo.pcapandroid.pcfinancialplanning.R

class RetirementAccountCategoryTableHeader(
    context: Context,
    val tableHeaders: SPDetailBaseViewModel.TableHeaderData
) : SortHeader(context) {

    /**
     * A Kotlin initializer does not run the custom setter, so no columns exist until this property
     * is assigned at least once.
     */
    var hasPlannedColumn: Boolean = false
        set(value) {
            field = value
            // Clearing first keeps repeated assignments from adding the columns twice.
            clear()

            // A leading untitled column exactly one gutter wide comes before the titled columns.
            val gutterWidth = context.resources.getDimension(R.dimen.gutter).toInt()
            addUnsortHeaderItem("", false, LinearLayout.LayoutParams(gutterWidth, LinearLayout.LayoutParams.WRAP_CONTENT))

            // The weights 4:3:3 split the remaining width, so 1000 px gives 400, 300 and 300 px.
            // Without the planned column, 7:3 gives 700 and 300 px.
            if (field) {
                addUnsortHeaderItem(
                    tableHeaders.titleName,
                    false,
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4f)
                )
                addUnsortHeaderItem(
                    tableHeaders.middleValueName,
                    true,
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f)
                )
                addUnsortHeaderItem(
                    tableHeaders.valueName,
                    true,
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f)
                )
            } else {
                addUnsortHeaderItem(
                    tableHeaders.titleName,
                    false,
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7f)
                )
                addUnsortHeaderItem(
                    tableHeaders.middleValueName,
                    true,
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f)
                )
            }
        }
}
