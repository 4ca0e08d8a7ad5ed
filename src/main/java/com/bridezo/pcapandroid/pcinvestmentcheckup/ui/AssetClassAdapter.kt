/*
 * Feeds a list of asset-class comparison rows to a RecyclerView, each item pairing an allocation
 * type with its comparison entry and bound into an AssetClassViewHolder.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bridezo.pcapandroid.core.model.AllocationComparisonEntry

open class AssetClassAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<AssetClassItem> = listOf()
        set(value) {
            field = value
            // Replacing the list redraws every row, because no finer-grained change notifications
            // are sent.
            notifyDataSetChanged()
        }

    /**
     * Read only when a holder is created, so changing it affects newly created rows, not ones
     * already built.
     */
    var itemClickable = true

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AssetClassViewHolder.from(parent.context, itemClickable)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as AssetClassViewHolder).bind(item.allocationType, item.entry)
    }

    data class AssetClassItem(val allocationType: Int, val entry: AllocationComparisonEntry)
}
