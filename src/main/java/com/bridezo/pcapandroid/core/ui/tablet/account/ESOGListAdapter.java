/*
 * Supplies the tablet grant rows. It reuses ESOGListItem views when it can and colours each row's
 * chicklet by its index, using the colors and count fields inherited from the base adapter, which
 * the fragment fills through setData.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.util.PCColors;

public class ESOGListAdapter extends com.bridezo.pcapandroid.core.ui.account.ESOGListAdapter {

    public ESOGListAdapter(Context context) {
        super(context);
    }

    public View getView(int index, View oldView, ViewGroup parentView) {
        Grant grant = getItem(index);
        ESOGListItem item;
        // A recycled view of another type is discarded and a fresh ESOGListItem is built instead.
        if (oldView != null && oldView instanceof ESOGListItem) {
            item = (ESOGListItem)oldView;
        } else {
            item = new ESOGListItem(context);
        }
        int color = PCColors.getColorForItemAtIndex(colors, count, index);
        item.setGrant(grant, color);

        return item;
    }
}
