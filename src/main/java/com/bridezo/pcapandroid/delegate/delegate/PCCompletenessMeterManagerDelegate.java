/*
 * Delegate that receives the navigation screen code for a banner.
 */
package com.bridezo.pcapandroid.delegate.delegate;

import com.bridezo.pcapandroid.core.model.NavigationCode;

public interface PCCompletenessMeterManagerDelegate extends PCBaseModuleDelegate {
    void setBannerAppNavigationScreen(NavigationCode navigationCode);
}
