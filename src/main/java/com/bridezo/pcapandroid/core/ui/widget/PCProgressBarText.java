/*
 * Shows a spinner above a white message, padded on all sides by twice the gutter. The spinner's
 * animation follows this view's visibility: it runs while the view is visible and stops when it is
 * hidden. updateLabel changes the message text in place.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class PCProgressBarText extends LinearLayout {
    public PCProgressBar loadingView;
    public DefaultTextView label;

    public PCProgressBarText(Context context, String message) {
        super(context);
        this.setId(ViewUtils.generateViewId());

        // The margin is twice the gutter and is used for the padding and for the spinner and label
        // margins.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
        setOrientation(LinearLayout.VERTICAL);
        setPadding(margin, margin, margin, margin);

        FrameLayout layout = new FrameLayout(context);
        layout.setId(ViewUtils.generateViewId());
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        loadingView = new PCProgressBar(context);
        loadingView.setId(ViewUtils.generateViewId());
        loadingView.setAnimationColors(0x80FFFFFF, 0x66FFFFFF);
        // Starts the spinner at once, which also makes it visible.
        loadingView.animate(true);

        // The spinner is centered in a frame that fills the width, with the fixed progress size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                PCProgressBar.PROGRESS_SIZE,
                PCProgressBar.PROGRESS_SIZE,
                Gravity.CENTER);
        params.bottomMargin = margin;
        params.topMargin = margin;
        params.leftMargin = margin;
        params.rightMargin = margin;
        loadingView.setLayoutParams(params);

        layout.addView(loadingView);
        addView(layout);

        label = new DefaultTextView(context);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        labelParams.bottomMargin = margin;
        labelParams.leftMargin = margin;
        labelParams.rightMargin = margin;
        label.setLabelTextSize();
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setText(message);
        label.setTextColor(Color.WHITE);
        label.setLayoutParams(labelParams);
        addView(label);

        this.setBackgroundColor(context.getResources().getColor(R.color.loading_bar_background));
        this.setBackgroundResource(R.drawable.pc_progress_bar_text);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any state other than VISIBLE (INVISIBLE or GONE) stops the spinner and hides it.
        loadingView.animate(visibility == VISIBLE);
    }

    public void updateLabel(String message) {
        label.setText(message);
    }
}
