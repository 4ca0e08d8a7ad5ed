/*
 * Shows a table as a vertical list, using the adapter the caller supplies. A decoration reserves
 * space below each item and draws a 1dp divider there. Item 0 can use a full-width neutral header
 * divider instead of the inset item divider. setData sends a header and rows to the adapter, which
 * must be a TableViewAdapter or the cast throws.
 */
package com.bridezo.pcapandroid.core.ui.table

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.util.UIUtils
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class PCTextTableView(
    context: Context,
        tableViewAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
        shouldShowHeaderDivider: Boolean = true
) : RecyclerView(context) {

    init {
        this.adapter = tableViewAdapter
        layoutManager = LinearLayoutManager(context)

        // With inset 0 the header divider runs edge to edge. When it is turned off, item 0 falls
        // back to the item divider.
        val headerDivider = if (shouldShowHeaderDivider) createDividerDrawable(context, inset = 0, color = PCColors.NEUTRAL_COLOR) else null
        val itemDivider = createDividerDrawable(context)
        addItemDecoration(TableDividerItemDecoration(headerDivider, itemDivider))
    }

    private fun createDividerDrawable(
        context: Context,
        inset: Int = UIUtils.getDimension(context, R.dimen.gutter),
        color: Int = PCColors.dividerColor()
    ): InsetDrawable {
        // The drawable's intrinsic height is set to this size. The InsetDrawable keeps that height
        // because its vertical insets are zero.
        val dividerHeight = UIUtils.dpToPixel(context, 1)
        return GradientDrawable().apply {
            setColor(color)
            setSize(dividerHeight, dividerHeight)
        }.let {
            // Indents the line by the gutter on both the left and right sides.
            InsetDrawable(it, inset, 0, inset, 0)
        }
    }

    class TableDividerItemDecoration(
            private val headerDivider: Drawable?,
            private val itemDivider: Drawable
    ) : ItemDecoration() {
        private val bounds = Rect()

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // ignore call if layoutManager not attached
            if (parent.layoutManager == null) return
            c.save()

            val left: Int
            val right: Int
            // When padding clips children, dividers are limited to the padded area so they do not
            // draw over it.
            if (parent.clipToPadding) {
                left = parent.paddingLeft
                right = parent.width - parent.paddingRight
                c.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
            } else {
                left = 0
                right = parent.width
            }

            val childCount = parent.childCount
            for (i in 0 until childCount) {
                // Uses the adapter position, as getItemOffsets does, so the header divider goes
                // only to item 0.
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                // Picks the same divider that getItemOffsets used to size the gap, so the drawing
                // fills the reserved space.
                val divider = if (position == 0) headerDivider ?: itemDivider else itemDivider
                // Null when the adapter is not a TableViewAdapter. In that case the item is
                // treated as not type 2 and gets dividers.
                val itemViewType = (parent.adapter as? TableViewAdapter)?.getItemViewType(position)

                // Items of view type 2 get no dividers
                if (itemViewType != 2) {
                    parent.getDecoratedBoundsWithMargins(child, bounds)
                    // draw top divider above the first item
                    if (position == 0) {
                        val top = bounds.top
                        divider.setBounds(left, top, right, top + divider.intrinsicHeight)
                        divider.draw(c)
                    }
                    // draw bottom divider
                    val bottom = bounds.bottom + child.translationY.roundToInt()
                    divider.setBounds(left, bottom - divider.intrinsicHeight, right, bottom)
                    divider.draw(c)
                }
            }
            c.restore()
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val divider = headerDivider
            val offset = when {
                position == 0 && divider != null -> divider.intrinsicHeight
                else -> itemDivider.intrinsicHeight
            }
            // Only bottom space is reserved. For example, if a divider's height comes to 3 px,
            // each item gets 3 px beneath it.
            outRect.set(0, 0, 0, offset)
        }
    }

    /**
     * Passing null for data leaves the table without a header row.
     */
    fun setData(
            data: HeaderData? = null,
            rows: List<TableData>
    ) {
        (adapter as TableViewAdapter).setData(data, rows)
    }
}
