/*
 * Builds a horizontal preview bar that shows a bold message, followed by Reset and Save buttons.
 * Callers wire behaviour through getResetButton and getSaveButton, and both buttons also carry
 * fixed resource ids.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.util.UIUtils;

public class ForecastPreviewView extends LinearLayout {
    private DefaultTextView messageView;
    private Button resetButton, saveButton;

    public ForecastPreviewView(final Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(PCColors.controlBackgroundTintColor());
        // The gutter pads all four sides and sets the gap to the left of Reset; buttonGutter only
        // separates Reset from Save.
        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        setPadding(gutter, gutter, gutter, gutter);

        int buttonGutter = context.getResources().getDimensionPixelSize(R.dimen.horizontal_button_gutter);

        // Message
        messageView = new DefaultTextView(context);
        messageView.setTextSize(UIUtils.convertPixelToFontSize(getContext(), 14));
        messageView.setBold(true);
        messageView.setText(R.string.forecast_preview_message);
        // Zero width with weight 1 gives the message whatever width the two wrap-content buttons
        // leave, so the buttons keep their natural size.
        LayoutParams messageParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        messageParams.weight = 1;
        addView(messageView, messageParams);

        // Reset button
        resetButton = ButtonUtils.rectButtonWithTitle(context, R.string.reset, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, false);
        LayoutParams resetButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        resetButtonParams.setMargins(gutter, 0, buttonGutter, 0);
        resetButton.setId(R.id.forecast_button_reset);
        addView(resetButton, resetButtonParams);

        // Save button
        saveButton = ButtonUtils.rectButtonWithTitle(context, R.string.btn_save, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, false);
        saveButton.setId(R.id.forecast_button_submit);
        LayoutParams saveButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(saveButton, saveButtonParams);
    }

    public Button getSaveButton() {
        return saveButton;
    }

    public Button getResetButton() {
        return resetButton;
    }
}
