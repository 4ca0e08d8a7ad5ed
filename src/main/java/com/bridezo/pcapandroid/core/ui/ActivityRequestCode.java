package com.bridezo.pcapandroid.core.ui;

/**
 * Request codes of the screens started for a result; the ordinal is the request code, and the
 * simple class name is the bundle key under which a started screen finds its result key.
 */
public enum ActivityRequestCode {
    UPDATE_VALUE,
    LINK_ACCOUNT,
    VISIT_SITE,
    CONTACT_ADVISOR,
    SP_SELECT_ACCOUNT
}
