package com.bridezo.pcapandroid.core.ui.messages;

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
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.webview.WebView;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.ImageCacheUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

/**
 * UI component for a modal dialog.
 */
public class BaseContentView extends RelativeLayout {
    /**
     * Modal scroll view.
     */
    public RelativeLayout scrollingContentLayout;
    /**
     * Container for the resource view, placed between the explanation and the summary.
     */
    public RelativeLayout resourceContentLayout;
    /**
     * Explanation label.
     */
    public DefaultTextView explanationView;
    /**
     * Optional image progress bar.
     */
    public PCProgressBar imageProgressBar;
    /**
     * Optional resource view; can be an image or another view.
     */
    public View resourceView;
    /**
     * Optional summary view; can be a static text view, a scrolling text view, or a web view.
     */
    public View summaryView;
    /**
     * Action buttons view.
     */
    public LinearLayout actionsLayout;
    /**
     * Dialog title view.
     */
    public View titleView;
    /**
     * Loader spinner.
     */
    private PCProgressBar loadingView;

    /**
     * Image download complete listener.
     */
    public ImageCacheUtils.ImageDownloadListener mImageDownloadCompleteListener = new ImageCacheUtils.ImageDownloadListener() {
        // This assumes resourceView is an ImageView by the time the download finishes.
        // createResourceImageView() ensures this before it starts the download.
        @Override
        public void onImageDownloadComplete(Bitmap bitmap) {
            if (imageProgressBar != null) {
                imageProgressBar.animate(false);
            }
            ((ImageView) resourceView).setImageBitmap(bitmap);
            resourceView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Constructor.
     *
     * @param context
     */
    public BaseContentView(Context context) {
        super(context);
        setId(R.id.message_view);
        setupUI();
    }

    /***
     *  Called when this view is removed from its window.
     */
    @Override
    public void onDetachedFromWindow() {
        // While detached, createResourceImageView(String) passes null to the download.
        detachedImageDownloadCompleteListener = mImageDownloadCompleteListener;
        mImageDownloadCompleteListener = null;
        super.onDetachedFromWindow();
    }

    private ImageCacheUtils.ImageDownloadListener detachedImageDownloadCompleteListener;

    /***
     *  Called when this view is attached to a window; restores the listener dropped on detach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mImageDownloadCompleteListener == null) {
            mImageDownloadCompleteListener = detachedImageDownloadCompleteListener;
        }
    }

    /**
     * UI setup method.
     */
    public void setupUI() {
        ViewUtils.setDefaultBackgroundColor(this);

        // loading progress bar
        createLoaderView();

        LayoutParams layoutParams;
        ScrollView scrollView = new ScrollView(getContext());
        ViewUtils.setDefaultBackgroundColor(scrollView);
        scrollView.setId(R.id.message_view_scroll_view);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        scrollViewParams.alignWithParent = true;
        addView(scrollView, scrollViewParams);

        // scolling content starts with a relative layout; each scrolling content containers get added to it
        scrollingContentLayout = new RelativeLayout(getContext());
        // No child of the scrolling content, including web views and action buttons, can take
        // focus.
        scrollingContentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        ViewUtils.setDefaultBackgroundColor(scrollingContentLayout);
        scrollView.addView(scrollingContentLayout,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // dialog title
        createTitleView();
        // The title must be created and added, with its id set, before the explanation view. The
        // explanation's BELOW rule reads titleView's id.
        addTitleView();

        // explanation view placed under the title view
        createExplanationView();
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A subclass may leave titleView null. In that case the explanation is pinned to the top
        // instead.
        if (titleView != null) {
            layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.alignWithParent = true;
        }
        scrollingContentLayout.addView(explanationView, layoutParams);

        // place the resource content (image, web view, etc.) under the explanation view
        createResourceContentView();
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the resource container gets a bottom margin. It separates the image from the
        // summary.
        layoutParams.setMargins(0, 0, 0, getVerticalPadding());
        // The content is one chain: title, explanation, resource, summary, actions. Each link is
        // anchored BELOW the previous view's id. A GONE link is skipped by RelativeLayout, which
        // follows that view's own BELOW rule instead.
        layoutParams.addRule(RelativeLayout.BELOW, explanationView.getId());
        scrollingContentLayout.addView(resourceContentLayout, layoutParams);

        // place summary under the resource view
        createSummaryView();
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, resourceContentLayout.getId());
        scrollingContentLayout.addView(summaryView, layoutParams);

        // place action buttons under the summary view
        createActionButtonsView();
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, summaryView.getId());
        scrollingContentLayout.addView(actionsLayout, layoutParams);
    }

    /**
     * Creates the loading view.
     */
    public void createLoaderView() {
        loadingView = new PCProgressBar(getContext());
        // The loader starts stopped and is only run through displayLoader().
        loadingView.animate(false);
        // The 150 x 150 size is in raw pixels, not dp. It does not scale with screen density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.alignWithParent = true;
        addView(loadingView, params);
    }

    /**
     * Controls the display of the loading view.
     *
     * @param turnOn Display or hide the loading view.
     */
    public void displayLoader(boolean turnOn) {
        // loadingView is only set by createLoaderView(). A subclass overriding that method may
        // leave it null.
        if (loadingView != null) {
            loadingView.bringToFront();
            loadingView.animate(turnOn);
        }
    }

    /**
     * Creates the title view.
     */
    public void createTitleView() {
        createTitleTextView();
    }

    /**
     * Creates a static text view to hold the message's title.
     */
    public void createTitleTextView() {
        titleView = new DefaultTextView(getContext(), false);
        titleView.setVisibility(View.GONE);
        titleView.setId(R.id.message_view_title_view);
        TextViewUtils.applyScreenTitleAttributes((DefaultTextView) titleView);
        titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        ((DefaultTextView) titleView).setPadding(
                getHorizontalScreenMargin(),
                startContentY(),
                getHorizontalScreenMargin(),
                getVerticalPadding());
    }

    /**
     * Adds the title view to the modal's UI hierarchy. Subclasses should override to change
     * the title view's position.
     */
    public void addTitleView() {
        if (titleView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.alignWithParent = true;
            scrollingContentLayout.addView(titleView, layoutParams);
        }
    }

    /**
     * Set the label text of the title view.
     *
     * @param title
     */
    public void setTitleLabelString(String title) {
        // This acts only when titleView is a DefaultTextView. A web-view title from a subclass is
        // left untouched. A null title keeps the old text but hides the view. An empty title
        // clears and hides it.
        if (titleView instanceof DefaultTextView) {
            if (title != null) {
                ((DefaultTextView) titleView).setText(title);
            }
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Get the title view.
     *
     * @return View
     */
    public View getTitleView() {
        return this.titleView;
    }

    /**
     * Creates a static text view.
     */
    public void createExplanationView() {
        // set explanation text
        explanationView = new DefaultTextView(getContext(), false);
        explanationView.setVisibility(View.GONE);
        explanationView.setId(R.id.message_view_explanation_view);
        TextViewUtils.applyScreenContentAttributes(explanationView);
        explanationView.setPadding(
                getHorizontalScreenMargin(),
                0,
                getHorizontalScreenMargin(),
                getVerticalPadding());
    }

    /**
     * Set the label text of the explanation view.
     *
     * @param explanation The explanation string.
     */
    public void setExplanationLabelText(String explanation) {
        // Null and empty both clear the text and hide the view, so no blank padded gap remains.
        if (TextUtils.isEmpty(explanation)) {
            explanationView.setText("");
            explanationView.setVisibility(View.GONE);
        } else {
            explanationView.setText(explanation);
            explanationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get the image view height. Subclasses can override to change the default.
     *
     * @return int
     */
    public int getResourceHeight() {
        // 160 dp is converted to pixels. For example, it is 320 px at a density of 2.0.
        return UIUtils.dpToPixel(getContext(), 160);
    }

    /**
     * Creates the container for the resource view part of the modal; it will contains
     * the object drawn between the explanation view and the summary views.
     */
    public void createResourceContentView() {
        resourceContentLayout = new RelativeLayout(getContext());
        resourceContentLayout.setVisibility(View.GONE);
        ViewUtils.setDefaultBackgroundColor(resourceContentLayout);
        resourceContentLayout.setId(R.id.message_view_resource_view);
        resourceContentLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Creates an image view for the resource.
     */
    public void createResourceImageView() {
        // Only the first call builds the image view and spinner. Later calls keep the existing
        // resourceView and leave the container's visibility as it is.
        if (resourceView == null) {
            Context context = getContext();

            resourceContentLayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResourceHeight());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            resourceView = new ImageView(context);
            ((ImageView) resourceView).setAdjustViewBounds(true);
            resourceContentLayout.addView(resourceView, layoutParams);

            // progress bar while the image is downloading
            layoutParams = new RelativeLayout.LayoutParams(150, 150);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageProgressBar = new PCProgressBar(context);
            // The spinner runs from creation until a download completes or a drawable is supplied.
            imageProgressBar.animate(true);
            resourceContentLayout.addView(imageProgressBar, layoutParams);
        }
    }

    /**
     * Creates an image view for the resource. The image will be downloaded from the given url.
     *
     * @param imagePath The url of the image.
     */
    public void createResourceImageView(String imagePath) {
        createResourceImageView();
        ImageCacheUtils.downloadImage(imagePath, mImageDownloadCompleteListener);
    }

    /**
     * Creates an image view for the resource.
     *
     * @param imageDrawable Display the given image.
     */
    public void createResourceImageView(Drawable imageDrawable) {
        createResourceImageView();
        // A null drawable leaves the image empty and the spinner running.
        if (imageDrawable != null) {
            ((ImageView) resourceView).setImageDrawable(imageDrawable);
            imageProgressBar.animate(false);
        }
    }

    /**
     * Creates a web view for the summary. Subclasses can override to change content type.
     */
    public void createSummaryView() {
        summaryView = new WebView(getContext(), HttpUtils.getDefaultUserAgent());
        // Unlike the title, explanation and resource parts, the summary starts visible.
        summaryView.setVisibility(View.VISIBLE);
        summaryView.setId(R.id.message_view_summary_view);
        ((WebView) summaryView).hideWebviewScrollbar();
        ((WebView) summaryView).disableWebViewHardwareAcceleration();
        ((WebView) summaryView).getWebViewClient().setShouldHideWebViewOnPageStart(false);
        summaryView.setPadding(
                getHorizontalScreenMargin(),
                0,
                getHorizontalScreenMargin(),
                0);
    }

    /**
     * Creates a empty layout to hold button views.
     */
    public void createActionButtonsView() {
        actionsLayout = new LinearLayout(getContext());
        actionsLayout.setId(R.id.message_view_actions_view);
        actionsLayout.setOrientation(LinearLayout.VERTICAL);
        actionsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int hPadding = getHorizontalScreenMargin();
        int vPaddingAroundGroup = ViewUtils.verticalGroupingOuterPadding(getContext());
        int vPaddingAroundButton = ViewUtils.verticalGroupingInnerPadding(getContext());
        // The top gets the outer grouping padding and the bottom the smaller inner padding. The
        // space between buttons comes from each button's own top margin.
        actionsLayout.setPadding(
                hPadding,
                vPaddingAroundGroup,
                hPadding,
                vPaddingAroundButton);
    }

    /**
     * Convenience method for creating buttons.
     *
     * @param title    The string to display within the button.
     * @param uri      The uri for the button.
     * @param index    The index of the button.
     * @param type     ButtonStyleType
     */
    public ActionButton addAction(String title, Uri uri, int index, ButtonUtils.ButtonStyleType type, View.OnClickListener listener) {
        ActionButton button = createActionButton(getContext(), title, uri, index, type, listener);

        // This copies the width and height the button already carries. getLayoutParams() must be
        // non-null after ActionButton is constructed.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(button.getLayoutParams());
        layoutParams.setMargins(
                getHorizontalScreenMargin(),
                index == 0 ? 0 : getVerticalPadding(),
                getHorizontalScreenMargin(),
                0);
        actionsLayout.addView(button, layoutParams);

        return button;
    }

    /**
     * Creates an action button with an optional info button.
     *
     * @param title                 Title of the button.
     * @param uri                   Action Uri
     * @param index                 Index of the button.
     * @param type                  ButtonStyleType
     * @param listener              View.OnClickListener
     * @param infoButtonClickListener  OnClickListener for the info button
     * @return ActionButton
     */
    public ActionButton addAction(String title, Uri uri, int index, ButtonUtils.ButtonStyleType type, View.OnClickListener listener,
                                  View.OnClickListener infoButtonClickListener) {
        Context context = getContext();
        // This row is a RelativeLayout, so the button can be centered and the info button placed
        // to its right.
        RelativeLayout linearLayout = new RelativeLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ActionButton buttonView = createActionButton(context, title, uri, index, type, listener);
        // A generated id is needed because the info button's RIGHT_OF rule refers to it.
        buttonView.setId(ViewUtils.generateViewId());

        // LayoutParams here resolves to RelativeLayout.LayoutParams, since this class extends
        // RelativeLayout. The button has a fixed width so that centering keeps it in place whether
        // or not an info button is added.
        LayoutParams layoutParams = new LayoutParams(ButtonUtils.defaultRectButtonWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.addView(buttonView, layoutParams);

        if (infoButtonClickListener != null) {
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, buttonView.getId());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.gutter);

            ImageButton buttonInfo = ButtonUtils.infoButton(context);
            buttonInfo.setOnClickListener(infoButtonClickListener);
            linearLayout.addView(buttonInfo, layoutParams);
        }

        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the single-button addAction, this row has no horizontal margins. Only the first
        // index skips the top margin.
        relativeLayoutParams.setMargins(0, index == 0 ? 0 : getVerticalPadding(), 0, 0);
        actionsLayout.addView(linearLayout, relativeLayoutParams);

        return buttonView;
    }

    /**
     * Creates an Action Button.
     * @param context Context
     * @param title Title
     * @param uri Action Uri
     * @param index Index
     * @param type Button style type
     * @param listener Click listener
     * @return ActionButton
     */
    public static ActionButton createActionButton(Context context, String title, Uri uri, int index, ButtonUtils.ButtonStyleType type, View.OnClickListener listener) {
        ActionButton button = new ActionButton(context, title, uri, index, type);
        // With a null listener, the button gets no click listener at all.
        if (listener != null) {
            button.setOnClickListener(listener);
        }

        return button;
    }

    /**
     * Get the vertical position where the scrollable content can start.
     *
     * @return int
     */
    public int startContentY() {
        return ViewUtils.startContentY(getContext());
    }

    /**
     * Getter method.
     *
     * @return int
     */
    public int getVerticalPadding() {
        return ViewUtils.verticalGroupingInnerPadding(getContext());
    }

    /**
     * Getter method.
     *
     * @return int
     */
    public int getHorizontalScreenMargin() {
        // This is two gutters. For example, a gutter of 8 px gives 16 px.
        return this.getContext().getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
    }
}
