/*
 * Draws a thin horizontal rule between RecyclerView rows. getItemOffsets opens a gap of
 * mDividerHeight pixels above every row except adapter position 0, and onDraw fills exactly that
 * gap with mPaint, so the two methods must agree on the height and on which row is skipped. Color
 * and height are fixed at construction, while setHorizontalPaddings only shortens the line at
 * either end.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class PCDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One dp converted to pixels once, when the class loads, using the application context.
     */
    private static final int DIVIDER_HEIGHT = UIUtils.dpToPixel(ApplicationUtils.getApplicationContext(), 1);
    private Paint mPaint = new Paint();
    private float mDividerHeight;
    private float mStartPadding;
    private float mEndPadding;

    public PCDividerItemDecoration() {
        this(PCColors.dividerColor(), DIVIDER_HEIGHT);
    }

    public PCDividerItemDecoration(@ColorInt int dividerColor, int height) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(dividerColor);
        mDividerHeight = height;
        mStartPadding = 0;
        mEndPadding = 0;
    }

    public void setHorizontalPaddings(float startPadding, float endPadding) {
        mStartPadding = startPadding;
        mEndPadding = endPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Position 0 gets no gap, so the list does not begin with a line.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = (int) mDividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) != 0) {
                // The rectangle fills the offset reserved above the child and ends at its top
                // edge; with a height of 3 and a child top of 120 it spans 117 to 120.
                float top = child.getTop() - mDividerHeight;
                float left = parent.getPaddingLeft();
                float bottom = child.getTop();
                float right = parent.getWidth() - parent.getPaddingRight();
                // Start padding is added on the left and end padding subtracted on the right, both
                // inside the parent's own padding.
                canvas.drawRect(left + mStartPadding, top, right - mEndPadding, bottom, mPaint);
            }
        }
    }
}
