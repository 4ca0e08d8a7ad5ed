/*
 * Adapts a list of Grant objects to ESOGListItem rows, each with a color from the asset palette.
 * count and colors are derived from items and recomputed in notifyDataSetChanged, which setData
 * calls. The class is also a Comparator ordering grants by vesting start date, newest first, then
 * by name ignoring case; it does not sort items itself.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.util.PCColors;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class ESOGListAdapter extends BaseAdapter implements Comparator<Grant> {

    public Context context;
    public int[] colors;
    public int count;

    public ArrayList<Grant> items;

    public ESOGListAdapter(Context context) {
        super();
        items = new ArrayList<Grant>();
        this.context = context;
        // The list was just created empty, so count starts at 0 and the palette is requested for
        // zero items.
        this.count = (items == null) ? 0 : items.size();
        colors = PCColors.ColorGroup.ASSET.getColors(count);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Grant getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Grant curGrant = getItem(position);
        ESOGListItem listItem;
        // A recycled view is reused only when it is an ESOGListItem; otherwise a new row is built.
        if (convertView == null || !(convertView instanceof ESOGListItem)) {
            listItem = new ESOGListItem(context);
        } else {
            listItem = (ESOGListItem) convertView;
        }
        // The color depends on the position and on the palette size, so it changes when count
        // changes.
        listItem.setGrant(curGrant, PCColors.getColorForItemAtIndex(colors, count, position));
        return listItem;
    }

    public void setData(ArrayList<Grant> grants) {
        // The caller's list is stored by reference, so later changes to it show only after
        // notifyDataSetChanged.
        this.items = grants;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // A null list gives a count of 0, and count and colors are refreshed before the superclass
        // tells observers.
        this.count = (items == null) ? 0 : items.size();
        colors = PCColors.ColorGroup.ASSET.getColors(count);
        super.notifyDataSetChanged();
    }

    @Override
    public int compare(Grant lhs, Grant rhs) {
        Date lhsDate = lhs.getVestingStartDate();
        Date rhsDate = rhs.getVestingStartDate();
        // The arguments are swapped, so a grant that starts later sorts before one that starts
        // earlier; equal dates fall back to grant name.
        int comparison = rhsDate.compareTo(lhsDate);
        if (comparison == 0)
            return lhs.grantName.compareToIgnoreCase(rhs.grantName);
        return comparison;
    }
}
