/*
 * Builds a scrolling message screen stacked top to bottom: title, explanation, an optional
 * resource area (image, video or web page), summary, and a column of action buttons. The
 * constructor runs setupUI, which first creates every section and then adds each one to the inner
 * layout, positioned BELOW the previous section by view id. Callers then fill sections through the
 * setters, which also toggle visibility. All resource setters share the single resourceView slot,
 * which keeps only the first view placed in it. An image given by URL is downloaded through
 * ImageCacheUtils and delivered to imageDownloadListener, which is parked while the view is
 * detached from the window and restored on attach.
 */
package com.bridezo.pcapandroid.core.ui.contentview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.messages.UserMessageResource;
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.messages.ActionButton;
import com.bridezo.pcapandroid.core.ui.webview.WebView;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.ImageCacheUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

/**
 * Message View for Messages screens.
 */
public class PCContentView extends RelativeLayout {
    
    /**
     * Web view used by createResourceVideoView; it sets the wrapped webView's initial scale to 100
     * percent so the video markup starts at that zoom.
     */
    public static class VideoWebView extends WebView {
        public VideoWebView(Context context, String sUserAgent) {
            super(context, sUserAgent);
            webView.setInitialScale(100);
        }
    }

    /**
     * Holds every section inside the ScrollView; the sections are laid out relative to each other
     * by id within this layout.
     */
    public RelativeLayout scrollingContentLayout;
    public View titleView;
    public DefaultTextView explanationView;
    public RelativeLayout resourceContentLayout;
    /**
     * Stays null until the first resource is set; while it is non-null, every other resource
     * setter leaves the resource area unchanged.
     */
    public View resourceView;
    public View summaryView;
    public LinearLayout actionsLayout;

    /**
     * Created only by the image path (createResourceImageView); otherwise it stays null and
     * displayLoader does nothing.
     */
    public PCProgressBar resourceLoadingView;

    public PCContentView(Context context) {
        super(context);
        // The id is assigned before setupUI builds the children.
        setId(R.id.message_view);
        setupUI();
    }

    /* View Lifecycle */

    @Override
    public void onDetachedFromWindow() {
        // While detached, setResource(String) hands downloadImage a null listener.
        detachedImageDownloadListener = imageDownloadListener;
        // The listener is parked in detachedImageDownloadListener rather than dropped, so
        // onAttachedToWindow can put it back.
        imageDownloadListener = null;
        super.onDetachedFromWindow();
    }

