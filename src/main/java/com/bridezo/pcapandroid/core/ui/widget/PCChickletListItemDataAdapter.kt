/*
 * Binds each PCChickletListItemData in mList to a PCChickletListItem row in a RecyclerView, using
 * one view type and one holder class.
 */
package com.bridezo.pcapandroid.core.ui.widget

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class PCChickletListItemDataAdapter(val mList: ArrayList<PCChickletListItemData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = PCChickletListItem(parent.context)
        return DataViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mList[position]
        val item = (holder as DataViewHolder).item

        // An empty title is passed as a single space, so the row never receives empty title text.
        item!!.setData(
                if (TextUtils.isEmpty(data.mTitle)) " " else data.mTitle,
                data.mSubtitle,
                data.mValue,
                data.mSubValue,
                data.mColor)
        // Colour 0, which the four-argument data constructor sets, hides the chicklet; any other
        // colour shows it.
        holder.item!!.setChickletVisibility(if (data.mColor != 0) View.VISIBLE else View.GONE)
    }

    /**
     * The view must be a non-null PCChickletListItem; anything else fails at the cast.
     */
    class DataViewHolder(v: View?) : RecyclerView.ViewHolder(v!!) {
        val item: PCChickletListItem? = v as PCChickletListItem?

    }
}
