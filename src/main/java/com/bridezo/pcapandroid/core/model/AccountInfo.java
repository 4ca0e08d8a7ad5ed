package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;
import java.util.List;

public class AccountInfo implements Serializable {
    public interface OnAccountInfoRequestListener {
        void onAccountInfoRequestSuccess(AccountInfo accountInfo);
        void onAccountInfoRequestError(String errorMessage);
    }

    public long userAccountId;
    public String accountNumber;
    public String routingNumber;
    public List<AccountOwner> owners;

    /**
     * get the specified owner of this account
     *
     * @param personRole   the role of the owner to find, compared ignoring case
     * @return             the AccountOwner corresponding to personRole or null if not found
     */
    public AccountOwner getOwner(String personRole) {
        // owners and each owner's personRole must be non-null. The first match wins, so "primary"
        // finds a PRIMARY owner.
        for (AccountOwner owner : owners) {
            if (owner.personRole.equalsIgnoreCase(personRole)) {
                return owner;
            }
        }
        return null;
    }

    /**
     * True if any owner has this personId. owners must be non-null.
     */
    public boolean ownedByPerson(long id) {
        for (AccountOwner owner : owners) {
            if (owner.personId == id) {
                return true;
            }
        }
        return false;
    }
}
