/*
 * Shows the stock-concentration detail screen. The takeaway, explanation and actions come straight
 * from investmentCheckup.stock. createVisualContentView builds a count label over a RecyclerView
 * of top holdings. populateUI later fills both views, so it relies on the lateinit views already
 * existing. The adapter lives as long as the fragment, so it can be attached to the list before
 * any holdings are assigned.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.widget.PCDividerItemDecoration
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.pcinvestmentcheckup.R
import com.bridezo.pcapandroid.pcinvestmentcheckup.model.InvestmentCheckupSection

class InvestmentCheckupConcentrationFragment : ICDetailBaseFragment() {

    /**
     * The adapter is created eagerly so createVisualContentView can attach it before populateUI
     * supplies data.
     */
    val topHoldingsAdapter = StockConcentrationAdapter()

    lateinit var titleLabel: DefaultTextView
        private set
    lateinit var topHoldingsRecyclerView: RecyclerView
        private set

    override fun onResume() {
        super.onResume()
        setTitle(R.string.ic_stocks_concentration_section)
    }

    override fun getTakeaway(): String {
        return investmentCheckup.stock.concentration.takeaway
    }

    override fun getExplanation(): String {
        return investmentCheckup.stock.concentration.explanation
    }

    override fun getActions(): List<InvestmentCheckupSection.InvestmentCheckupAction> {
        return investmentCheckup.stock.actions
    }

    /**
     * Returns a vertical LinearLayout with the label above the list. Both lateinit fields are
     * assigned here, and populateUI reads them later.
     */
    override fun createVisualContentView(): View {
        titleLabel = DefaultTextView(this.context!!).apply {
            TextViewUtils.applyScreenContentAttributes(this)
            layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(smallPadding, contentPadding, smallPadding, smallPadding)
            }
        }
        topHoldingsRecyclerView = RecyclerView(context!!).apply {
            layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(smallPadding, 0, smallPadding, 0)
            }
            // A RecyclerView lays out no items without a layout manager, so this must be set for
            // the holdings to appear.
            layoutManager = LinearLayoutManager(context)
            adapter = topHoldingsAdapter
            addItemDecoration(PCDividerItemDecoration())
        }
        return LinearLayout(context!!).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            addView(titleLabel)
            addView(topHoldingsRecyclerView)
        }
    }

    override fun populateUI() {
        super.populateUI()
        // The count placed into the format string is the size of topHoldings itself. With 10
        // holdings the string receives 10, and with an empty list it receives 0.
        titleLabel.text = resources.getString(R.string.ic_your_n_largest_stocks, investmentCheckup.stock.concentration.topHoldings.size)
        // The list goes to the adapter's concentrations property, and the adapter's setter decides
        // whether the list refreshes.
        topHoldingsAdapter.concentrations = investmentCheckup.stock.concentration.topHoldings
    }
}
