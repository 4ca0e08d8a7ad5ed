/*
 * Shows a list of holdings, one row per holding, with a name column and two end-aligned value
 * columns for expense ratio and yearly fees. Assigning holdings replaces the list and redraws
 * every row. The adapter also listens to a sort header: it reorders the same list by the chosen
 * column and direction, then redraws. Each row is an ICHoldingListItem built in code, wrapped by
 * ICExpenseHoldingViewHolder through its from factory and filled by bind, which passes the holding
 * to setData.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.model.Holding
import com.bridezo.pcapandroid.core.ui.sort.SortHeader
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem
import com.bridezo.pcapandroid.core.ui.widget.StackedListItem

import java.util.Collections

class ICHoldingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SortHeader.OnSortHeaderListener {
    var holdings: List<Holding> = listOf()
        set(value) {
            field = value
            // No diff is computed, so every assignment rebinds all visible rows.
            notifyDataSetChanged()
        }

    override fun getItemCount() = holdings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is one view type, so viewType is ignored and every row gets the same holder.
        return ICExpenseHoldingViewHolder.from(parent.context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ICExpenseHoldingViewHolder).bind(holdings.get(position))
    }

    // Sorts the current holdings list in place
    override fun onSortHeaderSortSelected(header: SortHeader?, position: Int, direction: SortHeaderItem.SortDirection?) {
        // Position 0 sorts by name, 1 by expense ratio, and any other position by fees per year.
        // Any direction other than ascending, null included, uses the reversed comparator:
        // position 1 with a descending direction sorts by the reverse of SORT_EXPENSE_RATIO.
        when (position) {
            0 -> Collections.sort(holdings, if (direction == SortHeaderItem.SortDirection.SORT_ASCENDING)
                Holding.SORT_NAME else Collections.reverseOrder(Holding.SORT_NAME))
            1 -> Collections.sort(holdings, if (direction == SortHeaderItem.SortDirection.SORT_ASCENDING)
                Holding.SORT_EXPENSE_RATIO
            else Collections.reverseOrder(Holding.SORT_EXPENSE_RATIO))
            else -> Collections.sort(holdings, if (direction == SortHeaderItem.SortDirection.SORT_ASCENDING)
                Holding.SORT_FEES_PER_YEAR
            else Collections.reverseOrder(Holding.SORT_FEES_PER_YEAR))
        }
        // The sort changes the list without going through the setter, so this call is what redraws
        // the rows.
        notifyDataSetChanged()
    }

    class ICExpenseHoldingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast only holds for views made by from; passing any other view type throws
         * ClassCastException.
         */
        val item = view as ICHoldingListItem

        fun bind(holding: Holding) {
            item.setData(holding)
        }

        companion object {
            fun from(context: Context): ICExpenseHoldingViewHolder {
                val view = ICHoldingListItem(context)
                view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                return ICExpenseHoldingViewHolder(view)
            }
        }
    }

    @SuppressLint("ViewConstructor")
    class ICHoldingListItem(context: Context) : RelativeLayout(context) {
        /**
         * Neither child gets RelativeLayout rules, so the name and the value container share the
         * same area, with the values end-aligned.
         */
        val nameListItem = StackedListItem(context).also {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT)
        }

        val changeListItem = StackedListItem(context).also {
            // Zero width plus weights splits the row width between the two columns: in a 1000 px
            // row, expense ratio gets 680 px and fees get 320 px.
            it.layoutParams = LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.68f)
            it.setAlignmentGravity(Gravity.END)
        }

        val valueListItem = StackedListItem(context).also {
            it.layoutParams =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.32f)
            it.setAlignmentGravity(Gravity.END)
        }

        val valuesContainer = LinearLayout(context).also {
            it.orientation = LinearLayout.HORIZONTAL
            it.layoutParams =
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            it.addView(changeListItem)
            it.addView(valueListItem)
        }

        init {
            layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT)
            addView(nameListItem)
            addView(valuesContainer)
        }

        fun setData(holding: Holding?) {
            // Despite the nullable parameter, a null holding throws here. Crypto holdings show
            // cryptocurrency and exchange; all others show ticker and description.
            nameListItem.setTitle(if (holding!!.isCrypto) holding.cryptocurrency else holding.ticker)
            nameListItem.setSubtitle(if (holding.isCrypto) holding.exchange else holding.description)

            changeListItem.setTitle(holding.formattedExpenseRatio)
            valueListItem.setTitle(holding.getFormattedFundFeesPerYear(true, 2))
        }
    }
}
