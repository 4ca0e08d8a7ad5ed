/*
 * Tracks one load of the request URL and calls the delegate when that load ends without being
 * spoiled. onPageStarted for a URL that contains the request URL sets pageLoadStarted and
 * isRequestValid. Two things clear isRequestValid while that load runs: a resource from another
 * URL that does not end in ".ico", or a 403 on the request URL. onPageFinished for the request URL
 * ends tracking, and if the load is still valid it hides the view and calls the delegate. Matching
 * is a case-insensitive substring test, and setRequestUrl must come first or nothing is tracked.
 * The other callbacks only log.
 */
package com.bridezo.pcapandroid.core.net;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NetworkFraudChallengeWebViewClient extends WebViewClient {
    public interface NetworkFraudChallengeWebViewClientDelegate {
        void onNetworkFraudChallengeWebViewClientDidFinish();
    }

    public NetworkFraudChallengeWebViewClientDelegate delegate;
    /**
     * True from onPageStarted on the request URL until onPageFinished on it; resource and error
     * checks apply only in between.
     */
    public boolean pageLoadStarted = false;
    /**
     * Starts true at each start of the request URL and only ever turns false before that load
     * finishes.
     */
    public boolean isRequestValid = false;
    public String lowerCaseRequestUrl;

    public NetworkFraudChallengeWebViewClient(NetworkFraudChallengeWebViewClientDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    public void setRequestUrl(String url) {
        // Stored lowercase so the checks can lowercase the incoming URLs and match without regard
        // to case.
        this.lowerCaseRequestUrl = url.toLowerCase();
    }

    // WebViewClient
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Log.d("NFCWebViewClient", "onFormResubmission");
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.d("NFCWebViewClient", "onLoadResource " + url);
        if (pageLoadStarted && lowerCaseRequestUrl != null && lowerCaseRequestUrl.length() > 0) {
            if (!url.toLowerCase().contains(lowerCaseRequestUrl)) {
                int lastIndex = url.length();
                if (url.toLowerCase().lastIndexOf(".ico") != lastIndex - 4) {
                    isRequestValid = false;
                }
            }
        }
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("NFCWebViewClient", "onPageFinished " + url);
        if (pageLoadStarted && lowerCaseRequestUrl != null && lowerCaseRequestUrl.length() > 0 &&
                url.toLowerCase().contains(lowerCaseRequestUrl)) {
            // Tracking stops here, so a second finish for the same URL without a new start does
            // not call the delegate again.
            pageLoadStarted = false;
            if (isRequestValid) {
                // Hidden before the delegate runs, so the response page is not shown while the
                // dialog closes.
                view.setVisibility(View.INVISIBLE);
                if (delegate != null) {
                    delegate.onNetworkFraudChallengeWebViewClientDidFinish();
                }
            }
            isRequestValid = false;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("NFCWebViewClient", "onPageStarted " + url);
        if (lowerCaseRequestUrl != null && lowerCaseRequestUrl.length() > 0) {
            if (url.toLowerCase().contains(lowerCaseRequestUrl)) {
                // A start of the request URL, such as after a redirect back to it, makes the load
                // valid again.
                pageLoadStarted = true;
                isRequestValid = true;
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("NFCWebViewClient", "onReceivedError: errorCode=" + errorCode +
                " description=" + description + " url=" + failingUrl);

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.d("NFCWebViewClient", "onReceivedError: errorCode=" + error.getErrorCode() +
                " description=" + error.getDescription() + " url=" + request.getUrl().toString());

        super.onReceivedError(view, request, error);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        String url = request.getUrl().toString();
        Log.d("NFCWebViewClient", "onReceivedHttpError: statusCode=" + errorResponse.getStatusCode() +
                " reasonPhrase=" + errorResponse.getReasonPhrase() + " url=" + url);
        if (pageLoadStarted && lowerCaseRequestUrl != null && lowerCaseRequestUrl.length() > 0 &&
                url.toLowerCase().contains(lowerCaseRequestUrl) && errorResponse.getStatusCode() == 403) {
            isRequestValid = false;
        }

        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("NFCWebViewClient", "onReceivedSslError: primaryError=" + error.getPrimaryError() +
                " errorString=" + error.toString() + " url=" + error.getUrl());

        super.onReceivedSslError(view, handler, error);
    }
}
