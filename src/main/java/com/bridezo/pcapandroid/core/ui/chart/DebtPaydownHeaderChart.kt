/*
 * Shows a debt-paydown line chart under a two-row header, with titles on the left and values on
 * the right. The constructor builds the header, wraps it and the chart in a
 * HeaderInjectedAnnotatedPCXYChart and sets up the x-axis once. setData can be called again and
 * again: each call writes the right-hand header values, then clears the old series and axis bounds
 * before adding one new line series and redrawing.
 */
package com.bridezo.pcapandroid.core.ui.chart

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.util.PCChartUtils
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.peacock.axis.PCAxisScaleType
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.plot.datapoint.PCDataPoint
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries

@SuppressLint("ViewConstructor")
class DebtPaydownHeaderChart(context: Context) :
        FrameLayout(context) {

    private val annotatedChartView: HeaderInjectedAnnotatedPCXYChart

    init {
        val headerView = ChartHeaderView(context).apply {
            setHeaderTextView(topLeftTextView, StringUtils.getResourceString(R.string.remaining_debt), StringUtils.getResourceString(R.string.remaining_debt_info))
            setHeaderTextView(bottomLeftTextView, StringUtils.getResourceString(R.string.debt_change_this_year), StringUtils.getResourceString(R.string.debt_change_this_year_info))
        }
        // The chart is reached as chart.chart: the outer AnnotatedPCXYChart holds the drawable
        // chart whose axes and series are set here.
        annotatedChartView = HeaderInjectedAnnotatedPCXYChart(context, headerView).apply {
            chart.chart.run {
                setOnlyRenderFirstLastXAxisLabels(true)
                getxAxis().setAxisScaleType(PCAxisScaleType.LINEAR)
                PCChartUtils.setDefaultNoBalanceData(this)
            }
        }
        addView(annotatedChartView)
    }

    fun setData(remainingDebt: String, ytdDebtChange: String, chartSeries: List<PCDataPoint>) {
        // The cast holds because the constructor always passes a ChartHeaderView as the overlay.
        val headerOverlay = annotatedChartView.headerOverlay as ChartHeaderView
        headerOverlay.run {
            // The value labels are set with a null info text; only the left-hand titles carry info
            // texts.
            setHeaderTextView(topRightTextView, remainingDebt, null)
            setHeaderTextView(bottomRightTextView, ytdDebtChange, null)
        }

        annotatedChartView.chart.chart.run {
            // Series and axis bounds are cleared first so the ranges and labels of the previous
            // call do not carry over to the new data.
            removeAllDataSeries()
            getxAxis().clearMinimumMaximumValues()
            getyAxis().clearMinimumMaximumValues()
            // 100.0 is passed as the lowest maximum for the y-axis, set only after the bounds are
            // cleared so the clear does not undo it.
            getyAxis().setLowestMaximumValue(100.0, true)
            getxAxis().setManualDataLabelValues(null)
            val fill = PCFill(PCColors.NETWORTH_LIABILITY_BAR)
            // The series is named after this class, so each call draws exactly one series with
            // that name, filled with the liability color.
            val series = PCLineDataSeries(DebtPaydownHeaderChart::class.simpleName, null, fill, null).apply {
                addDataPoints(chartSeries)
            }
            addDataSeries(series)
            // Rendering comes last so the drawing uses the cleared bounds and the new series
            // together.
            renderChart()
        }
    }
}
