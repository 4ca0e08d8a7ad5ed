/*
 * Builds a vertical section with a header row above a comparison list. The header row holds the
 * current-weighting label, a "vs" label and a segmented control that stretches over the remaining
 * width. The list is a RecyclerView backed by ICStocksWeightedComparisonAdapter, and callers fill
 * it through comparisonListAdapter. On phones, every changed layout pass moves the segmented
 * control out of the header row onto its own full-width line between the row and the list.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridezo.pcapandroid.core.ui.ChickletSegmentedControl
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.util.DeviceUtils

@SuppressLint("ViewConstructor")
class StocksWeightedComparisonSectionView(context: Context): LinearLayout(context) {

    val currentWeightingLabel: DefaultTextView
    val vsLabel: DefaultTextView
    val segmentedControl: ChickletSegmentedControl
    val segmentedControlContainer: LinearLayout
    val comparisonListAdapter: ICStocksWeightedComparisonAdapter
    val comparisonListView: RecyclerView
    val contentPadding: Int
    /**
     * Declared above the init block so it is already set when the block uses it for margins;
     * placed below, it would still be 0 there.
     */
    val smallPadding: Int = resources.getDimensionPixelSize(R.dimen.gutter)

    init {
        contentPadding = ViewUtils.verticalGroupingInnerPadding(context)
        currentWeightingLabel = DefaultTextView(context).apply {
            text = resources.getString(R.string.current_weighting)
            textSize = ButtonUtils.buttonFontSize(context)
            layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            ).apply {
                // Equal side margins separate the label from the row's start edge and from the
                // "vs" label.
                setMargins(
                        smallPadding, 0,
                        smallPadding, 0
                )
            }
            setTextColor(PCColors.CURRENT_USER_DATA)
            TextViewUtils.applyBoldTypeFaceAttribute(this)
        }
        vsLabel = DefaultTextView(context).apply {
            text = resources.getString(R.string.vs)
            layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(
                        0, 0,
                        smallPadding, 0
                )
            }
            TextViewUtils.applyScreenSubtitleAttributes(this)
            setDefaultTextColor()
        }
        segmentedControl = ChickletSegmentedControl(context).apply {
            // Zero width with weight 1 makes the control take whatever width the two labels leave
            // in the row.
            layoutParams = LinearLayout.LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT,
                    1f
            )
        }
        segmentedControlContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )
            addView(currentWeightingLabel)
            addView(vsLabel)
            addView(segmentedControl)
        }
        comparisonListAdapter = ICStocksWeightedComparisonAdapter()
        // A vertical LinearLayoutManager list whose rows are whatever is assigned to the adapter's
        // items.
        comparisonListView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = smallPadding
            }
            adapter = comparisonListAdapter
        }
        // Child order is header row at index 0 and list at index 1, which onLayout relies on when
        // it inserts at index 1.
        orientation = LinearLayout.VERTICAL
        addView(segmentedControlContainer)
        addView(comparisonListView)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Swap the segmented control into position for phones
        if (changed) {
            // Tablets keep the control inside the header row. On phones the control is detached
            // from its current parent (the header row on the first move, this view afterwards) and
            // reinserted at index 1, so repeated changed passes always end as header, control,
            // list.
            if (!DeviceUtils.isTablet(context)) {
                (segmentedControl.parent as ViewGroup).removeView(segmentedControl)
                segmentedControl.layoutParams.apply {
                    // MATCH_PARENT width replaces the zero-width weighted sizing the header row
                    // used.
                    width = LayoutParams.MATCH_PARENT
                    height = LayoutParams.WRAP_CONTENT
                }
                addView(segmentedControl, 1)
            }
        }

    }

}
