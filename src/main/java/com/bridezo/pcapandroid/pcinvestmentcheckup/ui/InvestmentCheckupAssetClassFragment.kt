/*
 * Builds a screen about one asset class. It shows a heading, a description picked by
 * allocationType, a header with the class name, and two bars comparing the user's current share
 * with the target share from comparison. setupUI resolves classificationName, creates the views
 * and adds them to contentView. onResume reads that same lateinit name for the screen title, so it
 * depends on setupUI having run first. A layout listener on rootContainer then gives the two bars
 * matching label widths, so their progress bars start and end at the same x positions.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.ColorInt

import com.bridezo.pcapandroid.core.model.AllocationComparisonEntry
import com.bridezo.pcapandroid.core.model.Classification
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.util.FormatNumberUtils

class InvestmentCheckupAssetClassFragment(val allocationType: Int, val comparison: AllocationComparisonEntry) : ICBaseFragment() {

    lateinit var titleLabel: DefaultTextView
        private set
    lateinit var explanationLabel: DefaultTextView
        private set
    lateinit var chartHeaderLabel: DefaultTextView
        private set
    lateinit var currentAllocBarView: StockConcentrationAdapter.StockConcentrationListItem
        private set
    lateinit var targetAllocBarView: StockConcentrationAdapter.StockConcentrationListItem
        private set

    lateinit var classificationName: String
        private set

    override fun onResume() {
        super.onResume()
        // classificationName is lateinit; reading it here before setupUI has assigned it throws
        // UninitializedPropertyAccessException.
        setTitle(classificationName)
    }

    override fun setupUI() {
        // Classification maps allocationType to a string resource id, which is then resolved. The
        // chart header and the screen title both reuse this name.
        classificationName = resources.getString(Classification.classificationAllocationNameForHoldingType(allocationType))

        titleLabel = DefaultTextView(context!!).apply {
            layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(smallPadding, 0, smallPadding, contentPadding)
            }
            TextViewUtils.applyScreenTitleAttributes(this)
            text = this.resources.getString(R.string.asset_class_why_title)
        }

        explanationLabel = DefaultTextView(context!!).apply {
            layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(smallPadding, 0, smallPadding, contentPadding)
            }
            // The description comes from the same allocationType, so it always matches the class
            // named in the header.
            text = resources.getString(Classification.classificationAllocationDescriptionForType(allocationType))
            TextViewUtils.applyScreenContentAttributes(this)
        }

        chartHeaderLabel = DefaultTextView(context!!).apply {
            layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(smallPadding, 0, smallPadding, contentPadding)
            }
            TextViewUtils.applyScreenTitleAttributes(this)
            text = classificationName
        }

        // Both bars are built by the same helper and differ only in label, value and colour:
        // userAllocation for current, targetAllocation for target.
        currentAllocBarView = createBarView(context!!,
                resources.getString(R.string.current_allocation), comparison.userAllocation, PCColors.CURRENT_USER_DATA)
        targetAllocBarView = createBarView(context!!,
                resources.getString(R.string.target_allocation), comparison.targetAllocation, PCColors.TARGET_WEIGHTING_DATA)

        contentView.apply {
            addView(titleLabel)
            addView(explanationLabel)
            addView(chartHeaderLabel)
            addView(currentAllocBarView)
            addView(targetAllocBarView)
        }

        // Update the other bar with the largest width values between the two
        rootContainer.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            if (currentAllocBarView.tickerLabel.width != targetAllocBarView.tickerLabel.width ||
                    currentAllocBarView.percentLabel.width != targetAllocBarView.percentLabel.width) {
                // The labels are WRAP_CONTENT at first, so after layout each width fits its own
                // text. For example, ticker widths 120 and 90 both become 120.
                var width = Math.max(currentAllocBarView.tickerLabel.width, targetAllocBarView.tickerLabel.width)
                currentAllocBarView.tickerLabel.layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
                targetAllocBarView.tickerLabel.layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)

                // The percent labels are widened the same way, independently of the ticker labels.
                width = Math.max(currentAllocBarView.percentLabel.width, targetAllocBarView.percentLabel.width)
                currentAllocBarView.percentLabel.layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
                targetAllocBarView.percentLabel.layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
                // requestLayout applies the new fixed widths. On the next pass the widths are
                // equal, so the condition is false and the listener stops relaying out instead of
                // looping.
                view!!.requestLayout()
            }
        }
    }

    /**
     * Creates a single labelled bar: the title goes in tickerLabel, the formatted percent in
     * percentLabel, and progressView is filled to percent out of 100.
     */
    private fun createBarView(context: Context, title: String, percent: Double, @ColorInt color: Int): StockConcentrationAdapter.StockConcentrationListItem {
        return StockConcentrationAdapter.StockConcentrationListItem(context).apply {
            layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(smallPadding, 0, smallPadding, smallPadding)
            }

            // WRAP_CONTENT here lets the layout listener in setupUI measure each label's natural
            // width before it forces a shared width.
            tickerLabel.layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            percentLabel.layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)

            // The final argument is 0 only when the value is exactly 100.0 and 1 for every other
            // value, including 99.99.
            percentLabel.text = FormatNumberUtils.formatPercent(percent, true, false, if (percent == 100.0) 0 else 1)
            tickerLabel.text = title
            progressView.setColor(color)
            // The bar is scaled against a fixed bound of 100.0, which treats percent as a value on
            // a 0–100 scale.
            progressView.updateBounds(percent, 100.0)
        }
    }
}
