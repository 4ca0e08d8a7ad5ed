/*
 * A checkbox with a text label to its right, built on PCCompoundButton. The parent constructor
 * calls initialize, which must create toggleButton and labelView before the parent sets the
 * checked state, label text and listener on them. setupPCCheckbox is public and static, so any
 * CheckBox can get the same checked and unchecked tint.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.core.widget.CompoundButtonCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class PCCheckBox extends PCCompoundButton {

    public PCCheckBox(Context context, boolean isChecked, String labelText, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        super(context, isChecked, labelText, onCheckedChangeListener);
    }

    public PCCheckBox(Context context, boolean isChecked, String labelText) {
        super(context, isChecked, labelText);
    }

    public PCCheckBox(Context context) {
        super(context);
    }

    /**
     * Runs from the superclass constructor, before this class's constructor body. The box is
     * pinned to the left, and the label is placed to its right, centered vertically.
     */
    @Override
    public void initialize(Context context) {
        int gutter = (int) context.getResources().getDimension(R.dimen.gutter);
        int halfGutter = gutter / 2;

        toggleButton = new CheckBox(context);
        setupPCCheckbox((CheckBox)toggleButton);
        toggleButton.setId(ViewUtils.generateViewId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.alignWithParent = true;
        addView(toggleButton, lp);

        labelView = new DefaultTextView(context);
        // A color value of 0 is fully transparent.
        labelView.setBackgroundColor(0);
        labelView.setInputHeaderTextSize();
        labelView.setPadding(gutter, 0, halfGutter, 0);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RIGHT_OF, toggleButton.getId());
        lp.addRule(CENTER_VERTICAL);
        lp.alignWithParent = true;
        addView(labelView, lp);

        toggleButton.setTextSize(DefaultTextView.getDefaultTextSize());
    }

    /**
     * Only the box is enabled or disabled; this layout's own enabled state and the label are left
     * unchanged.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        toggleButton.setEnabled(isEnabled);
    }

    public static void setupPCCheckbox(CheckBox checkBox) {
        // ColorStateList uses the first state set that matches. A checked box takes the first
        // color, and the empty set matches every other state, so an unchecked box takes the
        // second.
        int[][] states = new int[][] {new int[] { android.R.attr.state_checked}, new int[] {}};
        int[] colors = new int[] { PCColors.checkboxColor(true), PCColors.checkboxColor(false)};
        ColorStateList csl = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(checkBox, csl);
    }
}
