/*
 * An adapter that draws a list of strings as radio rows, with at most one row checked at
 * selectedIndex. It is also the list's item click listener: a tap on a row stores that position,
 * redraws the list if it changed, and tells the delegate.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultBaseAdapter;

import java.util.List;

public class SelectionListAdapter extends DefaultBaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * -1 means no row is checked.
     */
    public int selectedIndex = -1;
    public SelectionListAdapterDelegate delegate;

    public SelectionListAdapter(Context context) {
        super(context);
    }

    public SelectionListAdapter(Context context, List<? extends Object> listData) {
        super(context, listData);
    }

    public void setDelegate(SelectionListAdapterDelegate delegate) { this.delegate = delegate; }

    @Override
    public String getItem(int position) {
        // Every list item must be a String, or this cast throws.
        return (String)super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /**
     * A recycled view is reused only if it is a RadioButtonListItem. New cells get the dialog
     * gutter as left and right padding and keep their own top and bottom padding.
     */
    public View getItemView(int position, View convertView, ViewGroup parent) {
        RadioButtonListItem listCellObject = null;
        if (convertView instanceof RadioButtonListItem) {
            listCellObject = (RadioButtonListItem) convertView;
        } else {
            listCellObject = new RadioButtonListItem(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dialog_gutter);
            listCellObject.setPadding(padding, listCellObject.getPaddingTop(), padding, listCellObject.getPaddingBottom());
        }
        // Set the data on the cell object
        String label = getItem(position);
        if (label != null) {
            listCellObject.setData(label, null);
        }

        // Every bound cell has its checked state set, so a recycled cell never keeps a stale
        // check.
        listCellObject.setChecked(selectedIndex == position);
        return listCellObject;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on views of other types are ignored.
        if (view instanceof RadioButtonListItem) {
            setSelectedIndex(position);
            if (delegate != null) {
                // The delegate is told even when the row tapped was already selected.
                delegate.onSelectionListAdapterSelect(this);
            }
        }
    }

    public void setSelectedIndex(int value) {
        // The list redraws only on a real change, which moves the check mark.
        if (selectedIndex != value) {
            selectedIndex = value;
            notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public interface SelectionListAdapterDelegate {
        void onSelectionListAdapterSelect(SelectionListAdapter adapter);
    }
}
