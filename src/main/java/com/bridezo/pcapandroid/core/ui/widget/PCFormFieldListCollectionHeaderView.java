/*
 * Header row: an empty square ImageView acting as a left indent, then a text view in list-item
 * subtitle style that callers fill through getTextView. Both children are centered vertically,
 * with one gutter between them.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.TextViewUtils;

public class PCFormFieldListCollectionHeaderView extends LinearLayout {
    private final DefaultTextView textView;

    public PCFormFieldListCollectionHeaderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        View iconView = createIconView(context);
        LinearLayout.LayoutParams iconViewLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconViewLp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        addView(iconView, iconViewLp);

        textView = new DefaultTextView(context);
        TextViewUtils.applyListItemSubtitleAttributes(textView);
        TextViewUtils.applyDefaultTextColor(textView);
        LinearLayout.LayoutParams textViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(textView, textViewLp);
    }


    /**
     * The image view has no drawable; its minimum size of two gutters each way only reserves
     * space, so a 16-pixel gutter gives a 32 by 32 indent.
     */
    public View createIconView(Context context) {
        Resources resources = getResources();
        int leftSidePadding = resources.getDimensionPixelSize(R.dimen.gutter) * 2;
        ImageView imageView = new ImageView(context);
        imageView.setMinimumWidth(leftSidePadding);
        imageView.setMinimumHeight(leftSidePadding);
        return imageView;
    }

    public DefaultTextView getTextView() {
        return textView;
    }
}
