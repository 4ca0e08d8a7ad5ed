/*
 * Sectioned account list adapter for the phone overview that puts one extra section first, holding
 * a net worth bar chart. Because that section takes index 0, product-type section indexes from the
 * base class are shifted by one. The section never yields an item or id, and its single view is
 * the shared chart. populate refreshes the chart from the account manager's assets and liabilities
 * and then notifies the footer listener. measureLastVisibleSection supplies the height the
 * fragment uses to size its footer padding.
 */
package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.model.messages.UserMessage;
import com.bridezo.pcapandroid.core.ui.account.AccountListAdapter;
import com.bridezo.pcapandroid.core.ui.chart.networth.NetworthBarChart;
import com.bridezo.pcapandroid.core.ui.list.SectionedAdapter;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.delegate.PCModuleDelegateManager;
import com.bridezo.pcapandroid.delegate.delegate.PCBManagerDelegate;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.List;
import java.util.Map;

public class AccountManagerListAdapter extends com.bridezo.pcapandroid.core.ui.account.AccountManagerListAdapter {

    /**
     * Chart-only section with an empty title and both flags false, reporting exactly one item, the
     * chart row.
     */
    public static class NetworthSection extends AccountListAdapter.AccountSection {
        public NetworthSection(String networthSection) {
            super(networthSection, false, false);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    public NetworthSection networthSection = new NetworthSection("");
    public NetworthBarChart networthChart;
    private OnFooterUpdateListener mOnFooterUpdateListener;

    public AccountManagerListAdapter(Context context, int dateRangeType, int listType) {
        // Passes one more than the number of product types, matching the net worth section added
        // ahead of the product sections.
        super(context, AccountListAdapter.NUM_PRODUCT_TYPES + 1, dateRangeType, listType);
        networthChart = new NetworthBarChart(context);
    }

    @Override
    public void buildInitialSections() {
        // Added before the base sections so it becomes section 0, which the +1 in
        // sectionIndexForProductType relies on.
        addSection(networthSection);
        super.buildInitialSections();
    }

    @Override
    public void populate(Map<ProductType, List<Account>> productLists, PCDateRange dateRange) {
        super.populate(productLists, dateRange);

        AccountManager manager = AccountManager.getInstance(ApplicationUtils.getApplicationContext());
        // Redraws the chart with assets and liabilities for the same date range used to populate
        // the lists.
        networthChart.updateNetworth(manager.getAssets(dateRange), manager.getLiabilities(dateRange));

        // The listener is notified after the data changes, so the fragment can resize the footer
        // once the list lays out again.
        if (null != mOnFooterUpdateListener) {
            mOnFooterUpdateListener.onFooterUpdate();
        }
    }

    @Override
    public boolean isHeaderItemEnabled(int itemIndex) {
        // Index 0 is the only index reported as disabled.
        return (itemIndex != 0);
    }

    @Override
    public int sectionIndexForProductType(ProductType productType) {
        return super.sectionIndexForProductType(productType) + 1;
    }

    @Override
    public Object getItem(int sectionIndex, int itemIndex) {
        AccountListAdapter.AccountSection section = (AccountListAdapter.AccountSection) getSection(sectionIndex);
        if (section instanceof NetworthSection) {
            // The chart row has no backing item, so null is returned, and getItemId maps it to 0.
            return null;
        }

        return section.getItems().get(itemIndex);
    }

    @Override
    public long getItemId(int sectionIndex, int itemIndex) {
        Object item = getItem(sectionIndex, itemIndex);
        if (item == null) {
            return 0;
        } else if (item instanceof Account) {
            return ((Account) item).userAccountId;
        } else if (item instanceof UserMessage) {
            return ((UserMessage) item).userMessageId;
        }

        return 0;
    }

    @Override
    public View getView(int sectionIndex, int itemIndex, View convertView, ViewGroup parent) {
        AccountListAdapter.AccountSection section = (AccountListAdapter.AccountSection) getSection(sectionIndex);
        if (section instanceof NetworthSection) {
            return networthChart;
        }

        Object item = getItem(sectionIndex, itemIndex);
        if (item instanceof UserMessage) {
            PCBManagerDelegate delegate = PCModuleDelegateManager.getInstance().getDelegate(PCBManagerDelegate.class);
            // Message rows are built by the registered PCBManagerDelegate. With no delegate
            // registered, the row view is null. Every other item is cast to Account.
            return (delegate == null) ? null : delegate.getPCBView(this, context, sectionIndex, itemIndex, convertView);
        } else {
            return getDefaultView((Account) item, convertView);
        }
    }

    /**
     *  Measure and returns the height of the last visible section with data
     *  @return  height of the last section, in pixels
     */
    public int measureLastVisibleSection() {
        // Walks sections from last to first, counting items plus one header row when the section
        // has a header and either has items or is shown when empty. It stops at the first section
        // with a nonzero count. Example: if the last section is empty without showIfEmpty and the
        // one before it has 2 items, that earlier section is measured.
        SectionedAdapter.Section section = null;
        int numSections = getSectionCount();
        int sectionIndex = numSections - 1;
        while (sectionIndex >= 0 ) {
            section = getSection(sectionIndex);
            int numItems = section.getCount();
            if (section.hasHeader && (numItems > 0 || section.showIfEmpty)) {
                numItems++;
            }
            if (numItems > 0) {
                break;
            }
            sectionIndex--;
        }
        if (sectionIndex < 0) {
            // If every section counts zero, section 0 (the chart section) is measured instead.
            sectionIndex = 0;
        }

        return measureSectionHeight(sectionIndex);
    }

    public interface OnFooterUpdateListener {
        void onFooterUpdate();
    }

    public void setOnFooterUpdateListener(OnFooterUpdateListener listener) {
        mOnFooterUpdateListener = listener;
    }
}
