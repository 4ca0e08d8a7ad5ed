/*
 * Hosts an OAuth authorization page in the web view inherited from WebViewFragment, starting at
 * the authorization URL held by the activity-scoped controller view model. The fragment makes
 * itself the web view client's delegate so it can watch each URL the page tries to open. When a
 * URL carrying the authorization-code marker, or a null URL, appears, it flags the controller as
 * connecting, sets forceClose and navigates back. After that, onBackPressed returns false instead
 * of stepping through web history. The analytics view event reports the institution name taken
 * from the account or the site.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.ui.webview.WebViewClient
import com.bridezo.pcapandroid.core.ui.webview.WebViewFragment
import com.bridezo.pcapandroid.util.ApplicationUtils

class PCAddOauthAccountConnectionFragment : WebViewFragment(), WebViewClient.WebViewClientDelegate {

    // Member Variables
    private lateinit var mControllerViewModel: PCAddOauthAccountControllerViewModel
    private var forceClose: Boolean = false

    // Lifecycle Management
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the isConnecting flag set below is seen by other fragments
        // that get this view model from the same activity.
        mControllerViewModel = ViewModelProvider(requireActivity()).get(PCAddOauthAccountControllerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true

        // Set before the root URL is loaded, so the delegate sees navigations from the first page
        // on.
        webView.webViewClient.delegate = this
        webView.setRootURL(mControllerViewModel.authorizationUrl)

        return view
    }

    /**
     * Returns false once the authorization redirect has been seen; otherwise it returns whatever
     * webView.goBack() reports.
     */
    fun onBackPressed(): Boolean {
        return if (forceClose) {
            false
        } else {
            webView.goBack()
        }
    }

    // Functionality
    override fun onWebViewClientPageFinished(view: android.webkit.WebView?, url: String?) {

    }

    override fun onWebViewClientShouldInterceptRequest(view: android.webkit.WebView?, url: String?) {

    }

    override fun onWebViewClientShouldOverrideUrlLoading(view: android.webkit.WebView?, url: String?): Boolean {
        // A null URL is handled the same as the marker URL. Both branches return false, so they
        // differ only in their side effects.
        if (null == url || url.contains("getYodleeAuthorizationCode")) {
            mControllerViewModel.isConnecting = true

            // Set before goBack() so that any later back press skips web history.
            forceClose = true
            goBack()

            return false
        }

        return false
    }

    override fun sendMixpanelEvent() {
        val account = mControllerViewModel.account
        // Falls back from the account's firm name to the site name, then to an empty string.
        val fiName = account?.firmName ?: mControllerViewModel.site?.name ?: ""
        val payload = HashMap<String, Any>()
        payload["fi_name"] = fiName
        AnalyticsManager.postViewEvent(ApplicationUtils.getApplicationContext(), "FI Authorization", "OAuth Link Account", null, payload)
    }
}
