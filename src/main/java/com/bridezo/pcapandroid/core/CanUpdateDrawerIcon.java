/*
 * Callback contract for toggling a drawer icon's notification state.
 */
package com.bridezo.pcapandroid.core;

public interface CanUpdateDrawerIcon {
    void updateDrawerIcon(boolean showNotification);
}
