/*
 * Measures and draws one annotation row: an optional icon followed by an optional text label. The
 * icon is either a bitmap, scaled down to fit the available width and the label's height, or a
 * filled square sized from the label. The square is drawn only when there is no bitmap and
 * iconColor is non-zero. sizeWithMaxWidth and render repeat the same icon sizing and
 * horizontalPadding, so their layout rules must change together. render lays the row out right to
 * left for LEFT placement and left to right otherwise.
 */
package com.bridezo.peacock.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bridezo.peacock.core.PCFont;
import com.bridezo.peacock.core.PCLabel;
import com.bridezo.peacock.core.PCSize;
import com.bridezo.peacock.core.PCStringFontMetrics;
import com.bridezo.peacock.core.PCTypefaceStyle;
import com.bridezo.peacock.core.utils.PCUIUtils;

import java.io.Serializable;
import java.util.EnumSet;

public class PCAnnotationItem implements Serializable {
    /**
     * Gap in pixels between icon and label. It is also the side of the colour square when the
     * label has zero size. The first constructor sets it to 5dp.
     */
    public int horizontalPadding = 0;
    public Bitmap iconImage;
    public PCLabel textLabel;
    /**
     * ARGB colour of the square drawn when there is no bitmap; 0 means no square.
     */
    public int iconColor = 0;

    /**
     * Sizes the padding and the default font in dp so they scale with screen density.
     */
    public PCAnnotationItem(Context context, String annotationText, int textColor) {
        horizontalPadding = PCUIUtils.dpToPixel(context, 5);
        textLabel = new PCLabel(annotationText, PCAnnotationItem.defaultTextFont(context));
        this.textLabel.setTextColor(textColor);
    }

    public PCAnnotationItem(Context context, String annotationText) {
        this(context, annotationText, PCAnnotationItem.defaultTextColor());
    }

    public static float getDefaultAnnotationItemFontSize(Context context) {
        return PCUIUtils.dpToPixel(context, 14);
    }

    public static PCFont defaultTextFont(Context context) {
        return new PCFont(PCTypefaceStyle.NORMAL, getDefaultAnnotationItemFontSize(context));
    }

