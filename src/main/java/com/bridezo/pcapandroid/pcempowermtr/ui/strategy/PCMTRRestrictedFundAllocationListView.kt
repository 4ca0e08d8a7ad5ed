/*
 * Shows a list of chicklet items under a two-column header, with a closing separator line below.
 * The header is built once in init, while each setData call installs a new adapter on the
 * RecyclerView, which sits inside a NestedScrollView. Rows, dividers and the bottom separator
 * share the same chicklet-width and gutter insets.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.sort.SortHeader
import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemData
import com.bridezo.pcapandroid.core.ui.widget.PCChickletListItemDataAdapter
import com.bridezo.pcapandroid.core.ui.widget.PCDividerItemDecoration
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.util.UIUtils

import java.util.ArrayList
import java.util.Locale

class PCMTRRestrictedFundAllocationListView(context: Context) : LinearLayout(context) {
    private val recyclerView: RecyclerView
    /**
     * Start and end insets for item dividers and the bottom separator.
     */
    private val chickletWidth = UIUtils.getDimension(context, R.dimen.chicklet_width)
    private val gutter = UIUtils.getDimension(context, R.dimen.gutter)

    private val header: SortHeader = SortHeader(context)

    init {
        recyclerView = RecyclerView(context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        recyclerView.layoutManager = LinearLayoutManager(context)
        val itemDecoration = PCDividerItemDecoration()
        itemDecoration.setHorizontalPaddings(chickletWidth.toFloat(), gutter.toFloat())
        recyclerView.addItemDecoration(itemDecoration)

        orientation = VERTICAL
        // Upper-cased with Locale.ROOT so the device language cannot change the casing rules of
        // the header text.
        val firstUppercased: String = StringUtils.getResourceString(R.string.mtr_assets_not_under_management).uppercase(
            Locale.ROOT)
        // Width 0 with weights 0.6 and 0.4 splits the header 60/40 between the asset name and the
        // target allocation.
        header.addUnsortHeaderItem(firstUppercased, false,
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.6f))
        val secondUppercased: String = StringUtils.getResourceString(R.string.target_allocation).uppercase(
            Locale.ROOT)
        header.addUnsortHeaderItem(secondUppercased,
            true,
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.4f))
        addView(header)

        val nestedScrollView = NestedScrollView(context)
        nestedScrollView.addView(recyclerView)
        addView(nestedScrollView)

        val divider = LinearLayout(context)
        divider.setPadding(chickletWidth, 0, gutter, 0)
        ViewUtils.addSeparatorLine(divider)
        addView(divider)
    }

    fun setData(data: List<PCChickletListItemData>) {
        // The cast requires callers to pass a java.util.ArrayList; any other List implementation
        // throws ClassCastException here.
        recyclerView.adapter = PCChickletListItemDataAdapter(data as ArrayList<PCChickletListItemData>)
    }

}
