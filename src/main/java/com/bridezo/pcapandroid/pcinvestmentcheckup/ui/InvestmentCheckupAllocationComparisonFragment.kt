/*
 * Shows how far each of six asset classes sits from its target in an investment checkup, as a
 * header row above a RecyclerView of bar rows. createVisualContentView builds the header and the
 * list inside a vertical LinearLayout. populateUI then reads the asset-class allocation set and
 * hands six (class, difference) pairs to the adapter. The adapter's items setter finds the largest
 * absolute difference, and each row scales its bar against that maximum. Negative values go in the
 * left column, under the underweight heading, and zero or positive values go in the right column,
 * under overweight. populateUI reads comparisonView, so createVisualContentView must have run
 * before it.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.content.res.Resources
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.Classification
import com.bridezo.pcapandroid.core.model.Classification.HoldingClassificationAllocation
import com.bridezo.pcapandroid.core.ui.chart.networth.Bar
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.sort.HoldingSortHeader
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils
import kotlin.math.abs

class InvestmentCheckupAllocationComparisonFragment : ICDetailBaseFragment() {
    /**
     * Set only in createVisualContentView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var headerView: AllocationComparisonHeaderView
        private set

    /**
     * Also set only in createVisualContentView; populateUI casts its adapter back to
     * AllocationComparisonAdapter.
     */
    lateinit var comparisonView: RecyclerView
        private set

    override fun getTakeaway(): String {
        return investmentCheckup.allocation.assetClassAllocation.takeaway
    }

    override fun getExplanation(): String {
        return investmentCheckup.allocation.assetClassAllocation.explanation
    }

    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> {
        return investmentCheckup.allocation.actions
    }

    override fun createVisualContentView(): View {
        // context!! throws if the fragment is not attached when the content view is built.
        headerView = AllocationComparisonHeaderView(context!!)

        comparisonView = RecyclerView(context!!).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = AllocationComparisonAdapter()
        }

        return LinearLayout(context!!).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // contentPadding comes from the base fragment and spaces the table from the
                // content above it.
                topMargin = contentPadding
            }
            addView(headerView)
            addView(comparisonView)
        }
    }

    override fun onResume() {
        super.onResume()
        // The title is re-read on every resume, so a change in funnel attributes shows up the next
        // time the screen returns.
        setTitle(title)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // When isPC() is false, every menu item the base class prepared is removed, leaving no
        // options menu.
        if (!PCCoreUtils.isPC()) {
            menu.clear()
        }
    }

    /**
     * On non-PC builds with non-null funnel attributes, non-enrolled users get the
     * alternative-allocation title and all others get the target-allocation title. PC builds, or
     * null funnel attributes, fall through to the generic comparison title.
     */
    val title: String
        get() {
            if (!PCCoreUtils.isPC()) {
                BaseProfileManager.getInstance().funnelAttributes?.let {
                    return if (it.isNonEnrolledUser) {
                        resources.getString(R.string.overall_alternative_allocation)
                    } else {
                        resources.getString(R.string.overall_target_allocation)
                    }
                }
            }

            return resources.getString(R.string.allocation_comparison)
        }

    override fun populateUI() {
        super.populateUI()

        // Rows appear in this list's order, from cash to alternatives, and each row shows that
        // class's signed `difference` value.
        val assetClassAllocationSet = investmentCheckup.allocation.assetClassAllocation.data.allocationSet

        (comparisonView.adapter as AllocationComparisonAdapter).items = listOf(
                AllocationComparisonData(HoldingClassificationAllocation.CASH, assetClassAllocationSet.cash.difference),
                AllocationComparisonData(HoldingClassificationAllocation.INTL_BONDS, assetClassAllocationSet.intlBonds.difference),
                AllocationComparisonData(HoldingClassificationAllocation.US_BONDS, assetClassAllocationSet.usBonds.difference),
                AllocationComparisonData(HoldingClassificationAllocation.INTL_STOCKS, assetClassAllocationSet.intlStocks.difference),
                AllocationComparisonData(HoldingClassificationAllocation.US_STOCKS, assetClassAllocationSet.usStocks.difference),
                AllocationComparisonData(HoldingClassificationAllocation.ALTERNATIVES, assetClassAllocationSet.alternatives.difference)
        )
    }

    class AllocationComparisonHeaderView(context: Context) : HoldingSortHeader(context, false, false) {
        override fun initializeSortHeaderItems(resources: Resources, isExpanded: Boolean) {

            // This DefaultTextView is never added to the layout. It only supplies the
            // screen-content typeface and text size for measuring the first column's width, so the
            // heading lines up with the fixed-width class labels in the rows.
            DefaultTextView(context).apply {
                TextViewUtils.applyScreenContentAttributes(this)
                addUnsortHeaderItem(this@AllocationComparisonHeaderView.resources.getString(R.string.asset_class), false, LinearLayout.LayoutParams(StringUtils.getBounds("MAlternatives", typeface, textSize).width(), LinearLayout.LayoutParams.WRAP_CONTENT))
            }

            // The two value headings each take weight 1 of the remaining width, matching the two
            // weight-1 value containers in each row.
            addUnsortHeaderItem(this.resources.getString(R.string.underweight), false, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addUnsortHeaderItem(this.resources.getString(R.string.overweight), true, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    class AllocationComparisonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Assigning a list stores it, recomputes maxEntryValue as the largest absolute percentage,
         * and then refreshes every row. For example, [-3.2, 5.0, 0.0] gives 5.0. An empty or
         * all-zero list leaves it at 0.0.
         */
        var items : List<AllocationComparisonData> = listOf()
            set(value) {
                field = value
                maxEntryValue = 0.0
                value.forEach {
                    if (abs(it.percentage) > maxEntryValue) {
                        maxEntryValue = abs(it.percentage)
                    }
                }
                // All rows must be rebound, not just the changed ones, because every bar's length
                // depends on the new maximum.
                notifyDataSetChanged()
            }

        /**
         * Only the items setter writes this, so it always matches the current list.
         */
        var maxEntryValue = 0.0
            private set

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // There is one view type; each holder wraps a freshly built row view.
            return AllocationComparisonRendererViewHolder.from(parent.context)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as AllocationComparisonRendererViewHolder).bind(items[position], maxEntryValue)
        }

        // One row per asset class
        override fun getItemCount() = items.size
    }

    /**
     * allocationType is one of the HoldingClassificationAllocation int constants, and percentage
     * is the signed difference whose sign picks the column.
     */
    data class AllocationComparisonData(val allocationType: Int, val percentage: Double)

    class AllocationComparisonRendererViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because holders are only created through from(), which always passes an
         * AllocationComparisonRendererView.
         */
        val item = view as AllocationComparisonRendererView

        fun bind(data: AllocationComparisonData, maxEntryValue: Double) {
            item.bind(data, maxEntryValue)
        }

        companion object {
            fun from(context: Context): AllocationComparisonRendererViewHolder {
                return AllocationComparisonRendererViewHolder(AllocationComparisonRendererView(context))
            }
        }
    }

    class AllocationComparisonRendererView(context: Context) : LinearLayout(context) {
        /**
         * The gutter size is the unit for all spacing in the row. For a gutter of 16 px, bars are
         * (16 × 1.5) = 24 px tall, and labels get a top margin of 24 + 8 = 32 px.
         */
        val smallPadding = resources.getDimensionPixelSize(R.dimen.gutter)

        val allocationClassLabel = DefaultTextView(context).apply {
            TextViewUtils.applyScreenContentAttributes(this)
            // The width is the alternatives class name measured in this label's own font, plus one
            // gutter. Every row's label column therefore has the same width whatever class it
            // shows.
            layoutParams = LinearLayout.LayoutParams(
                    StringUtils.getBounds(context.getString(R.string.classification_allocation_alternatives), typeface, textSize).width() + smallPadding,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, (smallPadding.toDouble() * 1.5).toInt() + smallPadding / 2, smallPadding, smallPadding)
            }
        }

        val leftValueLabel = DefaultTextView(context).apply {
            TextViewUtils.applyScreenContentAttributes(this)
            // End alignment keeps the underweight value against the center separator, mirroring
            // the right column's text, which starts there.
            textAlignment = View.TEXT_ALIGNMENT_TEXT_END
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, (smallPadding.toDouble() * 1.5).toInt() + smallPadding / 2, smallPadding, smallPadding / 2)
            }
        }

        val leftBar = Bar(context, true).apply {
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (smallPadding.toDouble() * 1.5).toInt())
            setBackgroundColor(PCColors.controlBackgroundTintColor())
        }

        /**
         * This container and rightValueContainer each take weight 1, splitting the space after the
         * label into two equal halves on either side of the separator.
         */
        val leftValueContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f)
            addView(leftValueLabel)
            addView(leftBar)
        }

        val rightValueLabel = DefaultTextView(context).apply {
            TextViewUtils.applyScreenContentAttributes(this)
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(smallPadding, (smallPadding.toDouble() * 1.5).toInt() + smallPadding / 2, 0, smallPadding / 2)
            }
        }

        val rightBar = Bar(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (smallPadding.toDouble() * 1.5).toInt())
            setBackgroundColor(PCColors.controlBackgroundTintColor())
        }

        val rightValueContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f)
            addView(rightValueLabel)
            addView(rightBar)
        }

        val rowContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(allocationClassLabel)
            addView(leftValueContainer)
            // addSeparatorLine's result is resized into a 1 dp wide, full-height vertical divider
            // between the two value columns.
            ViewUtils.addSeparatorLine(this).apply {
                layoutParams = LinearLayout.LayoutParams(UIUtils.dpToPixel(context, 1), LinearLayout.LayoutParams.MATCH_PARENT)
            }
            addView(rightValueContainer)
        }

        init {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(smallPadding, 0, smallPadding, 0)
            }
            addView(rowContainer)
            // Added after rowContainer, so this separator sits below the row in the outer vertical
            // layout.
            ViewUtils.addSeparatorLine(this)
        }

        fun bind(data: AllocationComparisonData, maxEntryValue: Double) {
            // INVISIBLE rather than GONE keeps the hidden column's space, so both halves stay
            // equal and aligned with the header. A value of exactly 0.0 goes to the right column.
            leftValueContainer.visibility = if (data.percentage < 0.0) View.VISIBLE else View.INVISIBLE
            rightValueContainer.visibility = if (data.percentage >= 0.0) View.VISIBLE else View.INVISIBLE

            val formattedAllocationPercent = FormatNumberUtils.formatPercent(data.percentage, true, false, 1)

            // Both labels get the same text; the visibility rules above ensure only one of them
            // shows.
            leftValueLabel.text = formattedAllocationPercent
            rightValueLabel.text = formattedAllocationPercent

            // Both bars take the class's color, so the visible bar is colored by asset class
            // whichever side it is on.
            val holdingColor = Classification.colorForAssetAllocationClassificationType(data.allocationType)

            leftBar.setColor(holdingColor)
            rightBar.setColor(holdingColor)

            // The value is scaled to 0–100 relative to the largest entry. For example, -2.5 with a
            // maximum of 5.0 gives 50, and the maximum entry itself gives 100.
            val percentageOfMax = abs(data.percentage) / maxEntryValue * 100

            leftBar.updateBounds(percentageOfMax, 100.0)
            rightBar.updateBounds(percentageOfMax, 100.0)

            // The class name comes from a string resource id looked up from the allocation type.
            allocationClassLabel.text = resources.getString(Classification.classificationAllocationNameForHoldingType(data.allocationType))
        }
    }
}
