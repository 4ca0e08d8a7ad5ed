/*
 * Lays out an icon and a text label in one horizontal, top-aligned row, as a bullet point. The
 * text-only constructor uses the checkmark drawable tinted with the brand color, with wrap-content
 * size. The four-argument constructor accepts any drawable and layout params. It runs the base
 * constructor for the row setup, then adds the icon and the label in that order.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;

public class PCBulletTextView extends LinearLayout {

    public PCBulletTextView(Context context) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.TOP);
    }

    public PCBulletTextView(Context context, String labelText) {
        this(context,
                DrawableUtils.setDrawableColor(context, R.drawable.ic_checkmark, FlavorUtils.getBrandColor()),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT),
                labelText);
    }

    /**
     * The icon keeps the caller's layout params, while the label fills the remaining width and is
     * indented one gutter from the icon.
     */
    public PCBulletTextView(Context context, Drawable iconDrawable, LayoutParams layoutParams, String labelText) {
        this(context);

        final ImageView icon = new ImageView(context);
        icon.setImageDrawable(iconDrawable);
        icon.setLayoutParams(layoutParams);
        addView(icon);

        final DefaultTextView label = new DefaultTextView(context);
        label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        label.setText(labelText);
        label.setLabelTextSize();

        int textViewPadding = getResources().getDimensionPixelSize(R.dimen.gutter);
        label.setPadding(textViewPadding, 0, 0, 0);

        addView(label);
    }
}
