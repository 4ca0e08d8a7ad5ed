/*
 * Account categories used to group accounts, plus the raw product type strings that getProductType
 * matches. getOrder returns the declaration order, so reordering the constants changes any
 * ordering built on it. The two set helpers give the categories that remain once importing and
 * attention-needed accounts are left out.
 */
package com.bridezo.pcapandroid.core.model;

import java.util.EnumSet;

public enum ProductType {
    Still_Importing, Attention_Needed, Empower_Account,
    Cash, Investment, Credit_Cards, Loan, Mortgage, Other_Assets, Other_Liabilities;

    /**
     * Raw product type values, compared ignoring case in getProductType; BANK maps to Cash.
     */
    public static final String BANK = "BANK";
    public static final String INVESTMENT = "INVESTMENT";
    public static final String LOAN = "LOAN";
    public static final String CREDIT_CARD = "CREDIT_CARD";
    public static final String MORTGAGE = "MORTGAGE";
    public static final String OTHER_ASSETS = "OTHER_ASSETS";
    public static final String OTHER_LIABILITIES = "OTHER_LIABILITIES";

    public static final String RETIREMENT = "RETIREMENT";

    public static final String EMPOWER_ACCOUNTS = "EMPOWER_ACCOUNTS";
    public static final String MANUAL = "MANUAL";

    @Override
    public String toString() {
        // Credit_Cards prints as "Credit Cards".
        return name().replace("_", " ");
    }
    
    public static String toString(String name) {
        // Also lowercases, so "OTHER_ASSETS" gives "other assets"; name must be non-null.
        return name.replace("_", " ").toLowerCase();
    }

    public static ProductType getProductType(Account account) {
        if(account == null) return null;

        String strProductType = account.productType;
        boolean initialAggregation = account.initialAggregation();
        boolean neverAggregated = account.neverAggregated();
        boolean hasError = account.hasError();

        // The order of checks decides the result. An account in initial aggregation without an
        // error is Still_Importing even if it was never aggregated or is an Empower account. With
        // an error it goes on to the later checks.
        if (initialAggregation && !hasError) {
            return Still_Importing;
        } else if ((hasError && neverAggregated) || neverAggregated ||
                account.isPCBFinishSetup() || account.isPCBSubmitted() || account.isPCBInReview() ||
                account.isPCBInManualReview() || account.isPCBFailed() || account.isPCBBlocked() ||account.isPCBFundAccount()) {
            // Never aggregated, or in any of the listed PCB states, wins over both the Empower
            // flag and the product type string.
            return Attention_Needed;
        } else if(account.isEmpower) {
            // The Empower flag wins over the product type string.
            return Empower_Account;
        } else if (null == strProductType) {
            // No product type string means no category.
            return null;
        } else if (strProductType.compareToIgnoreCase(BANK) == 0) {
            return Cash;
        } else if (strProductType.compareToIgnoreCase(INVESTMENT) == 0) {
            return Investment;
        } else if (strProductType.compareToIgnoreCase(CREDIT_CARD) == 0) {
            return Credit_Cards;
        } else if (strProductType.compareToIgnoreCase(LOAN) == 0) {
            return Loan;
        } else if (strProductType.compareToIgnoreCase(MORTGAGE) == 0) {
            return Mortgage;
        } else if (strProductType.compareToIgnoreCase(OTHER_ASSETS) == 0) {
            return Other_Assets;
        } else if (strProductType.compareToIgnoreCase(OTHER_LIABILITIES) == 0) {
            return Other_Liabilities;
        } else {
            // An unmatched string such as RETIREMENT also gives null, so callers must handle null.
            return null;
        }
    }

    public int getOrder() {
        // Runs from Still_Importing at 0 to Other_Liabilities at 9.
        return ordinal();
    }

    public static EnumSet<ProductType> setExcludingInvalidAndOtherAccounts() {
        // A new set on each call, so callers may change it; setExcludingInvalidAccounts relies on
        // this when it adds to it.
        return EnumSet.of(Empower_Account, Cash, Investment, Credit_Cards, Loan, Mortgage);
    }

    /**
     * All product types except Still_Importing and Attention_Needed.
     */
    public static EnumSet<ProductType> setExcludingInvalidAccounts() {
        EnumSet<ProductType> productTypes = setExcludingInvalidAndOtherAccounts();
        productTypes.add(Other_Assets);
        productTypes.add(Other_Liabilities);
        return productTypes;
    }
}
