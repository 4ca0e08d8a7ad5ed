/*
 * Controls a web view's page lifecycle and sends callbacks to an optional delegate. On page start
 * and finish it animates the spinner and hides or shows the view. For some API URLs it issues the
 * request itself so it can update app state. For updatePerson (only when
 * shouldInterceptUpdatePerson is set), querySession and getInvestmentCheckup, it copies any POST
 * data captured through InterceptPostJavascriptInterface, parses the response and updates the
 * managers, then returns the body to the page. Other known API calls start background refreshes,
 * or set advisorInfoDirty, which onPageFinished clears after one advisor query. Captured POST data
 * is cleared on every navigation and once used.
 */
package com.bridezo.pcapandroid.core.ui.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.core.net.InterceptPostJavascriptInterface;
import com.bridezo.pcapandroid.core.net.PCServerEnvironmentUtils;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetPersonEntity;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.util.PCNumberUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewClient extends android.webkit.WebViewClient implements InterceptPostJavascriptInterface.InterceptPostJavascriptInterfaceDelegate {
    public WebViewClient(android.webkit.WebView webView) {
        // Page scripts reach this object under the name "InterceptPostJavascriptInterface". That
        // interface calls nextMessageIsFormRequest or nextMessageIsAjaxRequest here. No delegate
        // is set, so the platform defaults decide overrides.
        webView.addJavascriptInterface(new InterceptPostJavascriptInterface(this), "InterceptPostJavascriptInterface");
    }

    public WebViewClient(android.webkit.WebView webView, WebViewClientDelegate delegate) {
        setDelegate(delegate);
        webView.addJavascriptInterface(new InterceptPostJavascriptInterface(this), "InterceptPostJavascriptInterface");
    }

    public WebViewClient(android.webkit.WebView webView, WebViewClientDelegate delegate, boolean showProgressBar) {
        this(webView, delegate);
        // Without this flag the spinner is told not to animate on page start.
        this.shouldShowLoader = showProgressBar;
    }

    /**
     * Sets the delegate that is notified of page loading events.
     *
     * @param delegate The object to set as the delegate.
     */
    public void setDelegate(WebViewClientDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isAdvisorInfoDirty() {
        return advisorInfoDirty;
    }

    public void setProgressBar(PCProgressBar progressBar) {
        loadingView = progressBar;
    }

    public void setShouldHideWebViewOnPageStart(boolean shouldHideWebViewOnPageStart) {
        this.shouldHideWebViewOnPageStart = shouldHideWebViewOnPageStart;
    }

    public void setShouldInterceptUpdatePerson(boolean shouldInterceptUpdatePerson) {
        this.shouldInterceptUpdatePerson = shouldInterceptUpdatePerson;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        // With no progress bar set, only the visibility change applies.
        Log.d("WebViewClient", "onPageStarted " + url);
        if (loadingView != null) {
            loadingView.animate(shouldShowLoader);
        }

        if (shouldHideWebViewOnPageStart) {
            view.setVisibility(View.GONE);
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        Log.d("WebView", "onPageFinished " + url);
        // The flag is cleared first so that each batch of appointment changes leads to a single
        // advisor query.
        if (advisorInfoDirty) {
            advisorInfoDirty = false;
            BaseProfileManager.getInstance().queryAdvisor();
        }

        if (loadingView != null) {
            loadingView.animate(false);
        }
        if (shouldHideWebViewOnPageStart) {
            view.setVisibility(View.VISIBLE);
        }

        if (delegate != null) {
            delegate.onWebViewClientPageFinished(view, url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        Log.d("WebView", "shouldOverrideUrlLoading url = " + url);
        // Clears captured POST data so a new navigation cannot reuse parameters meant for an
        // earlier request.
        this.nextMessageIsFormRequest(null);
        this.nextMessageIsAjaxRequest(null);
        if (delegate != null) {
            return delegate.onWebViewClientShouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        Log.d("WebView", "onReceivedError: errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        Log.d("WebView", "shouldInterceptRequest url = " + url);
        Context context = view.getContext();
        if (PCServerEnvironmentUtils.isAPIRequest(url)) {
            // Matched by substring anywhere in the URL, not by exact path.
            boolean isUpdatePersonCall = url.contains("api/person/updatePerson");
            boolean isUpdateAccountCall = url.contains("api/newaccount/updateAccount");
            boolean isQuerySessionCall = url.contains("api/login/querySession");
            boolean isGetInvestmentCheckupCall = url.contains("api/invest/getInvestmentCheckup");
            boolean isCreateAppointmentCall = url.contains("api/appointment/createAppointment");
            boolean isUpdateAppointmentCall = url.contains("api/appointment/updateAppointment");
            boolean isCancelAppointmentCall = url.contains("api/appointment/cancelAppointment");

            // Only these three cases are fetched here. For updatePerson with interception off, the
            // branch further down only starts a refresh.
            if ((isUpdatePersonCall && shouldInterceptUpdatePerson) || isQuerySessionCall || isGetInvestmentCheckupCall) {
                WebRequest request;

                if (isUpdatePersonCall) {
                    // The id comes from the shared static counter. updatePerson parses as
                    // GetPersonEntity so person data can be read; the others use BaseWebEntity.
                    request = new WebRequest(PCNumberUtils.generateUniqueInt(sNextGeneratedId), url, GetPersonEntity.class);
                } else {
                    request = new WebRequest(PCNumberUtils.generateUniqueInt(sNextGeneratedId), url, BaseWebEntity.class);
                }
                // Form data takes priority over Ajax data. The form JSON must be an array of
                // {name, value} objects; e.g. [{"name":"a","value":"1"}] sets a=1. A parse error
                // stops the copy, leaving any parameters already set.
                if ((nextFormRequestContents != null) && nextFormRequestContents.isPost()) {
                    try {
                        JSONArray jsonContents = new JSONArray(nextFormRequestContents.json);
                        for (int i = 0; i < jsonContents.length(); ++i) {
                            JSONObject jsonElement = jsonContents.getJSONObject(i);
                            request.setParameter(jsonElement.getString("name"), jsonElement.getString("value"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ((nextAjaxRequestContents != null) && nextAjaxRequestContents.isPost() && !nextAjaxRequestContents.bodyParams.isEmpty()) {
                    for (String key : nextAjaxRequestContents.bodyParams.keySet()) {
                        request.setParameter(key, nextAjaxRequestContents.bodyParams.get(key));
                    }
                }

                // Cleared whether or not it was used, so each captured payload applies to one
                // intercepted request at most.
                nextFormRequestContents = null;
                nextAjaxRequestContents = null;

                WebServiceTask.Companion companion = WebServiceTask.Companion;
                companion.updateWebRequestWithDefaultParams(context, request);
                HttpURLConnection connection = companion.createDefaultHttpsURLConnection(request, HttpUtils.NETWORK_REQUEST_DEFAULT_READ_TIMEOUT, null, true);
                InputStream inputStream = companion.getInputStreamContent(connection);
                if (inputStream != null) {
                    try {
                        // Buffers the whole body in memory so it can be parsed and then rewound
                        // for the page. If buffering fails, the original stream is kept and cannot
                        // be rewound.
                        inputStream = new ByteArrayInputStream(IOUtils.toByteArray(inputStream));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (isUpdatePersonCall) {
                        GetPersonEntity personEntity = (GetPersonEntity) companion.convertInputStreamToBaseWebEntity(inputStream, GetPersonEntity.class, true);
                        if (personEntity != null) {
                            // Person data from the response is pushed into PersonManager before
                            // the page sees the reply.
                            if (personEntity.spData != null) {
                                PersonManager.getInstance().updatePersonWithPersonObject(personEntity.spData, null);
                            }
                            // When the entity has a string payload, the page receives that string
                            // in UTF-8 instead of the raw body.
                            if (personEntity.stringPayload != null) {
                                try {
                                    inputStream = IOUtils.toInputStream(personEntity.stringPayload, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        BaseWebEntity baseWebEntity = companion.convertInputStreamToBaseWebEntity(inputStream, BaseWebEntity.class, true);
                        if (baseWebEntity != null) {
                            // The response header is passed to AccountManager to check for
                            // server-side changes.
                            AccountManager.getInstance(context).checkForServerChanges(baseWebEntity.spHeader, false);
                            if (baseWebEntity.stringPayload != null) {
                                try {
                                    inputStream = IOUtils.toInputStream(baseWebEntity.stringPayload, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Parsing consumed the buffered stream. reset returns a ByteArrayInputStream
                    // to its start (mark defaults to 0), so the page reads the body from the
                    // beginning.
                    if (inputStream instanceof ByteArrayInputStream) {
                        ((ByteArrayInputStream) inputStream).reset();
                    }
                    connection.disconnect();

                    String mimeType = connection.getContentType();
                    // The content type and encoding come from the connection's response headers
                    // and are passed to the page unchanged.
                    String encoding = connection.getContentEncoding();
                    return new WebResourceResponse(mimeType, encoding, inputStream);
                }

                // With no body, nothing is returned here, so control falls through to the
                // platform's default handling.
                connection.disconnect();
            } else if (isUpdateAccountCall) {
                // The page's own request still goes ahead; the app only refreshes its own copy of
                // the data alongside it.
                AccountManager.getInstance(context).queryUserAccounts(null, null);
            } else if (isUpdatePersonCall) {
                PersonManager.getInstance().getPersons(true, null);
            } else if (isCreateAppointmentCall || isUpdateAppointmentCall || isCancelAppointmentCall) {
                // Marks advisor data as stale. onPageFinished, or WebViewFragment.onDestroy if no
                // page finishes, turns this into one advisor query.
                advisorInfoDirty = true;
            }
        }
        // The delegate is told about each request that did not return an intercepted response
        // above.
        if (delegate != null) {
            Log.d("WebView", "onWebViewClientShouldInterceptRequest url = " + url);
            delegate.onWebViewClientShouldInterceptRequest(view, url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void nextMessageIsFormRequest(InterceptPostJavascriptInterface.FormRequestContents formRequestContents) {
        nextFormRequestContents = formRequestContents;
    }

    @Override
    public void nextMessageIsAjaxRequest(InterceptPostJavascriptInterface.AjaxRequestContents ajaxRequestContents) {
        nextAjaxRequestContents = ajaxRequestContents;
    }

    private PCProgressBar loadingView;
    /**
     * False makes an updatePerson call pass through with only a background person refresh. WebView
     * turns it on for data and POST loads and off for root URLs.
     */
    public boolean shouldInterceptUpdatePerson;
    /**
     * When true, the web view is GONE from page start until page finish.
     */
    public boolean shouldHideWebViewOnPageStart;
    /**
     * Set by appointment API calls and cleared once the advisor query is made.
     */
    public boolean advisorInfoDirty;
    public boolean shouldShowLoader = false;

    public WebViewClientDelegate delegate;
    private InterceptPostJavascriptInterface.FormRequestContents nextFormRequestContents = null;
    private InterceptPostJavascriptInterface.AjaxRequestContents nextAjaxRequestContents = null;
    /**
     * Static, so every client instance shares one counter. It starts at the ordinal of
     * ServerTaskId.AVAILABLE and feeds PCNumberUtils.generateUniqueInt for request ids.
     */
    public static final AtomicInteger sNextGeneratedId = new AtomicInteger(ServerTaskId.AVAILABLE.ordinal());

    /**
     * WebView implements every callback; a null delegate leaves platform defaults for overrides
     * and skips finish and intercept notifications.
     */
    public interface WebViewClientDelegate {
        public void onWebViewClientPageFinished(android.webkit.WebView view, String url);

        public boolean onWebViewClientShouldOverrideUrlLoading(android.webkit.WebView view, String url);

        public void onWebViewClientShouldInterceptRequest(android.webkit.WebView view, String url);
    }
}
