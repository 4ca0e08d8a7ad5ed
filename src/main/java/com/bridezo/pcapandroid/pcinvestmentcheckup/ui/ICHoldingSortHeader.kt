/*
 * Defines a three-column sort header for the checkup holdings list, with columns for the holding
 * name, expense ratio and yearly fees.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.content.res.Resources
import android.widget.LinearLayout
import com.bridezo.pcapandroid.core.ui.sort.HoldingSortHeader
import com.bridezo.pcapandroid.pcinvestmentcheckup.R

class ICHoldingSortHeader(context: Context) : HoldingSortHeader(context, true, false){
    /**
     * The weights 0.36 + 0.32 + 0.32 sum to 1, so with zero widths the three columns share the
     * full row width in that proportion.
     */
    override fun initializeSortHeaderItems(resources: Resources?, isExpanded: Boolean) {
        addSortHeaderItem(resources!!.getString(R.string.holding), false, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.36f))
        addSortHeaderItem(resources.getString(R.string.ic_expense_ratio), true, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.32f))
        addSortHeaderItem(resources.getString(R.string.fees_per_year), true, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.32f))
    }
}
