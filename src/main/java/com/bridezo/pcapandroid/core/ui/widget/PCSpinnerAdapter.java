/*
 * Adapts a list of strings for a PCSpinner, rendering both the closed spinner and its dropdown
 * rows as DefaultTextViews that one shared helper builds or reuses. The closed view asks the
 * spinner whether it is on a valid index; if it is not, the view shows the hint in the placeholder
 * color instead of an item. Dropdown rows highlight the spinner's current selection with the brand
 * color. The hint setters keep a non-empty hint and the display flag in step, and notify the
 * adapter after each change.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultBaseAdapter;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PCSpinnerAdapter extends DefaultBaseAdapter {
    /**
     * Spinner that owns this adapter. getView and getDropDownView read its selection state on
     * every call, so it has to be set before any row is rendered.
     */
    public PCSpinner mPCSpinner;
    private String hint = "";
    private boolean isDisplayHint = false;
    private boolean ellipsizeSelectedText = false;

    private PCSpinnerAdapter(Context context) {
        super(context);
    }

    public PCSpinnerAdapter(Context context, List<String> items, String hint, PCSpinner pcSpinner) {
        this(context, items, hint, pcSpinner,false);
    }

    public PCSpinnerAdapter(Context context, List<String> items, String hint, PCSpinner pcSpinner, boolean ellipsize) {
        this(context);

        mPCSpinner = pcSpinner;
        setHint(hint);
        setListData(items);
        ellipsizeSelectedText = ellipsize;
    }

    @Override
    public List<String> getListData() {
        // Returns a new list, so callers can change the result without changing the adapter's
        // items.
        return new ArrayList<>((List<String>)items);
    }

    @Override
    public String getItem(int position) {
        return (String)items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // If displaying the hint, simply show the hint string (don't bother looking for a valid item). Otherwise, display valid item.
        DefaultTextView tv = getItemTextView(!mPCSpinner.isSelectingValidIndex() ? hint : getItem(position), view);

        // Use the spinner textColor and size (which is different than the dropdown view textColor + size).
        TextViewUtils.applySpinnerTextAttributes(tv);

        // Set the color based on hint
        tv.setTextColor(!mPCSpinner.isSelectingValidIndex() ? PCColors.textInputPlaceholderColor() : PCColors.defaultTextColor());

        tv.setLayoutParams(params);

        return tv;
    }

    @Override
    public View getDropDownView(int postion, View view, ViewGroup parent) {
        DefaultTextView tv = getItemTextView(getItem(postion), view);

        TextViewUtils.applySpinnerTextAttributes(tv);

        // Only the row at the spinner's selected position, and only while that selection is valid,
        // gets the brand-colored background. Every other row gets a plain DefaultSelector, so a
        // reused view never keeps an old highlight.
        tv.setBackground(mPCSpinner.isSelectingValidIndex() && mPCSpinner.getSelectedItemPosition() == postion
                ? new DefaultSelector.SelectedBackgroundDrawable(FlavorUtils.getBrandColor()) : new DefaultSelector());

        tv.setMinHeight(UIUtils.getDimension(context, R.dimen.spinner_item_height));
        // Undoes the single-line mode that getItemTextView sets when ellipsizing, so dropdown rows
        // can wrap even when the closed view is ellipsized.
        tv.setSingleLine(false);

        int padding = UIUtils.getDimension(context, R.dimen.spinner_item_left_padding);
        // Replaces the padding set in getItemTextView, including its input_gutter right padding.
        // With a 32px dimension, the row gets 32px left and right and 16px top and bottom.
        tv.setPadding(padding, padding/2, padding, padding/2);
        return tv;
    }

    private DefaultTextView getItemTextView(String value, View view) {
        DefaultTextView tv;
        // A convert view is reused only if it is a DefaultTextView. Anything else, including null,
        // gets a new view with the default selector, vertical centering and the input label text
        // size.
        if (!(view instanceof DefaultTextView)) {
            tv = new DefaultTextView(context);
            tv.setBackground(new DefaultSelector());
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setInputLabelTextSize();
        } else {
            tv = (DefaultTextView)view;
        }

        tv.setBold(false);
        // A null item or hint is shown as empty text.
        tv.setText(value == null ? "" : value);

        if (ellipsizeSelectedText) {
            tv.setEllipsize();
            tv.setSingleLine();
        }

        // expand the click target on the right side
        int rightPadding = tv.getResources().getDimensionPixelSize(R.dimen.input_gutter);
        tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(), rightPadding, tv.getPaddingBottom());

        return tv;
    }

    public boolean hasHint() {
        return TextUtils.isEmpty(hint) == false;
    }

    public void setHint(String hint) {
        // A non-empty hint also switches the display flag on. An empty or null hint is stored as
        // "" and leaves the flag unchanged.
        if (TextUtils.isEmpty(hint) == false) {
            this.hint = hint;
            setDisplayHint(true);
        } else {
            this.hint = "";
        }
        notifyDataSetChanged();
    }

    public boolean isDisplayHint() { return this.isDisplayHint; }
    public void setDisplayHint(boolean displayHint) {
        this.isDisplayHint = displayHint;
        // Turning display on with no hint falls back to the "select" string. setHint then calls
        // back here with that hint already stored, so the recursion stops after one round.
        if (isDisplayHint() && TextUtils.isEmpty(hint)) { setHint(StringUtils.getResourceString(R.string.select)); }
        notifyDataSetChanged();
    }
}
