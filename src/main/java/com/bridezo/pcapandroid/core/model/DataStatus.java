package com.bridezo.pcapandroid.core.model;

/**
 * Load state of a piece of data held by a manager: it must be fetched, a fetch is running, or it
 * is up to date.
 */
public enum DataStatus {
    NEEDS_REFRESH,
    REFRESHING,
    REFRESHED
}
