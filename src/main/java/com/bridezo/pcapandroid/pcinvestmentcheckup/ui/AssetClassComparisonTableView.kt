/*
 * Assembles a vertical layout of a header view, a RecyclerView of asset-class rows and a separator
 * line. Either constructor ends in init, which supplies a default AssetClassAdapter and a default
 * AssetClassComparisonHeaderView when none was given. setData later pushes rows and the clickable
 * flag into that adapter, which the RecyclerView already holds.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridezo.pcapandroid.core.ui.widget.PCDividerItemDecoration
import com.bridezo.pcapandroid.core.util.ViewUtils

class AssetClassComparisonTableView : LinearLayout {

    private var itemClickable: Boolean = true
    private var headerView: View? = null
    private lateinit var assetClassAdapter: AssetClassAdapter

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context,
                headerView: View?,
                itemClickable: Boolean = true,
                assetClassAdapter: AssetClassAdapter? = null) : super(context) {
        // Fields are assigned before init runs, so it sees the caller's header, flag and adapter
        // instead of the defaults.
        this.itemClickable = itemClickable
        this.headerView = headerView
        this.assetClassAdapter = assetClassAdapter ?: AssetClassAdapter()
        init()
    }

    fun setData(assetClassItems: List<AssetClassAdapter.AssetClassItem>) {
        assetClassAdapter.let {
            // The flag is copied before items are set, because the items setter triggers the
            // redraw that may create new holders that read it.
            it.itemClickable = itemClickable
            it.items = assetClassItems
        }
    }

    private fun init() {
        // The one-argument constructor never sets the lateinit adapter, so it is created here;
        // otherwise reading it below would throw.
        if (!::assetClassAdapter.isInitialized) {
            assetClassAdapter = AssetClassAdapter()
        }

        if (headerView == null) {
            headerView = AssetClassComparisonHeaderView(context).apply {
                layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, ViewUtils.verticalGroupingInnerPadding(context), 0, 0)
                }
            }
        }

        val assetClassRecyclerView = RecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            layoutManager = LinearLayoutManager(context)
            adapter = assetClassAdapter
            addItemDecoration(PCDividerItemDecoration())
        }

        this.apply {
            orientation = VERTICAL
            addView(headerView)
            addView(assetClassRecyclerView)
            ViewUtils.addSeparatorLine(this)
        }
    }

}
