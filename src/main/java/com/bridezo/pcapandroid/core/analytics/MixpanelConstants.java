/*
 * Declares a three-state success status: UNKNOWN, TRUE or FALSE.
 */
package com.bridezo.pcapandroid.core.analytics;

public class MixpanelConstants {

    public enum MixPanelSuccessStatus {
        UNKNOWN,
        TRUE,
        FALSE
    }
}
