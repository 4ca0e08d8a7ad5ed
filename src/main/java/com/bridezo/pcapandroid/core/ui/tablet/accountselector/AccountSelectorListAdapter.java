/*
 * A grouped account adapter for the selector. It draws each account as a checkable row and each
 * section as a header, keeps a single selected user account id, and serves as the list's click
 * listener. Clicking an account row records its id, which redraws the rows so only the matching
 * one appears checked, then notifies the delegate. The selection starts at -1.
 */
package com.bridezo.pcapandroid.core.ui.tablet.accountselector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.account.AccountListAdapter;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderListItem;

public class AccountSelectorListAdapter extends AccountListAdapter implements AdapterView.OnItemClickListener {
    public interface AccountSelectorListAdapterDelegate {
        public void onAccountSelectorListAdapterSelect(AccountSelectorListAdapter adapter);
    }

    public AccountSelectorListAdapterDelegate delegate;
    public long selectedUserAccountId = -1;

    public AccountSelectorListAdapter(Context context, int accountStatusIconWidth, int accountStatusIconHeight) {
        super(context, NUM_PRODUCT_TYPES, accountStatusIconWidth, accountStatusIconHeight);
    }

    public void setDelegate(AccountSelectorListAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View getDefaultView(Account data, View cell) {
        AccountSelectorListItem item;
        // Recycled cells are reused only when they are the right class; otherwise a new row is
        // built.
        if (cell != null && cell instanceof AccountSelectorListItem) {
            item = (AccountSelectorListItem)cell;
        } else {
            item = new AccountSelectorListItem(context, accountStatusIconWidth, accountStatusIconHeight);
        }
        item.setData(data);
        // A row is checked only when its id equals the stored selection. With the initial -1, no
        // row is checked unless an account has that id.
        item.setChecked(selectedUserAccountId == data.userAccountId);
        return item;
    }

    @Override
    public View getHeaderView(int groupPosition, View cell, ViewGroup parent) {
        // The cast assumes every section held by the base adapter is an AccountSection.
        AccountSection section = (AccountSection) getSection(groupPosition);
        PCAccountHeaderListItem headerView;
        if (cell != null && cell instanceof PCAccountHeaderListItem) {
            headerView = (PCAccountHeaderListItem) cell;
        } else {
            headerView = new PCAccountHeaderListItem(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.gutter);
            // Only new headers get gutter padding on the left and right; their top and bottom
            // padding is kept.
            headerView.setPadding(padding, headerView.getPaddingTop(), padding, headerView.getPaddingBottom());
        }
        headerView.setData(section.getTitle(), "");
        return headerView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public void setSelectedUserAccountId(long selectedUserAccountId) {
        // The list redraws only when the id actually changes.
        if (this.selectedUserAccountId != selectedUserAccountId) {
            this.selectedUserAccountId = selectedUserAccountId;
            notifyDataSetChanged();
        }
    }

    public long getSelectedUserAccountId() {
        return selectedUserAccountId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isHeader(position)) {
            return;
        }
        Adapter adapter = parent.getAdapter();
        // The item is read through the list's own adapter, so the position matches what the list
        // displays.
        Object data = adapter.getItem(position);
        if (data == null) {
            return;
        }
        // Items that are not Account objects are ignored. Clicking the already selected account
        // still notifies the delegate.
        if (data instanceof Account) {
            Account account = (Account) data;
            setSelectedUserAccountId(account.userAccountId);
            if (delegate != null) {
                delegate.onAccountSelectorListAdapterSelect(this);
            }
        }
    }
}
