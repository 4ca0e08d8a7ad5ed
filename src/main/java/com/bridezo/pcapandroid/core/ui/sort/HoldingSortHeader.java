/*
 * Builds the three-column header for a holdings list: holding, one-day change and value. The
 * three-argument constructor does the work: it optionally indents the item row, then calls
 * initializeSortHeaderItems, which subclasses override to supply other columns. The shorter
 * constructors default to an expanded, padded header.
 */
package com.bridezo.pcapandroid.core.ui.sort;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;

public class HoldingSortHeader extends SortHeader {
    public HoldingSortHeader(Context context) {
        this(context, true);
    }

    public HoldingSortHeader(Context context, boolean isExpanded) {
        this(context, isExpanded, true);
    }

    public HoldingSortHeader(Context context, boolean isExpanded, boolean setPadding) {
        super(context);
        Resources resources = context.getResources();

        // Only the row of items is padded, so the divider lines above and below still span the
        // full width.
        if (setPadding) {
            this.setSortViewPadding(resources.getDimensionPixelSize(R.dimen.chicklet_width), 0, 0, 0);
        }

        // This call is dispatched to any subclass override while the subclass is still being
        // constructed, so an override must not rely on fields of its own class, which are not yet
        // initialized here.
        this.initializeSortHeaderItems(resources, isExpanded);
    }

    public void initializeSortHeaderItems(Resources resources, boolean isExpanded) {
        // Expanded headers get clickable columns with no column preselected; collapsed ones get
        // labels whose clicks never show an arrow.
        if (isExpanded) {
            this.addSortHeaderItem(resources.getString(R.string.holding), false, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            this.addSortHeaderItem(resources.getString(R.string.one_day), true, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            this.addSortHeaderItem(resources.getString(R.string.value), true, new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.balance_list_item_width), LayoutParams.WRAP_CONTENT));
        } else {
            this.addUnsortHeaderItem(resources.getString(R.string.holding), false, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            this.addUnsortHeaderItem(resources.getString(R.string.one_day), true, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            this.addUnsortHeaderItem(resources.getString(R.string.value), true, new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.balance_list_item_width), LayoutParams.WRAP_CONTENT));
        }
    }
}
