/*
 * One clickable column title with an arrow showing its sort direction. A click changes the
 * direction, redraws the arrow and forwards the new direction to its OnSortHeaderItemListener,
 * normally the owning SortHeader, which in turn calls setSortDirection on the previous item to
 * clear its arrow. Items marked unsortable keep SORT_NONE and show no arrow.
 */
package com.bridezo.pcapandroid.core.ui.sort;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;

public class SortHeaderItem extends LinearLayout implements View.OnClickListener {
    public enum SortDirection {
        SORT_NONE,
        SORT_DESCENDING,
        SORT_ASCENDING
    }

    public interface OnSortHeaderItemListener {
        void onSortHeaderItemSelected(SortHeaderItem item, SortDirection sortDirection);
    }

    public DefaultTextView textView;
    public SortDirection sortDirection = SortDirection.SORT_NONE;
    public OnSortHeaderItemListener listener;
    public Drawable sortArrowUp;
    public Drawable sortArrowDown;
    public boolean isSortable = true;

    public SortHeaderItem(Context context) {
        this(context, false);
    }

    public SortHeaderItem(Context context, boolean alignRight) {
        this(context, alignRight, null);
    }

    public SortHeaderItem(Context context, boolean alignRight, OnSortHeaderItemListener listener) {
        super(context);

        this.setId(ViewUtils.generateViewId());
        this.setBackgroundColor(Color.TRANSPARENT);

        int margin = this.getResources().getDimensionPixelSize(R.dimen.gutter);
        // With a gutter of 16 px, the text gets 16 px outer padding and 8 px between text and
        // arrow, and each arrow is 16 by 8 px.
        int textPadding = margin / 2;

        // Horizontal padding goes only on the side the text is aligned to; top and bottom always
        // get the full gutter.
        int leftMargin = alignRight ? 0 : margin;
        int rightMargin = alignRight ? margin : 0;

        this.setPadding(leftMargin, margin, rightMargin, margin);
        this.setGravity(alignRight ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT| Gravity.CENTER_VERTICAL);

        sortArrowUp = DrawableUtils.setDrawableColor(ContextCompat.getDrawable(context, R.drawable.sort_indicator_up), PCColors.tableHeaderTextColor());
        sortArrowDown = DrawableUtils.setDrawableColor(ContextCompat.getDrawable(context, R.drawable.sort_indicator_down), PCColors.tableHeaderTextColor());
        // setCompoundDrawables draws with the bounds already set on each drawable, so these must
        // be set before any arrow is shown.
        sortArrowUp.setBounds(0, 0, margin, textPadding);
        sortArrowDown.setBounds(0, 0, margin, textPadding);

        textView = new DefaultTextView(context);
        textView.setCompoundDrawablePadding(textPadding);
        textView.setBold(true);
        textView.setSmallTextSize();
        textView.setTextColor(PCColors.tableHeaderTextColor());
        textView.setGravity(alignRight ? Gravity.RIGHT : Gravity.LEFT);
        this.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The whole item, padding included, is the click target, not just the text.
        this.setOnClickListener(this);

        if (listener != null) {
            this.setListener(listener);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextBold(boolean isBold) {
        textView.setBold(isBold);
    }

    public void setListener(OnSortHeaderItemListener listener) {
        this.listener = listener;
    }

    public void setIsSortable(boolean isSortable) {
        this.isSortable = isSortable;
    }

    public boolean isSortable() {
        return isSortable;
    }

    public void setSortDirection(SortDirection direction) {
        // Returning early leaves both the stored direction and the arrow untouched, so unsortable
        // items stay at SORT_NONE.
        if (!this.isSortable()) {
            return;
        }

        sortDirection = direction;

        // Only the horizontal bits are compared, so vertical flags on the gravity do not change
        // which side the arrow goes.
        int gravity = textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;

        if (sortDirection == SortDirection.SORT_DESCENDING) {
            // Left-aligned text gets the arrow after it and right-aligned text gets it before, so
            // the arrow sits on the side away from the aligned edge.
            if (gravity == Gravity.LEFT) {
                textView.setCompoundDrawables(null, null, sortArrowDown, null);
            } else  {
                textView.setCompoundDrawables(sortArrowDown, null, null, null);
            }
        } else if (sortDirection == SortDirection.SORT_ASCENDING) {
            if (gravity == Gravity.LEFT) {
                textView.setCompoundDrawables(null, null, sortArrowUp, null);
            } else {
                textView.setCompoundDrawables(sortArrowUp, null, null, null);
            }
        } else {
            // SORT_NONE removes any arrow; this branch also runs when SortHeader clears a
            // previously sorted column.
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    public SortDirection getSortDirection() {
        return sortDirection;
    }

    @Override
    public void onClick(View view) {
        // The first click on an unsorted column gives descending; later clicks toggle between
        // descending and ascending, never back to none.
        if (sortDirection == SortDirection.SORT_DESCENDING) {
            this.setSortDirection(SortDirection.SORT_ASCENDING);
        } else {
            this.setSortDirection(SortDirection.SORT_DESCENDING);
        }

        // Reports the direction actually stored, which for an unsortable item is still SORT_NONE.
        if (listener != null) {
            listener.onSortHeaderItemSelected(this, sortDirection);
        }
    }
}
