/*
 * Wraps a platform web view and a centred loading spinner in one FrameLayout, and adds
 * app-specific loading, navigation and download handling. Both constructors run initializeWebView,
 * which builds the inner _WebView, configures it, and attaches a WebViewClient whose delegate
 * sends page-finished and override decisions back to onWebPageFinished and
 * onShouldOverrideUrlLoading. Callers load content in one of two ways. setRootURL records rootURL
 * and rootNavigationCode, syncs cookies once and turns update-person interception off. loadData,
 * loadDataWithBaseURL and postUrl turn that interception on instead. Downloads go through a single
 * FileDownloader field, which is cancelled when the view is detached.
 */
package com.bridezo.pcapandroid.core.ui.webview;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.net.CookieUtils;
import com.bridezo.pcapandroid.core.net.InterceptPostJavascriptInterface;
import com.bridezo.pcapandroid.core.net.PCServerEnvironmentUtils;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.CoroutineAsyncTask;
import com.bridezo.pcapandroid.core.util.FileDownloader;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.core.util.WebUtils;
import com.bridezo.pcapandroid.core.util.WebViewUtils;

import java.io.File;

public class WebView extends FrameLayout {
    public WebView(Context context, String defaultUserAgent) {
        super(context);
        initializeWebView(context, defaultUserAgent, false);
    }

    public WebView(Context context, String defaultUserAgent, boolean showProgressBar) {
        super(context);
        initializeWebView(context, defaultUserAgent, showProgressBar);
    }

    /**
     * Must finish before any loading method runs, since they all use webView and webViewClient.
     * The spinner is created last and handed to the client, which starts and stops its animation
     * on page start and finish.
     */
    public void initializeWebView(Context context, String defaultUserAgent, boolean showProgressBar) {
        setFocusableInTouchMode(true);
        webView = new _WebView(context);
        webView.setId(ViewUtils.generateViewId());
        // Only two delegate callbacks reach this class; the intercept-request callback is an empty
        // hook here.
        webViewClient = new WebViewClient(webView, new WebViewClient.WebViewClientDelegate() {
            @Override
            public void onWebViewClientPageFinished(android.webkit.WebView view, String url) {
                WebView.this.onWebPageFinished(url);
            }

            @Override
            public boolean onWebViewClientShouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return WebView.this.onShouldOverrideUrlLoading(url);
            }

            @Override
            public void onWebViewClientShouldInterceptRequest(android.webkit.WebView view, String url) {
            }
        }, showProgressBar);

        // The client sets the inner view to GONE on page start and back to VISIBLE on finish, so
        // the spinner shows alone while a page loads.
        webViewClient.setShouldHideWebViewOnPageStart(true);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // A null or empty agent leaves the platform's default user agent in place.
        if ((defaultUserAgent != null) && (!defaultUserAgent.isEmpty())) {
            webSettings.setUserAgentString(defaultUserAgent);
        }

