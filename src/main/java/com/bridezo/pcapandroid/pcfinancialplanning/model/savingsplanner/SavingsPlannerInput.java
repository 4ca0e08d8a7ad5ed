/*
 * Holds the per-account planner inputs and derives two views from them: the accounts with a
 * positive target saving, and local Account copies grouped by the error keys each account reports.
 * The missing-info view resolves each user account id through AccountManager and returns clones
 * marked with balanceValidatedForDate. The nested listener receives either the loaded input or an
 * error with its phase.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * SavingsPlannerInput
 */

public class SavingsPlannerInput implements Serializable {
    public List<SavingsPlannerAccountInfo> accountInfos;

    /**
     * Returns a new list on each call and keeps the input order; a null list of infos gives an
     * empty list.
     */
    public List<SavingsPlannerAccountInfo> getAccountsWithSavings() {
        // case when null
        if (accountInfos == null) {
            return new ArrayList<>();
        }
        // case when not null
        ArrayList<SavingsPlannerAccountInfo> accountsWithSavings = new ArrayList<>();
        for (SavingsPlannerAccountInfo spaInfo : accountInfos) {
            // A null targetSavings or a value of 0 or less leaves the account out, so an account
            // with a target of exactly 0 is not listed.
            if (spaInfo.targetSavings != null && spaInfo.targetSavings.value > 0) {
                accountsWithSavings.add(spaInfo);
            }
        }
        return accountsWithSavings;
    }

    public Map<String, ArrayList<Account>> getAccountsWithMissingInfo() {
        // TreeMap keeps keys sorted, so MISSING_ACCOUNT_OWNER comes before MISSING_APR when
        // callers iterate.
        TreeMap<String, ArrayList<Account>> map = new TreeMap<>();
        // case when null
        if (accountInfos == null) {
            // With no account infos the map has no keys at all, whereas any non-null list yields
            // both keys, even if both lists stay empty.
            return map;
        }
        // initialize map with all error types and empty lists of accounts
        map.put(SavingsPlannerAccountInfo.ACCOUNT_ERROR_MISSING_ACCOUNT_OWNER, new ArrayList<Account>());
        map.put(SavingsPlannerAccountInfo.ACCOUNT_ERROR_MISSING_APR, new ArrayList<Account>());
        // return accounts grouped by error reasons
        for (SavingsPlannerAccountInfo spaInfo : accountInfos) {
            if (spaInfo.accountErrors == null || spaInfo.accountErrors.isEmpty()) continue;
            // Only the two pre-seeded keys are checked, so any other key in accountErrors is
            // ignored, and an account reporting both errors is added to both lists.
            List<String> plannerErrorTypes = new ArrayList<>(map.keySet());
            for (String errorType : plannerErrorTypes) {
                if(spaInfo.accountErrors.containsKey(errorType)) {
                    Account acc =
                            AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountWithUserAccountId(spaInfo.userAccountId);
                    // Accounts that AccountManager cannot find are skipped. Setting
                    // balanceValidatedForDate on the clone leaves that field on the cached account
                    // as it was.
                    if (acc != null) {
                        Account clonedAcct = (Account) acc.clone();
                        clonedAcct.balanceValidatedForDate = true;
                        map.get(errorType).add(clonedAcct);
                    }
                }
            }
        }
        return map;
    }

    public interface QuerySavingsPlannerInputListener {
        void onQuerySavingsPlannerInputComplete(SavingsPlannerInput plannerInput);

        void onFormFieldListenerError(int phase, String errorMessage, List<PCError> errors);
    }
}
