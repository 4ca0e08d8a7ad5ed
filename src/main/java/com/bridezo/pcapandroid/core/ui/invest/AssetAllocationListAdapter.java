/*
 * Supplies allocation list rows from one untyped item list. When isRootView is set, every item is
 * a top-level classification drawn with a coloured chicklet. Otherwise each item is either a
 * nested classification, drawn without a chicklet, or a holding. The adapter also listens to a
 * SortHeader, storing the chosen column and direction and then re-sorting. Only lists whose first
 * item is a Holding are reordered, and they are sorted in place, which changes the caller's own
 * list.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultBaseAdapter;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;

import java.util.Collections;
import java.util.List;

public class AssetAllocationListAdapter extends DefaultBaseAdapter implements SortHeader.OnSortHeaderListener {
    /**
     * Passed to Classification.colorForTopLevelClassification to pick chicklet colours for root
     * rows; the constructor replaces this default.
     */
    public String allocationStyle = "allocationSevenBox";
    /**
     * When true, every item must be a Classification, because getView casts each item without a
     * type check.
     */
    public boolean isRootView = true;
    public boolean isFiltered = false;

    /**
     * With these defaults a holdings list is sorted by name in reverse order until a header
     * selection arrives, because any direction other than ascending reverses the comparator.
     */
    public int sortIndex = 0;
    public SortHeaderItem.SortDirection sortDirection = SortHeaderItem.SortDirection.SORT_DESCENDING;

    public AssetAllocationListAdapter(Context context, String allocationStyle, List<? extends Object> classifications) {
        super(context, classifications);
        this.allocationStyle = allocationStyle;
    }

    /**
     * The one-argument form always refreshes, so list views redraw after each data swap.
     */
    @Override
    public void setListData(List<? extends Object> classifications) {
        this.setListData(classifications, true);
    }

    /**
     * The list is stored by reference and not copied, so a holdings sort reorders the caller's
     * list.
     */
    public void setListData(List<? extends Object> classifications, boolean refresh) {
        this.items = classifications;
        this.sort(refresh);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object classificationObject = this.getItem(position);
        // Root mode is checked before the instanceof test, so in root mode a non-classification
        // item fails the cast and is never drawn as a holding.
        if (this.isRootView) {
            Classification classification = (Classification)classificationObject;
            return this.getClassificationView(this.context, convertView, classification);
        } else if (classificationObject instanceof Classification) {
            Classification classification = (Classification)classificationObject;
            return this.getSecondaryClassificationView(this.context, convertView, classification);
        } else {
            Holding holding = (Holding)classificationObject;
            return this.getHoldingView(this.context, convertView, holding);
        }
    }

    public void setIsFiltered(boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    public AssetAllocationListItem getClassificationView(Context context, View convertView, Classification classification) {
        AssetAllocationListItem convertInvestmentSummaryback = null;
        // A recycled row is reused only when it is of this row class; any other view is replaced
        // with a new row.
        if (convertView != null && convertView instanceof AssetAllocationListItem) {
            convertInvestmentSummaryback = (AssetAllocationListItem)convertView;
        } else {
            convertInvestmentSummaryback = new AssetAllocationListItem(this.context);
        }
        // The two-argument setClassification makes the chicklet visible and coloured. The
        // one-argument form below hides it, so a recycled row never keeps a strip it no longer
        // needs.
        convertInvestmentSummaryback.setClassification(classification, Classification.colorForTopLevelClassification(allocationStyle, classification));
        return convertInvestmentSummaryback;
    }

    public AssetAllocationListItem getSecondaryClassificationView(Context context, View convertView, Classification classification) {
        AssetAllocationListItem convertInvestmentSummaryback = null;
        if (convertView != null && convertView instanceof AssetAllocationListItem) {
            convertInvestmentSummaryback = (AssetAllocationListItem)convertView;
        } else {
            convertInvestmentSummaryback = new AssetAllocationListItem(this.context);
        }
        convertInvestmentSummaryback.setClassification(classification);
        return convertInvestmentSummaryback;
    }

    public View getHoldingView(Context context, View convertView, Holding holding) {
        AssetAllocationHoldingListItem convertInvestmentSummarySecurity = null;
        if (convertView != null && convertView instanceof AssetAllocationHoldingListItem) {
            convertInvestmentSummarySecurity = (AssetAllocationHoldingListItem) convertView;
        } else {
            convertInvestmentSummarySecurity = new AssetAllocationHoldingListItem(context);
        }
        convertInvestmentSummarySecurity.setData(holding);
        return convertInvestmentSummarySecurity;
    }

    public void sort(boolean refresh) {
        // An empty or null list still notifies when refresh is set, so the list view can clear its
        // old rows.
        if (this.items == null || this.items.isEmpty()) {
            if (refresh) this.notifyDataSetChanged();
            return;
        }
        // The item type is judged by the first element alone, so in a holdings list every element
        // must be a Holding or the comparators will fail on the others.
        if (this.items.get(0) instanceof Holding) {
            // sort columns: 0 = name, 1 = day change, 2 = percent of total
            if (this.sortIndex == 0) {
                // Example: with sortIndex 0 and SORT_ASCENDING the list is ordered by SORT_NAME.
                // With SORT_DESCENDING or SORT_NONE the reversed comparator is used.
                Collections.sort((List) this.items, this.sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Holding.SORT_NAME : Collections.reverseOrder(Holding.SORT_NAME));
            } else if (this.sortIndex == 1) {
                Collections.sort((List) this.items, this.sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Holding.SORT_DAY_CHANGE : Collections.reverseOrder(Holding.SORT_DAY_CHANGE));
            } else if (this.sortIndex == 2) {
                Collections.sort((List) this.items, this.sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Holding.SORT_PERCENT_OF_TMV : Collections.reverseOrder(Holding.SORT_PERCENT_OF_TMV));
            } else {
                // An unknown column index falls back to ascending name order, whatever the
                // direction.
                Collections.sort((List) this.items, Holding.SORT_NAME);
            }
        }
        if (refresh) this.notifyDataSetChanged();
    }

    @Override
    public void onSortHeaderSortSelected(SortHeader sortHeader, int sortIndex, SortHeaderItem.SortDirection sortDirection) {
        // The column and direction are kept so that later setListData calls sort new data the same
        // way.
        this.sortIndex = sortIndex;
        this.sortDirection = sortDirection;
        this.sort(true);
    }
}