        // Every download goes to processDownload using only its URL; the user agent, content
        // disposition, MIME type and length are ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                processDownload(url);
            }
        });

        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        PCProgressBar loadingView = new PCProgressBar(context);
        loadingView.animate(false);
        // 150 by 150 pixels, centred over the web view.
        loadingView.setLayoutParams(new LayoutParams(150, 150, Gravity.CENTER));
        addView(loadingView);
        webViewClient.setProgressBar(loadingView);
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setRootURL(String url) {
        // Null or empty URLs are ignored, leaving the previous root and page as they were.
        if ((url != null) && (url.length() > 0)) {
            rootURL = url;
            rootNavigationCode = AppNavigationUtils.navigationCodeForUri(Uri.parse(rootURL.substring(rootURL.indexOf("#") + 1, rootURL.length())));
            // Cookies are synced before loadUrl so the first request can carry them.
            loadCookies(rootURL);
            webViewClient.setShouldInterceptUpdatePerson(false);
            webView.loadUrl(rootURL);
        }
    }

    public String getRootURL() {
        return rootURL;
    }

    public void loadData(String data, String mimeType, String encoding) {
        // Colour 0 is fully transparent, so the host background shows behind the HTML.
        webView.setBackgroundColor(0);
        loadDataWithBaseURL(PCServerEnvironmentUtils.rootUrl(getContext()), data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding) {
        // Interception is on for pages loaded from data. The script header, when there is one, is
        // put before the markup so that it is part of the loaded page. The history URL is null.
        webViewClient.setShouldInterceptUpdatePerson(true);
        String result = data;
        String header = InterceptPostJavascriptInterface.getJavascriptHeader(getContext());
        if (header != null) {
            result = header + result;
        }
        webView.loadDataWithBaseURL(baseUrl, result, mimeType, encoding, null);
    }

    public void postUrl(String url, byte[] params) {
        webViewClient.setShouldInterceptUpdatePerson(true);
        webView.postUrl(url, params);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Returns whether it navigated. WebViewActivity uses false to mean "no history, let the
     * activity close".
     */
    public boolean goBack() {
        if (canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    public void loadCookies(String url) {
        // cookiesLoaded only becomes true when the sync reports success, so a failed sync is
        // retried on the next call.
        if (!cookiesLoaded) {
            cookiesLoaded = CookieUtils.syncDomainCookies(getContext(), url);
        }
    }

    public void onWebPageFinished(String url) {
        WebViewUtils.onWebPageFinished(getContext(), rootNavigationCode, rootURL, url);
    }

    /**
     * Decides whether the web view should not load the given URL itself.
     *
     * @param url
     * @return true, if the URL was handled by the app or is an API request.
     */
    public boolean onShouldOverrideUrlLoading(String url) {
        // Checks run in order and stop at the first true. WebViewUtils' onWebPageFinished is
        // reused here as a decision, so its boolean result can also stop the load.
        if (WebViewUtils.shouldOverrideUrlLoading(getContext(), rootURL, url, false)) {
            return true;
        } else if (WebViewUtils.onWebPageFinished(getContext(), rootNavigationCode, rootURL, url)) {
            return true;
        }

        // API URLs are never loaded as pages by the web view.
        boolean isApi = PCServerEnvironmentUtils.isAPIRequest(url);
        if (isApi) {
            return isApi;
        }

        return false;
    }

    public class _WebView extends android.webkit.WebView {
        public _WebView(Context context) {
            super(context);
        }

        @Override
        public void postUrl(String url, byte[] postData) {
            super.postUrl(url, postData);
        }
    }

    public void processDownload(String url) {
        if (downloader == null || downloader.getStatus() == CoroutineAsyncTask.Status.FINISHED) {
            String filename = url.substring(url.lastIndexOf(File.separator) + 1);
            downloader = WebUtils.getFileDownloaderTask(getContext(), url, filename);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops an unfinished download once the view leaves its window.
        if (downloader != null) {
            downloader.cancel(true);
        }
        super.onDetachedFromWindow();
    }

    public void disableWebViewHardwareAcceleration() {
        // Disable hardware acceleration
        webView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    /**
     * Configures the web view for displaying an embedded component.
     */
    public void setupComponentWebView() {
        // Renders in software, hides scrollbars, keeps the view visible during loads (the spinner
        // is not shown alone), and fits content with overview mode.
        this.disableWebViewHardwareAcceleration();
        this.hideWebviewScrollbar();
        this.getWebViewClient().setShouldHideWebViewOnPageStart(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * Configures the web view for displaying a resource, starting from a cleared cache.
     */
    public void setupResourceWebView() {
        this.setupComponentWebView();
        // clearCache(true) also removes disk-cached files, not only memory.
        this.webView.clearCache(true);
        this.webView.getSettings().setUseWideViewPort(true);
    }

    public void hideWebviewScrollbar() {
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
    }

    /* Member Properties */
    public _WebView webView;
    /**
     * Shared with the inner view; its flags decide interception and whether the view is hidden
     * while loading.
     */
    public WebViewClient webViewClient;

    /**
     * True after the first successful cookie sync for this view.
     */
    public boolean cookiesLoaded;

    /**
     * Null until setRootURL receives a non-empty URL. WebViewUtils receives it in both the finish
     * and override checks.
     */
    public String rootURL;
    public NavigationCode rootNavigationCode;
    /**
     * Null until the first download. Kept so that it can be checked for completion and cancelled
     * on detach.
     */
    public FileDownloader downloader;

    /**
     * Key under which a user agent is passed through intents and fragment arguments.
     */
    public static final String USER_AGENT_STRING = "USER_AGENT_STRING";
}
