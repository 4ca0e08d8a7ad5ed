/*
 * Holds the account list with net worth, asset, liability and per-category totals. After the data
 * is fetched, updateProperties decodes the HTML-encoded properties of every account in the list.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

/**
 * This entity holds the listing of accounts and their totals.
 */
public class GetAccountsEntity extends BaseWebEntity {

    public static final String NUM_ACCOUNTS_ADDED = "num_accounts_added";

    public static class SpData {
        public String type;
        public double networth;
        public double assets;
        public double liabilities;
        public double cashAccountsTotal;
        public double investmentAccountsTotal;
        public double creditCardAccountsTotal;
        public double loanAccountsTotal;
        public double mortgageAccountsTotal;
        public double empowerAccountsTotal;
        public double otherAssetAccountsTotal;
        public double otherLiabilitiesAccountsTotal;
        public List<Account> accounts;
    }

    public SpData spData;

    @Override
    public void updateProperties() {
        // The base hook is a no-op; calling it keeps any base behaviour in the chain.
        super.updateProperties();

        // Skips quietly when spData or its account list is null, so a response without data leaves
        // nothing to decode.
        if (spData != null && spData.accounts != null) {
            //Decode all the HTML properties for all accounts
            for (Account account : spData.accounts) {
                account.decodeHTMLProperties();
            }
        }
    }
}
