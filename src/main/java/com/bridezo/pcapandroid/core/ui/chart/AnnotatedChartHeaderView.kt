/*
 * Builds a chart header as a vertical stack. A large current-value label sits on top, above a row
 * split into equal cells for the current date, trend date and trend value. All four labels are
 * public so callers can fill them, and the current date label starts hidden. Every padding comes
 * from the gutter dimension, mostly halved.
 */
package com.bridezo.pcapandroid.core.ui.chart

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.TextViewUtils

open class AnnotatedChartHeaderView(context: Context) : LinearLayout(context) {
    /**
     * The gutter in pixels. For example, a 16px gutter gives 8px side and inner padding and 16px
     * top padding.
     */
    private val margin = context.resources.getDimensionPixelSize(R.dimen.gutter)

    val currentDateLabel: DefaultTextView = DefaultTextView(context).apply {
        visibility = View.GONE
        gravity = Gravity.CENTER or Gravity.BOTTOM
        TextViewUtils.applyListItemSubtitleAttributes(this)
        TextViewUtils.applyDefaultTextColor(this)
    }

    val currentValueLabel: DefaultTextView = DefaultTextView(context).apply {
        gravity = Gravity.CENTER or Gravity.BOTTOM
        TextViewUtils.applyChartTitleAttributes(this)
        TextViewUtils.applyDefaultTextColor(this)
    }

    val trendDateLabel: DefaultTextView = DefaultTextView(context).apply {
        gravity = Gravity.END or Gravity.BOTTOM
        TextViewUtils.applyListItemSubtitleAttributes(this)
        TextViewUtils.applyDefaultTextColor(this)
        // Half-gutter padding on the inner side, together with END gravity, pulls the trend date
        // toward the trend value beside it.
        setPadding(0, 0, margin / 2, 0)
    }

    val trendValueLabel: DefaultTextView = DefaultTextView(context).apply {
        gravity = Gravity.START or Gravity.BOTTOM
        TextViewUtils.applyListItemSubtitleAttributes(this)
        TextViewUtils.applyDefaultTextColor(this)
        // Mirrors the trend date's padding, so the two trend labels meet with one full gutter
        // between them.
        setPadding(margin / 2, 0, 0, 0)
    }

    init {
        orientation = VERTICAL
        addView(currentValueLabel)
        addView(LinearLayout(context).apply {
            orientation = HORIZONTAL
            // Width 0 with weight 1 gives each visible cell an equal share of the row. While
            // currentDateLabel is GONE it is skipped, so the two trend cells split the row in
            // half.
            addView(currentDateLabel, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(trendDateLabel, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(trendValueLabel, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            setPadding(0, margin / 2, 0, 0)
        })
        setPadding(margin / 2, margin, margin / 2, 0)
    }
}
