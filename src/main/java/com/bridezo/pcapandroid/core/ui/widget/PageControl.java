/*
 * Draws a row of page-indicator dots centered in the view, with the current page in one color and
 * the others in another. Each setter stores its value and invalidates only when the value changes,
 * and onDraw reads the stored fields on every pass. The page count also drives visibility: with
 * exactly one page and hiddenForSinglePage set, the view is invisible.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.UIUtils;

public class PageControl extends View {

    private int currentPage = 0;
    private int numPages = 0;
    private boolean hiddenForSinglePage = true;
    private int currentPageColor = FlavorUtils.getLinkColor();
    private int otherPageColor = PCColors.controlBackgroundTintColor();
    private int dotDiameter = 0;
    private int dotSpacing = 0;

    public PageControl(@NonNull Context context) {
        super(context);

        // Diameter and spacing both start at 8dp.
        this.dotDiameter = this.dotSpacing = defaultDotDiameter(context);
    }

    public static int defaultDotDiameter(Context context) { return UIUtils.dpToPixel(context, 8); }

    /**
     * Not checked against numPages; a value outside 0..numPages-1 leaves every dot in the
     * other-page color.
     */
    public void setCurrentPage(int currentPage) {
        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
            invalidate();
        }
    }

    public void setNumPages(int numPages) {
        if (this.numPages != numPages) {
            boolean wasSinglePage = this.numPages == 1;
            // Negative counts become 0. The current page is then clamped to the last index, which
            // is -1 when there are zero pages.
            this.numPages = Math.max(0, numPages);
            this.currentPage = Math.min(this.currentPage, this.numPages-1);
            // Visibility is only changed when the count is exactly one, or when it leaves one.
            setHiddenForSinglePage(this.hiddenForSinglePage);
            if (wasSinglePage && this.numPages != 1 && this.hiddenForSinglePage) { setVisibility(VISIBLE); }
            invalidate();
        }
    }

    public void setHiddenForSinglePage(boolean hiddenForSinglePage) {
        this.hiddenForSinglePage = hiddenForSinglePage;
        if (this.numPages == 1) { setVisibility(hiddenForSinglePage ? INVISIBLE : VISIBLE); }
    }

    public void setCurrentPageColor(int currentPageColor) {
        if (this.currentPageColor != currentPageColor) {
            this.currentPageColor = currentPageColor;
            invalidate();
        }
    }

    public void setOtherPageColor(int otherPageColor) {
        if (this.otherPageColor != otherPageColor) {
            this.otherPageColor = otherPageColor;
            invalidate();
        }
    }

    public void setDotDiameter(int dotDiameter) {
        if (this.dotDiameter != dotDiameter) {
            this.dotDiameter = dotDiameter;
            invalidate();
        }
    }

    public void setDotSpacing(int dotSpacing) {
        if (this.dotSpacing != dotSpacing) {
            this.dotSpacing = dotSpacing;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Center the control in the viewBounds
        float singleDimension = this.numPages * this.dotDiameter + Math.max(0, this.numPages - 1) * this.dotSpacing;
        // Adds one radius to get the first dot's center. On a 100px-wide view, the example above
        // starts at (100-40)/2 + 4 = 34, giving centers 34, 50 and 66. The radius uses integer
        // division, so a 9px diameter gives 4.
        float indicatorStartX = (getWidth() - singleDimension) / 2.0f + this.dotDiameter / 2;

        // Center vertically
        float indicatorY = getHeight()/2;
        float indicatorX = indicatorStartX;
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);

        // Draw all the elements of the control
        for (int i = 0; i < this.numPages; i++) {
            // Determine the appropriate color for the indicator
            if (i == this.currentPage) {
                rectPaint.setColor(this.currentPageColor);
            } else {
                rectPaint.setColor(this.otherPageColor);
            }

            // Draw the actual indicator
            canvas.drawCircle(indicatorX, indicatorY, this.dotDiameter / 2, rectPaint);

            indicatorX += this.dotDiameter + this.dotSpacing;
        }

    }


}
