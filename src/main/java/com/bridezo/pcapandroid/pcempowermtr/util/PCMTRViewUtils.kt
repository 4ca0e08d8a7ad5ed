package com.bridezo.pcapandroid.pcempowermtr.util

import android.graphics.Path
import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemData
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.peacock.core.PCFill
import com.bridezo.peacock.plot.dataseries.PCCircleDataSeries

object PCMTRViewUtils {

    /**
     * Builds one series per item, in input order. Empty input gives an empty list. The ArrayList
     * return is what the charts' addMultipleDataSeries takes.
     */
    fun parseToDataSeries(data: List<PCChickletListItemData>): ArrayList<PCCircleDataSeries> {
        val circleDataSeries: ArrayList<PCCircleDataSeries> = ArrayList(data.size)
        data.forEach { item ->
            circleDataSeries.add(
                PCCircleDataSeries(
                    item.mTitle,
                    null,
                    PCFill(item.mColor),
                    null
                ).apply {
                    // Setters, not assignments: these names are also public fields of the series,
                    // and only the setters mark the width as set and put the series in one ring.
                    setBackgroundFill(PCFill(PCColors.controlBackgroundTintColor()))
                    setBarWidth(PCCircleDataSeries.pieSeriesBarWidth())
                    setStackGroupSeriesId("pieSeries")
                    // Each series holds a single point, the item's percent of total. Every series
                    // shares the "pieSeries" stack group.
                    addDataPoint(item.mPercentOfTotal)
                    direction = Path.Direction.CW
                }
            )
        }
        return circleDataSeries
    }

}
