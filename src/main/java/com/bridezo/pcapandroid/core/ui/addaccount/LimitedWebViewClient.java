/*
 * Intercepts every link a WebView tries to load and handles it in the app instead. When the
 * delegate reports links as enabled, an add-account link ending in site/<id> looks up that site
 * and passes it to the delegate's updateSite. Any other link opens through WebUtils under
 * webViewTitle. shouldOverrideUrlLoading always returns true, so the WebView never navigates on
 * its own.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.WebUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.UriUtils;

public class LimitedWebViewClient extends WebViewClient {
    private LimitedWebViewClientDelegate mDelegate;
    /**
     * Defaults to the application name; the one-argument constructor replaces it.
     */
    public String webViewTitle = StringUtils.getResourceString(R.string.application_name);

    public LimitedWebViewClient() {}
    public LimitedWebViewClient(String title) {
        this();
        webViewTitle = title;
    }
    public void setDelegate(LimitedWebViewClientDelegate d) {
        mDelegate = d;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
        // The request-based overload from API 21 forwards the URL string to the other overload, so
        // both take the same path.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String urlString) {
        // With no delegate, or with links disabled, the click is swallowed and nothing happens.
        if (mDelegate != null && mDelegate.isLinksEnabled()) {
            ActionContext ac = AppNavigationUtils.actionContextForUri(UriUtils.buildNavigationUri(urlString));
            if (ac.navigationCode == NavigationCode.AppNavigationScreenAddAccount) {
                // add-account links of the form .../site/<siteId> switch to that site
                if (ac.remainingPathComponentStack != null && ac.remainingPathComponentStack.size() == 2 &&
                        ac.remainingPathComponentStack.get(0).equalsIgnoreCase("site")) {
                    // For a path of site/42, siteId is 42.
                    long siteId = Long.parseLong(ac.remainingPathComponentStack.get(1));
                    // Disabled while the lookup runs, and re-enabled in both the success and error
                    // callbacks.
                    mDelegate.getContainerView().setEnabled(false);
                    AccountManager.getInstance(ApplicationUtils.getApplicationContext()).querySite(siteId,
                            new AccountManager.SearchSiteListener() {
                                @Override
                                public void onSearchSiteComplete(Site site) {
                                    // Skips the update if the delegate became inactive while the
                                    // query was pending.
                                    if (!mDelegate.isActive()) return;
                                    mDelegate.getContainerView().setEnabled(true);
                                    mDelegate.updateSite(site);
                                }

                                @Override
                                public void onSearchSiteError(String errorMessage) {
                                    if (!mDelegate.isActive()) return;
                                    mDelegate.getContainerView().setEnabled(true);
                                    AlertUtils.displayGenericErrorDialog(view.getContext(), errorMessage, false);
                                }
                            });

                }
            } else {
                // Links that do not resolve to the add-account screen open through WebUtils,
                // titled with webViewTitle.
                WebUtils.openWebPageLink(view.getContext(), urlString, webViewTitle, null, true);
            }
        }
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }

    /**
     * The host implements this to control link handling and to receive the looked-up site.
     */
    public interface LimitedWebViewClientDelegate {
        boolean isLinksEnabled();
        boolean isActive();
        View getContainerView();
        void updateSite(Site site);
    }
}
