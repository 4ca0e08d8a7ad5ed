/*
 * Base for investment checkup detail screens that show a LegendAnnotatedChart comparing the
 * current allocation with a second allocation series. createVisualContentView builds the chart and
 * labels its two legend entries. setupUI then keeps the chart at half the root container's height.
 * Because performanceChart is lateinit, it may only be read after createVisualContentView has run.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.view.View
import android.widget.LinearLayout

import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.ui.chart.LegendAnnotatedChart
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R

abstract class ICLegendDetailBaseFragment : ICDetailBaseFragment() {
    lateinit var performanceChart: LegendAnnotatedChart
        private set

    private val allocationText: String
        get() {
            val funnelAttributes = BaseProfileManager.getInstance().funnelAttributes
            // The label is recomputed on each access. A non-PC app whose funnel attributes exist
            // and mark a non-enrolled user sees the alternative allocation label; every other
            // case, including null attributes, sees the target allocation label.
            return if (!PCCoreUtils.isPC() && funnelAttributes != null &&
                    funnelAttributes.isNonEnrolledUser) {
                resources.getString(R.string.alternative_allocation)
            } else {
                resources.getString(R.string.target_allocation)
            }
        }

    override fun createVisualContentView(): View {
        // context!! requires the fragment to be attached. The top margin is contentPadding minus
        // half of smallPadding: 16 and 8 give 12.
        performanceChart = LegendAnnotatedChart(context!!, View(context)).also {
            it.layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            (it.layoutParams as LinearLayout.LayoutParams)
                    .setMargins(0, contentPadding - smallPadding / 2, 0, 0)
            it.isHoldingsChart = true
            it.marketMoverAnnotation.updateCurrentLegend(
                    PCColors.CURRENT_USER_DATA,
                    it.resources.getString(R.string.current_allocation)
            )
            it.marketMoverAnnotation
                    .updateSelectedTickerLegend(PCColors.TARGET_ALLOCATION_DATA, allocationText)
        }
        return performanceChart
    }

    override fun setupUI() {
        super.setupUI()

        // Keep the chart at half of the root container's height
        rootContainer.addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
            val newHeight = bottom - top
            val oldHeight = oldBottom - oldTop

            // Acting only when the height changes stops requestLayout from triggering this
            // listener again in an endless loop. Integer division rounds down: a root that grows
            // from 800 to 1201 px gives a 600 px chart.
            if (oldHeight != newHeight) {
                performanceChart.layoutParams.height = newHeight / 2
                contentView.requestLayout()
            }
        }
    }
}
