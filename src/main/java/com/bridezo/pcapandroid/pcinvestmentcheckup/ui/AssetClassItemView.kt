/*
 * Builds one horizontal list row for the investment checkup: a colored strip, the asset class
 * name, the user's allocation and the target allocation as percentages, and an optional trailing
 * arrow. setItemClickable decides whether the arrow exists and whether bind attaches a click
 * handler that opens the asset class detail. Call it before bind, because bind reads that flag
 * when it runs.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.model.AllocationComparisonEntry
import com.bridezo.pcapandroid.core.model.Classification
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.AutomationUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.analytics.ICAnalyticsUtils
import com.bridezo.pcapandroid.util.DrawableUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils

class AssetClassItemView(context: Context) : LinearLayout(context) {

    /**
     * The strip's color is set per row in bind from the allocation type. Its width comes from a
     * dimension resource, and it stretches to the row height.
     */
    val chicklet = View(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            resources.getDimensionPixelSize(R.dimen.chicklet_width),
            LinearLayout.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * This is the shared gutter used as a margin by every label and by the arrow. It is declared
     * before the labels because property initializers run in order and the labels read it.
     */
    val padding = resources.getDimensionPixelSize(R.dimen.gutter)

    val assetClassLabel = DefaultTextView(context).apply {
        // A zero width with a weight lets LinearLayout split the leftover space by weight. With
        // 1000 px left after the strip and arrow, the three labels get about 400, 300 and 300 px
        // before margins.
        layoutParams = LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f
        ).apply {
            setMargins(padding, padding, 0, padding)
        }
        TextViewUtils.applyListItemTitleAttributes(this)
    }

    val userAllocationLabel = DefaultTextView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f
        ).apply {
            setMargins(padding, padding, 0, padding)
        }
        gravity = Gravity.END
        TextViewUtils.applyListItemTitleAttributes(this)
    }

    val targetAllocationLabel = DefaultTextView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f
        ).apply {
            // Only the last label adds a right margin, which keeps the numbers off the row edge.
            setMargins(padding, padding, padding, padding)
        }
        gravity = Gravity.END
        TextViewUtils.applyListItemTitleAttributes(this)
    }

    /**
     * This is created by setItemClickable and stays null for rows never made clickable, which is
     * why bind uses safe calls.
     */
    var imageView: ImageView? = null

    private var itemClickable = true

    init {
        // RecyclerView params are used because the view itself is the list item.
        layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = DefaultSelector()

        addView(chicklet)
        addView(assetClassLabel)
        addView(userAllocationLabel)
        addView(targetAllocationLabel)
    }

    fun bind(allocationType: Int, entry: AllocationComparisonEntry) {
        chicklet.setBackgroundColor(Classification.colorForAssetAllocationClassificationType(allocationType))

        val classificationName = context.resources.getString(
            Classification.classificationAllocationNameForHoldingType(allocationType))

        assetClassLabel.text = classificationName

        // Exactly 100.0 gets zero decimal places and any other value gets one. So 100.0 shows no
        // fraction, and 42.5 shows one digit.
        userAllocationLabel.text = FormatNumberUtils.formatPercent(
            entry.userAllocation,
            true,
            false,
            when {
                entry.userAllocation == 100.0 -> 0
                else -> 1
            }
        )

        targetAllocationLabel.text = FormatNumberUtils.formatPercent(
            entry.targetAllocation,
            true,
            false,
            when {
                entry.targetAllocation == 100.0 -> 0
                else -> 1
            }
        )

        // A tap logs the class name and pushes the detail fragment for this type and entry. The
        // context cast requires the row to be created with a BaseToolbarActivity, or the click
        // throws ClassCastException.
        if (itemClickable) {
            imageView?.visibility = View.VISIBLE
            setOnClickListener {
                ICAnalyticsUtils.toggleICAssetClass(classificationName)
                (context as BaseToolbarActivity).addFragment(
                    InvestmentCheckupAssetClassFragment(
                        allocationType, entry
                    ),
                    null
                )
            }
        } else {
            // The arrow is hidden with GONE so non-clickable rows give its space back to the
            // labels.
            imageView?.visibility = View.GONE
        }

        // The tag is the class name, so rows of the same classification share a tag.
        AutomationUtils.setAutomationTagForComponent(classificationName, this)
    }

    fun setItemClickable(clickable: Boolean) {
        itemClickable = clickable

        // The arrow is built at most once. A later call with true reuses it, and a call with false
        // keeps it, but bind then hides it.
        if (itemClickable && imageView == null) {
            // The arrow is added last, so it sits at the right end after the target label, tinted
            // to the subtitle color.
            imageView = ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightMargin = padding
                }
                setImageDrawable(
                    DrawableUtils.setDrawableColor(
                        context,
                        R.drawable.ic_action_next,
                        PCColors.subtitleColor()
                    )
                )
            }.also { addView(it) }
        }
    }
}
