/*
 * Lays out a single child at a fixed width-to-height ratio. onMeasure first measures the child
 * with the parent's specs. If a positive ratio was set, it derives the height from that width and
 * measures the child again with exact specs. onLayout then stretches the child to fill this view.
 * Both passes throw if more than one child is attached, and the default ratio of zero leaves the
 * child's own size in place.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.util.ViewUtils;

public class AspectRatioLayout extends ViewGroup {
    /**
     * Width divided by height; zero or a negative value turns the constraint off.
     */
    private float aspectRatio;

    public AspectRatioLayout(Context context) {
        super(context);
        setId(ViewUtils.generateViewId());
    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(ViewUtils.generateViewId());
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setId(ViewUtils.generateViewId());
    }

    /**
     * Takes effect on the next measure pass; the setter does not request a layout itself.
     */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // With no child, the view resolves zero against the specs: it gets the exact size under
        // EXACTLY and 0 otherwise.
        if (childCount == 0) {
            setMeasuredDimension(ViewGroup.resolveSize(0, widthMeasureSpec),
                    ViewGroup.resolveSize(0, heightMeasureSpec));
            return;
        }

        if (childCount > 1) {
            throw new IllegalStateException("Can't have more than one child");
        }

        View child = getChildAt(0);
        measureChild(child, widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = child.getMeasuredWidth();
        int measuredHeight = child.getMeasuredHeight();

        if (aspectRatio > 0) {
            // For example, a width of 300 px and a ratio of 1.5 give a height of 200 px; the cast
            // truncates any fraction.
            measuredHeight = (int)(measuredWidth / aspectRatio);
            // Measures again so that the child's measured size matches the derived size.
            measureChild(child, MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        }

        // resolveSize can still clamp the result to the parent's limits, so an EXACTLY or a
        // tighter AT_MOST height overrides the ratio.
        int height = ViewGroup.resolveSize(measuredHeight, heightMeasureSpec);
        int width = ViewGroup.resolveSize(measuredWidth, widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        if (childCount > 1) {
            throw new IllegalStateException("Can't have more than one child");
        }

        View child = getChildAt(0);
        // The child fills this view's bounds, converted from parent coordinates to local ones.
        child.layout(0, 0, r - l, b - t);
    }
}
