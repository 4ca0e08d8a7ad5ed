/*
 * Maps a list of Classification groups onto a sectioned list with sticky headers: one
 * ClassificationSection per group and one MarketMoverHoldingsListItem per holding. populate
 * rebuilds the sections, getView and getHeaderView render the rows and headers, and getPosition
 * converts a section and item pair into the flat ListView position. selectedTicker marks which
 * market-priced holding is shown as checked. When setListView has supplied a ListView, getView
 * also pushes that checked state into it. grouping decides whether a header shows its type name as
 * it is or looks it up as an account id.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.list.SectionedAdapter;
import com.bridezo.pcapandroid.core.ui.list.SectionedStickyHeaderAdapter;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketMoverHoldingsListAdapter extends SectionedStickyHeaderAdapter {
    public Context context;
    public MarketMoverHoldingsListGrouping grouping = MarketMoverHoldingsListGrouping.NONE;
    public String selectedTicker;
    public ListView listView = null;

    //
    //region - Classification Section
    //
    public static class ClassificationSection extends SectionedAdapter.Section {
        public Classification classification;

        public ClassificationSection(Classification classification) {
            // The first Section flag is true only when the classification has a non-empty type
            // name.
            super(!classification.classificationTypeName.isEmpty(), false);
            this.classification = classification;
        }

        @Override
        public int getCount() {
            // A null classification, a null asset list and an empty asset list all count as zero
            // rows.
            return ((classification != null) && (classification.assets != null) &&
                    (!classification.assets.isEmpty())) ? (classification.assets.size()) : 0;
        }

        public List<Holding> getItems() {
            return (classification == null) ? new ArrayList<>() : classification.assets;
        }

        public Classification getClassification() {
            return classification;
        }
    }
    //
    //endregion - ClassificationSection
    //

    //
    //region - MarketMoverHoldingsListGrouping
    //
    public static enum MarketMoverHoldingsListGrouping {
        NONE,
        ACCOUNT,
        TYPE;
    }
    //
    //endregion - MarketMoverHoldingsListGrouping
    //


    //
    //region - Adapter
    //
    public MarketMoverHoldingsListAdapter(Context context) {
        this.context = context;
    }

    public void setListView(final ListView listView) {
        this.listView = listView;
    }

    @Override
    public Holding getItem(int section, int item) {
        List<Holding> items = ((ClassificationSection) getSection(section)).getItems();
        // An out-of-range item index returns null instead of throwing.
        if (item < items.size()) {
            return items.get(item);
        }

        return null;
    }

    @Override
    public long getItemId(int section, int item) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * Builds the flat position by adding, for each earlier section that is shown, its row count
     * plus one for its header. For example, if section 0 has 3 rows under a header and section 1
     * has a header, getPosition(1, 2) is 3 + 1 + 2 + 1 = 7.
     */
    public int getPosition(int section, int item) {
        int pos = 0;

        for (int i = 0; (i < section) && (i < getSectionCount()); i++) {
            SectionedAdapter.Section s = getSection(i);
            // An empty section without showIfEmpty is skipped, so it adds neither rows nor a
            // header.
            if ((s.getCount() > 0) || (s.showIfEmpty)) {
                pos += s.getCount();
                if (s.hasHeader) {
                    pos++;
                }
            }
        }

        pos += item;

        // The header of the target section is counted without checking its count or showIfEmpty.
        if (getSection(section).hasHeader) {
            pos++;
        }

        return pos;
    }

    @Override
    public View getView(int section, int item, View convertView, ViewGroup parent) {
        Holding holding = getItem(section, item);
        MarketMoverHoldingsListItem li;

        if (convertView == null) {
            li = new MarketMoverHoldingsListItem(context);
        } else {
            li = (MarketMoverHoldingsListItem) convertView;
        }

        boolean isSelected = false;
        // Only market-priced holdings can be selected, and the match ignores case, so a selected
        // ticker of "aapl" matches a holding whose ticker is "AAPL".
        if (holding.isMarketPriced() && (selectedTicker != null)) {
            isSelected = selectedTicker.equalsIgnoreCase(holding.ticker);
        }

        li.setData(holding, isSelected);

        // Hack: Update the ListView's checked state
        if (this.listView != null) {
            // getPosition supplies the flat index that the ListView uses, with headers included.
            int position = getPosition(section, item);
            this.listView.setItemChecked(position, isSelected);
        }

        return li;
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        Classification classification = ((ClassificationSection) getSection(section)).getClassification();
        MarketMoverHoldingsListHeader header;

        if ((convertView == null) && !(convertView instanceof MarketMoverHoldingsListHeader)) {
            header = new MarketMoverHoldingsListHeader(context);
        } else {
            header = (MarketMoverHoldingsListHeader) convertView;
        }

        String description = classification.classificationTypeName;

        //
        // If grouping by account then use Account name as description
        //
        if (grouping == MarketMoverHoldingsListGrouping.ACCOUNT) {
            // Under ACCOUNT grouping the type name holds a user account id, and a name that is not
            // numeric makes Integer.valueOf throw NumberFormatException.
            Account account = AccountManager.getInstance(this.context).getAccountWithUserAccountId(
                    Integer.valueOf(description).intValue());
            // When no account matches, the header keeps showing the raw id.
            if (account != null) {
                description = account.name;
            }
        }

        // The header shows the description, the group's one-day value change and its total value,
        // both amounts formatted as currency with 2 decimals.
        header.setData(description, FormatNumberUtils.formatCurrency(classification.oneDayValueChange, true, false, 2),
                FormatNumberUtils.formatCurrency(classification.value, true, false, 2));

        return header;
    }
    //
    //endregion - Adapter
    //


    //
    //region - Public Methods
    //
    public void setGrouping(MarketMoverHoldingsListGrouping grouping) {
        // A new grouping affects headers only when they are next built, because this call does not
        // refresh the list.
        this.grouping = grouping;
    }

    public void populate(List<Classification> classifications) {
        // Notifications stay off while the sections are cleared and added again, and are switched
        // back on only after invalidate and notifyDataSetChanged have run.
        setNotificationsEnabled(false);
        clearSections();

        for (Classification classification : classifications) {
            ClassificationSection section = new ClassificationSection(classification);
            addSection(section);
        }

        invalidate();

        notifyDataSetChanged();

        setNotificationsEnabled(true);
    }

    /**
     * The new selection appears only when rows are next rendered through getView.
     */
    public void setSelectedTicker(String selectedTicker) {
        this.selectedTicker = selectedTicker;
    }
    //
    //endregion - Public Methods
    //
}
