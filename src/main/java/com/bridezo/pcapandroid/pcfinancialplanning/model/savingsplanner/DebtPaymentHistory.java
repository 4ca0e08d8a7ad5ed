/*
 * Holds the debt outcome of a plan: year-to-date debt cash flow, text takeaways and a list of debt
 * histories.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

import com.bridezo.pcapandroid.core.model.NetworthHistory;

import java.io.Serializable;
import java.util.List;

/**
 * DebtPaymentHistory
 */

public class DebtPaymentHistory implements Serializable {
    public double ytdCashFlowDebt;
    public List<String> takeaways;
    public List<NetworthHistory> debtHistoriesArray;
}
