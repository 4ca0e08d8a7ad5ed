package com.bridezo.pcapandroid.core;

/**
 * Interface to set the visibility of Back Arrow
 */
public interface ShowBackArrowInterface {
    /**
     * Takes no argument. Hiding the arrow is not part of this interface.
     */
    void showBackArrow();
}