    /**
     * Holds the download listener while the view is detached from the window.
     */
    private ImageCacheUtils.ImageDownloadListener detachedImageDownloadListener;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores only when the field is still null, so a listener assigned to the public field
        // while detached is kept rather than overwritten.
        if (imageDownloadListener == null) {
            imageDownloadListener = detachedImageDownloadListener;
        }
    }

    /* Creating View Contents */

    public void setupUI() {
        ViewUtils.setDefaultBackgroundColor(this);

        LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollViewParams.addRule(ALIGN_PARENT_TOP);
        scrollViewParams.alignWithParent = true;

        ScrollView scrollView = new ScrollView(getContext());
        ViewUtils.setDefaultBackgroundColor(scrollView);
        scrollView.setId(R.id.message_view_scroll_view);
        addView(scrollView, scrollViewParams);

        scrollingContentLayout = new RelativeLayout(getContext());
        // No descendant, including the action buttons and any web view, can take focus.
        scrollingContentLayout.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        ViewUtils.setDefaultBackgroundColor(scrollingContentLayout);
        scrollView.addView(scrollingContentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // create and add views in order (top to bottom)
        createTitleView();
        // Every create call runs before any add call because the add methods read the ids of other
        // sections, and addExplanationView checks whether titleView exists; adding before creating
        // would hit null views.
        createExplanationView();
        createResourceContentView();
        createSummaryView();
        createActionButtonsView();

        // Each add places its section BELOW the previous one: explanation under title, resource
        // under explanation, summary under resource, actions under summary.
        addTitleView();
        addExplanationView();
        addResourceContentView();
        addSummaryView();
        addActionButtonsView();
    }

    /* Message Title View */

    public void createTitleView() {
        createTitleTextView();
    }

    public void createTitleTextView() {
        // titleView is typed as View; setTitle checks instanceof DefaultTextView, so replacing it
        // with another view type makes setTitle do nothing.
        titleView = new DefaultTextView(getContext(), false);
        titleView.setVisibility(GONE);
        titleView.setId(R.id.message_view_title_view);
        TextViewUtils.applyScreenTitleAttributes((DefaultTextView)titleView);
        ((DefaultTextView)titleView).setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // Top padding is the screen's content start offset, so the title clears whatever sits
        // above the content; the bottom padding spaces it from the explanation.
        titleView.setPadding(getHorizontalScreenMargin(), startContentY(), getHorizontalScreenMargin(), getVerticalPadding());
    }

    public void addTitleView() {
        // With no title view, nothing is added here and addExplanationView pins the explanation to
        // the top instead.
        if(titleView != null) {
            LayoutParams titleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.addRule(ALIGN_PARENT_TOP);
            titleParams.alignWithParent = true;
            scrollingContentLayout.addView(titleView, titleParams);
        }
    }

    public void setTitle(CharSequence title) {
        if (titleView instanceof DefaultTextView) {
            // A null title keeps the old text but still hides the view, because TextUtils.isEmpty
            // treats null as empty; an empty string replaces the text and hides it.
            if (title != null) {
                ((DefaultTextView)titleView).setText(title);
            }

            titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        }
    }

    public View getTitleView() {
        return titleView;
    }

    /* Message Explanation View */

    public void createExplanationView() {
        explanationView = new DefaultTextView(getContext(), false);
        explanationView.setVisibility(GONE);
        explanationView.setId(R.id.message_view_explanation_view);
        TextViewUtils.applyScreenContentAttributes(explanationView);
        explanationView.setPadding(getHorizontalScreenMargin(), 0, getHorizontalScreenMargin(), getVerticalPadding());
    }

    public void addExplanationView() {
        LayoutParams explanationParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Anchors below the title when there is one; otherwise the explanation sits at the top of
        // the scrolling layout.
        if(titleView != null) {
            explanationParams.addRule(RelativeLayout.BELOW, titleView.getId());
        } else {
            explanationParams.addRule(ALIGN_PARENT_TOP);
            explanationParams.alignWithParent = true;
        }
        scrollingContentLayout.addView(explanationView, explanationParams);
    }

    public void setExplanation(CharSequence explanation) {
        // Null and empty both clear the old text here, unlike setTitle and setSummary, which keep
        // the old text when given null.
        if(TextUtils.isEmpty(explanation)) {
            explanationView.setText("");
            explanationView.setVisibility(GONE); // hide the view so it doesn't take up blank space
        }
        else {
            explanationView.setText(explanation);
            explanationView.setVisibility(VISIBLE);
        }
    }

    /* Resource View */

    public int getResourceHeight() {
        // 160 dp converted to pixels; this is the fixed height setResource(View) gives every
        // resource view.
        return UIUtils.dpToPixel(getContext(), 160);
    }

    /**
     * Displays a downloaded resource image in the resource view and hides the loader.
     */
    public ImageCacheUtils.ImageDownloadListener imageDownloadListener = new ImageCacheUtils.ImageDownloadListener() {
        // Casts resourceView to ImageView, so it relies on the slot holding the ImageView made by
        // createResourceImageView, which setResource(String) ensures before starting the download.
        @Override
        public void onImageDownloadComplete(Bitmap bitmap) {
            // hide loading indicator
            displayLoader(false);
            // replace the image bitmap in the resource content layout
            ((ImageView) resourceView).setImageBitmap(bitmap);
            // make it visible
            resourceView.setVisibility(View.VISIBLE);
        }
    };

    public void createResourceContentView() {

        // create a layout for the resource image
        resourceContentLayout = new RelativeLayout(getContext());
        resourceContentLayout.setVisibility(GONE); // hidden until a resource is set
        ViewUtils.setDefaultBackgroundColor(resourceContentLayout);
        resourceContentLayout.setId(R.id.message_view_resource_view);
        resourceContentLayout.setPadding(0, 0, 0, 0);
    }

    public void addResourceContentView() {
        LayoutParams resourceViewContainerParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin supplies the gap between the resource area and the summary, which has
        // no top padding of its own.
        resourceViewContainerParams.setMargins(0,0,0,getVerticalPadding());
        resourceViewContainerParams.addRule(RelativeLayout.BELOW, explanationView.getId());
        scrollingContentLayout.addView(resourceContentLayout, resourceViewContainerParams);
    }

    public void setResource(View view) {
        // Full width, fixed 160 dp height, centred horizontally inside the resource layout.
        LayoutParams resourceViewParams =
            new LayoutParams(LayoutParams.MATCH_PARENT, getResourceHeight());
        resourceViewParams.addRule(CENTER_HORIZONTAL);
        setResource(view, resourceViewParams);
    }

    public void setResource(View view, LayoutParams layoutParams) {
        // First resource wins: after an image is set, a later video or web view is never added and
        // the call returns silently.
        if(resourceView == null) {
            resourceContentLayout.setVisibility(VISIBLE);
            resourceView = view;
            resourceContentLayout.addView(view, layoutParams);
        }
    }

    // default impl this can be overridden
    public void setImageViewResource(View parent, View resource, ViewGroup.LayoutParams layoutParams) {
        if(resourceView == null) {
            resourceContentLayout.setVisibility(VISIBLE);
            resourceView = resource;
            resourceContentLayout.addView(parent, layoutParams);
        }
    }

    public void createResourceImageView() {
        // The guard means repeated image setters reuse the same ImageView and never add a second
        // loader.
        if(resourceView == null) {
            ImageView imageView = new ImageView(getContext());
            // Lets the ImageView shrink its bounds to keep the image's aspect ratio within the 160
            // dp height.
            imageView.setAdjustViewBounds(true);
            setResource(imageView);

            /*
            * If there is a resource image returned from the server, this will
            * initially display a loader indicator, then will set its actual image later
            * using the custom ImageDownloadListener above, where this loader view will be
            * hidden.
            */
            addResourceLoadingView();
        }
    }

    /**
     * resource is HTML markup that is placed unchanged inside a center element and loaded into a
     * VideoWebView.
     */
    public void createResourceVideoView(String resource) {
        WebView webView = new VideoWebView(getContext(), HttpUtils.getDefaultUserAgent());

        // this wrapper centers the video in its container
        String tags = "<center>" + resource + "</center>";

        webView.loadData(tags, null, null);
        setResource(webView);
    }

    public void createResourceWebView(UserMessageResource userMessageResource) {
        WebView resourceWebView = new WebView(getContext(), HttpUtils.getDefaultUserAgent());
        resourceWebView.setupResourceWebView();

        // Stays 0 unless the resource's style map has a "max-width" entry.
        int maxWidth = 0;
        if (userMessageResource.jsonContent != null && userMessageResource.jsonContent.style != null && userMessageResource.jsonContent.style.containsKey("max-width")) {
            // The style value must be a plain integer string in dp, e.g. "300" becomes 300 and is
            // converted to pixels below; a value such as "300px" makes Integer.valueOf throw
            // NumberFormatException.
            maxWidth = Integer.valueOf(userMessageResource.jsonContent.style.get("max-width"));
        }

        String htmlTags = StringUtils.resourceHtmlTextForWebView(userMessageResource.url, UIUtils.dpToPixel(getContext(), maxWidth));

        resourceWebView.loadData(htmlTags, "text/html", "UTF-8");
        setResource(resourceWebView);
    }

    public void addResourceLoadingView() {
        // 150 by 150 raw pixels, not dp, centred over the image area.
        LayoutParams loadingLayoutParams = new LayoutParams(150, 150);
        loadingLayoutParams.addRule(CENTER_IN_PARENT);
        resourceLoadingView = new PCProgressBar(getContext());
        resourceContentLayout.addView(resourceLoadingView, loadingLayoutParams);
    }

    public void setResource(Drawable resourceDrawable) {
        // A null drawable is ignored; otherwise the ImageView and its loader are created if needed
        // and the drawable is shown immediately.
        if(resourceDrawable != null) {
            createResourceImageView();
            ((ImageView)resourceView).setImageDrawable(resourceDrawable);
        }
    }

    public void setResource(Bitmap resourceBitmap) {
        // A null bitmap is ignored; otherwise it is shown directly in the shared ImageView without
        // any download.
        if(resourceBitmap != null) {
            createResourceImageView();
            ((ImageView)resourceView).setImageBitmap(resourceBitmap);
        }
    }

    public void setResource(String resourceUrl) {
        if(resourceUrl != null) {
            // Creates the ImageView and loader, shows the loader, then starts the download;
            // imageDownloadListener later hides the loader and sets the bitmap.
            createResourceImageView();
            displayLoader(true);
            ImageCacheUtils.downloadImage(resourceUrl, imageDownloadListener);
        }
    }

    /* Message Summary View */
    public void createSummaryView() {
        createSummaryTextView();
    }

    public void createSummaryTextView() {
        summaryView = new DefaultTextView(getContext(), false);
        summaryView.setVisibility(GONE);
        summaryView.setId(R.id.message_view_summary_view);
        TextViewUtils.applyScreenContentAttributes(((DefaultTextView) summaryView));
        // No vertical padding: the gap above comes from the resource area's bottom margin, and the
        // actions layout's top padding provides the gap below.
        summaryView.setPadding(getHorizontalScreenMargin(), 0, getHorizontalScreenMargin(), 0);
    }

    public void addSummaryView() {
        LayoutParams summaryParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        summaryParams.addRule(RelativeLayout.BELOW, resourceContentLayout.getId());
        scrollingContentLayout.addView(summaryView, summaryParams);
    }

    public void setSummary(CharSequence summaryText) {
        // Same null rule as setTitle: null keeps the old text but hides the view, and an empty
        // string hides it too.
        if (summaryView instanceof DefaultTextView) {
            if (summaryText != null) {
                ((DefaultTextView)summaryView).setText(summaryText);
            }

            summaryView.setVisibility(TextUtils.isEmpty(summaryText) ? GONE : VISIBLE);
        }
    }

    /* Action Buttons */

    public void createActionButtonsView() {
        // Actions text
        actionsLayout = new LinearLayout(getContext());
        actionsLayout.setId(R.id.message_view_actions_view);

        // orientation
        actionsLayout.setOrientation(LinearLayout.VERTICAL);
        actionsLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // padding
        int paddingT = getHorizontalScreenMargin();
        // Values are passed in setPadding order (left, top, right, bottom): left and right get the
        // horizontal screen margin, top the outer grouping padding, bottom the inner grouping
        // padding.
        int paddingV = ViewUtils.verticalGroupingOuterPadding(getContext());
        int paddingB = getHorizontalScreenMargin();
        int paddingH = ViewUtils.verticalGroupingInnerPadding(getContext());
        actionsLayout.setPadding(paddingT, paddingV, paddingB, paddingH);
    }

    public void addActionButtonsView() {
        LayoutParams actionsParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        actionsParams.addRule(RelativeLayout.BELOW, summaryView.getId());
        scrollingContentLayout.addView(actionsLayout, actionsParams);
    }

    public void displayLoader(final boolean visible) {
        // Does nothing unless an image resource created the progress bar.
        if (resourceLoadingView != null) {
            resourceLoadingView.animate(visible);
        }
    }

    /**
     * Direct children of actionsLayout are affected, and the children of any container among them.
     */
    public void enableActions(final boolean enabled) {
        // Disable/Enable onscreen action buttons
        for(int ii = 0; ii < actionsLayout.getChildCount(); ii++) {
            View actionButton = actionsLayout.getChildAt(ii);
            actionButton.setEnabled(enabled);
            // Reaches only one level down, e.g. the container from the info-button addAction has
            // its action button and info button toggled along with it; views nested deeper keep
            // their state.
            if (actionButton instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) actionButton;
                for (int jj = 0; jj < container.getChildCount(); jj++) {
                    container.getChildAt(jj).setEnabled(enabled);
                }
            }
        }
    }

    public int startContentY() {
        return ViewUtils.startContentY(getContext());
    }

    public int getVerticalPadding() {
        return ViewUtils.verticalGroupingInnerPadding(getContext());
    }

    public int getHorizontalScreenMargin() {
        // Twice the gutter dimension, e.g. a 12 px gutter gives 24 px on each side.
        return getContext().getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
    }

    public int getActionButtonHorizontalPadding() {
        // This margin is added to the actions layout's own horizontal padding, so with a 12 px
        // gutter a button sits 24 + 24 = 48 px from each screen edge.
        return getHorizontalScreenMargin();
    }

    public ActionButton addAction(String actionText, Uri href, int index, ButtonUtils.ButtonStyleType styleType, View.OnClickListener listener) {
        ActionButton actionButton = createActionButton(getContext(), actionText, href, index, styleType, listener);

        // The width and height are copied from the layout params the ActionButton already carries.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(actionButton.getLayoutParams());
        // Index 0 gets no top margin and every other index gets the vertical padding, so the space
        // appears only between buttons; the index comes from the caller and is not checked against
        // the buttons already added.
        buttonLayoutParams.setMargins(getActionButtonHorizontalPadding(), index == 0 ? 0 : getVerticalPadding(), getActionButtonHorizontalPadding(), 0);

        actionsLayout.addView(actionButton, buttonLayoutParams);

        return actionButton;
    }

    /**
     * Variant with an optional info button: the action button is centred at the default
     * rectangular width inside a full-width container, and the info button sits to its right; the
     * action button, not the container, is returned.
     */
    public ActionButton addAction(String actionText, Uri href, int index, ButtonUtils.ButtonStyleType styleType, View.OnClickListener actionListener, View.OnClickListener infoListener) {
        Context context = getContext();

        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        ActionButton button = createActionButton(context, actionText, href, index, styleType, actionListener);
        // A generated id is required because the info button's RIGHT_OF rule anchors to it.
        button.setId(ViewUtils.generateViewId());

        LayoutParams buttonParams = new LayoutParams(ButtonUtils.defaultRectButtonWidth(context), FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(button, buttonParams);

        // Without an info listener, the container holds only the centred action button.
        if (infoListener != null) {
            LayoutParams infoParams = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            infoParams.addRule(RelativeLayout.RIGHT_OF, button.getId());
            infoParams.addRule(RelativeLayout.CENTER_VERTICAL);
            infoParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.gutter);

            ImageButton infoButton = ButtonUtils.infoButton(context);
            infoButton.setOnClickListener(infoListener);
            container.addView(infoButton, infoParams);
        }

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Only a top margin is set here; the fixed-width button is centred inside the full-width
        // container, so no horizontal margin is applied.
        containerParams.setMargins(0, index == 0 ? 0 : getVerticalPadding(), 0, 0);

        actionsLayout.addView(container, containerParams);

        return button;
    }

    public static ActionButton createActionButton(Context context, String actionButtonText, Uri href, int index, ButtonUtils.ButtonStyleType styleType, View.OnClickListener listener) {
        ActionButton actionButton = new ActionButton(context, actionButtonText, href, index, styleType);
        // A null listener leaves the button without a click listener.
        if(listener != null) {
            actionButton.setOnClickListener(listener);
        }
        return actionButton;
    }
}
