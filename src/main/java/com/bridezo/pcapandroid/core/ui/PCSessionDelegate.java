package com.bridezo.pcapandroid.core.ui;

/**
 * Told by the profile manager whenever the user interacts during a timed session.
 */
public interface PCSessionDelegate {

    void onUserInteraction();
}
