/*
 * Draws the Monte Carlo projection of the checkup's allocation as a bar chart with two groups, the
 * median scenario and the unfavorable scenario. Each group holds a bar for the user's balance and
 * a bar for the target balance. populateUI rebuilds the chart on every call: it drops old series,
 * rewires the x-axis labels, adds the user series and then the target series, renders, and then
 * calls the chart's selection handler with no points. Series names are read from the two legend
 * views at that moment, and the takeaway, explanation and actions come from the same allocation
 * data.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.view.Menu
import com.java.util.PCArrayList
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection
import com.bridezo.peacock.axis.PCAxis
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.core.PCRectCorner
import com.bridezo.peacock.plot.PCDataSeriesType
import com.bridezo.peacock.plot.datapoint.PCDataPoint
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries

class InvestmentCheckupFutureProjectionsFragment : ICLegendDetailBaseFragment() {
    override fun onResume() {
        super.onResume()
        setTitle(R.string.future_projections)
    }

    override fun setupUI() {
        super.setupUI()
        performanceChart.chart.delegate = null
        performanceChart.autoSelectFirstData = true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // When isPC() is false, every item left by super is removed, so this screen shows no
        // options menu.
        if (PCCoreUtils.isPC()) {
            // leave menu in PC
        } else {
            menu.clear()
        }
    }

    public override fun populateUI() {
        super.populateUI()

        // Series take the legend views' current text as their names, so the bars and the legend
        // use the same labels.
        val userLegendLabel = performanceChart.marketMoverAnnotation.currentLegendView.labelText.toString()
        val targetLegendLabel = performanceChart.marketMoverAnnotation.selectedTickerLegendView.labelText.toString()

        val chart = performanceChart.chart.chart

        // Removing old series first keeps repeated populateUI calls from stacking duplicate bars.
        chart.removeAllDataSeries()

        chart.yAxis.setLowestMaximumHighestMinimumValues(1000.0, 0.0, true)
        chart.xAxis.setManualDataLabelValues(null)
        // Maps each x index to a category label: index 0 is the median scenario, and any other
        // index (here only 1) is the ten-percent-worst outcome.
        chart.xAxis.setDataSource { _: PCAxis, index: Int, _: Double ->
            chart.resources.getString(if (index == 0) R.string.median_scenario else R.string.ten_pct_worst_outcome)
        }

        val userPerformanceDataSeries = PCBarDataSeries(
            userLegendLabel,
            null, PCFill(PCColors.CURRENT_USER_DATA), null
        )
        userPerformanceDataSeries.setRoundedCorners(PCRectCorner.CORNER_VALUE)
        userPerformanceDataSeries.setRoundedCornerRadius(DefaultPCXYChart.defaultRoundedCornerRadius(chart.context).toFloat())
        // X index 0 holds the median value and index 1 the unfavorable one, matching the axis
        // labels set above.
        userPerformanceDataSeries.addDataPoints(
            listOf(
                PCDataPoint(
                    PCDataSeriesType.BAR,
                    userLegendLabel,
                    0,
                    investmentCheckup.allocation.monteCarlo.data.medianScenario.userBalance
                ),
                PCDataPoint(
                    PCDataSeriesType.BAR,
                    userLegendLabel,
                    1,
                    investmentCheckup.allocation.monteCarlo.data.unfavorableScenario.userBalance
                )
            )
        )
        chart.addDataSeries(userPerformanceDataSeries)

        val targetPerformanceDataSeries = PCBarDataSeries(
            targetLegendLabel,
            null, PCFill(PCColors.TARGET_ALLOCATION_DATA), null
        )
        targetPerformanceDataSeries.setRoundedCorners(PCRectCorner.CORNER_VALUE)
        targetPerformanceDataSeries.setRoundedCornerRadius(DefaultPCXYChart.defaultRoundedCornerRadius(chart.context).toFloat())
        targetPerformanceDataSeries.addDataPoints(
            listOf(
                PCDataPoint(
                    PCDataSeriesType.BAR,
                    targetLegendLabel,
                    0,
                    investmentCheckup.allocation.monteCarlo.data.medianScenario.targetBalance
                ),
                PCDataPoint(
                    PCDataSeriesType.BAR,
                    targetLegendLabel,
                    1,
                    investmentCheckup.allocation.monteCarlo.data.unfavorableScenario.targetBalance
                )
            )
        )
        chart.addDataSeries(targetPerformanceDataSeries)

        chart.renderChart()

        // Runs the chart's selection handler with an empty list once the new series are rendered.
        performanceChart.xyChartDidSelectDataPoints(performanceChart.chart.chart, PCArrayList())
    }

    override fun getTakeaway(): String {
        // Only the takeaway is trimmed of leading and trailing whitespace; the explanation is
        // returned as stored.
        return investmentCheckup.allocation.monteCarlo.takeaway.trim()
    }

    override fun getExplanation(): String {
        return investmentCheckup.allocation.monteCarlo.explanation
    }

    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> {
        return investmentCheckup.allocation.actions
    }
}
