/*
 * Lists accounts in titled sections under sticky headers, and uses the title string as each
 * section's lookup key. populate switches notifications off, copies each map entry into the
 * section with that title, and creates the section if it doesn't exist. It then runs the
 * setSectionValues hook, invalidates, optionally notifies, and switches notifications back on.
 * buildInitialSections and setSectionValues do nothing here: the first runs only while the adapter
 * has no sections, and the second runs on every populate. Account rows reuse a PCAccountListItem
 * from convertView when they can, and headers reuse a PCAccountHeaderListItem.
 */
package com.bridezo.pcapandroid.core.ui.accountselector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.list.SectionedAdapter;
import com.bridezo.pcapandroid.core.ui.list.SectionedStickyHeaderAdapter;
import com.bridezo.pcapandroid.core.ui.widget.AnimatedDotIndicatorView;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderListItem;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountListItem;
import com.bridezo.pcapandroid.core.ui.widget.PCSectionHeaderListItem;
import com.bridezo.pcapandroid.core.util.PCDateRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountSelectorListAdapter extends SectionedStickyHeaderAdapter {
    public Context context;
    /**
     * Copied from the date range on each populate and passed to every account row's
     * setDefaultView.
     */
    public boolean isCurrent = true;
    /**
     * -1 only until a constructor runs, since both constructors assign the width and height.
     */
    public int accountStatusIconWidth = -1;
    public int accountStatusIconHeight = -1;

    public AccountSelectorListAdapter(Context context) {
        this.context = context;
        // The one-context constructor uses the dot indicator's default size for both the width and
        // the height of the status icon.
        AnimatedDotIndicatorView.Companion companion = AnimatedDotIndicatorView.Companion;
        this.accountStatusIconWidth = companion.getDEFAULT_SIZE();
        this.accountStatusIconHeight = companion.getDEFAULT_SIZE();
    }

    public AccountSelectorListAdapter(Context context, int accountStatusIconWidth, int accountStatusIconHeight) {
        this.context = context;
        this.accountStatusIconWidth = accountStatusIconWidth;
        this.accountStatusIconHeight = accountStatusIconHeight;
    }

    /**
     * Items are typed as Object, so a section can hold non-Account entries; getItemId and getView
     * both handle them. populate sets isDirty to true each time it replaces a section's items.
     */
    public static class AccountSection extends SectionedAdapter.Section {
        public List<Object> items;
        public String title;
        public String value;
        public boolean isDirty;

        /**
         * Has a header and is not collapsible.
         */
        public AccountSection(String title) {
            this(title, true, false);
        }

        public AccountSection(String title, boolean hasHeader, boolean isCollapsible) {
            super(hasHeader, isCollapsible);
            this.title = title;
        }

        @Override
        public int getCount() {
            // A section whose items are null counts as empty.
            return items == null ? 0 : items.size();
        }

        public List<Object> getItems() {
            return items;
        }

        public void setItems(List<Object> items) {
            this.items = items;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public void populate(Map<String, List<Account>> sections, PCDateRange range) {
        populate(sections, range, true);
    }

    public void populate(Map<String, List<Account>> sections, PCDateRange range, boolean notifyOnFinish) {
        // range must be non-null, because isCurrent is called on it.
        isCurrent = range.isCurrent();

        setNotificationsEnabled(false);

        int sectionCount = getSectionCount();
        // An empty adapter marks the first load, so the subclass hook runs before any section
        // comes from the map.
        if (sectionCount == 0) {
            // first load
            buildInitialSections();
        }

        // A section whose title is absent from the map keeps its previous items. New sections are
        // added in the map's iteration order.
        Iterator<String> sectionIter = sections.keySet().iterator();
        while (sectionIter.hasNext()) {
            String sectionTitle = sectionIter.next();
            List<Account> sectionDataRows = sections.get(sectionTitle);
            AccountSection adapterSection = (AccountSection) getSection(sectionTitle);
            if (adapterSection == null) {
                adapterSection = new AccountSection(sectionTitle);
                addSection(adapterSection);
            }
            // The rows are copied, so later changes to the caller's list don't alter the adapter.
            // A null list for a key throws here.
            adapterSection.setItems(new ArrayList<>(sectionDataRows));
            adapterSection.isDirty = true;
        }
        setSectionValues(range);
        invalidate();
        // Passing false lets the caller defer the refresh, for example to batch it with other
        // changes.
        if (notifyOnFinish) {
            notifyDataSetChanged();
        }
        setNotificationsEnabled(true);
    }

    /**
     * Linear search by title that returns the first match, or null. Every section must be an
     * AccountSection for the cast to hold.
     */
    private SectionedAdapter.Section getSection(String sectionTitle) {
        for (int i = 0; i < getSectionCount(); i++) {
            AccountSection section = (AccountSection)getSection(i);
            if (section.getTitle().equals(sectionTitle)) {
                return section;
            }
        }
        return null;
    }

    @Override
    public boolean isHeaderItemEnabled(int position) {
        // Header rows are never clickable.
        return false;
    }

    @Override
    public Object getItem(int section, int position) {
        return ((AccountSection) getSection(section)).getItems().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Gives the userAccountId for an Account entry and 0 for anything else. For example, a
        // String row in a section gets id 0.
        return getItem(section, position) instanceof Account ? (getItem(section, position) != null ? ((Account)getItem(section, position)).userAccountId : 0) : 0;
    }

    @Override
    public View getView(int section, int position, View convertView, ViewGroup parent) {
        Object entry = getItem(section, position);
        if (entry instanceof Account) {
            return getDefaultView((Account)entry, convertView);
        }
        // A non-Account entry gets a new, empty row each time; convertView is not reused for it.
        return new PCAccountListItem(context, accountStatusIconWidth, accountStatusIconHeight);
    }

    public View getDefaultView(Account account, View convertView) {
        PCAccountListItem listItem;
        // A convertView is reused only when it is already a PCAccountListItem; any other view type
        // gets a fresh item.
        if (convertView == null || !(convertView instanceof PCAccountListItem)) {
            listItem = new PCAccountListItem(context, accountStatusIconWidth, accountStatusIconHeight);
        } else {
            listItem = (PCAccountListItem) convertView;
        }
        listItem.setDefaultView(account, isCurrent);
        return listItem;
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        AccountSection sectionData = (AccountSection) getSection(section);
        PCSectionHeaderListItem listItem;
        // The reuse check accepts only the header subclass, even though the variable is typed as
        // the section header base class.
        if (convertView == null || !(convertView instanceof PCAccountHeaderListItem)) {
            listItem = new PCAccountHeaderListItem(context);
        } else {
            listItem = (PCAccountHeaderListItem) convertView;
        }
        listItem.setData(sectionData.getTitle(), sectionData.getValue());
        return listItem;
    }

    /**
     * Empty hook that populate calls only while the adapter has no sections.
     */
    public void buildInitialSections() {
    }

    /**
     * Empty hook that populate calls after the sections are filled and before invalidate.
     */
    public void setSectionValues(PCDateRange range) {
    }
}
