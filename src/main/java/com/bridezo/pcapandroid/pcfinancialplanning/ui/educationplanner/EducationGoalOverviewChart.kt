/*
 * Draws education goals as a bar chart and labels its year axis to fit the space. updateChart
 * stores the goal amount, clears the old series, annotations and y-axis limits, and adds one bar
 * series per goal before rendering. During rendering, postInitializeDataSeries reads goalAmount to
 * draw a labelled line on the y-axis, so the amount must be set before renderChart runs.
 * axisDataLabelText thins and shortens the x-axis labels based on how many labels there are and
 * whether the device is a tablet.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner

import android.content.Context
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.util.DeviceUtils
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.pcapandroid.util.UIUtils
import com.bridezo.peacock.annotation.PCAnnotationPlacement
import com.bridezo.peacock.axis.PCAxis
import com.bridezo.peacock.axis.PCAxisType
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.core.PCStroke
import com.bridezo.peacock.plot.datapoint.PCDataPoint
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries
import com.bridezo.peacock.plot.dataseries.PCDataSeries
import java.util.EnumSet
import kotlin.math.roundToInt

class EducationGoalOverviewChart (context: Context) : DefaultPCXYChart(context) {
    private var goalAmount = 0.0
    init {
        // These lower, upper and daily bounds are the label-count thresholds that
        // axisDataLabelText compares against.
        setxAxisLabelMonthlyTabletLowerBound(20)
        setxAxisLabelMonthlyHandsetLowerBound(10)
        setxAxisLabelMonthlyTabletUpperound(35)
        setxAxisLabelMonthlyHandsetUpperound(20)
        setxAxisLabelDailyTabletBound(50)
        setxAxisLabelDailyHandsetBound(28)
    }

    fun updateChart(columnData: List<List<PCDataPoint>>?, amount: Double){
        goalAmount = amount
        removeAllDataSeries()
        removeAllAnnotations(false)
        yAxis.removeAllAnnotations()
        yAxis.clearMinimumMaximumValues()
        yAxis.setHighestMinimumValue(0.0, true)

        // With null data the chart stays cleared and is not rendered again.
        columnData?.let {
            val colors = PCColors.EDUCATION_GOALS_COLORS_5
            columnData.forEachIndexed{ i, dataPoints ->
                 val fill = PCFill(colors[i%colors.size])
                // Each series takes its id from its first data point.
                addDataSeries(PCBarDataSeries(dataPoints[0].getSeriesId(), null, fill, null).apply {
                        addDataPoints(dataPoints)
                    })
            }
            renderChart()
        }
    }

    override fun postInitializeDataSeries() {
        super.postInitializeDataSeries()
        val placement = PCAnnotationPlacement.RIGHT
        val annotationText = context.getString(R.string.ep_goal_overview_goal_annotation, FormatNumberUtils.formatCurrency(goalAmount, true, false, true, 0))
        yAxis.addTextAnnotation(context, annotationText, goalAmount,
            EnumSet.of<PCAnnotationPlacement>(placement,
                if (goalAmount > yAxis.maximumValue / 2) PCAnnotationPlacement.BOTTOM else PCAnnotationPlacement.TOP)).apply {
            valueStroke = PCStroke(PCColors.defaultForegroundColor(), UIUtils.dpToPixel(getContext(), 1).toFloat())
            contentBox.stroke = PCStroke(PCColors.defaultForegroundColor(), UIUtils.dpToPixel(getContext(), 1).toFloat())
        }
    }

    override fun axisDataLabelText(axis: PCAxis, axisLabelIndex: Int, axisLabelValue: Double): String {
        if (axis.type == PCAxisType.X) {
            val blankLabel =  ""
            // Thumbnail charts show no x-axis labels.
            val showSharedLabels = !isThumbnail
            if (!showSharedLabels) {
                return blankLabel
            }
            var dataSeries: PCDataSeries? = null
            if (hasDataSeries()) {
                dataSeries = getDataSeries().firstElement() as PCDataSeries
            }
            val dataLabelCount: Int
            // The count comes from manual axis labels if they are set. Otherwise it is the number
            // of points in the first series, and with neither it is 0.
            dataLabelCount = if (axis.hasManualDataLabelValues()) {
                if (axis.dataLabels != null) {
                    axis.dataLabels.size
                } else {
                    0
                }
            } else if (dataSeries != null) {
                dataSeries.dataPoints.size
            } else {
                0
            }
            val labelValueText = axisLabelValue.roundToInt().toString()
            // Few labels show every year in full. On a handset, 8 labels is under 10, so each one
            // shows as, for example, "2030".
            if (DeviceUtils.isTablet(context) && dataLabelCount < xAxisLabelMonthlyTabletLowerBound || !DeviceUtils.isTablet(context) && dataLabelCount < xAxisLabelMonthlyHandsetLowerBound) {
                return labelValueText
            }
            // On a handset, 15 labels shows every other year in full. A one-character value also
            // takes this path, because substring(2) needs at least two characters.
            if (labelValueText.length < 2 || DeviceUtils.isTablet(context) && dataLabelCount < xAxisLabelMonthlyTabletUpperound || !DeviceUtils.isTablet(context) && dataLabelCount < xAxisLabelMonthlyHandsetUpperound) {
                return if (axisLabelIndex % 2 == 0) labelValueText else blankLabel
            } else {
                // "2030" becomes "'30". On a handset, 25 labels shows every other label shortened,
                // and 40 labels shows every fifth.
                val shortYearValue = "'" + labelValueText.substring(2)
                return if (DeviceUtils.isTablet(context) && dataLabelCount < xAxisLabelDailyTabletBound || !DeviceUtils.isTablet(context) && dataLabelCount < xAxisLabelDailyHandsetBound) {
                    if (axisLabelIndex % 2 == 0) shortYearValue else blankLabel
                } else {
                    if (axisLabelIndex % 5 == 0) shortYearValue else blankLabel
                }
            }
        }
        // The y-axis and any other non-X axis keep the default labels.
        return super.axisDataLabelText(axis, axisLabelIndex, axisLabelValue)
    }

}
