/*
 * Lists the date range kinds: DEFAULT, CASHFLOW, INVESTMENT, DOCUMENTS, two strategy kinds and
 * UNKNOWN.
 */
package com.bridezo.pcapandroid.core.model;

public enum DateRangeType {
    DEFAULT,
    CASHFLOW,
    INVESTMENT,
    DOCUMENTS,
    STRATEGY_ACTIVITY,
    STRATEGY_PERFORMANCE,
    UNKNOWN,
}
