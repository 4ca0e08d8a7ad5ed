/*
 * Backs the account selector list with one row per Account, plus one extra row after them when
 * extraItem is non-empty. The view type depends only on position: positions below data.size() are
 * accounts, and the single position after them is the extra row. A tap on an account row reports
 * its userAccountId to the listener, and a tap on the extra row reports -1. The row whose id
 * equals selectedId is drawn as checked.
 */
package com.bridezo.pcapandroid.core.ui.accountselector;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.widget.DefaultListItem;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ACCOUNT = 1;
    private static final int TYPE_NO_DATA = 0;

    /**
     * Taken from the first parent passed to onCreateViewHolder and used by both holder factories.
     */
    private Context context;
    private AccountSelectorFragment.AccountSelectorDelegate listener;
    /**
     * With the default -1, no account row is checked unless an account has id -1.
     */
    private long selectedId = -1;
    private String extraItem = null;
    private List<Account> data = new ArrayList<>();

    public AccountSelectorRecyclerAdapter(AccountSelectorFragment.AccountSelectorDelegate listener) {
        this.listener = listener;
    }

    public void setData(List<Account> data, long selectedId, String extraItem) {
        // The list is kept by reference, not copied. It must be non-null, because getItemCount
        // calls size on it.
        this.data = data;
        this.selectedId = selectedId;
        this.extraItem = extraItem;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }

        if (viewType == TYPE_ACCOUNT) {
            return createAccountViewHolder();
        } else {
            return createNoDataViewHolder();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AccountViewHolder) {
            AccountViewHolder holder = (AccountViewHolder)viewHolder;
            AccountSelectorListItem item = holder.item;

            // Only account positions reach this branch, so the cast never sees the null that
            // getItem returns for the extra row.
            Account account = (Account)getItem(position);
            item.setData(account);
            item.setChecked(selectedId == account.userAccountId);
        } else if (viewHolder instanceof NoDataViewHolder) {
            ((NoDataViewHolder)viewHolder).item.setData(extraItem, null, null, null);
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = data.size();

        // For example, 3 accounts with extraItem "None" give 4 rows: positions 0 to 2 are accounts
        // and position 3 is the extra row. A null or empty extraItem gives 3 rows.
        if (!TextUtils.isEmpty(extraItem)) {
            itemCount++;
        }

        return itemCount;
    }

    public Object getItem(int position) {
        if (position < data.size()) {
            return data.get(position);
        }

        // Returns null for the extra row's position.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < data.size()) {
            return TYPE_ACCOUNT;
        } else {
            return TYPE_NO_DATA;
        }
    }

    private AccountViewHolder createAccountViewHolder() {
        AccountSelectorListItem accountRow = new AccountSelectorListItem(context);

        AccountViewHolder holder = new AccountViewHolder(accountRow);

        accountRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the holder may have moved since it
                // was bound. NO_POSITION means the row is being removed or a layout update is
                // pending, so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Account account = (Account)getItem(position);

                if (listener != null) {
                    listener.onAccountSelectorSelect(account.userAccountId);
                }
            }
        });

        return holder;
    }

    private NoDataViewHolder createNoDataViewHolder() {
        int gutter = UIUtils.getDimension(context, R.dimen.gutter);
        DefaultListItem listItem = new DefaultListItem(context);
        // Double vertical padding makes the extra row taller than an account row. For example, a
        // gutter of 16 px gives 32 px at the top and bottom.
        listItem.setPadding(gutter, gutter*2, gutter, gutter*2);
        // The extra row's text is set when the holder is created and again when it is bound, so a
        // later setData with a different extraItem also updates holders that already exist.
        listItem.setData(extraItem, null, null, null);
        NoDataViewHolder holder = new NoDataViewHolder(listItem);

        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // -1 tells the listener that the extra row was chosen rather than an account.
                    listener.onAccountSelectorSelect(-1);
                }
            }
        });

        return holder;
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {
        public AccountSelectorListItem item;

        public AccountViewHolder(AccountSelectorListItem item) {
            super(item);
            this.item = item;
        }
    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        public DefaultListItem item;

        public NoDataViewHolder(View itemView) {
            super(itemView);
            this.item = (DefaultListItem) itemView;
        }
    }
}
