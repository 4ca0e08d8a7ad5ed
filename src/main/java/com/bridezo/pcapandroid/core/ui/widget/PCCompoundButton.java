/*
 * Abstract base for a toggle control paired with a label. The constructors chain down to the
 * context-only one, which calls the subclass's initialize. initialize must assign toggleButton and
 * labelView, because the longer constructors then set the checked state and label on them. The
 * listener is attached last, so the initial setChecked does not trigger it.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;

public abstract class PCCompoundButton extends RelativeLayout {

    public CompoundButton toggleButton;
    public DefaultTextView labelView;

    public PCCompoundButton(Context context, boolean isChecked, String labelText, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this(context, isChecked, labelText);

        setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public PCCompoundButton(Context context, boolean isChecked, String labelText) {
        this(context);

        toggleButton.setChecked(isChecked);
        setLabel(labelText);
    }

    public PCCompoundButton(Context context) {
        super(context);

        // Because this is called from a constructor, subclass fields with initializers are not yet
        // assigned when it runs.
        initialize(context);
    }

    public abstract void initialize(Context context);

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public DefaultTextView getLabel() {
        return labelView;
    }

    public void setChecked(boolean isChecked) {
        toggleButton.setChecked(isChecked);
    }

    public boolean isChecked() {
        return toggleButton.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
