/*
 * Shows a list of rows, each comparing two percentage values for one item class as a pair of
 * horizontal bars with value labels. Assigning items recomputes the largest value over both
 * columns, and every bind scales its bars against that shared maximum. Each view holder wraps one
 * WeightedComparisonItemView, which builds its labels and bars once and updates them on bind.
 * Value labels get a fixed width measured from a sample string, so the bars start and end at the
 * same x position in every row.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.chart.networth.Bar
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.util.FormatNumberUtils

class ICStocksWeightedComparisonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * maxValue is recomputed before notifyDataSetChanged, so the rebinds that follow already scale
     * against the new list.
     */
    var items: List<WeightComparisonRowData> = emptyList()
        set(value) {
            field = value
            calculateMaxValue()
            notifyDataSetChanged()
        }
    /**
     * This is the largest value1 or value2 across all items. It is 0.0 for an empty list or when
     * no value is positive.
     */
    var maxValue: Double = 0.0
        private set

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is ignored, so every holder wraps a fresh WeightedComparisonItemView.
        return WeightedComparisonItemViewHolder.from(parent.context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates this holder type.
        with(holder as WeightedComparisonItemViewHolder) {
            bind(items[position], maxValue)
        }
    }

    private fun calculateMaxValue() {
        // Starting from 0.0 means negative values never become the max. For items (12.5, 30.0) and
        // (45.0, 8.0), the result is 45.0.
        maxValue = 0.0
        for (item in items) {
            if (item.value1 > maxValue) {
                maxValue = item.value1
            }
            if (item.value2 > maxValue) {
                maxValue = item.value2
            }
        }
    }

    class WeightedComparisonItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val comparisonView: WeightedComparisonItemView

        init {
            comparisonView = view as WeightedComparisonItemView
        }

        fun bind(item: WeightComparisonRowData, maxValue: Double) {
            comparisonView.bind(item, maxValue)
        }

        companion object {
            fun from(context: Context): WeightedComparisonItemViewHolder {
                return WeightedComparisonItemViewHolder(WeightedComparisonItemView(context))
            }
        }
    }

    class WeightedComparisonItemView(context: Context) : LinearLayout(context) {
        val smallPadding: Int = resources.getDimensionPixelSize(R.dimen.gutter)
        val contentPadding: Int = ViewUtils.verticalGroupingInnerPadding(context)

        val itemClassLabel: DefaultTextView
        val itemValueLabelBounds: Rect
        val itemValue1Label: DefaultTextView
        val itemValue2Label: DefaultTextView
        val item1Bar: Bar
        val item1Container: LinearLayout
        val item2Bar: Bar
        val item2Container: LinearLayout

        init {
            itemClassLabel = DefaultTextView(context).apply {
                TextViewUtils.applyScreenContentAttributes(this)
                TextViewUtils.applyBoldTypeFaceAttribute(this)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(smallPadding, 0, smallPadding, smallPadding / 2)
                }
            }

            // Measures "999.9%" in the class label's bold font. Its width fixes both value labels'
            // widths, and its height sets the bar thickness.
            itemValueLabelBounds = StringUtils.getBounds("999.9%", itemClassLabel.typeface, itemClassLabel.textSize)

            itemValue1Label = DefaultTextView(context).apply {
                TextViewUtils.applyScreenContentAttributes(this)
                TextViewUtils.applyBoldTypeFaceAttribute(this)
                textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                // The first value's label and bar use the current-user color, while the second's
                // take the per-item indexColor in bind.
                setTextColor(PCColors.CURRENT_USER_DATA)
                layoutParams = LinearLayout.LayoutParams(itemValueLabelBounds.width(), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, 0, smallPadding, 0)
                }
            }

            itemValue2Label = DefaultTextView(context).apply {
                TextViewUtils.applyScreenContentAttributes(this)
                textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                layoutParams = LinearLayout.LayoutParams(itemValueLabelBounds.width(), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, 0, smallPadding, 0)
                }
            }

            item1Bar = Bar(context).apply {
                setBackgroundColor(PCColors.controlBackgroundTintColor())
                setColor(PCColors.CURRENT_USER_DATA)
                // Width 0 with weight 1 lets the bar fill whatever the fixed-width label leaves.
                layoutParams = LinearLayout.LayoutParams(0, itemValueLabelBounds.height(), 1f).apply {
                    setMargins(smallPadding, 0, smallPadding, 0)
                }
            }

            item2Bar = Bar(context).apply {
                setBackgroundColor(PCColors.controlBackgroundTintColor())
                layoutParams = LinearLayout.LayoutParams(0, itemValueLabelBounds.height(), 1f).apply {
                    setMargins(smallPadding, 0, smallPadding, 0)
                }
            }

            item1Container = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(item1Bar)
                addView(itemValue1Label)
            }

            item2Container = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(item2Bar)
                addView(itemValue2Label)
            }

            orientation = LinearLayout.VERTICAL
            addView(itemClassLabel)
            addView(item1Container)
            addView(item2Container)
            // The bottom margin separates consecutive rows.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = contentPadding
            }
        }

        fun bind(item: WeightComparisonRowData, maxValue: Double) {
            itemClassLabel.text = item.itemClassId
            // The last argument is 0 for values of 100 or more and 1 below that, so large values
            // drop their decimal.
            itemValue1Label.text = FormatNumberUtils.formatPercent(
                    item.value1,
                    true,
                    false,
                    if (item.value1 >= 100) 0 else 1)
            itemValue2Label.text = FormatNumberUtils.formatPercent(
                    item.value2,
                    true,
                    false,
                    if (item.value2 >= 100) 0 else 1)

            // When the maximum is exactly 100, bars scale to full length. Otherwise the longest
            // bar reaches 0.8 of the track. With max 45, value 45 gives 0.8, passed as 80.0 of
            // 100.0, and value 9 gives 0.16, passed as 16.0. A max of 0 avoids dividing by zero
            // and yields 0.0.
            val adjustment = if (maxValue == 100.0) 1.0 else 0.8
            val value1Percentage = if (maxValue == 0.0) 0.0 else (item.value1 / maxValue) * adjustment
            item1Bar.updateBounds(value1Percentage * 100.0, 100.0)

            val value2Percentage = if (maxValue == 0.0) 0.0 else (item.value2 / maxValue) * adjustment
            // The second bar's color is set on every bind because recycled views may carry another
            // item's color.
            item2Bar.setColor(item.indexColor)
            item2Bar.updateBounds(value2Percentage * 100.0, 100.0)

            itemValue2Label.setTextColor(item.indexColor)
        }
    }

    /**
     * itemClassId is shown as the row's header text, and indexColor colors the second bar and its
     * label.
     */
    data class WeightComparisonRowData(
            val itemClassId: String,
            val value1: Double,
            val value2: Double,
            val indexColor: Int
    )
}
