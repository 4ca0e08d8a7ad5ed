/*
 * Shows an opt-in terms screen with three parts: an explanation with HTML links, a web view
 * holding the terms text, and one positive agree button. The base content view calls
 * createSummaryView and createActionButtonsView to build these parts. setSummary, navigateToUrl
 * and goBack then depend on summaryView being the WebView made here. A tap on agree is forwarded
 * to whichever delegate was set last, and with no delegate the tap does nothing.
 */
package com.bridezo.pcapandroid.core.ui.addaccount.addaccountoptinterms

import android.content.Context
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.net.HttpUtils
import com.bridezo.pcapandroid.core.ui.contentview.PCContentView
import com.bridezo.pcapandroid.core.ui.webview.WebView
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils

class AddAccountOptInTermsContentView(context: Context) : PCContentView(context) {
    private var delegate: AddAccountOptInTermsContentViewDelegate? = null

    /**
     * The cast only works after createSummaryView has run. A summary view of any other type throws
     * ClassCastException.
     */
    private val summaryWebView: WebView
        get() = summaryView as WebView

    fun setDelegate(delegate: AddAccountOptInTermsContentViewDelegate?) {
        this.delegate = delegate
    }

    override fun setExplanation(explanation: CharSequence?) {
        super.setExplanation(explanation)
        // The base call runs first, then the text is set again so that links in the string become
        // tappable HTML links.
        TextViewUtils.setTextWithHtmlLinks(explanationView, explanation.toString(), null)
    }

    override fun createSummaryView() {
        summaryView = WebView(context, HttpUtils.getDefaultUserAgent(), true).apply {
            id = R.id.message_view_summary_view
            setPadding(
                horizontalScreenMargin,
                0,
                horizontalScreenMargin,
                0
            )
        }.also { wV -> wV.hideWebviewScrollbar() }
    }

    override fun setSummary(summary: CharSequence?) {
        // summary is cast to String?, so a CharSequence that is not a String, such as a Spanned,
        // throws here instead of loading.
        summaryWebView.loadData(StringUtils.htmlTextForWebView(summary as String?, 0), null, null)
    }

    override fun createActionButtonsView() {
        super.createActionButtonsView()
        addAction(
            StringUtils.getResourceString(R.string.add_account_optin_agree),
            null,
            0,
            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE
        ) {
            delegate?.actionButtonTapped()
        }
    }

    fun navigateToUrl(url: String) {
        // Sends a POST with an empty body, not a plain GET load.
        summaryWebView.postUrl(url, ByteArray(0))
    }

    fun goBack(): Boolean {
        // Passes back the web view's own answer, which the fragment uses to decide whether the
        // back press was consumed.
        return summaryWebView.goBack()
    }
}
