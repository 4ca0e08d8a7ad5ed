/*
 * Shows an image centred inside an oval background that fills the view. The ImageView sits in a
 * FrameLayout with equal margins on all four sides, one gutter by default. setImage loads a
 * drawable resource through DrawableUtils with the stored imageTint, while the other setters
 * restyle the image and the oval directly.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.util.DrawableUtils;

public class EllipseImageView extends FrameLayout {
    public ShapeDrawable ellipseDrawable;
    public ImageView imageView;
    public int padding;
    /**
     * -1 means no image; updateImage then clears the drawable.
     */
    public int imageId = -1;
    public int imageTint = -1;

    public EllipseImageView(Context context) {
        super(context);
        ellipseDrawable = new ShapeDrawable(new OvalShape());
        setBackground(ellipseDrawable);

        padding = context.getResources().getDimensionPixelSize(R.dimen.gutter);

        imageView = new ImageView(context);
        FrameLayout.LayoutParams imageViewLayoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        imageViewLayoutParams.gravity = Gravity.CENTER;
        // Equal margins inset the image from the oval edge on every side.
        imageViewLayoutParams.setMargins(padding, padding, padding, padding);

        addView(imageView, imageViewLayoutParams);
    }

    public void setImage(int resId) {
        imageId = resId;
        updateImage();
    }

    public void setImageTint(int color) {
        // Sets a colour filter on the ImageView itself and does not change imageTint, the value
        // updateImage passes when it loads a resource.
        imageView.setColorFilter(color);
    }

    public void setBackgroundTint(int color) {
        ellipseDrawable.getPaint().setColor(color);
        // invalidateSelf is called because changing the Paint colour alone does not redraw the
        // background.
        ellipseDrawable.invalidateSelf();
    }

    public void setImageViewMargins(int padding) {
        this.padding = padding;
        FrameLayout.LayoutParams imageViewLayoutParams =
                (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // The cast holds because the constructor added imageView with FrameLayout.LayoutParams;
        // setLayoutParams below re-applies them so the new margins take effect.
        imageViewLayoutParams.setMargins(this.padding, this.padding, this.padding, this.padding);

        imageView.setLayoutParams(imageViewLayoutParams);
    }

    private void updateImage() {
        if (imageId != -1) {
            imageView.setImageDrawable(
                    DrawableUtils.setDrawableColor(
                            getContext().getResources().getDrawable(imageId),
                            imageTint
                    )
            );
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
