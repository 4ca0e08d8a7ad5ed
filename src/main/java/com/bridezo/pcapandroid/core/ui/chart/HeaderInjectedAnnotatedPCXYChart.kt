/*
 * Lays a header view over the top of an AnnotatedPCXYChart and links the two. A chart delegate
 * hides the header while points are selected and shows it again when the selection is null or
 * empty. After the first layout pass, the header and the chart's own header strip are both set to
 * the height of the taller one.
 */
package com.bridezo.pcapandroid.core.ui.chart

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import com.bridezo.pcapandroid.core.R

@SuppressLint("ViewConstructor")
open class HeaderInjectedAnnotatedPCXYChart @JvmOverloads constructor(
        context: Context,
        val headerOverlay: View,
        chart: DefaultPCXYChart? = null
) : RelativeLayout(context) {

    /**
     * The gutter dimension in pixels; subclasses use it to pad the views they add.
     */
    val padding = resources.getDimension(R.dimen.gutter).toInt()
    val chart = AnnotatedPCXYChart(context, chart)

    init {
        // Hide the header overlay while data points are selected
        this.chart.delegate = AnnotatedPCXYChart.AnnotatedPCXYChartDelegate { data ->
            val isNullOrEmpty = data == null || data.isEmpty()
            headerOverlay.visibility = if (isNullOrEmpty) View.VISIBLE else View.GONE
        }

        addView(this.chart, MATCH_PARENT, MATCH_PARENT)
        // The overlay is added after the chart, so the RelativeLayout draws it on top of the
        // chart.
        addView(headerOverlay, MATCH_PARENT, WRAP_CONTENT)

        // Give both headers the height of the taller one
        headerOverlay.post {
            val chartHeaderHeight = headerOverlay.height
            val leftAxisHeaderHeight = this.chart.header.height

            val tallestHeader = Math.max(chartHeaderHeight, leftAxisHeaderHeight)
            if (chartHeaderHeight < tallestHeader) {
                headerOverlay.layoutParams = headerOverlay.layoutParams.apply { height = tallestHeader }
            }
            if (leftAxisHeaderHeight < tallestHeader) {
                this.chart.header.layoutParams = this.chart.header.layoutParams.apply { height = tallestHeader }
            }
        }
    }
}
