package com.bridezo.pcapandroid.core.model;

/**
 * Name, balance and one-day change of an account, shared by the account summary rows.
 */
public class BaseAccountSummary {

    public String accountName = "";

    public double currentBalance = 0;

    public double oneDayBalanceValueChange = 0;

    public BaseAccountSummary() {
    }
}
