/*
 * A list row that shows a remote image in a left-hand frame, with a small spinner over it, and a
 * text label to its right. setImage decides whether to hide the image, keep the current one or
 * replace it. When it replaces the image, it cancels any pending download, clears the downloading
 * flag for the old URL in ImageCacheUtils, and starts a new download that reports back to this
 * row. OnImageDownloadFinish then resizes and shows the bitmap, or clears it, and hides the
 * spinner. imageUrl and downloadTask record the request that is currently in flight.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.BitmapUtils;
import com.bridezo.pcapandroid.core.util.ImageCacheUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;

public class RemoteImageListItem extends LinearLayout implements BitmapUtils.OnImageDownloadFinishListener {
    public DefaultTextView titleLabel;
    public ImageView imageView;
    public ProgressBar progressBar;
    public FrameLayout imageContainer;
    /**
     * URL currently shown or being downloaded; null means the row has no image.
     */
    public String imageUrl;
    /**
     * A value of 0 (fully transparent, which would not change the image) means no tint; -1 is
     * opaque white. The tint is applied or cleared only when this value changes.
     */
    public int imageColor = 0;
    /**
     * Task for the download in flight, or null. It is cancelled and replaced whenever the URL
     * changes.
     */
    public WebServiceTask downloadTask;

    public RemoteImageListItem(Context context) {
        super(context);
        Resources resources = context.getResources();
        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);

        setBackground(new DefaultSelector());
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
        // The left and bottom padding are twice the gutter, while the top and right use a single
        // gutter.
        setPadding(2 * gutter, gutter, gutter, 2 * gutter);

        imageContainer = new FrameLayout(context);
        // Width 0 with weight 1 here, and weight 3 on the label, splits the free width one to
        // three. For example, 400px left after the label margin gives 100px for the image and
        // 300px for the label.
        LinearLayout.LayoutParams chickletContainerParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        addView(imageContainer, chickletContainerParams);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        imageContainer.addView(imageView, imageParams);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // The spinner reuses the image's centred params, so it sits over the same spot in the
        // frame while the download runs.
        imageContainer.addView(progressBar, imageParams);

        titleLabel = new DefaultTextView(context);
        titleLabel.setListLabelTextSize();
        LinearLayout.LayoutParams titleLabelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3);
        titleLabelParams.setMargins(gutter, 0, 0, 0);
        titleLabelParams.gravity = Gravity.CENTER_VERTICAL;
        addView(titleLabel, titleLabelParams);
    }

    public void setText(CharSequence text) {
        titleLabel.setText(text);
    }

    public void setImage(String imageUrl) {
        setImage(imageUrl, 0);
    }

    public void setImage(String imageUrl, int imageColor) {
        // The filter is touched only when the colour differs from the stored one, so rebinding
        // with the same colour does no work.
        if (imageColor != this.imageColor) {
            this.imageColor = imageColor;
            if (imageColor != 0) {
                imageView.setColorFilter(imageColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                imageView.clearColorFilter();
            }
        }

        // A null URL with no previous URL just hides the frame. A null URL after a real one falls
        // through, so the old download is cancelled and the image is cleared.
        if (imageUrl == null) {
            if (this.imageUrl == null) {
                imageContainer.setVisibility(GONE);
                return;
            }
        } else {
            imageContainer.setVisibility(VISIBLE);
            // For the same URL the frame is made visible again but no new download starts, so a
            // bitmap that is already loaded or still loading is kept.
            if (imageUrl.equals(this.imageUrl)) {
                return;
            }
        }
        // The old URL's downloading flag is cleared only when the task was still live. The field
        // is nulled either way so a finished task is not cancelled twice.
        if (downloadTask != null) {
            if (!downloadTask.isCancelled()) {
                ImageCacheUtils.setImageDownloadingStatus(this.imageUrl, false);
                downloadTask.cancel(true);
            }
            downloadTask = null;
        }
        this.imageUrl = imageUrl;
        if (this.imageUrl == null) {
            imageView.setImageDrawable(null);
            progressBar.setVisibility(GONE);
            imageContainer.setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);
            // The result arrives in OnImageDownloadFinish, with this row as the listener.
            downloadTask = BitmapUtils.downloadImageBitmap(this.imageUrl, this);
        }
    }

    @Override
    public void OnImageDownloadFinish(Bitmap bitmap) {
        // A null bitmap clears the image. The spinner is hidden in both cases.
        if (bitmap != null) {
            bitmap = BitmapUtils.resizeImageForDataGrid(ApplicationUtils.getApplicationContext(), bitmap);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(null);
        }
        progressBar.setVisibility(GONE);
    }
}
