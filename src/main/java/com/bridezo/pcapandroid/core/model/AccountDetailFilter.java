package com.bridezo.pcapandroid.core.model;

import androidx.annotation.NonNull;

/**
 * What the account details screen lists below its header. toString() gives the tab title.
 */
public enum AccountDetailFilter {
    NONE(""),
    BALANCE("Balance"),
    INCOME("Income"),
    HOLDINGS("Holdings"),
    BALANCE_HOLDINGS("Balance"),
    GRANTS("Grants");

    private final String title;

    AccountDetailFilter(String title) {
        this.title = title;
    }

    @NonNull
    @Override
    public String toString() {
        return title;
    }
}
