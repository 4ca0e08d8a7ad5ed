/*
 * Base for investment checkup fragments whose content is a vertical list of menu rows. setupUI
 * creates a RecyclerView with a linear layout manager, binds it to recyclerViewAdapter and appends
 * it to contentView. Rows appear once setMenu is called on that adapter.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class ICMenuFragment : ICBaseFragment() {
    lateinit var recyclerView: RecyclerView
        private set
    /**
     * The adapter exists from construction, so setMenu may be called before or after setupUI.
     */
    val recyclerViewAdapter = ICMenuAdapter()

    override fun setupUI() {
        // context!! requires the fragment to be attached when setupUI runs.
        recyclerView = RecyclerView(context!!).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            it.adapter = recyclerViewAdapter
        }
        contentView.addView(recyclerView)
    }
}
