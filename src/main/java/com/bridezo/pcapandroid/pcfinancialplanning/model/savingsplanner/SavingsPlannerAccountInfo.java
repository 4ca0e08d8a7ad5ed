/*
 * Carries one user account's balances, savings figures, refresh time and reported errors as
 * planner input. accountErrors is keyed by error codes such as the MISSING_APR and
 * MISSING_ACCOUNT_OWNER constants, which SavingsPlannerInput uses to group accounts.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

import com.bridezo.pcapandroid.core.model.ValueObject;
import com.bridezo.pcapandroid.core.util.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * SavingsPlannerAccountInfo is a class used to represent a user account in the planner input
 */


public class SavingsPlannerAccountInfo implements Serializable {
    public long userAccountId;
    public double balance;
    public double cashBalance;
    public ValueObject ytdAccountSavings;
    /**
     * SavingsPlannerInput counts an account as saving only when this is non-null and its value is
     * above 0.
     */
    public ValueObject targetSavings;
    public double balanceChange;
    public String firmName;
    public String accountName;
    public double interestRate;
    public static final String ACCOUNT_ERROR = "accountErrors";
    public static final String ACCOUNT_ERROR_MISSING_APR = "MISSING_APR";
    public static final String ACCOUNT_ERROR_MISSING_ACCOUNT_OWNER = "MISSING_ACCOUNT_OWNER";
    public HashMap<String, String> accountErrors;
    public boolean isBankAccountTreatedAsInvestment;
    public long lastRefreshed;
    public String accountCategoryType;
    public String productType;

    /**
     * lastRefreshed is read as milliseconds since the epoch, so a value of 0 formats as the epoch
     * date.
     */
    public String getDate() {
        return DateUtils.defaultFormattedStringFromDate(new Date(lastRefreshed));
    }
}
