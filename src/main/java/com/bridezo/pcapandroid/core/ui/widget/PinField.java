package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

/**
 * An input view with a row of PIN indicators (dots), which are either empty, active or filled, as a sort of 'input field' for entering a numeric PIN (independent of a keyboard).
 */

public class PinField extends LinearLayout {
    public int pinColor     = Color.WHITE;
    private int pinLength;
    private int numIndicators;
    private boolean isCurrent;

    /**
     * Constructor.
     * @param context The context.
     * @param length The number of pin indicators.
     */
    public PinField(Context context, int length) {
        super(context);
        // Each field gets a fresh id.
        setId(ViewUtils.generateViewId());
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
        setMinimumHeight(UIUtils.dpToPixel(context, 30));

        setPinLength(length);
        // Children are created once from pinLength. pinLength has only a private setter, so the
        // child count never changes afterwards.
        setupViews(); // this happens once during instantiation
        refresh();
    }

    private void setupViews() {
        Context context = getContext();
        int height = getMinimumHeight();
        int indicatorWeightedSize = UIUtils.dpToPixel(context, 15);
        // All indicators share these params: min height plus 15dp wide, min height tall, weight 1.
        // With the 30dp minimum that is 45dp by 30dp.
        LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(height + indicatorWeightedSize, height, 1.0f);

        for (int i = 0; i< pinLength; i++) {
            // Create and add a view for each digit
            AnimatedPINView v = new AnimatedPINView(context);
            // At this point pinColor is still the field default, white. setPinColor recolors these
            // children later.
            v.setColor(pinColor);
            addView(v, indicatorLp);
        }
    }

    /**
     * Set the color of the PIN indicators.
     * @param color The color.
     */
    public void setPinColor(int color) {
        if (pinColor != color) {
            pinColor = color;
            for (int i = 0; i < pinLength; i++) {
                // Assumes the first pinLength children are the AnimatedPINViews added in
                // setupViews.
                AnimatedPINView v = (AnimatedPINView) getChildAt(i);
                v.setColor(pinColor);
            }
        }
    }

    private void setPinLength(int length) { pinLength = length; }

    /**
     * Set the number of indicators to show.
     * @param numIndicators The number of indicators.
     */
    public void setNumIndicators(int numIndicators) {
        // Refreshes only when the count changes.
        if (this.numIndicators != numIndicators) {
            this.numIndicators = numIndicators;
            refresh();
        }
    }

    /**
     * Get the number of indicators currently shown.
     * @return The number of indicators currently shown.
     */
    public int getNumIndicators() { return this.numIndicators; }

    /**
     * Set whether this view is the current pin view being edited.
     * @param isCurrent Boolean determining whether this section of the PIN view is 'focused'.
     */
    public void setIsCurrent(boolean isCurrent) {
        if (this.isCurrent != isCurrent) {
            this.isCurrent = isCurrent;
            refresh();
        }
    }

    /**
     * Get whether this view is the current pin view being edited.
     * @return Whether this view is the current pin view being edited.
     */
    public boolean isCurrent() { return isCurrent; }

    /**
     * Refreshes the view according to the number of indicators, focus and input.
     */
    public void refresh() {
        int numDigits = getNumIndicators();

        for (int i = 0; i< pinLength; i++) {
            AnimatedPINView animatedPINView = (AnimatedPINView) getChildAt(i);

            // Determine the state for the view
            if (isEnabled() && isCurrent && i == numDigits) {
                animatedPINView.setStatus(AnimatedPINView.PINViewStatus.PINViewStatusActive);
            } else if (i >= numDigits) {
                animatedPINView.setStatus(AnimatedPINView.PINViewStatus.PINViewStatusEmpty);
            } else {
                animatedPINView.setStatus(AnimatedPINView.PINViewStatus.PINViewStatusFilled);
            }
        }

    }
}
