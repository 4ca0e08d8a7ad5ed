/*
 * Delegate that supplies a help center category id for investment checkup.
 */
package com.bridezo.pcapandroid.delegate.delegate;

public interface PCHelpCenterConstantsDelegate extends PCBaseModuleDelegate {
    long getInvestmentCheckupCategoryId();
}
