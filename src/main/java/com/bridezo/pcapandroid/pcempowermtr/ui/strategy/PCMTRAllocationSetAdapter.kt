package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemData

/**
 * An implementation of [RecyclerView.Adapter] to display the Allocation Set
 * For PCMTR
 */
class PCMTRAllocationSetAdapter(
    private val items: List<PCChickletListItemData>
) : RecyclerView.Adapter<PCMTRAllocationSetAdapter.ViewHolder>() {

    /**
     * A [RecyclerView.ViewHolder] implementation that holds [PCMTRAllocationSetItemView]
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Passes the [data] to the [PCMTRAllocationSetItemView]
         */
        fun bind(data: PCChickletListItemData) {
            (itemView as PCMTRAllocationSetItemView).setData(data)
        }
    }

    /**
     * @see [androidx.recyclerview.widget.RecyclerView.Adapter.onCreateViewHolder]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is ignored. Every row is a PCMTRAllocationSetItemView, which the cast in bind
        // relies on.
        val view = PCMTRAllocationSetItemView(parent.context)
        return ViewHolder(view)
    }

    /**
     * @see [androidx.recyclerview.widget.RecyclerView.Adapter.onBindViewHolder]
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only passes positions below getItemCount, so items[position] stays in
        // range. The list is read as passed, so it must not change size without the adapter being
        // told.
        holder.bind(items[position])
    }

    /**
     * @see [androidx.recyclerview.widget.RecyclerView.Adapter.getItemCount]
     */
    override fun getItemCount(): Int  = items.size
}
