/*
 * Builds one labelled bar: a title on the left, a value on the right, and beneath them a coloured
 * Bar layered over a full-width background Bar in the control background tint. Callers set the
 * title and value text and drive the coloured bar through updateBar, which animates it toward the
 * new percentage.
 */
package com.bridezo.pcapandroid.core.ui.chart.networth;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class NetworthBarChartBar extends RelativeLayout {

    public DefaultTextView titleView;
    public DefaultTextView valueView;
    public Bar bar;
    public Bar barBackground;

    public NetworthBarChartBar(Context context) {
        super(context);

        valueView = new DefaultTextView(context, false);
        valueView.setListSubLabelTextSize();
        valueView.setId(ViewUtils.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(valueView, params);

        titleView = new DefaultTextView(context, false);
        titleView.setListSubLabelTextSize();
        titleView.setId(ViewUtils.generateViewId());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Placing the title left of the value keeps a long title from running under the value
        // text.
        params.addRule(RelativeLayout.LEFT_OF, valueView.getId());
        addView(titleView, params);

        int height = UIUtils.getDimension(context, R.dimen.ui_bar_height);
        barBackground = new Bar(context);
        barBackground.setColor(PCColors.controlBackgroundTintColor());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.BELOW, valueView.getId());
        addView(barBackground, params);
        // At 100 the background bar covers the full width once its first layout pass recomputes
        // bounds; setColor above ran while the value was still 0.
        barBackground.setCurrentValue(100);

        // Added after the background, so RelativeLayout draws it on top; it stays invisible until
        // setBarColor gives it a drawable.
        bar = new Bar(context);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.BELOW, valueView.getId());
        addView(bar, params);
    }

    public NetworthBarChartBar(Context context, String title, String value) {
        this(context);
        setTitle(title);
        setValue(value);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
    public void setTitle(int id) {
        titleView.setText(id);
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }
    public void setValue(int id) {
        valueView.setText(id);
    }

    public void setBarColor(int color) {
        bar.setColor(color);
    }

    public void updateBar(double value, double maxValue) {
        // Starts or retargets the bar's stepwise animation; passing the same value and maximum
        // again does nothing.
        bar.updateBounds(value, maxValue);
    }
}
