/*
 * Sets up the shared strategy chart-list view for an allocation set, passing the asset class and
 * target allocation headings, false, and weights 0.4 and 0.6. It supplies the adapter that draws
 * the rows.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemData
import com.bridezo.pcapandroid.pcempowermtr.R

/**
 * [PCMTRStrategyChartListView] implementation to display the Allocation Set
 */
class PCMTRAllocationSetChartListView(context: Context) : PCMTRStrategyChartListView(
    context,
    R.string.asset_class,
    R.string.target_allocation,
    false,
    0.4f,
    0.6f) {

    /**
     * @see [com.bridezo.pcapandroid.pcempowermtr.ui.strategy.PCMTRStrategyChartListView.getListAdapter]
     */
    override fun getListAdapter(data: List<PCChickletListItemData>): RecyclerView.Adapter<*> {
        // Each call makes a new adapter over the given data, with each entry drawn by a
        // PCMTRAllocationSetItemView.
        return PCMTRAllocationSetAdapter(data)
    }
}
