/*
 * Lays out a section header row as two labels on a relative layout. The right label is pinned to
 * the right edge, and the left label sits to its left on the same text baseline. setData fills
 * both labels, while the size, color and bold setters change both at once.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.TextViewUtils;

public class PCSectionHeaderListItem extends RelativeLayout {
    public DefaultTextView leftLabel;
    public DefaultTextView rightLabel;

    public PCSectionHeaderListItem(Context context) {
        super(context);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.gutter);

        setBackgroundColor(PCColors.tableSectionHeaderBackgroundColor());
        setPadding(padding, padding, padding, padding);

        // Right label
        RelativeLayout.LayoutParams rightLabelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // alignWithParent lets these rules fall back to the parent's edges when the anchor view is
        // gone.
        rightLabelLayoutParams.alignWithParent = true;

        rightLabel = new DefaultTextView(context);
        TextViewUtils.applyListHeaderTitleAttributes(rightLabel);
        rightLabel.setGravity(Gravity.RIGHT);

        addView(rightLabel, rightLabelLayoutParams);

        // Left label
        RelativeLayout.LayoutParams leftLabelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLabelLayoutParams.addRule(RelativeLayout.LEFT_OF, rightLabel.getId());
        leftLabelLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, rightLabel.getId());
        leftLabelLayoutParams.alignWithParent = true;

        leftLabel = new DefaultTextView(context);
        TextViewUtils.applyListHeaderTitleAttributes(leftLabel);
        leftLabel.setGravity(Gravity.LEFT);
        // Long left text stays on one line and ends in an ellipsis, so it does not run under the
        // right label.
        leftLabel.setSingleLine();
        leftLabel.setEllipsize(TextUtils.TruncateAt.END);

        addView(leftLabel, leftLabelLayoutParams);
    }

    public void setData(String leftText, String rightText) {
        // Single line only when there is right text. With rightText null or empty,
        // setData("Accounts", "") lets the left text wrap, because nothing sits beside it.
        leftLabel.setSingleLine(!TextUtils.isEmpty(rightText));
        leftLabel.setText(leftText);
        rightLabel.setText(rightText);
    }

    public void setTextSize(float size) {
        leftLabel.setTextSize(size);
        rightLabel.setTextSize(size);
    }

    public void setTextColor(int color) {
        leftLabel.setTextColor(color);
        rightLabel.setTextColor(color);
    }

    public void setTextBold(boolean isLeftBold, boolean isRightBold) {
        leftLabel.setBold(isLeftBold);
        rightLabel.setBold(isRightBold);
    }
}
