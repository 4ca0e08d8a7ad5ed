/*
 * Turns the market-mover annotation of an AccountDetailsChart into a legend. The legend shows the
 * y-values of the first two data series and a date for the current point. The constructor lays out
 * the annotation rows, makes the annotation visible and installs a delegate that shows the date
 * label only while points are selected. xyChartDidSelectDataPoints then fills the legend. With
 * exactly two selected points it uses their values and the date of the first point. Otherwise it
 * falls back to the first or last point of each series, chosen by autoSelectFirstData.
 */
package com.bridezo.pcapandroid.core.ui.chart

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.java.util.PCArrayList
import com.bridezo.pcapandroid.core.ui.tablet.chart.AccountDetailsChart
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.peacock.chart.PCXYChart
import com.bridezo.peacock.plot.datapoint.PCDataPoint
import com.bridezo.peacock.plot.dataseries.PCDataSeries

/**
 * Chart whose legend annotation shows the values of the first two data series and the selected date.
 */
open class LegendAnnotatedChart(context: Context, headerOverlay: View) : AccountDetailsChart(context, headerOverlay) {

    /**
     * When true, the legend with no selection shows the first points of both series; when false,
     * the last points.
     */
    var autoSelectFirstData = false

    init {
        marketMoverAnnotation.setPadding(marketMoverAnnotation.paddingLeft, 0, marketMoverAnnotation.paddingRight, marketMoverAnnotation.paddingBottom)
        marketMoverAnnotation.currentValueRow.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Value and legend label each take weight 1, so together they split the row width evenly.
        marketMoverAnnotation.currentLegendView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        marketMoverAnnotation.currentValueLabel.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        chart.chart.layoutParams = (chart.chart.layoutParams as LinearLayout.LayoutParams).apply {
            topMargin = 0
        }
        marketMoverAnnotation.visibility = View.VISIBLE

        // This assignment replaces any delegate set earlier in construction, so the header
        // overlay's visibility is no longer toggled here; only the date label is. INVISIBLE keeps
        // the label's space, so the legend does not jump.
        chart.delegate = AnnotatedPCXYChart.AnnotatedPCXYChartDelegate { data ->
            val isNullOrEmpty = (data == null || data.isEmpty())
            marketMoverAnnotation.currentDateLabel.visibility = if (isNullOrEmpty) View.INVISIBLE else View.VISIBLE
        }

        // After layout, the chart's header strip is given the annotation's measured height so the
        // two line up.
        headerOverlay.post {
            chart.header.layoutParams = chart.header.layoutParams.apply {
                height = marketMoverAnnotation.height
            }
        }
    }

    override fun xyChartDidSelectDataPoints(xyChart: PCXYChart?, dataPointsArrayList: PCArrayList<PCDataPoint>?) {
        super.xyChartDidSelectDataPoints(xyChart, dataPointsArrayList)

        // Exactly two points means one point from each of the two series, at the selected x.
        if (dataPointsArrayList != null && dataPointsArrayList.size == 2) {
            // both data points are selected
            marketMoverAnnotation.updateCurrentValue(FormatNumberUtils.formatCurrency(dataPointsArrayList[0].y, true, false, true, 0), PCColors.defaultTextColor())
            marketMoverAnnotation.updateSelectedTickerValue(FormatNumberUtils.formatCurrency(dataPointsArrayList[1].y, true, false, true, 0), PCColors.defaultTextColor())

            // The selected point is matched by x in series 0, and that point's x is used as the
            // label index. For example, x 5.0 gives index 5. The code expects series 0 to contain
            // a point with the selected x.
            val dataPoint = (chart.chart.dataSeries[0] as PCDataSeries).dataPoints.firstOrNull { dataPointsArrayList[0].x == it.x}
            val index: Int = dataPoint!!.x.toInt()
            var dateString = chart.chart.getxAxis().datasource.axisDataLabelText(chart.chart.getxAxis(), index, dataPointsArrayList[0].x.toDouble())
            // If the axis data source gives no label, the raw x value is shown instead, e.g.
            // "5.0".
            if (TextUtils.isEmpty(dateString)) {
                dateString = dataPointsArrayList[0].x.toString()
            }
            marketMoverAnnotation.updateCurrentDate(dateString)
        } else {
            // At least two data series are required here, and both must be non-empty for first()
            // and last().
            val dataPointsList1 = (chart.chart.dataSeries[0] as PCDataSeries).dataPoints
            val dataPointsList2 = (chart.chart.dataSeries[1] as PCDataSeries).dataPoints

            marketMoverAnnotation.updateCurrentValue(FormatNumberUtils.formatCurrency((if (autoSelectFirstData) dataPointsList1.first() else dataPointsList1.last()).y, true, false, true, 0), PCColors.defaultTextColor())
            marketMoverAnnotation.updateSelectedTickerValue(FormatNumberUtils.formatCurrency((if (autoSelectFirstData) dataPointsList2.first() else dataPointsList2.last()).y, true, false, true, 0), PCColors.defaultTextColor())

            // The index matches the point picked above: 0, or size - 1, which is 11 for a 12-point
            // series.
            val index = if (autoSelectFirstData) 0 else dataPointsList1.size - 1
            val datePoint = dataPointsList1[index]
            var dateString = chart.chart.getxAxis().datasource.axisDataLabelText(chart.chart.getxAxis(), index, datePoint.x.toDouble())
            if (TextUtils.isEmpty(dateString)) {
                dateString = datePoint.x.toString()
            }
            marketMoverAnnotation.updateCurrentDate(dateString)
        }

        // The legend rows are refreshed in both branches, after all values and the date are set.
        marketMoverAnnotation.showOrHideRows(true, false, true)
    }
}
