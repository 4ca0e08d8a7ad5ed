/*
 * A vertical, centered block with a 150 by 150 pixel spinner above an optional message. The
 * message view stays hidden until setMessage receives non-empty text, and is hidden again for null
 * or empty text. animate drives the spinner and shows or hides the whole view along with it.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class PCLoadingMessageView extends LinearLayout {
    private PCProgressBar loadingView;
    private DefaultTextView messageView;

    public PCLoadingMessageView(Context context) {
        super(context);
        int gutterPix = (int) context.getResources().getDimension(R.dimen.gutter);

        // Gives the code-built view an id, since it would have none otherwise.
        setId(ViewUtils.generateViewId());
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Vertical padding is twice the gutter, horizontal padding one gutter.
        setPadding(gutterPix, gutterPix * 2, gutterPix, gutterPix * 2);

        loadingView = new PCProgressBar(context);
        FrameLayout.LayoutParams progressBarLp = new FrameLayout.LayoutParams(150, 150);
        loadingView.setLayoutParams(progressBarLp);
        addView(loadingView);

        messageView = new DefaultTextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(gutterPix, 0, gutterPix, 0);
        messageView.setVisibility(GONE);
        LinearLayout.LayoutParams messageViewLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(messageView, messageViewLp);
    }


    public void setMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
            messageView.setVisibility(VISIBLE);
        } else {
            messageView.setVisibility(GONE);
        }
    }


    /**
     * Passing false hides this whole view as GONE, so it takes no space, not just the spinner.
     */
    public void animate(boolean isLoading) {
        loadingView.animate(isLoading);

        if (isLoading) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

}
