/*
 * Extends AccountListAdapter with a check state per account id kept in checkedMap, which rows read
 * when bound and row taps write. populate sorts each product-type list, resets every id to
 * unchecked and then passes the lists to the base class, so setCheckedAccounts or
 * setAllCheckedVales must come after it. Row taps toggle the row and the map together and notify
 * one listener, which lets the dialog refresh its select-all row. selectedAll, selectedNone and
 * getCheckedAccounts read the map back to form the result.
 */
package com.bridezo.pcapandroid.core.ui.tablet.accountselector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.ui.account.AccountListAdapter;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderListItem;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SelectAccountsListAdapter extends AccountListAdapter implements AdapterView.OnItemClickListener {

    /**
     * Keyed by userAccountId; as a TreeMap it iterates in ascending id order, and accounts sharing
     * an id share one entry.
     */
    public Map<Long, Boolean> checkedMap = new TreeMap<>();
    public SelectAccountsListAdapterListener listener;

    public SelectAccountsListAdapter(Context context) {
        super(context, 0, 0);
    }

    public void setSelectAccountsListAdapterListener(SelectAccountsListAdapterListener listener) {
        this.listener = listener;
    }

    public @Override
    View getDefaultView(Account account, View view) {
        SelectAccountsListItem listItem;
        // A reusable view of another type is ignored and a fresh row is built with dialog_gutter
        // horizontal padding, keeping its own vertical padding.
        if (!(view instanceof SelectAccountsListItem)) {
            listItem = getListItem();
            int gutter = context.getResources().getDimensionPixelSize(R.dimen.dialog_gutter);
            listItem.setPadding(gutter, listItem.getPaddingTop(), gutter, listItem.getPaddingBottom());
        } else {
            listItem = ((SelectAccountsListItem) view);
        }

        // Reapplied on every bind, since a recycled row still shows the check of the account it
        // last held.
        listItem.setChecked(checkedMap.get(account.userAccountId));
        listItem.setAccount(account);
        AutomationUtils.setAutomationTagForComponent(account.getAutomationTag(), listItem);

        return listItem;
    }

    public @NonNull SelectAccountsListItem getListItem() {
        return new SelectAccountsListItem(context);
    }

    @Override
    public View getHeaderView(int section, View view, ViewGroup parent) {
        AccountSection accountSection = (AccountSection) getSection(section);
        PCAccountHeaderListItem header;
        if (view != null && view instanceof PCAccountHeaderListItem) {
            header = (PCAccountHeaderListItem) view;
        } else {
            header = new PCAccountHeaderListItem(context);
            int gutter = context.getResources().getDimensionPixelSize(R.dimen.dialog_gutter);
            header.setPadding(gutter, header.getPaddingTop(), gutter, header.getPaddingBottom());
        }
        header.setData(accountSection.getTitle(), "");
        return header;
    }

    @Override
    public void populate(Map<ProductType, List<Account>> allAccountsMap, PCDateRange dateRange) {
        // Defaults to alphabetical order by account name.
        populate(allAccountsMap, dateRange, Account.SORT_ALPHABETICAL_ACCOUNT_NAME);
    }

    public void populate(Map<ProductType, List<Account>> listMap, PCDateRange dateRange, Comparator<Account> comparator) {
        for (ProductType productType : listMap.keySet())
        {
            if (comparator != null) {
                // Sorts the caller's lists in place, so the map passed in is reordered too; a null
                // comparator keeps the given order.
                Collections.sort(listMap.get(productType), comparator);
            }

            for (Account account : listMap.get(productType))
            {
                // Every account starts unchecked, including ones checked before a repopulate.
                checkedMap.put(account.userAccountId, Boolean.FALSE);
            }
        }
        super.populate(listMap, dateRange);
    }

    public void setAllCheckedVales(boolean value) {
        // Only values of existing keys change, so writing during the keySet walk leaves the
        // TreeMap's structure untouched.
        for (Long accountId : checkedMap.keySet()) {
            checkedMap.put(accountId, value);
        }
        notifyDataSetChanged();
    }

    public HashSet<Long> getCheckedAccounts()
    {
        HashSet<Long> checkedAccounts = new HashSet<>();
        // Walks sections in ProductType order and collects only checked Account items, so an id in
        // checkedMap with no row in any section is left out.
        for (ProductType productType : ProductType.values())
        {
            AccountSection section = (AccountSection) getSection(sectionIndexForProductType(productType));
            if (section != null && section.getItems() != null)
            {
                for (Object item : section.getItems())
                {
                    if (item instanceof Account)
                    {
                        Account account = (Account) item;
                        if (checkedMap.get(account.userAccountId))
                        {
                            checkedAccounts.add(account.userAccountId);
                        }
                    }
                }
            }
        }
        return checkedAccounts;
    }

    public int getCheckedAccountsCount()
    {
        // Builds the full set on each call, so the cost grows with the number of accounts.
        return getCheckedAccounts().size();
    }

    /**
     * Both this and selectedNone return true on an empty map; with one of three accounts checked,
     * both return false.
     */
    public boolean selectedAll() {
        for (Long accountId : checkedMap.keySet()) {
            if (!checkedMap.get(accountId)) return false;
        }
        return true;
    }

    public boolean selectedNone() {
        for (Long accountId : checkedMap.keySet()) {
            if (checkedMap.get(accountId)) return false;
        }
        return true;
    }

    public void setCheckedAccounts(HashSet<Long> checkedAccounts) {
        // null checks everything and an empty set checks nothing; otherwise only the given ids are
        // set true, and every other entry keeps its value, which after populate is false.
        if (checkedAccounts == null) {
            setAllCheckedVales(true);
        } else if (checkedAccounts.size() <= 0) {
            setAllCheckedVales(false);
        } else {
            for (Long accountId : checkedAccounts) {
                checkedMap.put(accountId, Boolean.TRUE);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view instanceof SelectAccountsListItem)
        {
            SelectAccountsListItem listItem = (SelectAccountsListItem)view;
            Account account = listItem.getAccount();
            // The row is toggled in place and its new state written to the map, so no full refresh
            // is needed; taps on other view types do nothing.
            listItem.setChecked(!listItem.isChecked());
            checkedMap.put(account.userAccountId, listItem.isChecked());
            if (listener != null) listener.onSelectAccountsListAdapterUpdated(this);
        }
    }

    public interface SelectAccountsListAdapterListener {
        void onSelectAccountsListAdapterUpdated(SelectAccountsListAdapter listAdapter);
    }
}
