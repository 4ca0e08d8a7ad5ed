/*
 * Bridges an observed asset-allocation value to the fragment's static updateAssetAllocations,
 * which redraws the enrollment allocation screen. The scroll view, fragment, sponsor account list,
 * header, comparison table, text table and footer are captured once at construction. Every change
 * then forwards them, with the new value, in one call. No state changes between calls.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.table.PCTextTableView;
import com.bridezo.pcapandroid.pcempowermtr.model.AssetAllocationsUiModel;
import com.bridezo.pcapandroid.pcinvestmentcheckup.ui.AssetClassComparisonTableView;

public final class PCEmpowerMTREnrollAssetAllocationObserver implements Observer {

    public final NestedScrollView scrollView;
    public final PCEmpowerMTREnrollAssetAllocationFragment fragment;
    public final SponsorAccountListView sponsorAccountListView;
    public final DefaultTextView headerText;
    public final AssetClassComparisonTableView comparisonTableView;
    public final PCTextTableView tableView;
    public final DefaultTextView footerText;

    /**
     * Stores each reference as given, so every later onChanged renders into these same view
     * instances.
     */
    public PCEmpowerMTREnrollAssetAllocationObserver(NestedScrollView scrollView, PCEmpowerMTREnrollAssetAllocationFragment fragment, SponsorAccountListView sponsorAccountListView, DefaultTextView headerText, AssetClassComparisonTableView comparisonTableView, PCTextTableView tableView, DefaultTextView footerText) {
        this.scrollView = scrollView;
        this.fragment = fragment;
        this.sponsorAccountListView = sponsorAccountListView;
        this.headerText = headerText;
        this.comparisonTableView = comparisonTableView;
        this.tableView = tableView;
        this.footerText = footerText;
    }

    @Override
    public final void onChanged(Object object) {
        // The raw Observer hands over an Object, so this cast fixes the type. A non-null value of
        // any other type throws ClassCastException here, while null passes straight through to
        // updateAssetAllocations.
        PCEmpowerMTREnrollAssetAllocationFragment.updateAssetAllocations(scrollView, fragment, sponsorAccountListView, headerText, comparisonTableView, tableView, footerText, (AssetAllocationsUiModel) object);
    }

}
