/*
 * Shows menu rows, each with a header and a takeaway. setMenu copies the items, stores the click
 * callback and redraws. Clickable items get a listener that reports their position and header,
 * while the rest get null. On the last row, the row's final child view is hidden.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.util.AutomationUtils

class ICMenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items = listOf<ICMenuItem>()
        private set

    var onItemClick: ((Int, String) -> Unit)? = null
        private set

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ICMenuItemViewHolder.from(parent.context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any other holder type is left unbound.
        if (holder !is ICMenuItemViewHolder) return

        val menuItem = items.get(position)

        val onClickListener = if (menuItem.isClickable) {
            View.OnClickListener {
                // The position is fixed at bind time, but onItemClick is read at tap time, so a
                // callback from a later setMenu call applies.
                onItemClick?.invoke(position, menuItem.header)
            }
        } else null

        holder.bind(menuItem, onClickListener)

        // The value is set on every bind because rows are recycled: with 3 items, position 2 hides
        // the last child and positions 0 and 1 show it again.
        holder.menuItem.getChildAt(holder.menuItem.childCount - 1).visibility =
                if (position == (items.size - 1)) View.GONE else View.VISIBLE
    }

    fun setMenu(menuItems: List<ICMenuItem>, onItemClick: ((Int, String) -> Unit)?) {
        // Copying means later changes to the caller's list do not reach the adapter.
        items = menuItems.toList()
        this.onItemClick = onItemClick
        notifyDataSetChanged()
    }

    data class ICMenuItem(val header: String, val takeaway: String, val isClickable: Boolean)

    class ICMenuItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val menuItem = view as ICMenuItemView

        fun bind(menuItem: ICMenuItem, onClickListener: View.OnClickListener?) {
            this.menuItem.setOnClickListener(onClickListener)
            this.menuItem.setData(
                    menuItem.header,
                    menuItem.takeaway,
                    onClickListener
            )
            // The header also serves as the automation tag, so rows with the same header share a
            // tag.
            AutomationUtils.setAutomationTagForComponent(menuItem.header, this.menuItem)
        }

        companion object {
            fun from(context: Context): ICMenuItemViewHolder {
                return ICMenuItemViewHolder(ICMenuItemView(context))
            }
        }
    }
}
