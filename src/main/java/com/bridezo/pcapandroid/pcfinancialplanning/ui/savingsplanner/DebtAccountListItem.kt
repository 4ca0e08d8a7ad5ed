/*
 * Shows one debt account as a horizontal row of three stacked cells. The firm name and account
 * name sit on the left, and the interest rate and balance are right-aligned. setData fills the
 * cells from a SavingsPlannerAccountInfo through FormatNumberUtils, and it can be called again to
 * reuse the row for another account.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

import com.bridezo.pcapandroid.core.ui.widget.StackedListItem
import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.SavingsPlannerAccountInfo
import com.bridezo.pcapandroid.util.FormatNumberUtils

class DebtAccountListItem(context: Context) : LinearLayout(context) {
    val nameListItem = StackedListItem(context).also {
        // Width 0 with weights 40, 30 and 30 splits the row by weight. On a 1000 px row the name
        // gets 400 px and each number column gets 300 px.
        it.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 40f)
    }
    val interestRateListItem = StackedListItem(context).also {
        it.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 30f)
        it.setAlignmentGravity(Gravity.RIGHT)
    }
    val balanceListItem = StackedListItem(context).also {
        it.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 30f)
        it.setAlignmentGravity(Gravity.RIGHT)
    }

    init {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(nameListItem)
        addView(interestRateListItem)
        addView(balanceListItem)
    }

    /**
     * Only titles are set for the rate and balance cells. The name cell also gets the account name
     * as its subtitle.
     */
    fun setData(accountInfo: SavingsPlannerAccountInfo) {
        nameListItem.setTitle(accountInfo.firmName)
        nameListItem.setSubtitle(accountInfo.accountName)

        interestRateListItem.setTitle(FormatNumberUtils.formatPercent(
            accountInfo.interestRate,
            true,
            false,
            2
        ))
        balanceListItem.setTitle(FormatNumberUtils.formatCurrency(
            accountInfo.balance,
            true,
            false,
            true,
            0
        ))
    }
}
