package com.bridezo.pcapandroid.core.ui.messages;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.messages.UserMessage;
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.core.ui.contentview.PCContentView;
import com.bridezo.pcapandroid.core.ui.webview.WebView;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;

/**
 * User Message view.
 */
public class BaseUserMessageView extends PCContentView {
    /**
     * addActionButtons() reads this field and needs it non-null. The constructor that takes a
     * message assigns it.
     */
    public UserMessage userMessage;
    public BaseUserMessageViewDelegate delegate = null;

    /**
     * Interface to support basic behaviors
     */
    public interface BaseUserMessageViewDelegate {
        /**
         * Action button click
         * @param title Button title
         * @param buttonView ActionButton
         */
        void onBaseUserMessageViewActionClick(String title, ActionButton buttonView);
    }

    /**
     * Subclasses can override to configure the user message and ui components.
     */
    public void initializeUserMessage() {
    }

    /**
     * Setter method
     * @param delegate BaseUserMessageViewDelegate
     */
    public void setDelegate(BaseUserMessageViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Constructor.
     * @param context
     */
    public BaseUserMessageView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     * @param context
     * @param message
     */
    public BaseUserMessageView(Context context, UserMessage message) {
        super(context);
        this.userMessage = message;
    }

    /**
     * Overrides the parent implementation to create a webview for the title.
     */
    @Override
    public void createTitleView() {
        // Because the title becomes a web view, setTitleLabelString() has no effect on it. Use
        // setTitle() instead.
        createTitleWebView();
    }

    /**
     * Creates a webview to hold the message's title.
     */
    public void createTitleWebView() {
        // Unlike the base text title, this web view is not hidden at creation. It stays visible
        // until setTitle() receives an empty title.
        titleView = createTextWebView();
        titleView.setId(R.id.message_view_title_view);
        titleView.setPadding(
                getHorizontalScreenMargin(),
                startContentY(),
                getHorizontalScreenMargin(),
                getVerticalPadding());
    }

    /**
     * Overrides the parent implementation to create a webview for the summary.
     */
    @Override
    public void createSummaryView() {
        createSummaryWebView();
    }

    /**
     * Creates a webview to hold the message's summary.
     */
    public void createSummaryWebView() {
        summaryView = createTextWebView();
        summaryView.setVisibility(View.VISIBLE);
        summaryView.setId(R.id.message_view_summary_view);
        summaryView.setPadding(
                getHorizontalScreenMargin(),
                0,
                getHorizontalScreenMargin(),
                0);
    }

    /**
     * Creates a new instance of WebView.
     * @return WebView
     */
    public WebView createTextWebView(){
        WebView webView =  new WebView(getContext(), HttpUtils.getDefaultUserAgent());
        webView.setupComponentWebView();
        return webView;
    }

    /**
     * Override the parent implementation to apply correct styling for the title text.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView instanceof WebView) {
            if (!TextUtils.isEmpty(title)) {
                // The PC flavor wraps the title in bold tags and passes 19. Other flavors pass the
                // plain title with 16.
                String htmlText = (FlavorUtils.isPC()) ?
                        StringUtils.htmlTextForWebView("<b>" + title + "</b>", 19, true, 0) :
                        StringUtils.htmlTextForWebView("" + title, 16, true, 0);
                ((WebView) titleView).loadData(htmlText, "text/html", "utf-8");
            }
            // Null or empty hides the title without loading anything, so earlier content stays in
            // the hidden view.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        } else {
            super.setTitle(title);
        }
     }

    /**
     * Override the parent implementation to apply correct styling for the summary text.
     */
    @Override
    public void setSummary(CharSequence summary) {
        if (summaryView instanceof WebView) {
            if (!TextUtils.isEmpty(summary)) {
                ((WebView) summaryView).loadData(
                        StringUtils.htmlTextForWebView((String) summary, 0), null, null);
            }
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        } else {
            super.setSummary(summary);
        }
    }

    /**
     * Adds action buttons.
     */
    public void addActionButtons() {
        // A null action list adds no buttons.
        if (userMessage.action != null) {
            for (int i = 0; i < userMessage.action.size(); i++) {
                final UserMessageAction messageAction = userMessage.action.get(i);
                final Uri uri = userMessage.getActionUri(messageAction);
                NavigationCode navigationCode = AppNavigationUtils.navigationCodeForUri(uri);
                // Actions mapping to no screen are skipped, but i still counts them. For example,
                // with actions [A with no screen, B], B gets index 1, the default style and a top
                // margin.
                if (navigationCode != NavigationCode.AppNavigationScreenNone) {
                    final String title = messageAction.label;
                    // A positive type gets the primary style and any other type the neutral style,
                    // so only the action at index 0 is styled as primary.
                    addAction(title, uri, i, i == 0 ?
                            ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE : ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT,
                            new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The delegate is read at click time, so it may be set after
                                    // the buttons are added.
                                    if(delegate != null) {
                                        delegate.onBaseUserMessageViewActionClick(title, (ActionButton)view);
                                    }
                                }
                            });
                }
            }
        }
    }
}
