/*
 * Changes the Zestimate item so that turning the Zestimate switch on disables the input field
 * instead of hiding it. The field also shows a Zillow logo and no hint, and a "provided" note
 * appears above it. The note is built before the base parts and inserted right before the input
 * field. Part indices past the first then shift by one so getChildFormView still finds each part's
 * child.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.TextViewUtils;

public class ZestimateEditListItem extends ZestimateListItem {
	public DefaultTextView providedTextView;

	public ZestimateEditListItem(Context context, FormField formField, String credentials, boolean isErrorAsset) {
		super(context, formField, credentials, isErrorAsset);
	}
	
	@Override
	public void createParts(Context context, String credentials) {
		int gutter = (int) context.getResources().getDimension(R.dimen.gutter) / 2;
		// Built before super.createParts because the base createParts ends by calling the
		// overridden updateForZestimateSelection, which uses this view.
		providedTextView = new DefaultTextView(context);
		TextViewUtils.applyScreenSubtitleAttributes(providedTextView);
		providedTextView.setText(R.string.zillow_zestimate_provided_api);
		providedTextView.setPadding(gutter, 0, gutter, 0);
		super.createParts(context, credentials);
		// Inserting at the field's own index pushes the field down one slot, so the note sits
		// directly above it.
		inputView.addView(providedTextView, inputView.indexOfChild(inputField));
	}

	@Override
	public void updateForZestimateSelection(boolean isSelected) {
		if(isSelected) {
			providedTextView.setVisibility(View.VISIBLE);
			inputField.setEnabled(false);
			inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.logo_zillow, 0);
			inputField.setHint("");
		}
		else {
			providedTextView.setVisibility(View.GONE);
			inputField.setEnabled(true);
			inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			inputField.setHint(getContext().getString(R.string.required));
		}
	}
	
	@Override
	public View getChildFormView(int partIndex) {
		// Example: part 0 still reads child 0, while part 1 reads child 2.
		if(partIndex > 0) {
			// providedTextView is inserted into the input view, so later child indices are shifted by one
			return super.getChildFormView(partIndex + 1);
		}
		return super.getChildFormView(partIndex);
	}
}
