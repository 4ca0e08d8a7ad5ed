/*
 * Adapts a list of holdings to market-mover rows, with optional chicklets, highlighting of one
 * selected ticker, and sorting driven by a SortHeader or by direct calls. Rows report as disabled
 * unless enabled is set. A holding counts as selected only when it is market-priced and its ticker
 * equals selectedTicker, ignoring case. When a ListView is attached, getView also copies that
 * result into the ListView's checked state. Sorting happens in place on the list that was handed
 * in.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;

import java.util.Collections;
import java.util.List;

public class HoldingsAdapter extends BaseAdapter implements SortHeader.OnSortHeaderListener  {
    public Context context;
    /**
     * isEnabled returns this flag for every position, so all rows are disabled until a caller sets
     * it.
     */
    public boolean enabled = false;
    public List<Holding> holdings;
    public boolean shouldShowChicklets = false;
    /**
     * With these defaults sort falls through to ascending name order.
     */
    public int sortIndex = -1;
    public SortHeaderItem.SortDirection sortDirection = SortHeaderItem.SortDirection.SORT_NONE;

    public String selectedTicker;
    public ListView listView = null;
    /**
     * The list must not be null by the time the list view asks for a count, since getCount calls
     * size directly; only sort allows for null.
     */
    public HoldingsAdapter(Context context, List<Holding> holdings, boolean shouldShowChicklets) {
        this.holdings = holdings;
        this.context = context;
        this.shouldShowChicklets = shouldShowChicklets;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return this.holdings.size();
    }

    @Override
    public Holding getItem(int index) {
        return holdings.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position, so ids follow positions and change after each sort.
        return index;
    }
    public void setShouldShowChicklets(boolean shouldShowChicklets) {
        this.shouldShowChicklets = shouldShowChicklets;
    }

    public void setSelectedTicker(String selectedTicker) {
        // Setting the ticker does not notify, so callers must refresh the adapter for rows to
        // redraw with the new highlight.
        this.selectedTicker = selectedTicker;
    }

    public String getSelectedTicker() {
        return selectedTicker;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holding holding = this.getItem(position);
        MarketMoverHoldingsListItem convertHoldingItem = this.getDefaultView(convertView);
        boolean isSelected = false;
        // Example: with selectedTicker "abc" and a market-priced holding whose ticker is "ABC",
        // the row is selected; a holding that is not market-priced is never selected.
        if (holding.isMarketPriced() && selectedTicker != null) {
            isSelected = selectedTicker.equalsIgnoreCase(holding.ticker);
        }
        convertHoldingItem.setData(holding, isSelected);

        if (listView != null) {
            // Only rows being bound are checked or unchecked, so the ListView's checked state
            // stays in step only for rows that have been drawn.
            listView.setItemChecked(position, isSelected);
        }

        return convertHoldingItem;
    }

    public MarketMoverHoldingsListItem getDefaultView (View convertView) {
        if (convertView != null && convertView instanceof MarketMoverHoldingsListItem) {
            return (MarketMoverHoldingsListItem)convertView;
        } else {
            // shouldShowChicklets is passed only when a row is created; recycled rows are not told
            // of a later change.
            return new MarketMoverHoldingsListItem(this.context, shouldShowChicklets);
        }
    }

    public void setListData(final List<Holding> holdings) {
        this.holdings = holdings;
        // Sorting without refresh and then notifying once gives a single redraw for the new data.
        this.sort(false);
        this.notifyDataSetChanged();
    }

    public void sort(boolean refresh) {
        if (this.holdings == null || this.holdings.isEmpty()) {
            if (refresh) this.notifyDataSetChanged();
            return;
        }
        // sort columns: 0 = name, 1 = day change, 2 = value
        if (this.sortIndex == 0) {
            Collections.sort(this.holdings, this.sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Holding.SORT_NAME : Collections.reverseOrder(Holding.SORT_NAME));
        } else if (this.sortIndex == 1) {
            Collections.sort(this.holdings, this.sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Holding.SORT_DAY_CHANGE : Collections.reverseOrder(Holding.SORT_DAY_CHANGE));
        } else if (this.sortIndex == 2) {
            // Here column 2 orders by market value, whereas the allocation adapter uses column 2
            // for percent of total.
            Collections.sort(this.holdings, this.sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Holding.SORT_VALUE : Collections.reverseOrder(Holding.SORT_VALUE));
        } else {
            Collections.sort(this.holdings, Holding.SORT_NAME);
        }
        if (refresh) this.notifyDataSetChanged();
    }

    /**
     * Lets a caller set the column and direction without a header, for example to restore a saved
     * sort.
     */
    public void sort(boolean refresh, int sortIndex, SortHeaderItem.SortDirection sortDirection) {
        this.sortIndex = sortIndex;
        this.sortDirection = sortDirection;
        this.sort(refresh);
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    @Override
    public void onSortHeaderSortSelected(SortHeader sortHeader, int sortIndex, SortHeaderItem.SortDirection sortDirection) {
        this.sortIndex = sortIndex;
        this.sortDirection = sortDirection;
        this.sort(true);
    }
}
