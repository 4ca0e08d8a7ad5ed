/*
 * Stacks a category header above a single-line, radio-style selectable row. Both constructors call
 * init, which creates the two children once. The setters then change only their text, the header's
 * visibility and the row's checked state. Hiding the header with setShowCategoryLabel leaves just
 * the row.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;

/**
 * Category | Row Item
 *          | ItemName         <-- TextView
 *
 */
public class PCCategorizedListItem extends LinearLayout  {

    private DefaultTextView mCategoryLabel;
    private CheckedTextView mItemName;

    public PCCategorizedListItem(Context context) {
        super(context);
        init();
    }

    public PCCategorizedListItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        Context context = getContext();
        Resources resources = getResources();
        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);
        int halfGutter = gutter/2;
        int rowHeight = resources.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT);

        mCategoryLabel = new DefaultTextView(context);
        mCategoryLabel.setFontStyleLight();
        mCategoryLabel.setListLabelTextSize();
        mCategoryLabel.setTextColor(PCColors.tableHeaderTextColor());
        mCategoryLabel.setEllipsize(TextUtils.TruncateAt.END);
        mCategoryLabel.setSingleLine(true);
        mCategoryLabel.setBackgroundColor(PCColors.tableSectionHeaderBackgroundColor());
        mCategoryLabel.setPadding(gutter, halfGutter, gutter, halfGutter);
        addView(mCategoryLabel);

        mItemName = new CheckedTextView(context);
        // CheckedTextView draws the radio selector drawable to match its checked state, which
        // setChecked below changes.
        mItemName.setCheckMarkDrawable(R.drawable.btn_radio_selector);
        mItemName.setTextSize(DefaultTextView.getDefaultTextSize());
        mItemName.setTextColor(PCColors.tableHeaderTextColor());
        mItemName.setEllipsize(TextUtils.TruncateAt.END);
        mItemName.setSingleLine(true);
        mItemName.setGravity(Gravity.CENTER_VERTICAL);
        mItemName.setBackground(new DefaultSelector());
        mItemName.setPadding(gutter, 0, gutter, 0);
        // OR-ing keeps the flags the view already has and adds anti-aliasing and subpixel text
        // positioning.
        mItemName.setPaintFlags(mItemName.getPaintFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        // The row takes the full width and a fixed table row height, with its text vertically
        // centered; the header above it wraps its content.
        addView(mItemName, LayoutParams.MATCH_PARENT, rowHeight);
    }

    public void setCategoryLabel(String categoryName) {
        mCategoryLabel.setText(categoryName);
    }

    public void setCategoryLabel(int strId) {
        mCategoryLabel.setText(strId);
    }

    public void setItemName(String itemName) {
        mItemName.setText(itemName);
    }

    public void setItemName(int strId) {
        mItemName.setText(strId);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden header takes no space and the row moves to the top.
     */
    public void setShowCategoryLabel(boolean show) {
        mCategoryLabel.setVisibility(show ? VISIBLE : GONE);
    }

    public void setChecked(boolean checked) {
        mItemName.setChecked(checked);
    }
}
