/*
 * Builds the tablet transaction screen in code: a segment bar of account-type tabs, a sort header
 * and a list, with a progress indicator centered over them, all added into the inherited rootView.
 * onActivityCreated creates the transaction adapter before the base call, connects the sort header
 * to it, subscribes to the transaction manager's "manualTransactionsLoading" property, and may
 * preselect a tab from the navigation path in the arguments. Selecting a tab maps its index to a
 * filter type and repopulates only when the filter changes. Loading events disable the list and
 * start the indicator, populate re-enables and stops it, and onDestroy removes the subscription.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.account.BaseTransactionManagerFragment;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.sort.TransactionSortHeader;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.ui.widget.PCSegmentControl;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransactionManagerFragment extends BaseTransactionManagerFragment implements PropertyChangeListener {
    public TransactionSortHeader header;
    public PCProgressBar loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base implementation runs first, but its returned view is discarded; the inherited
        // rootView is returned at the end instead.
        super.onCreateView(inflater, container, savedInstanceState);
        //create the relative layout holding everything together
        FragmentActivity parent = getActivity();
        containerView = new RelativeLayout(parent);
        containerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        FrameLayout content = new FrameLayout(parent);
        content.setId(ViewUtils.generateViewId());
        LinearLayout contentLayout = new LinearLayout(parent);
        contentLayout.setId(R.id.container_view);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(contentLayout);
        // onTabSelected maps tab indexes by position, so this order (All, Cash, Investment,
        // Credit, Loan as indexes 0 to 4) must stay in step with that switch.
        List<String> tabTitles = Arrays.asList(
                getString(R.string.filter_all),
                getString(R.string.filter_cash),
                getString(R.string.filter_investment),
                getString(R.string.filter_credit),
                getString(R.string.loan));
        tabBar = new PCSegmentControl(parent);
        tabBar.setupSegmentControl(tabTitles);
        // The fragment itself receives tab changes through onTabSelected.
        tabBar.setTabSelectedListener(this);
        contentLayout.addView(tabBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        header = new TransactionSortHeader(parent);
        contentLayout.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listView = new DefaultListView(parent);
        listView.setId(android.R.id.list);
        listView.setEmptyTitleText(R.string.transaction_list_empty_text);
        listView.setBackgroundColor(PCColors.defaultBackgroundColor());
        listView.setAdapter(listAdapter);
        AutomationUtils.setAutomationTagForComponent("TransactionsTableView", listView);
        // Height 0 with weight 1 makes the list fill whatever vertical space the tab bar and
        // header leave.
        contentLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The indicator is 150 by 150 pixels and centered in the FrameLayout, so it is drawn over
        // the list rather than beside it.
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(150, 150, Gravity.CENTER);
        loadingView = new PCProgressBar(parent);
        // Starts idle; it only animates once a load is signalled.
        loadingView.animate(false);
        content.addView(loadingView, loadingParams);
        containerView.addView(content);
        updateEmptyView();
        rootView.addView(containerView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter starts on the All filter over the default date range and is assigned before
        // the base onActivityCreated runs.
        listAdapter = new TransactionListAdapter(getActivity(), DateRangeType.DEFAULT, TransactionFilterType.All, false);
        // The cast holds because listAdapter was just set to a TransactionListAdapter.
        header.setListener((TransactionListAdapter) listAdapter);
        // The property name must match the one tested in propertyChange, and onDestroy removes
        // this same subscription.
        TransactionManager.getInstance(getActivity()).addPropertyChangeListener("manualTransactionsLoading", this);
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Index 1 of the remaining path names an account type, compared in upper case. For
            // example, "credit_card" becomes "CREDIT_CARD", which selects the Credit tab (index
            // 3). Any unmatched value leaves indexToSelect at -1.
            ArrayList<String> components = args.getStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK");
            if (components != null && components.size() > 1) {
                int indexToSelect = -1;
                switch (components.get(1).toUpperCase()) {
                    case "LOAN":
                        indexToSelect = tabBar.getIndexForTabTitle(getString(R.string.loan));
                        break;
                    case "CREDIT_CARD":
                        indexToSelect = tabBar.getIndexForTabTitle(getString(R.string.filter_credit));
                        break;
                    case "INVESTMENT":
                        indexToSelect = tabBar.getIndexForTabTitle(getString(R.string.filter_investment));
                        break;
                    case "BANK" :
                        indexToSelect =  tabBar.getIndexForTabTitle(getString(R.string.filter_cash));
                        break;
                }
                // At -1 nothing is selected here, so the tab bar keeps its current tab.
                if (indexToSelect != -1 )
                    tabBar.select(indexToSelect);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unsubscribes from the same property registered in onActivityCreated.
        TransactionManager.getInstance(getActivity()).removePropertyChangeListener("manualTransactionsLoading", this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The event is consumed for the search item even when no search text is stored. When there
        // is saved text, it is put back into the SearchView without submitting it, the text-change
        // flag is set, and the view is expanded.
        if (item.getItemId() == R.id.menu_search) {
            View searchView = item.getActionView();
            if (searchView != null && searchView instanceof SearchView ) {
                if (searchText != null) {
                    ((SearchView) searchView).setQuery(searchText,false);
                    shouldListenToSearchViewTextChange=true;
                    ((SearchView) searchView).setIconified(false);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void populate(TransactionFilterType filter) {
        // Once the base class has populated the list, the loading state is cleared.
        super.populate(filter);
        updatingTransactions(false);
    }

    /**
     * While updating, the list ignores touches and the indicator animates. Both are reversed when
     * the update ends.
     */
    private void updatingTransactions(boolean updating) {
        if (updating) {
            listView.setEnabled(false);
        } else {
            listView.setEnabled(true);
        }
        loadingView.animate(updating);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // This only switches the loading state on; the next populate call switches it off.
        if (event.getPropertyName().equals("manualTransactionsLoading")) {
            updatingTransactions(true);
        }
    }

    @Override
    public void onTabSelected(@NonNull PCSegmentControl containedTabBar, int index) {
        // An index of -1 (no selection), or any index outside 0 to 4, falls back to All. For
        // example, index 3 maps to Credit. If the current filter is already Credit, nothing
        // reloads.
        TransactionFilterType tabType = TransactionFilterType.All;
        switch(index) {
            case -1:
            case 0:
                tabType = TransactionFilterType.All;
                break;
            case 1:
                tabType = TransactionFilterType.Cash;
                break;
            case 2:
                tabType = TransactionFilterType.Investment;
                break;
            case 3:
                tabType = TransactionFilterType.Credit;
                break;
            case 4:
                tabType = TransactionFilterType.Loan;
                break;
        }
        if (filterType != tabType) {
            updatingTransactions(true);
            // filterType is updated before populate runs, so the inherited state matches the
            // filter being loaded.
            filterType = tabType;
            populate(filterType);
        }
    }

}
