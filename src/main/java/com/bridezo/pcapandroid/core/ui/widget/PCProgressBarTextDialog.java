/*
 * A dialog with no title that cannot be cancelled, showing a PCProgressBarText centered over a
 * full-size frame. updateDetailProgressLabel changes the shown message while the dialog is open.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

public class PCProgressBarTextDialog extends Dialog {
    public PCProgressBarText pcProgressBarText;

    public PCProgressBarTextDialog(@NonNull Context context, @StyleRes int themeResId, String label) {
        super(context, themeResId);

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pcProgressBarText = new PCProgressBarText(context, label);
        // Setting it visible starts the spinner animation.
        pcProgressBarText.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        layout.addView(pcProgressBarText, params);

        // The no-title feature must be requested before setContentView; Android does not allow it
        // afterward.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        // Back presses cannot close the dialog, so the code that opened it must dismiss it.
        setCancelable(false);
    }

    public void updateDetailProgressLabel(String label) {
        pcProgressBarText.updateLabel(label);
    }
}
