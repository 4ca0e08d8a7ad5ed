package com.bridezo.pcapandroid.core.ui.banner;

/**
 * A screen that can show message banners: the view that scrolls under them and the hook called
 * once a shown message was marked viewed.
 */
public interface BannerFragmentNavigationCode extends NavigationCodeInterface {

    int getScrollingViewId();

    void didMarkUserMessageViewed();
}
