/*
 * Base list adapter that holds an untyped, possibly null list and reads row sizes from dimension
 * resources. getCount and getItem read the list and guard against null, while setListData replaces
 * it and notifies observers so attached list views redraw. getView and getDropDownView hand back
 * the recycled view unchanged, so subclasses must override them to produce rows.
 */
package com.bridezo.pcapandroid.core.ui.defaults;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridezo.pcapandroid.core.R;

import java.util.List;

public class DefaultBaseAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports 0 and getItem returns null.
	 */
	public List<? extends Object> items;
	public final Context context;
	public int minHeight;
	public int padding;
    public Resources res;

	public DefaultBaseAdapter(Context context) {
		this.context = context;
        this.res = context.getResources();
		// Resolved to pixels once here, so a later configuration change does not update minHeight
		// or padding.
		this.minHeight = context.getResources().getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT);
		this.padding = context.getResources().getDimensionPixelSize(R.dimen.gutter);
	}

	public DefaultBaseAdapter(Context context, List<? extends Object> items) {
        this(context);
        setListData(items);
	}

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end yields null instead of throwing.
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

    public void setListData(List<? extends Object> listData) {
        this.items = listData;
        notifyDataSetChanged();
    }

    public List<? extends Object> getListData() {
        return items;
    }
}
