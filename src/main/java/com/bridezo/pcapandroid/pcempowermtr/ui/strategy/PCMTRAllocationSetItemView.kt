package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItem
import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemData

/**
 * Row of the allocation set list: the asset class in its chart colour with its target allocation.
 * Colour 0 means no chicklet, as in PCChickletListItemDataAdapter.
 */
class PCMTRAllocationSetItemView(context: Context) : PCChickletListItem(context) {

    init {
        layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    fun setData(data: PCChickletListItemData) {
        setData(data.mTitle, data.mSubtitle, data.mValue, data.mSubValue, data.mColor)
        setChickletVisibility(if (data.mColor != 0) View.VISIBLE else View.GONE)
    }
}
