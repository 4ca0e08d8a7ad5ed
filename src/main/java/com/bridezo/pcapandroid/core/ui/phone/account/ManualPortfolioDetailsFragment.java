package com.bridezo.pcapandroid.core.ui.phone.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.invest.EditHoldingActivity;
import com.bridezo.pcapandroid.core.ui.invest.HoldingsAdapter;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.ArrayList;

/**
 * Details of an account whose holdings the user keeps by hand: the account header and balance
 * chart above the account's holdings instead of its transactions. Tapping a holding, or the add
 * item, opens getEditItemClass() with the "ua" (long) and "holding" extras; a closed account
 * offers neither.
 */
public class ManualPortfolioDetailsFragment extends AccountDetailsFragment implements AdapterView.OnItemClickListener {

    public HoldingsAdapter holdingsListAdapter;

    @Override
    public void createListView(Context context, LinearLayout rootLinearLayout) {
        super.createListView(context, rootLinearLayout);
        String noItemsLabel = noItemsLabel();
        if (noItemsLabel != null) {
            list.setEmptyTitleText(noItemsLabel);
        }
    }

    /**
     * Title of the empty list; null leaves the empty view without this title.
     */
    public String noItemsLabel() {
        return getString(R.string.no_holdings_in_account);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Account account = getAccount();
        if (account == null) {
            return;
        }

        // The holdings take the list's place of the transactions the base screen sets up.
        holdingsListAdapter = new HoldingsAdapter(getActivity(), new ArrayList<Holding>(), false);
        list.setAdapter(holdingsListAdapter);
        list.setOnItemClickListener(account.isClosed() ? null : this);

        PCBroadcastUtils.observe(this, "REFRESH_HOLDINGS_TYPE", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                populateList();
            }
        });
    }

    @Override
    public boolean shouldIncludeSearchField() {
        return false;
    }

    @Override
    public void populateList() {
        // The list is set up only once the account is known.
        if (holdingsListAdapter == null) {
            return;
        }
        HoldingsManager holdingsManager = HoldingsManager.getInstance(getActivity());
        holdingsListAdapter.setListData(holdingsManager.holdingsForUserAccountId(userAccountId));
        list.setEmptyLoadingIndicator(!holdingsManager.holdingsQueried());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Account account = getAccount();
        if (account != null && !account.isClosed()) {
            MenuItem addItem = menu.add(Menu.NONE, R.id.menu_add_holding, Menu.CATEGORY_SECONDARY, R.string.add_holding);
            setMenuItemIcon(addItem, R.drawable.ic_action_add);
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_holding) {
            viewEditItem(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof Holding) {
            viewEditItem((Holding) item);
        }
    }

    /**
     * A null holding opens the screen for a new one.
     */
    public void viewEditItem(Holding holding) {
        Intent intent = new Intent(getActivity(), getEditItemClass());
        intent.putExtra("ua", userAccountId);
        if (holding != null) {
            intent.putExtra("holding", holding);
        }
        startActivity(intent);
    }

    public Class<?> getEditItemClass() {
        return EditHoldingActivity.class;
    }
}
