/*
 * Specialises LegendAnnotatedChart for two data series, shown in the current-value row (series 0)
 * and the selected-ticker row (series 1) with a date below. It tightens the inherited annotation
 * layout and keeps the annotation hidden until the chart's delegate reports data. The header
 * overlay is shown only while there is no data. On each selection, it rewrites both values and the
 * date from either the two selected points or the series' end points, then shows just those two
 * rows.
 */
package com.bridezo.pcapandroid.core.ui.chart.spending

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.java.util.PCArrayList
import com.bridezo.pcapandroid.core.ui.chart.AnnotatedPCXYChart
import com.bridezo.pcapandroid.core.ui.chart.LegendAnnotatedChart
import com.bridezo.pcapandroid.core.util.DateUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.chart.PCXYChart
import com.bridezo.peacock.plot.datapoint.PCDataPoint
import com.bridezo.peacock.plot.dataseries.PCDataSeries
import java.util.Date

class BudgetGoalChart(
        context: Context,
        headerOverlay: View,
) : LegendAnnotatedChart(context, headerOverlay) {

    init {
        // Set top padding to 0 to remove the gap between the current value label and the chart view
        marketMoverAnnotation.setPadding(
                marketMoverAnnotation.paddingLeft,
                0,
                marketMoverAnnotation.paddingRight,
                marketMoverAnnotation.paddingBottom
        )
        // The row spans the full width, and its legend and value still split it evenly through
        // weight 1 each.
        marketMoverAnnotation.currentValueRow.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        marketMoverAnnotation.currentLegendView.layoutParams =
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        marketMoverAnnotation.currentValueLabel.layoutParams =
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

        // Set no margin on the chart view to leave no gap between the date label and chart view
        (chart.chart.layoutParams as LinearLayout.LayoutParams).apply {
            // The existing params are changed and then assigned back, because assigning them is
            // what makes the view apply the new margin.
            topMargin = 0
            chart.chart.layoutParams = this
        }

        // The annotation stays hidden until the delegate below reports non-empty data.
        marketMoverAnnotation.visibility = View.GONE

        // A null or empty series list counts as empty, and the overlay and annotation are then
        // shown in opposite states.
        chart.delegate = AnnotatedPCXYChart.AnnotatedPCXYChartDelegate { dataSeries ->
            val areDataSeriesEmpty = dataSeries?.isEmpty() ?: true
            headerOverlay.visibility = if (areDataSeriesEmpty) View.VISIBLE else View.GONE

            marketMoverAnnotation.visibility = if (areDataSeriesEmpty) View.GONE else View.VISIBLE
        }
        // Posted so it runs on the UI thread after the current work. The 90dp height becomes 270px
        // at density 3.
        headerOverlay.post {
            val headerWrapper = chart.header
            headerWrapper.layoutParams.apply {
                height = UIUtils.dpToPixel(context, 90)
                headerWrapper.layoutParams = this
            }
        }
    }

    override fun xyChartDidSelectDataPoints(
            xyChart: PCXYChart?, plotDataPoints: PCArrayList<PCDataPoint>?
    ) {
        // super runs first, and the values it sets on the annotation are then overwritten below.
        super.xyChartDidSelectDataPoints(xyChart, plotDataPoints)

        // Any count other than exactly two, including null, falls back to the series end points.
        // This requires series 0 and 1 to exist and be non-empty, or first() and last() throw.
        if (plotDataPoints == null || plotDataPoints.size != 2) {
            val budgetDataPoints =
                    (chart.chart.dataSeries[0] as PCDataSeries).dataPoints
            val systemDataPoints =
                    (chart.chart.dataSeries[1] as PCDataSeries).dataPoints

            // autoSelectFirstData picks the first point instead of the last, and the same choice
            // is used for both series and the date.
            marketMoverAnnotation.updateCurrentValue(
                    FormatNumberUtils.formatCurrency(
                         if (autoSelectFirstData) budgetDataPoints.first().y
                            else budgetDataPoints.last().y,
                            true, false, true, 0
                    ),
                    PCColors.defaultTextColor()
            )
            marketMoverAnnotation.updateSelectedTickerValue(
                    FormatNumberUtils.formatCurrency(
                         if (autoSelectFirstData) systemDataPoints.first().y
                            else systemDataPoints.last().y,
                            true, false, true, 0
                    ),
                    PCColors.defaultTextColor()
            )
            // The date always comes from series 0.
            val datePoint =
                    if (autoSelectFirstData) budgetDataPoints.first() else budgetDataPoints.last()
            // x is read as epoch milliseconds. If the formatted header is empty, the raw x value
            // is shown instead.
            val dateLabel = DateUtils.convertDateToDateHeader(Date(datePoint.x.toLong()))
            marketMoverAnnotation.updateCurrentDate(
                if (TextUtils.isEmpty(dateLabel)) "${datePoint.x}" else dateLabel
            )
        } else {
            // Point 0 goes to the current row and point 1 to the ticker row, and the date comes
            // from point 0.
            marketMoverAnnotation.updateCurrentValue(
                FormatNumberUtils.formatCurrency(plotDataPoints[0].y, true, false, true, 0), PCColors.defaultTextColor()
            )
            marketMoverAnnotation.updateSelectedTickerValue(
                FormatNumberUtils.formatCurrency(plotDataPoints[1].y, true, false, true, 0), PCColors.defaultTextColor()
            )
            val dateLabel = DateUtils.convertDateToDateHeader(Date(plotDataPoints[0].x.toLong()))
            marketMoverAnnotation.updateCurrentDate(
                if (TextUtils.isEmpty(dateLabel)) "${plotDataPoints[0].x}" else dateLabel
            )
        }
        // Both branches end here, showing the current and ticker rows and always hiding the
        // selected-index row.
        marketMoverAnnotation.showOrHideRows(true, false, true)
    }
}