    public static int defaultTextColor() {
        return 0xFF5D5D5D;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public PCLabel getTextLabel() {
        return this.textLabel;
    }

    /**
     * Returns the bitmap size scaled to fit within maxWidth and the label's height, or 0x0 when
     * there is no bitmap. Without a label, only the width limit applies. The axis that overshoots
     * more is fitted first, keeping the aspect ratio. Example: a 100x40 bitmap with maxWidth 50
     * and label height 20 has excesses of -50 and -20, so it becomes 50x20. A 30x60 bitmap with
     * maxWidth 100 and label height 20 fits its height instead and becomes 10x20.
     */
    public PCSize iconImageSizeWithMaxWidth(float maxWidth) {
        PCSize labelSize = null;
        if (this.textLabel != null) {
            labelSize = this.textLabel.getFontMetrics().size;
        } else {
            labelSize = new PCSize();
        }

        float width = 0;
        float height = 0;

        if (iconImage != null) {

            boolean widthExceedsMax = false;
            boolean heightExceedsMax = false;

            height = iconImage.getHeight();
            float maxHeight;

            if (this.textLabel != null) {
                maxHeight = labelSize.getHeight();
            } else {
                maxHeight = height;
            }

            width = iconImage.getWidth();
            float xExcess = maxWidth - width;
            float yExcess = maxHeight - height;

            widthExceedsMax = (xExcess < 0);
            heightExceedsMax = (yExcess < 0);

            if (!widthExceedsMax && !heightExceedsMax) {
                //neither exceeds max size.  No need to resize.
            } else  {
                //the scaling is non-uniform adjust to the axis-dimension that requires the most scaling
                if (xExcess < yExcess) {
                    width = maxWidth;
                    height = height * width / iconImage.getWidth();
                    xExcess = maxWidth - width;
                    yExcess = maxHeight - height;
                }
                // Also runs after the width fit, catching a height that still overshoots once the
                // width has been fitted.
                if (yExcess < xExcess) {
                    width = width * maxHeight / height;
                    height = maxHeight;
                }
            }
        }

        // The result is truncated to whole pixels.
        return new PCSize((int)width, (int)height);
    }

    /**
     * Width is the icon width plus horizontalPadding plus the label width; height is the taller of
     * icon and label. Example: an 80x20 label, no bitmap, iconColor set and horizontalPadding 10
     * give a square of side 15 and a size of 105x20.
     */
    public PCSize sizeWithMaxWidth(float maxWidth) {
        PCSize size = new PCSize();
        PCSize iconImageSize = this.iconImageSizeWithMaxWidth(maxWidth);

        PCStringFontMetrics labelMetrics = null;
        PCSize labelSize = null;
        if (this.textLabel != null) {
            labelMetrics = this.textLabel.getFontMetrics();
            labelSize = labelMetrics.size;
        } else {
            labelSize = new PCSize();
        }

        if (!iconImageSize.isEmpty()) {
            size.offset(iconImageSize.getWidth() + horizontalPadding, iconImageSize.getHeight());
        } else if (iconColor != 0){
            float iconWidth = 0;
            float iconHeight = 0;
            // With an empty label, the square falls back to horizontalPadding on each side.
            // Otherwise it is three quarters of the label height.
            if (labelSize.isEmpty()) {
                iconWidth = horizontalPadding;
                iconHeight = horizontalPadding;
            } else {
                iconWidth = labelSize.getHeight() * 0.75f;
                iconHeight = iconWidth;
            }
            size.offset(iconWidth + horizontalPadding, iconHeight);
        }

        if (!labelSize.isEmpty()) {
            size.set(size.getWidth() + labelSize.getWidth(), Math.max(size.getHeight(), labelSize.getHeight()));
        }

        return size;
    }

    /**
     * Draws the icon and label inside bounds, both centred vertically. The icon sizing repeats
     * iconImageSizeWithMaxWidth using bounds.width(). The one difference is that without a label,
     * the height limit is bounds.height() rather than the bitmap's own height.
     */
    public void render(Canvas canvas, RectF bounds, EnumSet<PCAnnotationPlacement> annotationPlacement, PCAnnotationPlacement annotationContentPlacement) {
        if (annotationContentPlacement == PCAnnotationPlacement.TOP_OUTSIDE) {
            throw new IllegalArgumentException("PCAnnotationItem render(Canvas canvas, Paint paint, RectF rect, PCAnnotationPlacement annotationPlacement, PCAnnotationPlacement annotationContentPlacement): PCAnnotationPlacement.TOP should have been passed annotationContentPlacement instead of PCAnnotationPlacement.TOP_OUTSIDE");
        } else if (annotationContentPlacement == PCAnnotationPlacement.BOTTOM_OUTSIDE) {
            throw new IllegalArgumentException("PCAnnotationItem render(Canvas canvas, Paint paint, RectF rect, PCAnnotationPlacement annotationPlacement, PCAnnotationPlacement annotationContentPlacement): PCAnnotationPlacement.BOTTOM should have been passed for annotationContentPlacement instead of PCAnnotationPlacement.BOTTOM_OUTSIDE");
        }
        float originX = bounds.left;
        float originY = bounds.top;
        float maxWidth = bounds.width();
        PCStringFontMetrics labelMetrics = null;
        if (this.textLabel != null) {
            labelMetrics = this.textLabel.getFontMetrics();
        } else {
            labelMetrics = new PCStringFontMetrics();
        }

        float width = 0;
        float height = 0;

        if (iconImage != null) {

            boolean widthExceedsMax = false;
            boolean heightExceedsMax = false;

            height = iconImage.getHeight();
            float maxHeight = 0;
            if (this.textLabel != null) {
                maxHeight = labelMetrics.size.getHeight();
            } else {
                maxHeight = bounds.height();
            }

            width = iconImage.getWidth();
            float xExcess = maxWidth - width;
            float yExcess = maxHeight - height;

            widthExceedsMax = (xExcess < 0);
            heightExceedsMax = (yExcess < 0);

            if (!widthExceedsMax && !heightExceedsMax) {
                //neither exceeds max size.  No need to resize.
            } else  {
                //the scaling is non-uniform adjust to the axis-dimension that requires the most scaling
                if (xExcess < yExcess) {
                    width = maxWidth;
                    height = height * width / iconImage.getWidth();
                    xExcess = maxWidth - width;
                    yExcess = maxHeight - height;
                }
                if (yExcess < xExcess) {
                    width = width * maxHeight / height;
                    height = maxHeight;
                }
            }
        }

        // LEFT means the box sits left of the point, so the row is built leftwards from the right
        // edge. The icon goes against the right side and the label to its left, keeping the
        // content next to the pointer.
        if (annotationContentPlacement == PCAnnotationPlacement.LEFT) {

            float currentMaxX = originX + maxWidth;
            float imageOffsetX;
            if (width > 0) {
                // When the placement set includes TOP_OUTSIDE or BOTTOM_OUTSIDE, the bitmap is
                // shifted outward by half its width; here that shift is to the right.
                if (annotationPlacement.contains(PCAnnotationPlacement.TOP_OUTSIDE)
                        || annotationPlacement.contains(PCAnnotationPlacement.BOTTOM_OUTSIDE)) {
                    currentMaxX += (width / 2f);
                }
                imageOffsetX = currentMaxX - width;
                Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
                canvas.drawBitmap(iconImage, imageOffsetX, originY + ((bounds.height() - height)/2f), imagePaint);
                currentMaxX = imageOffsetX - horizontalPadding;
            } else if (iconColor != 0) {
                float iconWidth = 0;
                float iconHeight = 0;
                if (labelMetrics.size.isEmpty()) {
                    iconWidth = horizontalPadding;
                    iconHeight = horizontalPadding;
                } else {
                    iconWidth = labelMetrics.size.getHeight() * 0.75f;
                    iconHeight = iconWidth;
                }
                float imageOffsetY = originY + ((bounds.height() - iconHeight)/2f);
                imageOffsetX = currentMaxX - iconWidth;
                Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                iconPaint.setStyle(Paint.Style.FILL);
                iconPaint.setColor(iconColor);

                canvas.drawRect(imageOffsetX, imageOffsetY, imageOffsetX + iconWidth, imageOffsetY + iconHeight, iconPaint);
                currentMaxX = imageOffsetX - horizontalPadding;
            }

            if (this.textLabel != null) {
                // The label ends just left of the icon and its padding, or at the right edge when
                // there is no icon.
                float textOriginX = currentMaxX - labelMetrics.size.getWidth();
                float textOriginY = bounds.centerY() - labelMetrics.size.getHeight()/2f;
                RectF textRect = new RectF(textOriginX, textOriginY, textOriginX + labelMetrics.size.getWidth(), textOriginY + labelMetrics.size.getHeight());
                this.textLabel.render(canvas, textRect);
            }

        } else {

            // Every other side lays the row out rightwards from the left edge.
            float currentX = originX;
            if (width > 0) {
                if (annotationPlacement.contains(PCAnnotationPlacement.TOP_OUTSIDE)
                        || annotationPlacement.contains(PCAnnotationPlacement.BOTTOM_OUTSIDE)) {
                    // Applies the same half-width outward shift as the LEFT case, this time to the
                    // left.
                    currentX -= (width / 2f);
                }
                Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
                canvas.drawBitmap(iconImage, currentX, originY + ((bounds.height() - height)/2f), imagePaint);
                currentX += (width + horizontalPadding);
            } else if (iconColor != 0){
                float iconSize = labelMetrics.size.isEmpty() ? horizontalPadding : labelMetrics.size.getHeight() * 0.75f;
                float iconWidth = iconSize;
                float iconHeight = iconSize;
                float imageOffsetY = originY + ((bounds.height() - iconHeight)/2f);
                Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                iconPaint.setStyle(Paint.Style.FILL);
                iconPaint.setColor(iconColor);
                canvas.drawRect(currentX, imageOffsetY, currentX + iconWidth, imageOffsetY + iconHeight, iconPaint);
                currentX += iconWidth + horizontalPadding;
            }

            if (this.textLabel != null) {
                float textOriginY = bounds.centerY() - labelMetrics.size.getHeight()/2f;
                // The label starts after the icon and its padding and is given maxWidth of room to
                // its right.
                RectF textRect = new RectF(currentX, textOriginY,
                        currentX + maxWidth, textOriginY + labelMetrics.size.getHeight());
                this.textLabel.render(canvas, textRect);
            }
        }
    }
}
