/*
 * Shows a grant account as a header above a grant list and keeps both filled from GrantManager.
 * loadAccountData writes the account fields into the header and queries grant histories with no
 * prices; submitting the header's price input queries again with that price. The query callback
 * fills the header values, the chart and the list adapter. After the next layout pass it pins the
 * header to its measured height. The header is also refreshed on ACCOUNT_REFRESH broadcasts, and
 * for closed accounts on resume along with the options menu.
 */
package com.bridezo.pcapandroid.core.ui.phone.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.GrantManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.model.GrantHistory;
import com.bridezo.pcapandroid.core.model.GrantSummaries;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.account.AccountDetailsInputView;
import com.bridezo.pcapandroid.core.ui.account.BaseAccountDetailsFragment;
import com.bridezo.pcapandroid.core.ui.account.ESOGListAdapter;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.util.AccountDetailsNavigationUtils;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ESOGDetailsFragment extends BaseAccountDetailsFragment implements AccountDetailsInputView.AccountDetailsInputViewListener {
    public LinearLayout containerView;
    public ESOGDetailsHeaderView header;
    public DefaultListView list;
    public ESOGListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        containerView = new LinearLayout(activity);
        containerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containerView.setOrientation(LinearLayout.VERTICAL);

        // Create header view.
        header = new ESOGDetailsHeaderView(activity, this);
        header.setInputLabel(getString(R.string.current_price));

        // Set header view.
        containerView.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.0f));

        // The separator goes between the header, weighted 2, and the list added below with weight
        // 1. Ignoring the separator, 900 px of free height gives the header 600 and the list 300,
        // until the grant callback fixes the header height.
        ViewUtils.addSeparatorLine(containerView, 0);

        // Create grant list view.
        list = new DefaultListView(activity);
        // The list takes the framework's android.R.id.list id, and getScrollingViewId reports this
        // list's id.
        list.setId(android.R.id.list);
        list.setEmptyTitleText(R.string.no_grants);
        list.setEmptyViewLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        listAdapter = new ESOGListAdapter(getActivity());
        list.setAdapter(listAdapter);

        // Set grant list view.
        containerView.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        return containerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an account at this point, no ACCOUNT_REFRESH observer is registered for this
        // fragment.
        if(getAccount() == null) return;
        PCBroadcastUtils.observe(this, "ACCOUNT_REFRESH", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                updateAccountHeaderView();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Account account = getAccount();
        // Only closed accounts are redrawn here: the menu is rebuilt, and the header reapplies the
        // closed treatment, which hides the price input.
        if (account != null && account.isClosed()) {
            getActivity().invalidateOptionsMenu();
            updateAccountHeaderView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The header holds a price input, so the soft keyboard is closed when the fragment pauses.
        UIUtils.hideSoftKeyboard(getActivity(), header);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The date selector is removed because neither the grant query nor the header uses a date
        // range. Edit account is added only for editable accounts and is never shown as a toolbar
        // action.
        menu.removeItem(R.id.menu_date_selector);
        Account account = getAccount();

        if (account != null) {
            if (account.isEditable()) {
                MenuItem editAccountMenuItem = menu.add(Menu.NONE, R.id.menu_edit_account, Menu.CATEGORY_CONTAINER + 1, R.string.edit_account);
                editAccountMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_edit_account) {
            // userAccountId is the base fragment's field naming the account to edit.
            AccountDetailsNavigationUtils.viewEditAccount((BaseToolbarActivity)getActivity(), userAccountId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // region Layout updates

    public void updateAccountHeaderView() {
        final Account account = getAccount();
        if(account != null) {
            // Set header view header information.
            if (header != null) {
                header.setAccount(account, getDateRangeType());
            }
        }
    }

    // endregion

    // region AccountDetailsInputViewListener

    @Override
    public void onAccountDetailsInputViewSubmit(String accountDetailsInputValue) {
        // The submitted string is not used; the price is read back from the header as a Number
        // instead.
        getUpdatedGrantHistories();
    }

    // endregion

    // region API

    public void getUpdatedGrantHistories() {
        // Only the regular stock price comes from the header; the RSU price is passed as null.
        getGrantHistories(header.getCurrentPrice(), null);
    }

    public void getGrantHistories(Number stockPrice, Number rsuStockPrice) {
        // The success callback dismisses this wait message once the views are filled.
        AlertUtils.displayWaitMessage(getActivity(), getString(R.string.loading));
        GrantManager grantManager = GrantManager.getInstance(getActivity());
        grantManager.getGrantHistories(userAccountId, stockPrice, rsuStockPrice, new GrantManager.QueryGrantHistoriesListener() {
            @Override
            public void onQueryGrantHistoriesComplete(GrantSummaries grantSummaries, ArrayList<Grant> grants, ArrayList<GrantHistory> grantHistories) {
                // The reply arrives later, so isActive keeps it from touching views once the
                // fragment is no longer active.
                if (!isActive)
                    return;
                Account account = getAccount();
                // Default zero values for grant summaries.
                if (grantSummaries == null) {
                    grantSummaries = new GrantSummaries();
                }
                // Update view values.
                header.setVestedValue(grantSummaries.getFormattedTotalVestedValue());
                header.setTotalValue(grantSummaries.getFormattedTotalValue());
                header.setIsMarketPriced(account.isMarketPriced);
                header.setInputValue(account.getFormattedCurrentPrice(false));
                header.setChartData(grants, grantHistories);
                listAdapter.setData(grants);
                AlertUtils.dismissWaitMessage();
                // Once the next layout pass finishes, the header's measured height replaces its
                // weighted height, so the header keeps that size from then on.
                containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so it runs only once; setLayoutParams
                        // requests another layout that would otherwise call it again.
                        containerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int headerHeight = header.getHeight();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
                        header.setLayoutParams(layoutParams);
                    }
                });
            }

            @Override
            public void onQueryGrantHistoriesError(String errorString) {
                if (!isActive)
                    return;
                AlertUtils.displayGenericErrorDialog(getActivity(), errorString, false);
            }
        });
    }

    // endregion

    @Override
    public void loadAccountData() {
        // The header update runs right away, then the grant query starts with both prices null.
        updateAccountHeaderView();
        getGrantHistories(null, null);
    }

    @Override
    public int getScrollingViewId() {
        return ViewUtils.getViewID(list);
    }
}
