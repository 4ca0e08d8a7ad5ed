/*
 * Shows a slider with a formatted value label above it. The SeekBar holds an integer step count,
 * and the float value is minValue plus steps times incrementValue. Each progress change reformats
 * the label as a percent or currency and reports the value to the delegate. isTracking, set on
 * touch start and cleared on release, keeps a drag from reporting a stop on every move.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class PCSlider extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    public interface PCSliderDelegate {
        void onPCSliderProgressChanged(PCSlider slider, float value);
        void onPCSliderStopTrackingTouch(PCSlider slider, float value);
    }

    private PCSliderDelegate delegate;

    private DefaultTextView valueLabel;

    private SeekBar seekBar;
    private float minValue = 0;
    private float maxValue = 1000;
    /**
     * With these defaults the bar has 1000 steps of 1, starting at 0.
     */
    private float incrementValue = 1;

    /**
     * "%" selects percent formatting. "$" selects currency with the dollar-sign flag on, and any
     * other symbol, including this empty default, selects currency with it off.
     */
    private String formatSymbol = "";
    private int formatPrecision = 0;
    private boolean isTracking = false;

    public PCSlider(Context context) {
        super(context);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        setPadding(padding, padding, padding, padding);

        // Value label
        LinearLayout.LayoutParams valueLabelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        valueLabel = new DefaultTextView(context);
        valueLabel.setId(R.id.slider_value_label);
        valueLabel.setBackgroundColor(PCColors.defaultBackgroundColor());
        valueLabel.setInputHeaderTextSize();
        valueLabel.setGravity(Gravity.LEFT);
        valueLabel.setPadding(0, 0, 0, padding);
        addView(valueLabel, valueLabelLayoutParams);

        // SeekBar
        seekBar = new SeekBar(context);
        seekBar.setId(R.id.slider_seekbar);
        LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setSeekbarBackgroundColor(seekBar);
        addView(seekBar, seekBarLayoutParams);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setDelegate(PCSliderDelegate delegate) {
        this.delegate = delegate;
    }

    public void setFormatting(String symbol, int precision) {
        formatSymbol = symbol;
        formatPrecision = precision;
    }

    public int getFormatPrecision() { return formatPrecision; }

    public void setRange(float minValue, float maxValue, float incrementValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.incrementValue = incrementValue;

        // The cast truncates. setRange(0, 50, 2.5) gives 20 steps, but setRange(0, 10, 3) gives 3
        // steps, so the top reachable value is 9, not 10.
        float range = (this.maxValue - this.minValue) / this.incrementValue;
        seekBar.setMax((int)range);
    }

    public void setValue(float value) {
        // Uses the current range, so call setRange first. With min 10 and increment 5,
        // setValue(27) gives 3.4, stored as 3, and getValue returns 25.
        float offsetValue = (value - minValue) / incrementValue;
        seekBar.setProgress((int)offsetValue);
    }

    public float getValue() {
        return minValue + (seekBar.getProgress() * incrementValue);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Same mapping as getValue, applied to the progress passed in.
        float value = minValue + (progress * incrementValue);

        if(formatSymbol.equals("%")) {
            valueLabel.setText(FormatNumberUtils.formatPercent(value, true, false, formatPrecision));
        } else {
            boolean isDollarsign = formatSymbol.equals("$");
            valueLabel.setText(FormatNumberUtils.formatCurrency(value, isDollarsign, false, formatPrecision));
        }

        if(delegate != null) {
            delegate.onPCSliderProgressChanged(this, value);
            // A change outside a drag (keys, accessibility, setValue) is finished at once, so it is
            // also reported as the end of tracking. A drag reports its end once, on release.
            if (!isTracking) {
                delegate.onPCSliderStopTrackingTouch(this, value);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { isTracking = true; }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        // Read from the bar's final progress at release.
        float value = getValue();

        if(delegate != null) {
            delegate.onPCSliderStopTrackingTouch(this, value);
        }
    }

    /**
     * The bar's progress drawable must be a LayerDrawable with a background layer for this cast
     * and lookup. The method is static so other SeekBars can reuse the same track color.
     */
    public static void setSeekbarBackgroundColor(SeekBar seekBar) {
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
        DrawableUtils.setDrawableColor(progressDrawable, PCColors.seekbarBackground());
    }
}
