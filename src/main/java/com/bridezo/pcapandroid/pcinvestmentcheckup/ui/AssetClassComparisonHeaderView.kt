/*
 * Builds a three-column header for asset class, current and target, with layout weights 0.4, 0.3
 * and 0.3 over a zero base width, so the columns split the row 40/30/30.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.widget.LinearLayout
import com.bridezo.pcapandroid.core.ui.sort.HoldingSortHeader
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.util.DrawableUtils

class AssetClassComparisonHeaderView(
        context: Context
) : HoldingSortHeader(context) {

    override fun initializeSortHeaderItems(resources: Resources, sortable: Boolean) {
        addUnsortHeaderItem(this.resources.getString(R.string.asset_class),
                false,
                LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        0.4f)
        )

        addUnsortHeaderItem(this.resources.getString(R.string.current),
                true,
                LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        0.3f)
        )

        val layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.3f)

        // The target column is pulled in from the right by the gutter plus the next-arrow icon's
        // intrinsic width; for a 16px gutter and a 24px icon the margin is 40px.
        var rightMargin: Int = this.resources.getDimensionPixelSize(R.dimen.gutter)

        // The icon is colored black and loaded only so it can be measured; the drawable itself is
        // not placed in the header.
        DrawableUtils.setDrawableColor(context, R.drawable.ic_action_next, Color.BLACK).let {
            rightMargin += it.intrinsicWidth
        }
        layoutParams.rightMargin = rightMargin

        addUnsortHeaderItem(this.resources.getString(R.string.target),
                true,
                layoutParams
        )
    }
}
