package com.bridezo.pcapandroid.core.ui.transfer;

/**
 * Interface for composing decisions for menu items.
 */
public interface MenuItemHandler {
    boolean hasTransferFundsMenu();

}
