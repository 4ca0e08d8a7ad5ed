/*
 * Adds a market-mover annotation strip to a header-injected annotated chart and keeps it in step
 * with the chart's selection and data state. The init block builds the strip, hides it, and sets
 * this object as the delegate of the inner plot, `chart.chart`. Each render or selection callback
 * from that plot is passed on to the wrapping `chart` first, and selections then update the strip.
 * A separate data callback decides whether the header overlay or the strip is visible.
 */
package com.bridezo.pcapandroid.core.ui.tablet.chart

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.java.util.PCArrayList
import com.bridezo.pcapandroid.core.ui.chart.AnnotatedPCXYChart
import com.bridezo.pcapandroid.core.ui.chart.HeaderInjectedAnnotatedPCXYChart
import com.bridezo.pcapandroid.core.ui.chart.marketmovers.MarketMoverHoldingsAnnotationsContainer
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.util.FormatNumberUtils
import com.bridezo.peacock.chart.PCXYChart
import com.bridezo.peacock.chart.PCXYChartDelegate
import com.bridezo.peacock.plot.datapoint.PCDataPoint

@SuppressLint("ViewConstructor")
open class AccountDetailsChart(context: Context, headerOverlay: View) : HeaderInjectedAnnotatedPCXYChart(context, headerOverlay), PCXYChartDelegate {
    val marketMoverAnnotation: MarketMoverHoldingsAnnotationsContainer
    /**
     * Read only inside the data callback, so a change takes effect the next time that callback
     * fires.
     */
    var isHoldingsChart = false

    override fun xyChartDidFinishRender(chart: PCXYChart?) {
        this.chart.xyChartDidFinishRender(chart)
    }

    override fun xyChartDidSelectDataPoints(chart: PCXYChart?, dataPoints: PCArrayList<PCDataPoint>?) {
        // The wrapping chart gets the selection before the strip reads its header's date label.
        this.chart.xyChartDidSelectDataPoints(chart, dataPoints)

        marketMoverAnnotation.showOrHideRows(true, false, dataPoints!!.size > 1)
        marketMoverAnnotation.updateCurrentDate(this.chart.header.currentDateLabel.text.toString())
        // The first point fills the current value and the second fills the selected ticker value.
        // An empty selection changes neither, and one point leaves the ticker value as it was.
        if (dataPoints.size > 0) {
            val y = dataPoints[0].y
            val priceChangePercentText = FormatNumberUtils.formatPercent(y, true, true, 1)
            marketMoverAnnotation.updateCurrentValue(priceChangePercentText, PCColors.investmentPerformanceColor(y, 1F))
        }
        if (dataPoints.size >= 2) {
            val y = dataPoints[1].y
            val priceChangePercentText = FormatNumberUtils.formatPercent(y, true, true, 1)
            marketMoverAnnotation.updateSelectedTickerValue(priceChangePercentText, PCColors.investmentPerformanceColor(y, 1F))
        }
    }

    init {

        marketMoverAnnotation = MarketMoverHoldingsAnnotationsContainer(context)
        marketMoverAnnotation.showOrHideRows(true, false, true)
        // These neutral placeholders stay until the first selection overwrites them.
        marketMoverAnnotation.updateCurrentValue("+0.0%", PCColors.defaultTextColor())
        marketMoverAnnotation.updateSelectedTickerValue("+0.0%", PCColors.defaultTextColor())

        marketMoverAnnotation.setBackgroundColor(PCColors.defaultBackgroundColor())
        val params = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        marketMoverAnnotation.layoutParams = params

        marketMoverAnnotation.currentLegendView.layoutParams = (LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)) //unlimited growth
        marketMoverAnnotation.currentValueLabel.layoutParams = (LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)) //unlimited growth
        val currentValueRowParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        currentValueRowParams.gravity = Gravity.CENTER_HORIZONTAL
        marketMoverAnnotation.currentValueRow.layoutParams = currentValueRowParams

        addView(marketMoverAnnotation)
        // The strip stays hidden until the data callback shows it.
        marketMoverAnnotation.visibility = View.GONE

        chart.chart.setDelegate(this)
        chart.delegate = AnnotatedPCXYChart.AnnotatedPCXYChartDelegate {
            // A null list counts the same as an empty one. The overlay shows only without data,
            // and the strip shows only for holdings charts that have data.
            val haveData = it != null && it.isNotEmpty()
            headerOverlay.visibility = if (haveData) View.GONE else View.VISIBLE
            marketMoverAnnotation.visibility = if (isHoldingsChart && haveData) View.VISIBLE else View.GONE
        }
    }

}
