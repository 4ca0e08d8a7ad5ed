/*
 * Builds a padded scroll view holding one text view, filled from the fragment arguments. A
 * non-zero title resource becomes the title. The text comes from an int resource id, or else from
 * a string.
 */
package com.bridezo.pcapandroid.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.PCColors;

public class TextViewFragment extends BaseFragment {
    /**
     * Text view.
     */
    public DefaultTextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Scroll view
        ScrollView scrollView = new ScrollView(getActivity());
        // Twice the gutter on every side. For example, a gutter of 8 px gives 16 px of padding.
        int padding = getResources().getDimensionPixelSize(R.dimen.gutter) * 2;
        scrollView.setBackgroundColor(PCColors.defaultBackgroundColor());
        scrollView.setPadding(padding, padding, padding, padding);

        // Text view
        textView = new DefaultTextView(getActivity());
        scrollView.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Bundle args = getArguments();
        if (args != null) {
            // A title of 0, as TextViewActivity passes when none was supplied, leaves the title
            // unchanged.
            int titleRes = args.getInt(Intent.EXTRA_TITLE, 0);
            if (titleRes != 0) {
                setTitle(titleRes);
            }
            // When TextViewActivity stored the text as a String, getInt finds no int and returns
            // the default 0. The string branch is then taken.
            int textRes = args.getInt(Intent.EXTRA_TEXT, 0);
            if (textRes != 0) {
                textView.setText(textRes);
            }
            else {
                String text = args.getString(Intent.EXTRA_TEXT);
                // The text may be null if no text extra was given.
                textView.setText(text);
            }
        }

        return scrollView;
    }
}
