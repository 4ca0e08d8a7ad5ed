/*
 * Serializable holder for emergency fund figures: the current amount, target values held in from
 * and to fields, cash-in-bank account histories, takeaway text and user actions. The boxed Double
 * fields can be null when a value is absent. The two string constants are fixed keys exposed for
 * other code.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.financialroadmap;

import com.bridezo.pcapandroid.core.model.AccountDetailHistory;
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;

import java.io.Serializable;
import java.util.List;

public class EmergencySavingsHistory implements Serializable {
    public static final String EMERGENCY_FUND_TARGET = "EMERGENCY_FUND_TARGET";
    public static final String EMERGENCY_FUND_BALANCE = "EMERGENCY_FUND_BALANCE";

    public Double emergencyFundCurrent;
    public Double emergencyFundTargetTo;
    public Double emergencyFundTargetFrom;
    public List<AccountDetailHistory> cashInBankAccountsHistories;
    public List<String> takeaways;
    public List<UserMessageAction> actions;
}
