/*
 * Draws the emergency fund balance as a bar chart with a shaded target range on the y-axis, and a
 * two-row legend header above it. The base chart calls createChartHeaderView to build the header,
 * and that call is what fills headerview, so setLegendValue only works after it has run. Each
 * updateChart call clears the series, the y-axis annotations and both axis bounds. It then adds
 * one bar series and one range annotation and renders, so calling it again replaces the chart
 * rather than adding to it.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.content.Context

import com.bridezo.pcapandroid.core.ui.chart.ChartHeaderView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.peacock.annotation.PCAnnotationPlacement
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.plot.datapoint.PCDataPoint
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries
import com.bridezo.peacock.plot.dataseries.PCDataSeries

import java.util.EnumSet

class SPEmergencyFundChart(context: Context, titlResourceId: Int) :
    EmergencyFundChart(context, titlResourceId) {
    /**
     * Set only in createChartHeaderView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var headerview: SPEmergencyFundHeaderView

    override fun createChartHeaderView(context: Context?): ChartHeaderView {
        // The !! throws if the base class passes a null context.
        headerview = SPEmergencyFundHeaderView(context!!)
        return headerview
    }

    fun setLegendValue(topLegendValue: String, bottomLegendValue: String) {
        headerview.setLegendValue(topLegendValue, bottomLegendValue)
    }

    fun updateChart(dataPoints: List<PCDataPoint>, fromValue: Double, toValue: Double) {
        chartView.removeAllDataSeries()
        chartView.getyAxis().removeAllAnnotations()
        chartView.getxAxis().run {
            clearMinimumMaximumValues()
        }
        chartView.getyAxis().run {
            clearMinimumMaximumValues()
            // After the old bounds are cleared, the y-axis is given the values 100.0 and 0.0 again
            // on every update.
            setLowestMaximumHighestMinimumValues(100.0, 0.0, true)
        }
        chartView.getxAxis().setManualDataLabelValues(null)

        // First, build the data series
        val dataSeries: PCDataSeries = PCBarDataSeries(
            "EMERGENCY_FUND_BALANCE",
            null,
            PCFill(PCColors.CURRENT_USER_DATA),
            null
        )
        dataSeries.addDataPoints(dataPoints)

        // Now, add it to the chart
        chartView.addDataSeries(dataSeries)

        // The annotation sits at toValue and its boundaryValue is fromValue, so fromValue 3000 and
        // toValue 6000 shade the band from 3000 to 6000. The 0.45 alpha fill matches the bottom
        // legend swatch in SPEmergencyFundHeaderView.
        val topYAxisValueAnnotation = chartView.getyAxis().addTextAnnotation(
            this.context, null, toValue, EnumSet.of(
                PCAnnotationPlacement.RIGHT
            )
        )
        topYAxisValueAnnotation.run {
            annotationId = "EMERGENCY_FUND_TARGET"
            boundaryValue = fromValue
            valueFill = PCFill(PCColors.colorWithAlpha(PCColors.POSITIVE_COLOR, 0.45f))
            valueStroke.color = PCColors.colorWithAlpha(PCColors.POSITIVE_COLOR, 0.2f)
        }
        renderChart()
    }
}
