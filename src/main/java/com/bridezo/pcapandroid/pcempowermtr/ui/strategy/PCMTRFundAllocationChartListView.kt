package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemData
import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemDataAdapter
import com.bridezo.pcapandroid.pcempowermtr.R

/**
 * [PCMTRStrategyChartListView] implementation to display the recommended fund allocation
 */
class PCMTRFundAllocationChartListView(context: Context) : PCMTRStrategyChartListView(
    context,
    R.string.fund,
    R.string.target_allocation) {

    override fun getListAdapter(data: List<PCChickletListItemData>): RecyclerView.Adapter<*> {
        return PCChickletListItemDataAdapter(ArrayList(data))
    }
}
