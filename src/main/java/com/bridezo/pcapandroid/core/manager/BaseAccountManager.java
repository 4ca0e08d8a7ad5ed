/*
 * Declares the account operations a concrete manager must provide. These are listing valid account
 * ids, a string-keyed account lookup, fetching one account by id, and updating credentials,
 * updating login form fields or creating an account for a site. The last three report back through
 * an AccountManager.QueryUserAccountsListener.
 */
package com.bridezo.pcapandroid.core.manager;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.Site;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class BaseAccountManager {

    public abstract ArrayList<Long> getValidUserAccountIds();

    public abstract Hashtable<String, Account> getAccountsLookup();

    public abstract Account getAccountWithUserAccountId(long userAccountId);

    // region Account Update
    public abstract void updateAccountCredentials(Account account, String credentials, boolean hasUpdateCredentials, AccountManager.QueryUserAccountsListener listener);

    public abstract void updateAccount(Account account, List<FormField> loginFormFields, AccountManager.QueryUserAccountsListener listener);
    // endregion

    // region Account Creation
    public abstract void createAccount(Site site, String credentials, AccountManager.QueryUserAccountsListener listener);
    // endregion
}
