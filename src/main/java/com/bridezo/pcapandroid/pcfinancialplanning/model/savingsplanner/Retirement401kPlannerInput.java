package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Input of the 401k retirement planner.
 */


public class Retirement401kPlannerInput implements Serializable {
    // <PlanAccountId, PlannerAccount>
    public HashMap<Long, PlannerAccount> plannerAccounts;

    /**
     * Get accounts based on person id. Accounts without an owner are always included.
     *
     * @param personId owner person id
     * @return cloned accounts of the person
     */
    public List<Account> getAccountsByPersonId(long personId) {
        List<Account> accounts = new ArrayList<>();
        // A null or empty map yields an empty, mutable list, never null.
        if (plannerAccounts == null || plannerAccounts.isEmpty()) return accounts;

        for (Map.Entry<Long, PlannerAccount> entry : plannerAccounts.entrySet()) {
            // ownerPersonId is unboxed before the comparison, so this is a numeric test. Accounts
            // with no owner pass for every person.
            if (entry.getValue().ownerPersonId != null && entry.getValue().ownerPersonId != personId) {
                continue;
            }
            // The manager may not find an account for an entry. Those entries are skipped, so the
            // result can be shorter than the map.
            Account acc = AccountManager.getInstance(ApplicationUtils.getApplicationContext())
                    .getAccountWithUserAccountId(entry.getValue().userAccountId);
            if (acc != null) {
                Account clonedAcct = (Account) acc.clone();
                // The flag is set on the clone, not on the account the manager returned.
                clonedAcct.balanceValidatedForDate = true;
                accounts.add(clonedAcct);
            }
        }

        return  accounts;
    }
}
