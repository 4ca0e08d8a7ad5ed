package com.bridezo.pcapandroid.core.ui.fragment;

/**
 * A fragment with its own inner navigation, which the hosting activity asks before it sets the
 * title or handles the back button.
 */
public interface FragmentNavigationInterceptor {

    boolean isRoot();

    boolean shouldInterceptSetTitle();

    boolean shouldInterceptBackPress();

    /**
     * Whether the back press after the one being intercepted will be intercepted too.
     */
    boolean willInterceptFollowingBackPress();

    void interceptBackPress();

    /**
     * Called when the fragment declined to intercept a back press.
     */
    void bypassBackPress();
}
