/*
 * Lays out one category row for the retirement savings planner as a coloured chicklet strip beside
 * a padded horizontal column. The column splits its width 40/30/30 between the category, savings
 * and planned texts. setData copies a ChartData into the row, sets the strip colour from
 * legendColor and colours the savings text negative only when the data is overdrawn. The row is
 * meant to be refilled: every call sets every field, including the savings colour.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcfinancialplanning.R

//retirement savings planner list item for a single category row
class RetirementSavingsAccountListItem(context: Context) : LinearLayout(context) {
    /**
     * Gets its width from chicklet_width and fills the row height, with its colour set per row in
     * setData.
     */
    private val leftChicklet = View(context)
    var res: Resources = context.resources
    /**
     * Kotlin initializes properties in declaration order, so res and padding must stay above
     * columnLayout. If they were moved below it, setPadding would read 0.
     */
    var padding: Int = res.getDimension(R.dimen.gutter).toInt()
    private val columnLayout = LinearLayout(context).also {
        it.orientation = HORIZONTAL
        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        it.setPadding(padding, padding, padding, padding)
        it.layoutParams = layoutParams
    }

    private val categoryListItem = DefaultTextView(context).also {
        it.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 40f)
        it.gravity = Gravity.CENTER_VERTICAL
    }
    private val savingsItem = DefaultTextView(context).also {
        // Savings is the only text with its padding explicitly zeroed.
        it.setPadding(0, 0, 0, 0)
        it.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 30f)
        it.gravity = Gravity.END or Gravity.CENTER_VERTICAL
    }
    private val plannedItem = DefaultTextView(context).also {
        it.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 30f)
        it.gravity = Gravity.END or Gravity.CENTER_VERTICAL
    }

    init {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        columnLayout.addView(categoryListItem)
        columnLayout.addView(
            savingsItem
        )
        columnLayout.addView(
            plannedItem
        )
        // Added before columnLayout so the strip is drawn at the left edge.
        addView(
            leftChicklet,
            LayoutParams(
                context.resources.getDimensionPixelSize(R.dimen.chicklet_width),
                LayoutParams.MATCH_PARENT
            )
        )
        addView(columnLayout)
    }

    fun setData(chartData: SPRetirementSavingsViewModel.ChartData) {
        leftChicklet.setBackgroundColor(chartData.legendColor)
        categoryListItem.text = chartData.title
        savingsItem.text = chartData.middleValue
        plannedItem.text = chartData.value
        // The else branch copies plannedItem's colour state back, so a row reused after showing
        // overdrawn data does not stay in the negative colour.
        if (chartData.isOverdrawn) {
            savingsItem.setTextColor(PCColors.NEGATIVE_PERFORMANCE_COLOR)
        } else {
            savingsItem.setTextColor(plannedItem.textColors)
        }
    }
}
