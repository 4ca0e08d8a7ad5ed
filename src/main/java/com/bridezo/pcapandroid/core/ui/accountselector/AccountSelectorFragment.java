/*
 * Shows a single-choice list of accounts in a full-size RecyclerView added to the inherited
 * rootView. The host supplies the rows, the checked account and an optional extra row through the
 * data source, and receives the chosen id through the delegate. Both must be set before onStart,
 * because that is where the adapter is created and filled. A tap forwards the id to the delegate
 * and then calls goBack, so the screen closes after any choice.
 */
package com.bridezo.pcapandroid.core.ui.accountselector;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.widget.PCDividerItemDecoration;

import java.util.List;

public class AccountSelectorFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Replaced with a new instance on every onStart.
     */
    public AccountSelectorRecyclerAdapter adapter;
    public AccountSelectorDataSource dataSource;
    public AccountSelectorDelegate delegate;

    /**
     * getAccountSelectorSelection gives the userAccountId to show as checked. A non-empty
     * getExtraItem adds one trailing row after the accounts.
     */
    public interface AccountSelectorDataSource {
        List<Account> getAccountSelectorData();
        long getAccountSelectorSelection();
        String getExtraItem();
    }

    public void setDataSource(AccountSelectorDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public interface AccountSelectorDelegate {
        /**
         * Receives an account's userAccountId, or -1 when the extra row is tapped.
         */
        void onAccountSelectorSelect(long userAccountId);
    }

    public void setDelegate(AccountSelectorDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FragmentActivity activity = getActivity();
        Bundle args = getArguments();

        if (args != null) {
            // The title is read as a string resource id. A missing key gives 0, which leaves the
            // current title unchanged.
            int titleRes = args.getInt(Intent.EXTRA_TITLE, 0);

            if (titleRes != 0) {
                setTitle(titleRes);
            }
        }

        // recycler view
        recyclerView = new RecyclerView(activity);

        // layout params
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);

        // LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // dividers
        recyclerView.addItemDecoration(new PCDividerItemDecoration());

        rootView.addView(recyclerView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The local delegate runs goBack even when no delegate is set. It reads the delegate field
        // at tap time, so a setDelegate call made after onStart still takes effect.
        adapter = new AccountSelectorRecyclerAdapter(new AccountSelectorDelegate() {
            @Override
            public void onAccountSelectorSelect(long userAccountId) {
                if (delegate != null) {
                    delegate.onAccountSelectorSelect(userAccountId);
                }
                goBack();
            }
        });
        recyclerView.setAdapter(adapter);

        // Without a data source the adapter keeps its initial empty list, so no rows appear.
        if (dataSource != null) {
            adapter.setData(dataSource.getAccountSelectorData(), dataSource.getAccountSelectorSelection(), dataSource.getExtraItem());
        }
    }
}
