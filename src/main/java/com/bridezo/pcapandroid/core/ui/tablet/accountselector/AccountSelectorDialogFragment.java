/*
 * Shows a dialog listing accounts grouped by product type so the user can pick one. The data
 * source is queried once, while the dialog is built, for the account map, the date range and the
 * current selection. The picked user account id goes back through the delegate.
 * addAccountSelectorMenuItem adds an always-shown filter menu item; each click logs analytics,
 * creates a new dialog wired to the given data source and delegate, and shows it. The list adapter
 * reports a row click to this fragment, which forwards the id and dismisses.
 */
package com.bridezo.pcapandroid.core.ui.tablet.accountselector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.account.AccountManagerListView;
import com.bridezo.pcapandroid.core.ui.widget.AnimatedDotIndicatorView;
import com.bridezo.pcapandroid.core.util.PCDateRange;

import java.util.List;
import java.util.Map;

public class AccountSelectorDialogFragment extends DialogFragment implements AccountSelectorListAdapter.AccountSelectorListAdapterDelegate {
    public AccountSelectorDialogFragmentDataSource dataSource;
    public AccountSelectorDialogFragmentDelegate delegate;
    public LinearLayout contentView;
    public AccountManagerListView listView;
    public AccountSelectorListAdapter listAdapter;

    /**
     * These are the three queries onCreateDialog makes to fill the list and mark the currently
     * selected account.
     */
    public interface AccountSelectorDialogFragmentDataSource {
        public Map<ProductType, List<Account>> getAccountSelectorDialogFragmentData(AccountSelectorDialogFragment fragment);
        public PCDateRange getAccountSelectorDialogFragmentDateRange(AccountSelectorDialogFragment fragment);
        public long getAccountSelectorDialogFragmentSelection(AccountSelectorDialogFragment fragment);
    }

    public void setDataSource(AccountSelectorDialogFragmentDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public interface AccountSelectorDialogFragmentDelegate {
        public void onAccountSelectorDialogFragmentSelect(AccountSelectorDialogFragment fragment, long userAccountId);
    }

    public void setDelegate(AccountSelectorDialogFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreateDialog dereferences the activity right away, so the fragment must be attached
        // when the dialog is built.
        Activity parent = getActivity();
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.gutter);

        contentView = new LinearLayout(parent);
        contentView.setOrientation(LinearLayout.VERTICAL);

        // The same default size is used for both dimensions, which makes the status icon square.
        int accountStatusIconWidth = AnimatedDotIndicatorView.Companion.getDEFAULT_SIZE();
        int accountStatusIconHeight = AnimatedDotIndicatorView.Companion.getDEFAULT_SIZE();

        listView = new AccountManagerListView(parent);
        listView.setDivider(null);
        listAdapter = new AccountSelectorListAdapter(parent, accountStatusIconWidth, accountStatusIconHeight);
        listAdapter.setDelegate(this);
        listView.setAdapter(listAdapter);
        // The adapter also acts as the click listener. It updates its own selection and then calls
        // back onAccountSelectorListAdapterSelect.
        listView.setOnItemClickListener(listAdapter);

        // Populate the list after the list adapter is set to the list view
        if (dataSource != null) {
            // Setters must be called before show, because the data source is read only here.
            // Without a data source, the list stays empty.
            listAdapter.populate(dataSource.getAccountSelectorDialogFragmentData(this), dataSource.getAccountSelectorDialogFragmentDateRange(this));
            listAdapter.setSelectedUserAccountId(dataSource.getAccountSelectorDialogFragmentSelection(this));
        }

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The list gets a top margin of twice the gutter and no other margins.
        listParams.setMargins(0, padding*2, 0, 0);
        contentView.addView(listView, listParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.select_account);
        builder.setView(contentView);

        return builder.create();
    }

    public static void addAccountSelectorMenuItem(final FragmentActivity activity, final Menu menu, final AccountSelectorDialogFragmentDataSource dataSource, final AccountSelectorDialogFragmentDelegate delegate) {
        MenuItem item = menu.add(Menu.NONE, R.id.menu_filter_accounts, Menu.CATEGORY_CONTAINER, R.string.select_account);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // A BaseToolbarActivity sets the icon through its own method; any other activity sets it
        // on the item directly.
        if (activity instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) activity).setMenuItemIcon(item, R.drawable.ic_action_filter);
        } else {
            item.setIcon(R.drawable.ic_action_filter);
        }
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AnalyticsManager.getInstance().clickAccountSelector(activity.getApplicationContext());
                // A new dialog is built on every click, taking the data source and delegate passed
                // to this method.
                AccountSelectorDialogFragment dialogFragment = new AccountSelectorDialogFragment();
                dialogFragment.setDataSource(dataSource);
                dialogFragment.setDelegate(delegate);
                dialogFragment.show(activity.getSupportFragmentManager(), null);
                return true;
            }
        });
    }

    @Override
    public void onAccountSelectorListAdapterSelect(AccountSelectorListAdapter adapter) {
        if (delegate != null) {
            delegate.onAccountSelectorDialogFragmentSelect(this, adapter.getSelectedUserAccountId());
        }
        dismiss();
    }
}
