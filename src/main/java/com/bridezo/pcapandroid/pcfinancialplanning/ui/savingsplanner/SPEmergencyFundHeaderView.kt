/*
 * Adds two legend rows to the base chart header, below its bottomLeftTextView. Each row has a
 * colored legend label on the left and a value text on the right, aligned to the label's baseline.
 * The top row uses the same color as the chart's bars, and the bottom row uses the same
 * translucent positive color as the target band. setLegendValue is the only way to fill the value
 * texts after they are built.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.content.Context
import android.widget.RelativeLayout

import com.bridezo.pcapandroid.core.ui.chart.AnnotatedChartLegendItemView
import com.bridezo.pcapandroid.core.ui.chart.ChartHeaderView
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R

class SPEmergencyFundHeaderView(context: Context) : ChartHeaderView(context) {
    private val topLegend: AnnotatedChartLegendItemView
    private val topLegendTextView: DefaultTextView
    private val bottomLegend: AnnotatedChartLegendItemView
    private val bottomLegendTextView: DefaultTextView

    init {
        val currentUserColor = PCColors.CURRENT_USER_DATA
        topLegend = AnnotatedChartLegendItemView(
            context,
            currentUserColor,
            StringUtils.getResourceString(R.string.emergency_fund_current_legend)
        )
        // IDs are generated before any layout rules are made, because the rules for the value text
        // and for the bottom row refer to topLegend.id.
        topLegend.id = ViewUtils.generateViewId()
        var params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            // Uses whatever id the base class's bottomLeftTextView has when this init block runs;
            // the superclass constructor has finished by then.
            addRule(RelativeLayout.BELOW, bottomLeftTextView.id)
            topMargin = mPadding
            leftMargin = mPadding
        }
        topLegend.layoutParams = params

        topLegendTextView = DefaultTextView(context)
        topLegendTextView.id = ViewUtils.generateViewId()
        params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // Baseline alignment keeps the value text on the same line as the legend label, even
            // when their heights differ.
            addRule(RelativeLayout.ALIGN_BASELINE, topLegend.id)
            topMargin = mPadding
            rightMargin = mPadding
        }
        topLegendTextView.layoutParams = params
        // Both value texts get list item subtitle styling.
        TextViewUtils.applyListItemSubtitleAttributes(topLegendTextView)

        bottomLegend = AnnotatedChartLegendItemView(
            context,
            PCColors.colorWithAlpha(PCColors.POSITIVE_COLOR, 0.45f),
            StringUtils.getResourceString(R.string.emergency_fund_target_legend)
        )
        bottomLegend.id = ViewUtils.generateViewId()
        params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            // Placed below topLegend, so the rows stack as bottomLeftTextView, then the top row,
            // then the bottom row.
            addRule(RelativeLayout.BELOW, topLegend.id)
            topMargin = mPadding
            leftMargin = mPadding
        }
        bottomLegend.layoutParams = params

        bottomLegendTextView = DefaultTextView(context)
        bottomLegendTextView.id = ViewUtils.generateViewId()
        params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.ALIGN_BASELINE, bottomLegend.id)
            topMargin = mPadding
            rightMargin = mPadding
        }
        bottomLegendTextView.layoutParams = params
        TextViewUtils.applyListItemSubtitleAttributes(bottomLegendTextView)

        // RelativeLayout resolves the rules by view id, so the order of these addView calls does
        // not change where the views are placed.
        addView(topLegend)
        addView(topLegendTextView)
        addView(bottomLegend)
        addView(bottomLegendTextView)
    }

    /**
     * Shows the strings as given, with no formatting, so the caller must pass text that is already
     * formatted.
     */
    fun setLegendValue(topLegendValue: String, bottomLegendValue: String) {
        topLegendTextView.text = topLegendValue
        bottomLegendTextView.text = bottomLegendValue
    }
}
