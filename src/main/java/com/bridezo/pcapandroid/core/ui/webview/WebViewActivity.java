/*
 * Full-screen host for one WebViewFragment. onCreate reads the intent extras: the back-button and
 * session flags are stored on the activity, while the title and user agent are copied into the
 * fragment's arguments. onStart loads either the intent's data URL or its HTML extra into the
 * fragment's WebView. Back steps through the web history unless the back-closes flag is set.
 * onDestroy can ask AccountManager to query the session.
 */
package com.bridezo.pcapandroid.core.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;

public class WebViewActivity extends TimeoutToolbarActivity {
    public static final String EXTRA_BACK_BUTTON_CLOSES = "com.bridezo.pcapandroid.core.ui.webview.WebViewActivity.intent.extra.BACK_BUTTON_CLOSES";
    public static final String EXTRA_QUERY_SESSION_ON_CLOSE = "com.bridezo.pcapandroid.core.ui.webview.WebViewActivity.intent.extra.QUERY_SESSION_ON_CLOSE";

    @Override
    public void setPendingNavigation() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass hook run before the content view exists; WebViewActivityDialog uses it to
        // size and dim the window.
        initialize();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        createContentView();
        setBarBackgroundColor(false);

        Intent intent = getIntent();
        // Only the title and user agent are copied, so the fragment never depends on the whole
        // intent.
        Bundle extras = new Bundle();

        if (intent != null) {
            querySessionOnClose = intent.getBooleanExtra(EXTRA_QUERY_SESSION_ON_CLOSE, false);

            if (intent.getBooleanExtra(EXTRA_BACK_BUTTON_CLOSES, false)) {
                backButtonClosesWebView = true;
            }

            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            if (title != null) {
                extras.putString(Intent.EXTRA_TITLE, title);
            }

            String userAgent = intent.getStringExtra(WebView.USER_AGENT_STRING);
            if (userAgent != null) {
                extras.putString(WebView.USER_AGENT_STRING, userAgent);
            }
        }

        webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(extras);
        addRootFragment(webViewFragment, extras);
    }

    @Override
    public void onStart() {
        super.onStart();
        WebView webView = webViewFragment.getWebView();

        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getDataString();
        }

        String htmlText = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
        // A data URL takes priority over HTML text. If both are empty nothing is loaded. Because
        // onStart runs each time the activity restarts, the content is reloaded each time.
        if (!TextUtils.isEmpty(url)) {
            webView.setRootURL(url);
        } else if (!TextUtils.isEmpty(htmlText)) {
            webView.loadData(htmlText, "text/html", "utf-8");
        }
    }

    @Override
    public void onDestroy() {
        if (querySessionOnClose) {
            AccountManager.getInstance(this).querySession();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When backButtonClosesWebView is true, goBack is never called. Otherwise the activity
        // closes only when the web view has no history to go back to.
        if (backButtonClosesWebView || !webViewFragment.getWebView().goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Set only from EXTRA_BACK_BUTTON_CLOSES in onCreate.
     */
    public boolean backButtonClosesWebView = false;
    public boolean querySessionOnClose = false;
    public WebViewFragment webViewFragment;
}
