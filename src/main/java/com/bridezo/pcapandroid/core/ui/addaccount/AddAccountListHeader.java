/*
 * Search header for the add-account list: a coloured container holding an instruction label, a
 * search field with a tinted search icon, and a label above the results. Every edit to the field
 * and each press of the keyboard's search key is forwarded to one optional listener, and events
 * are dropped while none is set. setEmptyResultViewShown switches between the no-results layout
 * and the normal one.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.EditTextUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.DrawableUtils;

public class AddAccountListHeader extends LinearLayout {
	private LinearLayout searchContainer;
	private EditText searchField;
	private DefaultTextView popularFirmsLabel;

	private OnSearchTextChangedListener listener;

	public interface OnSearchTextChangedListener {
		void onSearchTextChanged(Editable text);
		void onSearchButtonClicked(String text);
	}
	
	public AddAccountListHeader(Context context) {
		super(context);
		init();
	}

	private void init() {
		final Context context = getContext();
		final Resources res = context.getResources();
		final int gutter = res.getDimensionPixelSize(R.dimen.gutter);
		final int inputGutter = res.getDimensionPixelSize(R.dimen.input_gutter);
		// Half of the gutter is used as the gap between the search icon and the text.
		final int halfGutter = gutter / 2;
		
		setOrientation(LinearLayout.VERTICAL);

		searchContainer = new LinearLayout(context);
		searchContainer.setOrientation(LinearLayout.VERTICAL);
		searchContainer.setBackgroundColor(PCColors.searchBackgroundColor());
		
		LinearLayout.LayoutParams searchContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(searchContainer, searchContainerParams);

		DefaultTextView searchInstructionsLabel = new DefaultTextView(context);
		searchInstructionsLabel.setText(R.string.addaccount_search_instructions);
		searchInstructionsLabel.setInputHeaderTextSize();
		searchInstructionsLabel.setBold(true);
		searchInstructionsLabel.setPadding(inputGutter, gutter, inputGutter, 0);
		LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		searchContainer.addView(searchInstructionsLabel, searchParams);

		searchField = EditTextUtils.newTextInputField(context,
				InputType.TYPE_CLASS_TEXT,
				R.string.hint_search,
				200);
		
		// Sets the keyboard's action key to search, which the editor-action listener below
		// handles.
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchField.setBackgroundColor(PCColors.defaultBackgroundColor());
		// The search icon is tinted with the same colour as the container background.
		final Drawable drawable = DrawableUtils.setDrawableColor(context, R.drawable.ic_search, PCColors.searchBackgroundColor());
		searchField.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		searchField.setCompoundDrawablePadding(halfGutter);
		
		
		LinearLayout.LayoutParams searchFieldLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		searchFieldLayoutParams.setMargins(inputGutter, gutter, inputGutter, gutter);
		searchContainer.addView(searchField, searchFieldLayoutParams);

		popularFirmsLabel = new DefaultTextView(context);
		popularFirmsLabel.setText(R.string.addaccount_select_instructions);
		popularFirmsLabel.setInputHeaderTextSize();
		popularFirmsLabel.setBold(true);
		popularFirmsLabel.setPadding(inputGutter, 0, inputGutter, gutter);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		searchContainer.addView(popularFirmsLabel, labelParams);
		
		// afterTextChanged fires for every change, including setText calls made by the fragment,
		// so those also reach onSearchTextChanged; onTextChanged only logs.
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("AddAccountListHeader", s + ": " + start + ": " + before + ": " + count);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				if (listener != null) {
					listener.onSearchTextChanged(text);
				}
			}
		});
		
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search action is consumed even without a listener; other actions return
				// false so default handling applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (listener != null) {
						listener.onSearchButtonClicked(searchField.getText().toString());
					}
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * New layout params replace the field's margins on each call; with no results, the bottom
	 * margin shrinks from gutter to inputGutter and the label below is removed from layout.
	 */
	public void setEmptyResultViewShown(boolean shown) {
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Context context = getContext();
		Resources res = context.getResources();
		int gutter = res.getDimensionPixelSize(R.dimen.gutter);
		int inputGutter = res.getDimensionPixelSize(R.dimen.input_gutter);

		if (shown) {
			popularFirmsLabel.setVisibility(View.GONE);
			linearLayoutParams.setMargins(inputGutter, gutter, inputGutter, inputGutter);
		}
		else {
			popularFirmsLabel.setVisibility(View.VISIBLE);
			linearLayoutParams.setMargins(inputGutter, gutter, inputGutter, gutter);
		}
	    searchField.setLayoutParams(linearLayoutParams);
	}

	public void setOnSearchTextChangedListener(OnSearchTextChangedListener listener) {
		this.listener = listener;
	}

	public EditText getSearchField() {
		return searchField;
	}
	
}
