package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.axis.PCAxis

/**
 * Styles the text to match the axis data labels. The pixel font size is truncated to Int before
 * conversion to dp.
 */
fun DefaultTextView.applyChartLabelStyle(axis: PCAxis) {
    setTextColor(axis.dataLabelTextColor)
    setAdjustedFontSize(UIUtils.pixelToDP(context, axis.dataLabelFont.fontSize.toInt()))
    typeface = axis.dataLabelFont.typeface
}
