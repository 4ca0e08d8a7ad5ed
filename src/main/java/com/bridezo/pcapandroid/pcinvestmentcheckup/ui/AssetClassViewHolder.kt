/*
 * Wraps an AssetClassItemView as a RecyclerView holder. from() builds the row and fixes its
 * clickability at creation, and bind hands the type and entry straight to the row.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.model.AllocationComparisonEntry

class AssetClassViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The cast means only AssetClassItemView instances may be passed in.
     */
    val item: AssetClassItemView = view as AssetClassItemView

    fun bind(allocationType: Int, entry: AllocationComparisonEntry) {
        item.bind(allocationType, entry)
    }

    companion object {
        fun from(context: Context, isClickable: Boolean): AssetClassViewHolder {
            return AssetClassViewHolder(AssetClassItemView(context).apply { setItemClickable(isClickable) })
        }
    }
}
