package com.bridezo.pcapandroid.core.model.cashflow;

/**
 * Which cash-flow summaries a screen needs: cash flow (income and expense) or spending
 * (budgeting), each for the selected range, its comparison range, or the dashboard.
 */
public enum CashFlowDataType {
    CASHFLOW,
    CASHFLOW_COMPARISON,
    CASHFLOW_DASHBOARD,
    SPENDING,
    SPENDING_COMPARISON,
    SPENDING_DASHBOARD
}
