package com.bridezo.pcapandroid.core.model;

/**
 * The two series of a spending chart: the current period and the period it is compared with.
 */
public enum SpendingFilterType {
    CURRENT_SPENDING_DATA_SERIES,
    COMPARISON_SPENDING_DATA_SERIES
}
