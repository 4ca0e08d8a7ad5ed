/*
 * Adds a search header above the options list that the superclass builds, and narrows that list as
 * the user types. The header holds an optional label and a text field. Subclasses implement
 * filterOptions to do the narrowing, and it is called on every edit, on the keyboard search action
 * and on each resume. onCreateView depends on the superclass having built rootView and scrollView
 * first. It then pins the header to the top and moves the list below it by the header's generated
 * id.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.EditTextUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;
import com.bridezo.pcapandroid.util.UIUtils;

@SuppressWarnings({"CanBeFinal", "unused"})
public abstract class PCFormFieldOptionsSearchFragment extends PCFormFieldOptionsFragment {

    // Set by createSearchHeader; subclasses read its text when filtering.
    public EditText searchField;
    // Stays null when getTopLabelRes returns 0, because the label is then never created.
    public DefaultTextView topLabel;
    // The view returned by createSearchHeader, kept so its id can anchor the list below it.
    public View searchHeader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first, because the code below reads rootView and scrollView and adds the header
        // into rootView.
        super.onCreateView(inflater, container, savedInstanceState);


        // Create search header view.
        searchHeader = createSearchHeader();

        // Add search header view.
        RelativeLayout.LayoutParams searchHeaderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        searchHeaderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        searchHeader.setLayoutParams(searchHeaderParams);
        rootView.addView(searchHeader);

        // Re-layout search scroll view (list) below the search header.
        RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The header's id is set by generateViewId in createSearchHeader. Without it this BELOW
        // rule would have nothing to anchor to and the list would overlap the header. The scroll
        // view's existing params object is changed in place.
        scrollViewParams.addRule(RelativeLayout.BELOW, searchHeader.getId());

        return rootView;
    }

    @Override
    public void onResume() {
        // Runs after onCreateView, so searchField already exists when filterOptions reads it.
        super.onResume();

        // Re-apply the current search string.
        filterOptions();
    }

    // String resource id used as the hint of the search field.
    public abstract int getSearchHintRes();

    // A return of 0 means no label is shown; subclasses return a string resource id to add one
    // above the field.
    public int getTopLabelRes() {
        return 0;
    }

    // Called after each text change, on the search key and in onResume. Implementations should
    // re-filter from the field's current text and tolerate repeated calls with the same text.
    public abstract void filterOptions();

    public View createSearchHeader() {
        FragmentActivity activity = requireActivity();
        int gutter = getResources().getDimensionPixelSize(R.dimen.gutter);
        int inputGutter = getResources().getDimensionPixelSize(R.dimen.input_gutter);

        LinearLayout headerContainerLayout = new LinearLayout(activity);
        headerContainerLayout.setId(ViewUtils.generateViewId());
        headerContainerLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout searchContainerLayout = new LinearLayout(activity);
        searchContainerLayout.setOrientation(LinearLayout.VERTICAL);
        searchContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchContainerLayout.setBackgroundColor(PCColors.searchBackgroundColor());
        searchContainerLayout.setPadding(inputGutter, gutter, inputGutter, gutter);

        int topLabelRes = getTopLabelRes();
        // The label is added only when a resource is given, so the field sits directly at the top
        // otherwise.
        if (topLabelRes != 0) {
            topLabel = new DefaultTextView(activity, true);
            topLabel.setInputHeaderTextSize();
            topLabel.setGravity(Gravity.LEFT);
            topLabel.setPadding(0, 0, 0, gutter);
            topLabel.setText(topLabelRes);
            searchContainerLayout.addView(topLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Add search field.
        searchField = EditTextUtils.newTextInputField(activity, InputType.TYPE_CLASS_TEXT, getSearchHintRes(), 200);
        searchField.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shows a search key on the soft keyboard; its action id is the one checked in the editor
        // listener below.
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setBackgroundColor(PCColors.defaultBackgroundColor());
        searchField.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.setDrawableColor(activity, R.drawable.ic_search, PCColors.toolbarTintColor()), null, null, null);
        searchField.setCompoundDrawablePadding(gutter);

        // Listen for text changes to filter choices.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, deletions included, so clearing the text also re-filters
                // back to the full list.
                filterOptions();
            }
        });

        // Handle search action.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action is consumed. Returning false for other actions leaves their
            // default handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                filterOptions();
                UIUtils.hideSoftKeyboard(getActivity(), searchField);
                return true;
            }
            return false;
        });
        searchContainerLayout.addView(searchField);
        headerContainerLayout.addView(searchContainerLayout);

        // Separating line.
        ViewUtils.addSeparatorLine(headerContainerLayout, ViewUtils.generateViewId());

        return headerContainerLayout;
    }

}
