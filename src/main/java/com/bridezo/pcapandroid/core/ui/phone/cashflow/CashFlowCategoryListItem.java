/*
 * Builds a phone list row that adds one right-aligned subtitle label, bottomRightValueLabel, to
 * the DefaultListItem layout. The label sits below the right label and just before the
 * bottom-right label. The cash-flow adapter writes to it through the getter and clears it when a
 * row is reused for day intervals.
 */
package com.bridezo.pcapandroid.core.ui.phone.cashflow;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.DefaultListItem;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class CashFlowCategoryListItem extends DefaultListItem
{
    public DefaultTextView bottomRightValueLabel;

    public CashFlowCategoryListItem(Context context)
    {
        super(context);

        RelativeLayout.LayoutParams bottomRightLabelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These rules anchor to the ids of the parent's rightLabel and bottomRightLabel, so both
        // views must already exist with ids once super(context) returns.
        bottomRightLabelLayoutParams.addRule(RelativeLayout.BELOW, rightLabel.getId());
        bottomRightLabelLayoutParams.addRule(RelativeLayout.START_OF, bottomRightLabel.getId());
        // Both the START_OF and LEFT_OF rules are set, so the label sits before bottomRightLabel
        // whichever of the two rules the layout applies.
        bottomRightLabelLayoutParams.addRule(RelativeLayout.LEFT_OF, bottomRightLabel.getId());
        // alignWithParent makes the layout fall back to the parent's edges when an anchor view is
        // gone.
        bottomRightLabelLayoutParams.alignWithParent = true;

        bottomRightValueLabel = new DefaultTextView(context);
        bottomRightValueLabel.setSubtitleTextColor();
        bottomRightValueLabel.setFontStyleLight();
        bottomRightValueLabel.setListSubLabelTextSize();
        bottomRightValueLabel.setId(ViewUtils.generateViewId());
        bottomRightValueLabel.setGravity(Gravity.RIGHT);
        // The right padding is half the gutter dimension, which keeps the value a little away from
        // the neighbouring bottom-right label.
        bottomRightValueLabel.setPadding(0, TextViewUtils.innerVerticalPadding(), context.getResources().getDimensionPixelSize(R.dimen.gutter) / 2, 0);
        addView(bottomRightValueLabel, bottomRightLabelLayoutParams);
    }

    public DefaultTextView bottomRightValueLabel() { return bottomRightValueLabel; }
}
