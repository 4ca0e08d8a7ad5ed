/*
 * Uses a single WebView, with its progress spinner enabled, as its whole view, reading the user
 * agent and title from its arguments. On destroy it makes an advisor query if the client still
 * marks advisor info as stale.
 */
package com.bridezo.pcapandroid.core.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class WebViewFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buildContentView(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Handles appointment changes whose flag was set but never cleared by a finished page.
        if (webView.getWebViewClient().isAdvisorInfoDirty()) {
            BaseProfileManager.getInstance().queryAdvisor();
        }
    }

    private View buildContentView(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments must be set before the view is built; WebViewActivity always sets them, and
        // null arguments would throw here.
        String userAgent = args.getString(WebView.USER_AGENT_STRING);

        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Passing true makes the client animate the spinner during page loads.
        webView = new WebView(getActivity(), userAgent, true);
        webView.setLayoutParams(webViewParams);
        webView.setId(ViewUtils.generateViewId());
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        String title = args.getString(Intent.EXTRA_TITLE);
        // A missing or empty title falls back to the application name.
        if ((title != null) && (!title.isEmpty())) {
            getActivity().setTitle(title);
        } else {
            getActivity().setTitle(R.string.application_name);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public WebView webView;

}
