/*
 * Builds an account header whose content depends on the manual flag and on whether a firm name is
 * given: a logo image and a one-line bold title, and for non-manual accounts an optional subtitle
 * line and a firm-name row. When an image URL is given, setAccountInfo starts a download with this
 * view as listener; OnImageDownloadFinish resizes the bitmap and shows it through setLogo, which
 * hides the title for non-manual accounts. onDetachedFromWindow cancels a pending download and
 * clears the cache's downloading flag for that URL. Each setAccountInfo call appends its rows
 * after any children already present.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.BitmapUtils;
import com.bridezo.pcapandroid.core.util.ImageCacheUtils;
import com.bridezo.pcapandroid.core.util.PCColors;

public class PCAccountHeaderView extends LinearLayout implements BitmapUtils.OnImageDownloadFinishListener {
    /**
     * Set by setAccountInfo when an image URL is present and cleared in onDetachedFromWindow after
     * cancelling.
     */
    public WebServiceTask downloadTask;
    public ImageView imageView;
    public String imageUrl;
    public boolean isManual;
    public DefaultTextView titleView;
    public boolean mForceLogoLeftAlign;

    public PCAccountHeaderView(Context context) {
        this(context, false);
    }

    public PCAccountHeaderView(Context context, boolean forceLogoLeftAlign) {
        super(context);
        mForceLogoLeftAlign = forceLogoLeftAlign;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(PCColors.defaultBackgroundColor());
    }

    @Override
    public void onDetachedFromWindow() {
        if (getContext() != null) {
            if (downloadTask != null) {
                // Only a task still running needs its URL's downloading flag reset before
                // cancelling; the reference is dropped either way, so a later detach does not
                // cancel it again.
                if (!downloadTask.isCancelled()) {
                    ImageCacheUtils.setImageDownloadingStatus(imageUrl, false);
                    downloadTask.cancel(true);
                }
                downloadTask = null;
            }
        }
        super.onDetachedFromWindow();
    }

    public void setAccountInfo(String title, String imageUrl, boolean isManual, String firmName) {
        // Passing a null subtitle means no subtitle row is added.
        setAccountInfo(title, null, imageUrl, isManual, firmName);
    }

    public void setAccountInfo(String title, String subtitle, String imageUrl, boolean isManual, String firmName) {
        Context context = getContext();
        Resources resources = getResources();
        // The int cast drops fractional pixels and halfMargin uses integer division, e.g. a 15.5px
        // gutter gives margin 15 and halfMargin 7.
        int margin = (int) resources.getDimension(R.dimen.gutter);
        int halfMargin = margin/2;
        int minHeight = (int) resources.getDimension(R.dimen.datagrid_image_height);

        // Top and bottom padding are twice the side padding.
        setPadding(margin, margin * 2, margin, margin * 2);
        this.imageUrl = imageUrl;
        this.isManual = isManual;

        // Logo
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Logo and title share this minimum height so the header is at least one image row tall
        // whichever is shown.
        imageView.setMinimumHeight(minHeight);

        // Account Title
        titleView = new DefaultTextView(context);
        titleView.setEllipsize();
        titleView.setLines(1);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setBold(true);
        titleView.setText(title);
        titleView.setMinimumHeight(minHeight);

        if (this.isManual) {
            titleView.setLeft(0);
        }

        // Manual accounts show logo and title side by side; subtitle and firmName are not used in
        // this branch.
        if (this.isManual) {
            LinearLayout innerView = new LinearLayout(context);
            innerView.setOrientation(LinearLayout.HORIZONTAL);
            innerView.setPadding(margin, 0, margin, halfMargin);
            innerView.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            innerView.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(innerView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            if (!TextUtils.isEmpty(this.imageUrl)) {
                setLogo(null); // clear previous logo
                // The returned task is kept so detaching can cancel it; the bitmap comes back
                // through OnImageDownloadFinish.
                downloadTask = BitmapUtils.downloadImageBitmap(this.imageUrl, this);
            }
        } else {
            // A firm account needs a non-null, non-empty firm name; it, or forced left alignment,
            // stacks a left-aligned logo above the title.
            boolean isFirmAccount = firmName != null && !firmName.isEmpty();
            if (isFirmAccount || mForceLogoLeftAlign) {
                imageView.setPadding(margin, 0, 0, halfMargin);
                addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

                titleView.setPadding(margin, 0, margin, halfMargin);
                addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            } else {
                // In the centered layout the full-width logo starts hidden and only appears once a
                // downloaded bitmap arrives.
                imageView.setVisibility(View.GONE);
                imageView.setPadding(margin, 0, margin, halfMargin);
                addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                titleView.setPadding(margin, halfMargin, margin, halfMargin);
                titleView.setGravity(Gravity.CENTER);
                addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }

            if (!TextUtils.isEmpty(this.imageUrl)) {
                setLogo(null); // clear previous logo
                downloadTask = BitmapUtils.downloadImageBitmap(this.imageUrl, this);
            } else {
                // Without a URL the logo never shows and the title stays as the header's label.
                imageView.setVisibility(View.GONE);
            }

            // Subtitle
            if (subtitle != null && !subtitle.isEmpty()) {
                DefaultTextView subtitleView = new DefaultTextView(context);
                subtitleView.setPadding(margin, 0, margin, 0);
                subtitleView.setEllipsize();
                subtitleView.setLines(1);
                subtitleView.setSmallTextSize();
                subtitleView.setText(subtitle);
                addView(subtitleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }

            // Firm Name
            if (isFirmAccount) {
                // The firm row pairs a home icon with the small, single-line firm name, centered
                // vertically.
                LinearLayout innerView = new LinearLayout(context);
                innerView.setOrientation(LinearLayout.HORIZONTAL);
                innerView.setGravity(Gravity.CENTER_VERTICAL);
                innerView.setPadding(margin, 0, margin, 0);

                ImageView firmIndicator = new ImageView(context);
                firmIndicator.setImageResource(R.drawable.icon_firmhome);
                innerView.addView(firmIndicator, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                DefaultTextView firmNameView = new DefaultTextView(context);
                firmNameView.setPadding(margin, 0, margin, 0);
                firmNameView.setEllipsize();
                firmNameView.setLines(1);
                firmNameView.setSmallTextSize();
                firmNameView.setText(firmName);
                innerView.addView(firmNameView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                addView(innerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private void setLogo(Bitmap logo) {
        // For non-manual accounts a real logo replaces the title; manual accounts keep both side
        // by side; a null logo clears the image and leaves the title as it is.
        if (logo != null && !isManual) {
            titleView.setVisibility(View.GONE);
        }
        imageView.setImageBitmap(logo);
    }

    @Override
    public void OnImageDownloadFinish(Bitmap originalImage) {
        // A null download result changes nothing, so the title stays and a logo that was hidden
        // stays hidden.
        if (originalImage != null) {
            Bitmap resizedLogo = BitmapUtils.resizeImageForDataGrid(getContext(), originalImage);

            // Visibility must be set here because the centered layout added the logo as GONE.
            imageView.setVisibility(View.VISIBLE);
            setLogo(resizedLogo);
        }
    }
}
