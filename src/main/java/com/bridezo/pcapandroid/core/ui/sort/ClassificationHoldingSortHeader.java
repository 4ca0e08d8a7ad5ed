/*
 * Builds the three-column header for a holdings list whose last column shows each holding's
 * percent of the total instead of its value. It reuses HoldingSortHeader's construction but turns
 * off the left padding and replaces the column setup. When expanded, the percent column starts
 * sorted descending; when collapsed, every column is an unsortable label.
 */
package com.bridezo.pcapandroid.core.ui.sort;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;

public class ClassificationHoldingSortHeader extends HoldingSortHeader {
    public ClassificationHoldingSortHeader(Context context, boolean isExpanded) {
        super(context, isExpanded, false);
    }

    @Override
    public void initializeSortHeaderItems(Resources resources, boolean isExpanded) {
        if (isExpanded) {
            // The two weighted columns with width 0 split whatever the fixed-width percent column
            // leaves: in a 1000 px row with a 200 px percent column, each gets 400 px.
            this.addSortHeaderItem(resources.getString(R.string.holding), false, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            this.addSortHeaderItem(resources.getString(R.string.one_day), true, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            this.addSortHeaderItem(resources.getString(R.string.percent_total), true, new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.balance_list_item_width), LayoutParams.WRAP_CONTENT));
            // This override runs from HoldingSortHeader's constructor, before any listener can be
            // set, so this selection only marks the arrow and index.
            this.setSort(2, SortHeaderItem.SortDirection.SORT_DESCENDING);
        } else {
            this.addUnsortHeaderItem(resources.getString(R.string.holding), false, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            this.addUnsortHeaderItem(resources.getString(R.string.one_day), true, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            this.addUnsortHeaderItem(resources.getString(R.string.percent_total), true, new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.balance_list_item_width), LayoutParams.WRAP_CONTENT));
        }
    }
}
