/*
 * Tablet asset allocation list adapter that sorts holdings by header column and direction and
 * shows every row with the tablet AssetAllocationListItem. Sorting reorders the items only when
 * the first item is a Holding, so classification lists keep their given order. Each view method
 * reuses convertView only when it is already an AssetAllocationListItem, and builds new rows with
 * the adapter's own context rather than the context argument.
 */
package com.bridezo.pcapandroid.core.ui.tablet.invest;

import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.util.PCColors;

import java.util.Collections;
import java.util.List;

public class AssetAllocationListAdapter extends com.bridezo.pcapandroid.core.ui.invest.AssetAllocationListAdapter {

    public AssetAllocationListAdapter(Context context, String allocationStyle, List<? extends Object> items) {
        super(context, allocationStyle, items);
    }

    @Override
    public void sort(boolean refresh) {
        // An empty or null list still notifies when refresh is set, so the view can redraw with
        // nothing in it.
        if (items == null || items.isEmpty()) {
            if (refresh) {
                notifyDataSetChanged();
            }
            return;
        }

        // The whole list is treated as holdings based on its first element alone.
        if (items.get(0) instanceof Holding) {
            // A raw List lets Collections.sort accept Holding comparators on a list typed with a
            // wildcard.
            List holdings = items;
            if (sortIndex == 0) {
                Collections.sort(holdings, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Holding.SORT_NAME : Collections.reverseOrder(Holding.SORT_NAME));
            } else if (sortIndex == 1) {
                Collections.sort(holdings, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Holding.SORT_PERCENT_OF_TMV : Collections.reverseOrder(Holding.SORT_PERCENT_OF_TMV));
            } else if (sortIndex == 2) {
                Collections.sort(holdings, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Holding.SORT_DAY_CHANGE : Collections.reverseOrder(Holding.SORT_DAY_CHANGE));
            } else if (sortIndex == 3) {
                Collections.sort(holdings, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Holding.SORT_VALUE : Collections.reverseOrder(Holding.SORT_VALUE));
            } else {
                // Indexes outside 0 to 3 sort by name ascending, whatever the direction.
                Collections.sort(holdings, Holding.SORT_NAME);
            }
        }

        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public AssetAllocationListItem getClassificationView(Context context, View convertView, Classification classification) {
        AssetAllocationListItem listItem;
        if (convertView != null && convertView instanceof AssetAllocationListItem) {
            listItem = (AssetAllocationListItem)convertView;
        } else {
            listItem = new AssetAllocationListItem(this.context);
        }
        // Top-level classifications are coloured from the allocation style.
        listItem.setClassification(classification, Classification.colorForTopLevelClassification(allocationStyle, classification));
        return listItem;
    }

    @Override
    public AssetAllocationListItem getSecondaryClassificationView(Context context, View convertView, Classification classification) {
        AssetAllocationListItem listItem;
        if (convertView != null && convertView instanceof AssetAllocationListItem) {
            listItem = (AssetAllocationListItem)convertView;
        } else {
            listItem = new AssetAllocationListItem(this.context);
        }
        // Secondary classifications are coloured from their percent of total and one-day percent
        // and value changes.
        listItem.setClassification(classification, PCColors.colorForClassification(classification.percentOfTMV, classification.oneDayPercentChange, classification.oneDayValueChange));
        return listItem;
    }

    @Override
    public View getHoldingView(Context context, View convertView, Holding holding) {
        AssetAllocationListItem listItem;
        if (convertView != null && convertView instanceof AssetAllocationListItem) {
            listItem = (AssetAllocationListItem)convertView;
        } else {
            listItem = new AssetAllocationListItem(this.context);
        }
        // Holding rows take their data straight from the holding, with no color passed in.
        listItem.setHolding(holding);
        return listItem;
    }
}
