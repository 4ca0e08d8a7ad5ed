/*
 * Builds a vertical annotation panel with three rows, each pairing a legend item with a value
 * label, and a centred date line below them. Callers set each row's legend colour and text, value
 * text and colour, and the date through the update methods. showOrHideRows picks which rows take
 * part in layout. The rows are built in property initializers, which run in declaration order
 * before init adds the views.
 */
package com.bridezo.pcapandroid.core.ui.chart.marketmovers

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.chart.AnnotatedChartLegendItemView
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.TextViewUtils

class MarketMoverHoldingsAnnotationsContainer(context: Context) :
    LinearLayout(context) {
    /**
     * Declared before the row properties because their initializers call the helpers that read it;
     * declared any later, it would still be 0 while those views are built.
     */
    private val margin = resources.getDimensionPixelSize(R.dimen.gutter)

    /**
     * The current legend view, value label and row are public so a caller can replace their layout
     * params, as BudgetGoalChart does.
     */
    val currentLegendView = AnnotatedChartLegendItemView(context, 0, "")
    val currentValueLabel = generateAnnotationValueLabel(context)
    val currentValueRow = generateAnnotationRow(context, currentLegendView, currentValueLabel)

    private val selectedIndexLegendView = AnnotatedChartLegendItemView(context, 0, "")
    private val selectedIndexValueLabel = generateAnnotationValueLabel(context)
    private val selectedIndexRow = generateAnnotationRow(context, selectedIndexLegendView, selectedIndexValueLabel)

    val selectedTickerLegendView = AnnotatedChartLegendItemView(context, 0, "")
    private val selectedTickerValueLabel = generateAnnotationValueLabel(context)
    private val selectedTickerRow = generateAnnotationRow(context, selectedTickerLegendView, selectedTickerValueLabel)

    /**
     * The half-gutter top padding separates the date from the last visible row.
     */
    val currentDateLabel: DefaultTextView = DefaultTextView(context).also {
        it.gravity = Gravity.CENTER_HORIZONTAL
        it.setPadding(0, margin / 2, 0, 0)
        TextViewUtils.applyListItemSubtitleAttributes(it)
        TextViewUtils.applyDefaultTextColor(it)
    }

    /**
     * The order of addView sets the top-to-bottom order: current, selected index, selected ticker,
     * then the date, which showOrHideRows never hides.
     */
    init {
        orientation = VERTICAL
        setPadding(margin / 2, margin, margin / 2, margin)
        addView(currentValueRow)
        addView(selectedIndexRow)
        addView(selectedTickerRow)
        addView(currentDateLabel)
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows take no space and the rows below, including the
     * date, move up.
     */
    fun showOrHideRows(
        showCurrentValue: Boolean,
        showSelectedIndex: Boolean,
        showSelectedTicker: Boolean
    ) {
        currentValueRow.visibility = if (showCurrentValue) View.VISIBLE else View.GONE
        selectedIndexRow.visibility = if (showSelectedIndex) View.VISIBLE else View.GONE
        selectedTickerRow.visibility = if (showSelectedTicker) View.VISIBLE else View.GONE
    }

    fun updateCurrentLegend(color: Int, label: String) {
        currentLegendView.setLegendColor(color)
        currentLegendView.setLabelText(label)
    }

    fun updateSelectedIndexLegend(color: Int, label: String) {
        selectedIndexLegendView.setLegendColor(color)
        selectedIndexLegendView.setLabelText(label)
    }

    fun updateSelectedTickerLegend(color: Int, label: String) {
        selectedTickerLegendView.setLegendColor(color)
        selectedTickerLegendView.setLabelText(label)
    }

    fun updateCurrentValue(value: String, @ColorInt color: Int) {
        currentValueLabel.text = value
        currentValueLabel.setTextColor(color)
    }

    fun updateSelectedIndexValue(value: String, @ColorInt color: Int) {
        selectedIndexValueLabel.text = value
        selectedIndexValueLabel.setTextColor(color)
    }

    fun updateSelectedTickerValue(value: String, @ColorInt color: Int) {
        selectedTickerValueLabel.text = value
        selectedTickerValueLabel.setTextColor(color)
    }

    fun updateCurrentDate(date: String) {
        currentDateLabel.text = date
    }

    /**
     * The left half-gutter padding, together with the legend's right padding set in
     * generateAnnotationRow, leaves one full gutter between legend and value.
     */
    private fun generateAnnotationValueLabel(context: Context): DefaultTextView =
        DefaultTextView(context).also {
            it.setPadding(margin / 2, 0, 0, 0)
            TextViewUtils.applyChartTitleAttributes(it)
        }

    private fun generateAnnotationRow(
        context: Context,
        legendView: AnnotatedChartLegendItemView,
        valueLabel: DefaultTextView
    ): LinearLayout =
        LinearLayout(context).also {
            it.orientation = HORIZONTAL

            // Only the right padding changes; the legend view keeps its other padding.
            legendView.setPadding(
                legendView.paddingLeft,
                legendView.paddingTop,
                margin / 2,
                legendView.paddingBottom
            )

            // Width 0 with weight 1 on both children splits the row evenly. For example, a 300px
            // row gives each child 150px.
            it.addView(legendView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F))
            it.addView(valueLabel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F))
        }
}
