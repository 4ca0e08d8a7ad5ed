/*
 * A horizontal row of three equal-width labels aligned left, centre and right. Its padding and
 * text size are scaled by screen density.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class ThreeColumnRow extends LinearLayout {
    public DefaultTextView leftLabel;
    public DefaultTextView rightLabel;
    public DefaultTextView centerLabel;

    public static final int PADDING_DP = 5;

    public ThreeColumnRow(Context context) {
        super(context);
        setId(ViewUtils.generateViewId());

        //calculate dp to pixels
        Resources resources = context.getResources();
        // This converts 5dp to pixels, so density 2 gives 10px, and that is doubled on every side.
        int padding = (int) (PADDING_DP * resources.getDisplayMetrics().density);
        // Density is capped at 2, so the size runs from 8.5 at density 1 to at most 16.5.
        // setTextSize(float) reads the value as sp.
        float textSize = 0.5f + (8 * Math.min(resources.getDisplayMetrics().density, 2));

        setOrientation(HORIZONTAL);
        setPadding(padding * 2, padding * 2, padding * 2, padding * 2);

        // All three labels share these params: width 0 and weight 1 give each an equal third.
        LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

        // Add label for column 1
        leftLabel = new DefaultTextView(context);
        leftLabel.setTextSize(textSize);
        leftLabel.setGravity(Gravity.LEFT);
        leftLabel.setId(ViewUtils.generateViewId());
        addView(leftLabel, labelParams);

        // Add label for column 2
        centerLabel = new DefaultTextView(context);
        centerLabel.setTextSize(textSize);
        centerLabel.setGravity(Gravity.CENTER);
        centerLabel.setId(ViewUtils.generateViewId());
        addView(centerLabel, labelParams);

        // Add label for column 3
        rightLabel = new DefaultTextView(context);
        rightLabel.setTextSize(textSize);
        rightLabel.setGravity(Gravity.RIGHT);
        rightLabel.setId(ViewUtils.generateViewId());
        addView(rightLabel, labelParams);
    }

}
