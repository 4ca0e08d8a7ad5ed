/*
 * Builds a form item for a home value: a switch chooses whether the Zestimate is used, and a text
 * input is hidden while the switch is on. createCheckBox and createTextInput record the switch and
 * the input field. The other methods read these two fields, and createParts syncs the input with
 * the switch's starting state. updateFormFields checks each part and stores its value.
 * getInputCredentials joins the values into quoted "id":"value" pairs. Both skip an empty
 * "currentBalance" part while the switch is on.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultEditText;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.WebUtils;

public class ZestimateListItem extends PCMultiInputListItem implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Set by createTextInput and createCheckBox; the validation, serialization and selection
	 * methods dereference both, so they must be created first.
	 */
	public DefaultEditText inputField;
	public PCSwitch checkBox;
	
	public ZestimateListItem(Context context, FormField formField, String credentials, boolean isErrorAsset) {
		super(context, formField, credentials, isErrorAsset);

		DefaultTextView tv = new DefaultTextView(context);
		tv.setSmallTextSize();
		tv.setText(formField.label);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(mPadding, mHalfPadding, mPadding, mHalfPadding);
		labelView.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void createParts(Context context, String credentials) {
		super.createParts(context, credentials);
		// Applies the switch's starting state to the input, which onCheckedChanged then keeps in
		// step.
		updateForZestimateSelection(checkBox.isChecked());
	}
	
	@Override
	public void createCheckBox(Context context, FormFieldPart part, String credentials) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		String message = StringUtils.getResourceString(R.string.zillow_zestimate_toggle_label);
		checkBox = new PCSwitch(context, part.isChecked(), message, this);
		String text = StringUtils.getResourceString(R.string.zillow_zestimate);
		DefaultTextView labelView = checkBox.getLabel();
		// The Zestimate wording in the switch label becomes a link that opens the Zestimate page.
		TextViewUtils.setHyperlinkInText(labelView, text, "https://www.zillow.com/zestimate/", new TextViewUtils.OnSpanClickedListener() {
			@Override
			public void onSpanClicked(String text, String url) {
				WebUtils.openWebPageLink(getContext(), url, R.string.zillow_zestimate, null, false);
			}
		});
		inputView.addView(checkBox, params);
		AutomationUtils.setAutomationTagForComponent(part.id, checkBox);
	}

	@Override
	public void createTextInput(Context context, FormFieldPart part, String credentials) {
		super.createTextInput(context, part, credentials);
		// The base class builds the input; it is found again by its tag, the part id, and cast to
		// DefaultEditText.
		inputField = (DefaultEditText) inputView.findViewWithTag(part.id);
	}

	@Override
	public boolean updateFormFields() {
		boolean formValid = true;
		int partIndex;
		int partCount = formField.parts.size();
		for(partIndex = 0; partIndex < partCount; ++partIndex) {
			FormFieldPart part = formField.parts.get(partIndex);
			if(!part.isImage()) {
				String value = null;
				// Uses getChildFormView so a subclass can remap part indices to child positions.
				View childView = getChildFormView(partIndex);
				if(childView instanceof PCSwitch) {
					// Switch states are stored as the text "true" or "false".
					value = "" + (((PCSwitch) childView).isChecked() ? Boolean.TRUE : Boolean.FALSE);
				}
				else if(childView instanceof EditText) {
					value = ((EditText) childView).getText().toString();
				}
				else if(childView instanceof PCSpinner) {
					value = ((PCSpinner) childView).getSelectedId();
				}
				if(value == null || value.isEmpty()) {
					// With the switch on, an empty currentBalance part keeps its old value and
					// does not affect validity.
					if(checkBox.isChecked() && part.id.equalsIgnoreCase("currentBalance")) {
						continue;
					}
					part.value = "";
					// An empty value fails only when the field is required and the part is not
					// optional.
					if(formField.isRequired && !part.isOptional) {
						formValid = false;
					}
				}
				else {
					part.value = value;
					int valueLen = part.value.length();
					// Limits apply only when positive; with minLength 5, "123" fails, and a
					// maxLength of 0 means no maximum.
					if((part.minLength > 0 && valueLen < part.minLength)
							|| (part.maxLength > 0 && valueLen > part.maxLength)) {
						formValid = false;
					}
				}
			}
		}
		return formValid;
	}

	/**
	 * By default part index and child index are the same.
	 */
	public View getChildFormView(int partIndex) {
		return inputView.getChildAt(partIndex);
	}

	@Override
	public String getInputCredentials() {
		// Produces pairs without braces, for example "a":"1","b":"2"; the separator stays empty
		// until the first pair.
		String separator = "";
		int partIndex;
		int partCount = formField.parts.size();
		StringBuilder inputCredentials = new StringBuilder(partCount);
		for(partIndex = 0; partIndex < partCount; ++partIndex) {
			FormFieldPart part = formField.parts.get(partIndex);
			if(!part.isImage()) {
				String value = null;
				View childView = inputView.getChildAt(partIndex);
				if(childView instanceof PCSwitch) {
					value = "" + (((PCSwitch) childView).isChecked() ? Boolean.TRUE : Boolean.FALSE);
				}
				else if(childView instanceof EditText) {
					value = ((EditText) childView).getText().toString();
				}
				else if(childView instanceof PCSpinner) {
					value = ((PCSpinner) childView).getSelectedId();
				}
				if(value == null || value.isEmpty()) {
					if(checkBox.isChecked() && part.id.equalsIgnoreCase("currentBalance")) {
						// balance comes from the Zestimate, send zero
						inputCredentials.append(separator + "\"" + part.getQuoteFormattedPartId() + "\":\"0\"");
						separator = ",";
						continue;
					}
					part.value = "";
					inputCredentials.append("");
					// The first empty value on any other part ends the loop, so the result holds
					// only the pairs before it.
					break;
				}
				part.value = value;
				inputCredentials.append(separator + "\"" + part.getQuoteFormattedPartId() + "\":\"" + part.getQuoteFormattedValue() + "\"");
				separator = ",";
			}
		}
		return inputCredentials.toString();
	}

	public void updateForZestimateSelection(boolean isSelected) {
		// GONE also removes the field from the layout, not just from sight.
		inputField.setVisibility(isSelected ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateForZestimateSelection(isChecked);
	}
	
	@Override
	public int getInputLayoutOrientation() {
		return LinearLayout.VERTICAL;
	}
}
