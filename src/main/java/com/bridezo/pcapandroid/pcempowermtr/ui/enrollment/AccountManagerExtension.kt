/*
 * Builds two-cell table rows, an account name and a formatted balance, for each user account id,
 * in input order. An empty id list gives an empty row list.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment

import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.DateRangeType
import com.bridezo.pcapandroid.core.ui.table.RowData
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcempowermtr.R
import com.bridezo.pcapandroid.util.FormatNumberUtils

import java.util.Date

fun AccountManager.getAccountListRows(userAccountIds: List<Long>): List<RowData> {
    return userAccountIds.map { userAccountId ->
        val accountBalance = getAccountBalance(userAccountId, Date(), DateRangeType.DEFAULT)
        // A missing balance shows the "data not available" text rather than a zero amount, so
        // unknown and zero stay distinct.
        val balanceString = if (accountBalance == null)
            StringUtils.getResourceString(R.string.data_not_available)
        else
            FormatNumberUtils.formatCurrency(accountBalance, true, false, 2)
        // An account that cannot be found still gets a row, with an empty name cell.
        val accountName = getAccountWithUserAccountId(userAccountId)?.name ?: ""
        RowData(listOf(accountName, balanceString))
    }
}
