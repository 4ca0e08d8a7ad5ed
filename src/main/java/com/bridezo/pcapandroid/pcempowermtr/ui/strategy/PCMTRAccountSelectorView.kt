/*
 * Builds a vertical layout with a two-column header, account at 60% and balance at 40%, above a
 * scrolling list of accounts. The list is empty until setAccounts is called. Each call puts in a
 * new adapter that uses the listener given at construction, so taps on any row reach that
 * listener.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.sort.SortHeader
import com.bridezo.pcapandroid.core.ui.widget.PCDividerItemDecoration
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.pcempowermtr.ui.model.PCMTRAccount
import com.bridezo.pcapandroid.util.UIUtils

import java.util.Locale

/**
 * The lint check is suppressed because the only constructor also needs a listener, so this view
 * cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class PCMTRAccountSelectorView(
    context: Context,
    private val listener: UserAccountIdClickedListener) : LinearLayout(context) {

    fun interface UserAccountIdClickedListener {
        fun onUserAccountIdClicked(userAccountId: Long)
    }

    /**
     * Used below as the left and right padding of the dividers between rows.
     */
    private val gutter = UIUtils.getDimension(context, R.dimen.gutter)
    private val header = SortHeader(context).apply {
        // Width 0 with weights 0.6 and 0.4 splits the header width 60/40, and Locale.ROOT keeps
        // the uppercasing the same on every device locale.
        addUnsortHeaderItem(
            StringUtils.getResourceString(R.string.account).uppercase(Locale.ROOT),
            false,
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f))
        addUnsortHeaderItem(
            StringUtils.getResourceString(R.string.balance).uppercase(Locale.ROOT),
            true,
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f))
    }
    private val recyclerView = RecyclerView(context).apply {
        // With a fixed id, the framework can save and restore this view's state.
        id = R.id.mtr_investment_strategy_account_recycler
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(PCDividerItemDecoration().apply { setHorizontalPaddings(gutter.toFloat(), gutter.toFloat()) })
    }

    init {
        // One params object serves this view and both children: full width, height wrapping
        // content.
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        this.layoutParams = layoutParams
        addView(header, layoutParams)
        // The RecyclerView sits inside a NestedScrollView, which does the scrolling for the list.
        addView(NestedScrollView(context).apply {
            addView(recyclerView)
        }, layoutParams)
    }

    fun setAccounts(accounts: List<PCMTRAccount>) {
        // Each call replaces the adapter, so only the list passed last is shown.
        recyclerView.adapter = PCMTRAccountSelectorAdapter(accounts, listener)
    }
}
