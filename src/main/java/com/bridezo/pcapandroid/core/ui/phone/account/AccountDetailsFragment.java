/*
 * Phone version of the account details screen that adds account-specific overflow menu items and
 * keeps the chart and header current. A broadcast observer and a property-change listener on the
 * account history manager trigger refreshes. The listener is registered in onResume and removed in
 * onPause and onDestroy. propertyChange drops events while the fragment is inactive, shows a
 * loader while manual net worth histories are being queried, and otherwise passes events to the
 * base class. Menu items are added only once an account is available, and only the edit item is
 * handled here.
 */
package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.account.AccountHeaderView;
import com.bridezo.pcapandroid.core.util.AccountDetailsNavigationUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.beans.PropertyChangeEvent;

public class AccountDetailsFragment extends com.bridezo.pcapandroid.core.ui.account.AccountDetailsFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the net worth histories refresh broadcast arrives, both the chart and the header
        // are redrawn, so they stay consistent with each other.
        PCBroadcastUtils.observe(this, "NETWORTHHISTORIES_REFRESH", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                updateChart();
                updateAccountHeaderView();
            }
        });
    }

    @Override
    public void initializeListAdapter() {
        // Uses the phone transaction adapter, built with the fragment's current date range type.
        listAdapter = new AccountDetailsTransactionListAdapter(getActivity(), getDateRangeType());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Account account = getAccount();
        // With no account loaded yet, the menu keeps only what the base class added.
        if (account == null) {
            return;
        }

        if (account.isEditable()) {
            // Items added with order CATEGORY_CONTAINER + 1 and SHOW_AS_ACTION_NEVER appear in the
            // overflow menu rather than on the toolbar.
            MenuItem editItem = menu.add(Menu.NONE, R.id.menu_edit_account, Menu.CATEGORY_CONTAINER + 1, R.string.edit_account);
            editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        setupAccountMenuItems(menu, account);

        if (account.isRefetchTransactionEligible()) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_retrieve_account_transactions, Menu.CATEGORY_CONTAINER + 1, R.string.menu_retrieve_transactions);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    public void setupAccountMenuItems(Menu menu, Account account) {
        // Transfer funds appears only when all three checks pass: the PC flavor, a non-null
        // account, and funding enabled for that account's userAccountId.
        if (FlavorUtils.isPC() && account != null && AccountManager.getInstance().isFundingEnabledForUserAccountId(account.userAccountId)) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_transfer_fund, Menu.CATEGORY_CONTAINER + 1, R.string.funding_transfer_funds);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_edit_account) {
            AccountDetailsNavigationUtils.viewEditAccount((BaseToolbarActivity) getActivity(), userAccountId);
            return true;
        }
        // Any item other than edit, including transfer and retrieve, is left to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountHistoryManager.getInstance().addPropertyChangeListener("manualNetworthHistoriesQuerying", this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AccountHistoryManager.getInstance().removePropertyChangeListener("manualNetworthHistoriesQuerying", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener again here covers teardown paths that reach onDestroy, and
        // removing an already removed listener is harmless.
        AccountHistoryManager.getInstance().removePropertyChangeListener("manualNetworthHistoriesQuerying", this);
    }

    @Override
    public void createHeader(Context context, LinearLayout containerView) {
        header = new AccountHeaderView(context);
        // Taps on the header's indicator dot go to this fragment's own click handling.
        header.getIndicatorDot().setOnClickListener(this);
    }

    @Override
    public void loadAccountData() {
        // accountHistories is reset to null before chart data is requested, then the header and
        // the list are rebuilt.
        accountHistories = null;
        getChartData();
        updateAccountHeaderView();
        populateList();
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Events that arrive while the fragment is inactive are ignored entirely.
        if (!isActive) {
            return;
        }
        if (propertyChangeEvent.getPropertyName().equals("manualNetworthHistoriesQuerying")) {
            displayLoader();
        } else {
            // A "hasChanged" event reloads chart data and also goes on to the base class handling.
            if (propertyChangeEvent.getPropertyName().equals("hasChanged")) {
                getChartData();
            }
            super.propertyChange(propertyChangeEvent);
        }
    }
}
