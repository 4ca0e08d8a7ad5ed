/*
 * Builds the web view for the challenge: white background, generated id, JavaScript on, pinch zoom
 * without on-screen buttons, the default user agent, and a NetworkFraudChallengeWebViewClient
 * wrapping the delegate. postUrl syncs domain cookies and gives the client the request URL before
 * the POST starts.
 */
package com.bridezo.pcapandroid.core.net;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bridezo.pcapandroid.core.util.ViewUtils;

public class NetworkFraudChallengeWebView extends WebView {
    public NetworkFraudChallengeWebViewClient webViewClient;

    public NetworkFraudChallengeWebView(Context context, NetworkFraudChallengeWebViewClient.NetworkFraudChallengeWebViewClientDelegate delegate) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        this.setId(ViewUtils.generateViewId());

        webViewClient = new NetworkFraudChallengeWebViewClient(delegate);
        this.setWebViewClient(webViewClient);

        final WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        String agentString= HttpUtils.getDefaultUserAgent();
        webSettings.setUserAgentString(agentString);
    }

    public void postUrl(String url, byte[] postData) {
        // sync the domain cookies before posting
        CookieUtils.syncDomainCookies(getContext());

        // Set before the load begins so that onPageStarted for this POST can match the URL and
        // start tracking.
        webViewClient.setRequestUrl(url);
        super.postUrl(url, postData);
    }
}
