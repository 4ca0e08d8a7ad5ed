/*
 * Returns the set of userAccountId values for accounts not excluded from the emergency fund; an
 * empty list yields an empty set.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.util

import com.bridezo.pcapandroid.core.model.Account

class SavingsPlannerUtils {
    companion object {
        fun getEmergencyFundEnabledAccounts(accounts: List<Account>): java.util.HashSet<Long> {
            return accounts.filter {
                !it.isExcludeFromEmergencyFund
            }.map { it.userAccountId }.toHashSet()
        }
    }
}
