/*
 * Tablet asset allocation fragment that adds an account selector to filter the allocation to
 * chosen investment accounts. The list adapter gets the holdings manager's classifications for the
 * current style and filter once holdings have been queried, and an empty classification set for
 * the style otherwise. When the selector dialog finishes, the chosen account ids are stored. A
 * filtered choice first queries classifications for those accounts, then reloads on success or
 * shows an error dialog on failure; an unfiltered choice reloads at once. Every result callback
 * returns early once the fragment is no longer active.
 */
package com.bridezo.pcapandroid.core.ui.tablet.invest;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.SelectAccountsDialogFragment;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AssetAllocationFragment extends com.bridezo.pcapandroid.core.ui.invest.AssetAllocationFragment implements SelectAccountsDialogFragment.SelectAccountsDialogFragmentListener {

    /**
     * Whether the account selector menu item is shown; reset on each menu creation from whether
     * the chart is at its root view.
     */
    public boolean displayAccountSelector = true;

    @Override
    public void createAssetAllocationFragmentView() {
        // Puts the tablet container view in place of the parent's, passing the current allocation
        // style.
        containerView = new com.bridezo.pcapandroid.core.ui.tablet.invest.AssetAllocationFragmentView(getActivity(), allocationStyle);
    }

    @Override
    public void createListAdapter() {
        Context applicationContext = ApplicationUtils.getApplicationContext();

        // Until holdings have been queried the adapter gets an empty classification set for the
        // style, never null data.
        if (HoldingsManager.getInstance(applicationContext).holdingsQueried()) {

            Classification classification = HoldingsManager.getInstance(applicationContext).getClassificationForStyle(allocationStyle, isFiltered());

            // A null classification for this style and filter falls back to the same empty set.
            if (classification != null) {
                listAdapter = new com.bridezo.pcapandroid.core.ui.tablet.invest.AssetAllocationListAdapter(applicationContext, allocationStyle, classification.classifications);

            } else {
                listAdapter = new com.bridezo.pcapandroid.core.ui.tablet.invest.AssetAllocationListAdapter(applicationContext, allocationStyle, Classification.emptyClassificationsForStyle(applicationContext, allocationStyle, false));
            }

        } else {
            listAdapter = new com.bridezo.pcapandroid.core.ui.tablet.invest.AssetAllocationListAdapter(applicationContext, allocationStyle, Classification.emptyClassificationsForStyle(applicationContext, allocationStyle, false));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Without a chart no selector item is added and displayAccountSelector keeps its previous
        // value.
        if (chartView == null) return;
        displayAccountSelector = chartView.isRootView();
        if (displayAccountSelector) {
            SelectAccountsDialogFragment.addAccountSelectorMenuItem(getActivity(), menu, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Returns true without calling super, so the parent never handles the filter-accounts
        // item.
        if (itemId == R.id.menu_filter_accounts) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectAccountsDialogFragmentFinished(HashSet<Long> selectedAccountUserAccountIds, boolean selectedAll) {
        // A dialog finishing after the fragment has gone inactive is ignored.
        if (!isActive) return;

        // Stored first; the manual query below reads this field for the accounts to query.
        this.selectedUserAccountIds = selectedAccountUserAccountIds;

        // Held in a final local so the anonymous listener can use the same value once the query
        // completes.
        final boolean isFiltered = isFiltered();
        if (isFiltered) {
            HoldingsManager.getInstance(getActivity()).queryHoldingClassificationsManuallyForAccounts(selectedUserAccountIds, new HoldingsManager.OnQueryClassificationListener() {
                @Override
                public void onQueryClassificationComplete() {
                    // The query can finish after the fragment is no longer active, so the result
                    // is dropped then.
                    if (!isActive) return;

                    // Same reload steps as the unfiltered branch: clear isLoaded, pass the filter
                    // flag to chart and list, then reload.
                    isLoaded = false;
                    chartView.setIsFiltered(isFiltered);
                    listAdapter.setIsFiltered(isFiltered);
                    reloadData();
                }

                @Override
                public void onQueryClassificationError(String errorDescription, List<PCError> pcErrorList) {
                    if (!isActive) return;

                    // The error is shown and nothing is reloaded, so the chart and list keep their
                    // previous data.
                    AlertUtils.displayGenericErrorDialog(getActivity(), errorDescription, false);
                }
            });
        } else {
            isLoaded = false;
            chartView.setIsFiltered(isFiltered);
            listAdapter.setIsFiltered(isFiltered);
            reloadData();
        }
    }

    @Override
    public Map<ProductType, List<Account>> getSelectAccountsDialogFragmentData(SelectAccountsDialogFragment dlg) {
        // Only Investment product accounts are offered in the selector, grouped by product type.
        return (AccountManager.getInstance(getActivity())).getAccountsByType(EnumSet.of(ProductType.Investment), false, true, null);
    }

    @Override
    public PCDateRange getSelectorAccountsDialogFragmentDateRange(SelectAccountsDialogFragment dlg) {
        // The dialog uses the date range currently selected for the investment range type.
        return (DateRangeSelectionManager.getInstance()).getSelectedDateRange(DateRangeType.INVESTMENT);
    }

    @Override
    public HashSet<Long> preselectSelectAccountsDialogFragment(SelectAccountsDialogFragment dlg) {
        // Preselects whatever set was stored when the dialog last finished.
        return selectedUserAccountIds;
    }
}
