/*
 * A horizontal row pairing a label with a single-line text field for a dollar amount with four
 * decimal places. When the keyboard's Done action fires, the keyboard is hidden and the field's
 * raw text goes to the listener. getValue instead parses the current text into a Number at the
 * same four-digit precision. The label, the field and the listener are public fields, so callers
 * can also reach them directly.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultEditText;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.PCQuantityTextWatcher;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.EditTextUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.PCNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class AccountDetailsInputView extends LinearLayout
{
	public DefaultTextView label;
	public DefaultEditText input;

	/**
	 * Called from submitValue with no null check, so the constructor must receive a non-null
	 * listener or pressing Done throws.
	 */
	public AccountDetailsInputViewListener listener;

    public interface AccountDetailsInputViewListener
    {
        void onAccountDetailsInputViewSubmit(String value);
    }

	public AccountDetailsInputView(Context context, AccountDetailsInputViewListener listener)
	{
		super(context);
        this.listener = listener;

		Resources resources = context.getResources();
		// The dimension is a float truncated to whole pixels; the row gets the full gutter left
		// and right but only half of it above and below.
		int gutter = (int) resources.getDimension(R.dimen.gutter);

		this.setBackgroundColor(PCColors.defaultBackgroundColor());
		this.setPadding(gutter, gutter / 2, gutter, gutter / 2);

		LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The right margin of one gutter is the only space between the label and the field.
		labelLayoutParams.setMargins(0, 0, gutter, 0);

		this.label = new DefaultTextView(context);
		this.label.setListLabelTextSize();
		this.label.setId(ViewUtils.generateViewId());
		this.label.setGravity(Gravity.LEFT);

		this.addView(this.label, labelLayoutParams);

		// The format text here uses the same four decimal places that the watcher and getValue use
		// further down.
		input = EditTextUtils.newTextInputField(context, InputType.TYPE_CLASS_TEXT, "$0.0000");
		input.setId(ViewUtils.generateViewId());
		input.setTextSize(DefaultTextView.getDefaultTextSize());
		input.setGravity(Gravity.LEFT);
		input.setLines(1);
		// Requesting the Done action is what makes the editor listener below receive
		// IME_ACTION_DONE.
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		AutomationUtils.setAutomationTagForComponent(R.string.automation_amount, input);

        // Width 0 with weight 1 makes the field take all the width the label leaves over.
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1);

		this.addView(this.input, inputLayoutParams);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed; returning false for any other action leaves it to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    submitValue(v.getText().toString());

                    return true;
                }
                return false;
            }
        });

		// The watcher is given the field itself, the "$" prefix and 4 digits, the same precision
		// getValue parses with.
		this.input.addTextChangedListener(new PCQuantityTextWatcher(this.input, "$", 4, null));
	}

    /**
     * The keyboard is hidden before the listener runs, and the listener gets the unparsed text,
     * prefix included; use getValue for a number.
     */
    private void submitValue(String value) {
        UIUtils.hideSoftKeyboard(getContext(), input);
        this.listener.onAccountDetailsInputViewSubmit(value);
    }

    public void setLabel(String label) {
		this.label.setText(label);
	}

	public void setValue(String value) {
		input.setText(value);
	}

    /**
     * Parses at 4 digits of precision, the same count given to the text watcher.
     */
    public Number getValue() {
        String value = input.getText().toString();
        return PCNumberUtils.quantityFromString(value, 4);
    }

    public EditText getEditText() {
        return input;
    }

	/**
	 * Only the field is toggled, not this layout. Disabling clears the field's background so it
	 * reads as plain text, and enabling again does not restore that background.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.input.setEnabled(enabled);

		if (!enabled) {
			input.setBackground(null);
		}
	}
}
