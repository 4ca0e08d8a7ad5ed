package com.bridezo.pcapandroid.core.model;

/**
 * Which transactions a list or chart shows: all of them, those of one account kind (cash, credit,
 * investment, loan), the cash manager account, or one cash-flow side (income, expense, spending).
 */
public enum TransactionFilterType {
    All,
    Cash,
    CashManager,
    Credit,
    Investment,
    Loan,
    Income,
    Expense,
    Spending
}
