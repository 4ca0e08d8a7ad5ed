/*
 * Plots the allocation's historical asset-class performance as two line series, the user's and the
 * target's, with the year on x and the value on y. populateUI clears any old series and sets a
 * one-to-one x scale. It then sets a label source that shows only the first and last year, builds
 * both series from their lists, renders, and calls the chart's selection handler with no points.
 * Each series and each of its points take the matching legend view's current text as their name.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.view.Menu
import com.java.util.PCArrayList
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection
import com.bridezo.peacock.axis.PCAxisScaleType
import com.bridezo.peacock.core.PCStroke
import com.bridezo.peacock.plot.PCDataSeriesType
import com.bridezo.peacock.plot.datapoint.PCDataPoint
import com.bridezo.peacock.plot.dataseries.PCDataSeries
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries

class InvestmentCheckupHistoricalPerformanceFragment : ICLegendDetailBaseFragment() {
    override fun onResume() {
        super.onResume()
        setTitle(R.string.historical_performance)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        if (PCCoreUtils.isPC()) {
            // leave menu in PC
        } else {
            // When isPC() is false, every menu item left by super is removed.
            menu.clear()
        }
    }

    public override fun populateUI() {
        super.populateUI()
        val chart = performanceChart.chart.chart
        chart.removeAllDataSeries()

        chart.xAxis.setAxisScaleType(PCAxisScaleType.ONE_TO_ONE)
        chart.xAxis.setManualDataLabelValues(null)
        // Only the first and last index get a label, which is the x value truncated to a whole
        // number. For example, with 10 user points, indices 0 and 9 show their years and indices 1
        // to 8 get an empty string. The last index is taken from the user series size.
        chart.xAxis.setDataSource { _, index, xValue ->
            val historicalPerformanceSize = investmentCheckup.allocation.historicalAssetClassPerformance.data.userSeries.size
            if (index == 0 || index == historicalPerformanceSize - 1) xValue.toLong()
                .toString() else ""
        }
        chart.setOnlyRenderFirstLastXAxisLabels(true)

        val userSeries: PCDataSeries = PCLineDataSeries(
            performanceChart.marketMoverAnnotation.currentLegendView.labelText.toString(),
            PCStroke(PCColors.CURRENT_USER_DATA, PCStroke.minorLineSeriesThickness(chart.context)), null, null
        )
        // Each yearly entry becomes one point, with the year as x and its value as y.
        userSeries.addDataPoints(investmentCheckup.allocation.historicalAssetClassPerformance.data.userSeries.map {
            PCDataPoint(
                PCDataSeriesType.LINE,
                performanceChart.marketMoverAnnotation.currentLegendView.labelText.toString(),
                it.year.toLong(),
                it.value
            )
        })
        chart.addDataSeries(userSeries)

        val targetSeries: PCDataSeries = PCLineDataSeries(
            performanceChart.marketMoverAnnotation.selectedTickerLegendView.labelText.toString(),
            PCStroke(PCColors.TARGET_ALLOCATION_DATA, PCStroke.minorLineSeriesThickness(chart.context)), null, null
        )
        targetSeries.addDataPoints(investmentCheckup.allocation.historicalAssetClassPerformance.data.targetSeries.map {
            PCDataPoint(
                PCDataSeriesType.LINE,
                performanceChart.marketMoverAnnotation.selectedTickerLegendView.labelText.toString(),
                it.year.toLong(),
                it.value
            )
        })
        chart.addDataSeries(targetSeries)

        chart.renderChart()

        // Called with an empty list after rendering, so the handler runs with no selected points.
        performanceChart.xyChartDidSelectDataPoints(performanceChart.chart.chart, PCArrayList())
    }

    override fun getTakeaway(): String {
        return investmentCheckup.allocation.historicalAssetClassPerformance.takeaway
    }

    override fun getExplanation(): String {
        return investmentCheckup.allocation.historicalAssetClassPerformance.explanation
    }

    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> {
        return investmentCheckup.allocation.actions
    }
}
