/*
 * Shows a circle chart above a two-column header and a scrolling list, with a separator row at the
 * bottom, all stacked vertically in that order. Subclasses pick the header strings and column
 * weights and supply the list adapter. setData passes the same item list to the chart, through
 * PCMTRViewUtils.parseToDataSeries, and to that adapter, so chart segments and rows come from one
 * source.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridezo.pcapandroid.core.ui.sort.SortHeader
import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemData
import com.bridezo.pcapandroid.core.ui.widget.PCDividerItemDecoration
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.util.PCMTRViewUtils
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.chart.PCCircleChart
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.core.utils.PCMathUtils
import java.util.Locale

/**
 * Header columns get width 0 plus a weight, so leftWeight and rightWeight split the header width
 * between them; with the defaults it is 60% and 40%.
 */
abstract class PCMTRStrategyChartListView(
    context: Context,
    @StringRes private val headerLeftText: Int,
    @StringRes private val headerRightText: Int,
    private val includeChickletPadding: Boolean = true,
    private val leftWeight: Float = 0.6f,
    private val rightWeight: Float = 0.4f
): LinearLayout(context) {

    /**
     * Used as the top margin of both the chart and the header.
     */
    private val chartMargin = UIUtils.dpToPixel(context, 20)
    private val chickletWidth = UIUtils.getDimension(context, R.dimen.chicklet_width)
    private val gutter = UIUtils.getDimension(context, R.dimen.gutter)

    /**
     * The chart has a transparent background and no circle background fill, and it starts drawing
     * at the top.
     */
    private val chart = PCCircleChart(context).apply {
        backgroundFill = PCFill(Color.TRANSPARENT)
        setCircleBackgroundFill(null)
        startAngle = PCMathUtils.ANGLE_DEGREES_TOP
    }

    private val header = SortHeader(context)

    private val recyclerView = RecyclerView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(PCDividerItemDecoration().apply {
            // Dividers are inset on the left by chickletWidth and on the right by gutter, the same
            // insets the bottom separator row uses.
            setHorizontalPaddings(chickletWidth.toFloat(), gutter.toFloat())
        })
    }

    init {
        gravity = Gravity.CENTER
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The chart is a fixed 196 dp square.
        addView(
            chart,
            LayoutParams(
                UIUtils.dpToPixel(context, 196),
                UIUtils.dpToPixel(context, 196)
            ).apply {
                setMargins(0, chartMargin, 0, 0)
            }
        )
        // Runs after the chart is added, so the header, list and separator appear below it.
        addList()
    }

    private fun addList() {
        // Locale.ROOT keeps the upper-casing the same on every device locale.
        header.addUnsortHeaderItem(
            StringUtils.getResourceString(headerLeftText).uppercase(Locale.ROOT),
            false,
            LayoutParams(0, LayoutParams.WRAP_CONTENT, leftWeight)
        )
        header.addUnsortHeaderItem(
            StringUtils.getResourceString(headerRightText).uppercase(Locale.ROOT),
            true,
            LayoutParams(0, LayoutParams.WRAP_CONTENT, rightWeight)
        )
        // Indents the header by chickletWidth, the same amount as the dividers' left inset.
        if (includeChickletPadding) {
            header.setSortViewPadding(chickletWidth, 0, 0, 0)
        }
        addView(
            header,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, chartMargin, 0, 0)
            }
        )

        // The RecyclerView uses WRAP_CONTENT height inside a NestedScrollView.
        addView(
            NestedScrollView(context).apply {
                addView(recyclerView)
            }
        )

        // The padding matches the divider insets, so the closing line lines up with the row
        // dividers.
        addView(
            LinearLayout(context).apply {
                setPadding(chickletWidth, 0, gutter, 0)
                ViewUtils.addSeparatorLine(this)
            }
        )
    }

    /**
     * Clears the old series first so that repeated calls replace the chart's segments instead of
     * adding to them. A new adapter is built on every call. An empty list gives no segments, and
     * the adapter gets the empty list.
     */
    fun setData(data: List<PCChickletListItemData>) {
        chart.removeAllDataSeries()
        chart.addMultipleDataSeries(
            PCMTRViewUtils.parseToDataSeries(data)
        )
        chart.renderChart()
        recyclerView.adapter = getListAdapter(data)
    }

    /**
     * Receives the same list that was used to build the chart.
     */
    abstract fun getListAdapter(data: List<PCChickletListItemData>): RecyclerView.Adapter<*>
}
