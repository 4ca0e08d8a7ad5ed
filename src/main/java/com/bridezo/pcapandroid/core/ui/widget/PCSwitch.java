/*
 * Lays out a labeled toggle: a Switch pinned to the right edge, with a vertically centered text
 * label filling the space to its left. The views are created in initialize and stored in the
 * toggleButton and labelView fields inherited from PCCompoundButton.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class PCSwitch extends PCCompoundButton {
    public PCSwitch(Context context) { super(context); }

    public PCSwitch(Context context, boolean isOn, String label, CompoundButton.OnCheckedChangeListener listener) {
        super(context, isOn, label, listener);
    }

    public PCSwitch(Context context, boolean isOn, String label) {
        super(context, isOn, label);
    }

    @Override
    public void initialize(Context context) {
        // The cast binds before the division, so a 16.0 gutter dimension gives 16 / 2 = 8 pixels
        // of horizontal label padding.
        int gutter = (int)context.getResources().getDimension(R.dimen.gutter) / 2;

        // Add the toggle button
        toggleButton = new Switch(context);
        // The generated id lets the label's LEFT_OF rule refer to the switch.
        toggleButton.setId(ViewUtils.generateViewId());
        RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        toggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toggleParams.alignWithParent = true;
        addView(toggleButton, toggleParams);

        labelView = new DefaultTextView(context);
        labelView.setBackgroundColor(Color.TRANSPARENT);
        labelView.setInputHeaderTextSize();
        labelView.setPadding(gutter, 0, gutter, 0);

        // Add the label view
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Bound to the parent's left edge and to the left of the switch, the label's width stays
        // clear of the switch. If the anchor cannot be found, alignWithParent makes the parent the
        // anchor.
        labelParams.addRule(RelativeLayout.LEFT_OF, toggleButton.getId());
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelParams.alignWithParent = true;
        addView(labelView, labelParams);

        toggleButton.setTextSize(DefaultTextView.getDefaultTextSize());
    }

    @Override
    public DefaultTextView getLabel() {
        return labelView;
    }

}
