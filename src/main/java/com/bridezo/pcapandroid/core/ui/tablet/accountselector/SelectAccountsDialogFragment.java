/*
 * Builds and runs a modal account picker: a listener supplies the accounts grouped by product
 * type, the date range and the preselected ids, and later receives the final choice.
 * onCreateDialog stacks an all-accounts checkbox row above a list backed by
 * SelectAccountsListAdapter. The adapter's update callback keeps that row in step with the list.
 * The Done button is rewired after the dialog shows, so an empty selection raises a prompt and
 * leaves the dialog open. addAccountSelectorMenuItem adds a toolbar item that creates and shows a
 * fresh fragment with the given listener on each click.
 */
package com.bridezo.pcapandroid.core.ui.tablet.accountselector;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.bridezo.pcapandroid.core.ui.widget.CheckboxListItem;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SelectAccountsDialogFragment extends DialogFragment implements SelectAccountsListAdapter.SelectAccountsListAdapterListener {

    /**
     * Set through setSelectAccountsDialogFragmentListener before show; onCreateDialog pulls all
     * its data from it and Done hands it the result.
     */
    public SelectAccountsDialogFragmentListener listener;
    public LinearLayout contentView;
    public AccountManagerListView listView;
    public SelectAccountsListAdapter listAdapter;
    /**
     * Sits above the list rather than inside the adapter, so its check state is kept in step by
     * hand in the click handler and in onSelectAccountsListAdapterUpdated.
     */
    public CheckboxListItem selectAllListItem;

    public SelectAccountsDialogFragment() {
    }

    public void setSelectAccountsDialogFragmentListener(SelectAccountsDialogFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * The listener must be set before the dialog is shown. It is a plain field and is not saved
     * with the fragment, so a fragment the framework recreates arrives here with it null and is
     * dismissed instead of shown.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (listener == null) {
            // Turning showsDialog off before dismissing keeps the fragment from attaching and
            // showing the dialog returned below, which is built only because a Dialog must be
            // returned.
            setShowsDialog(false);
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        Context context = getActivity();
        Resources resources = context.getResources();
        // Used as the margin on all four sides of the select-all row only; list rows take their
        // padding from the adapter.
        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(PCColors.defaultBackgroundColor());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(gutter, gutter, gutter, gutter);

        selectAllListItem = new CheckboxListItem(context);
        selectAllListItem.setData(resources.getString(R.string.all_accounts), null);
        contentView.addView(selectAllListItem, params);

        selectAllListItem.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Flips from the row's own state, so when some accounts are unchecked (row
                    // shows unchecked) the first tap checks every account, and the next tap clears
                    // them all.
                    boolean checked = selectAllListItem.isChecked();
                    selectAllListItem.setChecked(!checked);
                    listAdapter.setAllCheckedVales(!checked);
                }
            }
        );

        listView = new AccountManagerListView(context);
        listView.setDivider(null);
        listAdapter = new SelectAccountsListAdapter(getActivity());
        listAdapter.setSelectAccountsListAdapterListener(this);
        listView.setAdapter(listAdapter);
        // The adapter also handles row taps: it toggles the account and calls back
        // onSelectAccountsListAdapterUpdated on this fragment.
        listView.setOnItemClickListener(listAdapter);

        // Order matters: populate resets every account to unchecked, so the preselection must be
        // applied after it, and the select-all row is derived last from the result.
        listAdapter.populate(listener.getSelectAccountsDialogFragmentData(this), listener.getSelectorAccountsDialogFragmentDateRange(this));
        listAdapter.setCheckedAccounts(listener.preselectSelectAccountsDialogFragment(this));
        selectAllListItem.setChecked(listAdapter.selectedAll());

        contentView.addView(listView);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_accounts);

        builder.setView(contentView);
        // Both buttons get a null listener here; Cancel keeps the default dismiss, while Done is
        // replaced once the dialog is shown.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.btn_done, null);

        // If we want to avoid having the dialog go away with no accounts selected,
        // we can do buttons this way
        final AlertDialog alertDialog = builder.create();
        // getButton yields the button only after the dialog has been shown, which is why the Done
        // wiring lives in the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Override OK button click so we can avoid dismissing
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // User cannot select no accounts
                        if (listAdapter.selectedNone()) {
                            // With no accounts in the list, selectedAll and selectedNone are both
                            // true, so Done can then only show this prompt.
                            noAccountsSelected();
                        } else {
                            // Sent with the ids so the listener can tell an all-accounts choice
                            // from a subset.
                            boolean areAllAccountsSelected = listAdapter.selectedAll();
                            listener.onSelectAccountsDialogFragmentFinished(listAdapter.getCheckedAccounts(), areAllAccountsSelected);
                            // Dismissal happens only on this branch and only after the listener
                            // has the result.
                            SelectAccountsDialogFragment.this.dismiss();
                        }
                    }
                });
            }
        });

        return alertDialog;
    }

    /**
     * Shows a generic alert; the account dialog is not dismissed here, so the user returns to the
     * list.
     */
    public void noAccountsSelected() {
        AlertUtils.displayGenericDialog(getActivity(), R.string.please_select_an_account, null);
    }

    public static void addAccountSelectorMenuItem(final FragmentActivity activity, Menu menu, final SelectAccountsDialogFragmentListener accountsSelectedListener) {
        // Added with an empty title, the menu_filter_accounts id and CATEGORY_CONTAINER as its
        // order value, and always shown as an action.
        MenuItem filterAccountsMenuItem = menu.add(Menu.NONE, R.id.menu_filter_accounts, Menu.CATEGORY_CONTAINER, "");
        filterAccountsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // A BaseToolbarActivity sets the icon through its own method; any other activity gets the
        // plain drawable.
        if (activity instanceof BaseToolbarActivity) ((BaseToolbarActivity) activity).setMenuItemIcon(filterAccountsMenuItem, R.drawable.ic_action_filter);
        else filterAccountsMenuItem.setIcon(R.drawable.ic_action_filter);
        filterAccountsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AnalyticsManager.getInstance().clickAccountSelector(activity.getApplicationContext());
                // Each click builds a new fragment and gives it the same listener, without which
                // onCreateDialog would dismiss it.
                SelectAccountsDialogFragment dialogFragment = new SelectAccountsDialogFragment();
                dialogFragment.setSelectAccountsDialogFragmentListener(accountsSelectedListener);
                dialogFragment.show(activity.getSupportFragmentManager(), null);
                return true;
            }
        });
    }

    @Override
    public void onSelectAccountsListAdapterUpdated(SelectAccountsListAdapter adapter) {
        // Runs after every row toggle, so the select-all row turns on when the last unchecked
        // account is checked and off as soon as any is cleared.
        selectAllListItem.setChecked(listAdapter.selectedAll());
    }

    /**
     * Calls arrive in onCreateDialog as data, then date range, then preselection; a null
     * preselection checks every account and an empty one checks none.
     * onSelectAccountsDialogFragmentFinished is called only from Done when selectedNone is false.
     */
    public interface SelectAccountsDialogFragmentListener {
        PCDateRange getSelectorAccountsDialogFragmentDateRange(SelectAccountsDialogFragment dialogFragment);
        Map<ProductType, List<Account>> getSelectAccountsDialogFragmentData(SelectAccountsDialogFragment dialogFragment);
        HashSet<Long> preselectSelectAccountsDialogFragment(SelectAccountsDialogFragment dialogFragment);
        void onSelectAccountsDialogFragmentFinished(HashSet<Long> checkedAccounts, boolean selectedAll);
    }
}
