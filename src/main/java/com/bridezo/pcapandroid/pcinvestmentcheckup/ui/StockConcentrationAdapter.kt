/*
 * Shows a RecyclerView list of holdings, each row holding a ticker, a colored bar and a percent
 * label. Assigning concentrations stores the list, recomputes the largest percentage and refreshes
 * every row. Each row scales its bar against that largest value. The rows are built in code from
 * fixed-width labels around a weighted bar, with no XML layout.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bridezo.pcapandroid.core.ui.chart.networth.Bar
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupStock
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils
import kotlin.math.max

class StockConcentrationAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The scale passed to every row; only the concentrations setter changes it, and its starting
     * value is 100.0.
     */
    var maxHoldingPercentage = 100.0
        private set

    var concentrations = listOf<InvestmentCheckupStock.ConcentrationSubSection.ConcentrationHoldingItem>()
        set(value) {
            field = value
            // An empty list keeps the 100.0 scale.
            maxHoldingPercentage = value.maxByOrNull { it.percentage }?.percentage ?: 100.0
            // A full refresh is needed because a new maximum can change the length of every bar,
            // not only the bars of changed items.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return concentrations.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is ignored because every row has the same layout.
        return StockConcentrationViewHolder.from(parent.context)
    }

    /**
     * The cast holds because onCreateViewHolder only creates StockConcentrationViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as StockConcentrationViewHolder).bind(concentrations[position], maxHoldingPercentage)
    }

    class StockConcentrationViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * The cast holds for holders made by from(), which always passes a
         * StockConcentrationListItem.
         */
        val item: StockConcentrationListItem = view as StockConcentrationListItem
        fun bind(concentration: InvestmentCheckupStock.ConcentrationSubSection.ConcentrationHoldingItem, maxHoldingPercentage: Double) {
            item.bind(concentration, maxHoldingPercentage)
        }

        companion object {
            fun from(context: Context): StockConcentrationViewHolder {
                val view = StockConcentrationListItem(context)
                view.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                // The gutter dimension pads the top and bottom only, with no horizontal padding.
                val verticalPadding = UIUtils.getDimension(context, R.dimen.gutter)
                view.setPadding(0, verticalPadding, 0, verticalPadding)
                return StockConcentrationViewHolder(view)
            }
        }

    }

    class StockConcentrationListItem: LinearLayout {
        val tickerLabel: DefaultTextView
        val progressView: Bar
        val progressBarHeight: Int
        val percentLabel: DefaultTextView
        constructor(context: Context): super(context) {
            tickerLabel = DefaultTextView(context).apply {
                TextViewUtils.applyScreenContentAttributes(this)
                // Fixes the ticker column to the measured width of a five-letter sample in the
                // label's own font, so the bars start at the same x position in every row.
                layoutParams = LayoutParams(StringUtils.getBounds("GOOGL", typeface, textSize).width(), WRAP_CONTENT)
            }
            // The bar height is the measured text height of the sample in the ticker font, so the
            // bar is about as tall as the text.
            progressBarHeight = StringUtils.getBounds("GOOgL", tickerLabel.typeface, tickerLabel.textSize).height()
            progressView = Bar(context).apply {
                // Zero width with weight 1 makes the bar fill the space left between the two
                // labels, with side margins equal to its height.
                layoutParams = LayoutParams(0, progressBarHeight, 1.0f).apply {
                    setMargins(progressBarHeight, 0, progressBarHeight, 0)
                }
                setBackgroundColor(PCColors.controlBackgroundTintColor())
            }

            percentLabel = DefaultTextView(context).apply {
                TextViewUtils.applyScreenContentAttributes(this)
                // Sizes the percent column to fit the widest expected value, such as 99.99%, and
                // aligns the text to the end so the values line up.
                layoutParams  = LayoutParams(StringUtils.getBounds("99.99%", typeface, textSize).width(), WRAP_CONTENT)
                textAlignment = TEXT_ALIGNMENT_TEXT_END
            }

            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(tickerLabel)
            addView(progressView)
            addView(percentLabel)
        }

        fun bind(concentration: InvestmentCheckupStock.ConcentrationSubSection.ConcentrationHoldingItem, maxHoldingPercentage: Double) {
            tickerLabel.text = concentration.ticker
            // The number of decimals shrinks as the value grows: 100 or more gets 0, 10 up to 100
            // gets 1, and below 10 gets 2. For example 12.345 is shown with one decimal and 4.5
            // with two.
            percentLabel.text = FormatNumberUtils.formatPercent(concentration.percentage, true, false, if (concentration.percentage >= 100) 0 else if (concentration.percentage >= 10) 1 else 2)
            // Above 7 uses the negative color, above 3 up to 7 uses SPENDING_RING_COMPARISON, and
            // 3 or less uses the positive color; for example 5 falls in the middle band.
            progressView.setColor(if (concentration.percentage > 7) PCColors.NEGATIVE_PERFORMANCE_COLOR else if (concentration.percentage > 3) PCColors.SPENDING_RING_COMPARISON else PCColors.POSITIVE_COLOR)
            // The value is scaled against 100.0. If the max is 20 and the item is 10, the result
            // is 0.95*10/20*100 = 47.5. A max of exactly 100.0 uses a factor of 1.0, so 50 gives
            // 50. The divisor is at least 3, so with a max of 2 an item of 2 gives about 63.3. A
            // max of 0 or less gives 0.
            progressView.updateBounds(if (maxHoldingPercentage > 0) (if (maxHoldingPercentage == 100.0) 1.0 else 0.95) * concentration.percentage / max(3.0, maxHoldingPercentage) * 100 else 0.0, 100.0)
        }
    }
}
