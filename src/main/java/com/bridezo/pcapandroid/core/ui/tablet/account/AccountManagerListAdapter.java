/*
 * Builds the tablet account-manager list on top of the core adapter. Each Account row is a row
 * view chosen by the current networthType, and UserMessage rows come from the PCB delegate. In
 * NETWORTH mode each section gets a header showing its title and value; every other type gets an
 * empty header and has its matching section re-sorted. The sort state (`sortIndex`,
 * `sortDirection`) is kept in fields so that `populate` re-applies it after new data arrives. Edit
 * taps on a row come back through `onAccountManagerListItemEdit`, which looks the item up again by
 * section and offset and hands the Account to the registered listener.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.model.messages.UserMessage;
import com.bridezo.pcapandroid.core.ui.account.AccountListAdapter;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.delegate.PCModuleDelegateManager;
import com.bridezo.pcapandroid.delegate.delegate.PCBManagerDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AccountManagerListAdapter extends com.bridezo.pcapandroid.core.ui.account.AccountManagerListAdapter implements AccountManagerListItem.OnAccountManagerListItemListener {

    /**
     * Lets Account comparators sort a list of mixed Objects. A non-Account first argument returns
     * -1 and a non-Account second argument returns 1, so an item such as a UserMessage sorts
     * before accounts in ascending order and after them under Collections.reverseOrder.
     */
    private static Comparator<Object> SORT_ALPHABETICAL = new Comparator<Object>() {
        @Override
        public int compare(Object object1, Object object2) {
            if (!(object1 instanceof Account)) {
                return -1;
            } else if (!(object2 instanceof Account)) {
                return 1;
            } else {
                return Account.SORT_ALPHABETICAL.compare((Account) object1, (Account) object2);
            }
        }
    };

    private static Comparator<Object> SORT_INTEREST_RATE = new Comparator<Object>() {
        @Override
        public int compare(Object object1, Object object2) {
            if (!(object1 instanceof Account)) {
                return -1;
            } else if (!(object2 instanceof Account)) {
                return 1;
            } else {
                return Account.SORT_INTEREST_RATE.compare((Account) object1, (Account) object2);
            }
        }
    };

    private static Comparator<Object> SORT_BALANCE = new Comparator<Object>() {
        @Override
        public int compare(Object object1, Object object2) {
            if (!(object1 instanceof Account)) {
                return -1;
            } else if (!(object2 instanceof Account)) {
                return 1;
            } else {
                return Account.SORT_BALANCE.compare((Account) object1, (Account) object2);
            }
        }
    };

    /**
     * Column to sort by. -1 matches no branch in `sort(boolean)`, so the account order is left as
     * it is. Column 0 is the name for every type. For CASH, LOAN and MORTGAGE, 1 is interest rate
     * and 2 is balance. For CREDIT, 1 is credit limit, 2 is APR and 3 is balance. For INVESTMENT,
     * 1 is available cash, 2 is fees per year and 3 is balance.
     */
    public int sortIndex = -1;
    public SortHeaderItem.SortDirection sortDirection = SortHeaderItem.SortDirection.SORT_NONE;
    public OnAccountManagerListListener listener;
    public String selectedAccountId;

    public AccountManagerListAdapter(Context context, int accountStatusIconWidth, int accountStatusIconHeight) {
        super(context, accountStatusIconWidth, accountStatusIconHeight);
    }

    @Override
    public void populate(Map<ProductType, List<Account>> productTypeListMap, PCDateRange dateRange) {
        super.populate(productTypeListMap, dateRange);

        // Sorts after the superclass has rebuilt the sections, so fresh data keeps the column and
        // direction last set through `sort(int, SortDirection, boolean)`.
        if (networthType != NetworthType.NETWORTH) {
            sort(true);
        }
    }

    @Override
    public View getView(int section, int offsetInSection, View convertView, ViewGroup parent) {
        Object item = getItem(section, offsetInSection);

        if (item instanceof UserMessage) {
            PCBManagerDelegate pcbManagerDelegate = PCModuleDelegateManager.getInstance().getDelegate(PCBManagerDelegate.class);
            // Returns null when no PCBManagerDelegate is registered.
            return pcbManagerDelegate == null ? null : pcbManagerDelegate.getPCBView(this, context, section, offsetInSection, convertView);
        }

        // Every item that is not a UserMessage must be an Account for this cast.
        Account account = (Account) item;

        AccountManagerListItem accountManagerListItem = getDefaultView(account, convertView);

        // The row keeps its own position because a recycled convertView may have shown another
        // item. Its edit tap reports these values back to `onAccountManagerListItemEdit`.
        accountManagerListItem.setSectionIndex(section);
        accountManagerListItem.setOffsetInSection(offsetInSection);
        accountManagerListItem.setListener(this);

        // The superclass's `isCurrent` decides whether the row shows the refresh or closed date.
        accountManagerListItem.setAccount(account, isCurrent);

        AutomationUtils.setAutomationTagForComponent(account.getAutomationTag(), accountManagerListItem);

        return accountManagerListItem;
    }

    @Override
    public AccountManagerListItem getDefaultView(Account account, View convertView) {
        AccountManagerListItem accountManagerListItem;

        // A convertView is reused only when it is already the row class for this type; otherwise a
        // new row is built with the adapter's status icon size. NETWORTH and any other unlisted
        // type use NetworthListItem.
        switch (networthType) {
            case INVESTMENT:
                accountManagerListItem = convertView != null && convertView instanceof NetworthInvestmentListItem ? (NetworthInvestmentListItem) convertView : new NetworthInvestmentListItem(context, accountStatusIconWidth, accountStatusIconHeight);
                break;
            case CASH:
            case LOAN:
            case MORTGAGE:
                accountManagerListItem = convertView != null && convertView instanceof NetworthInterestRateListItem ? (NetworthInterestRateListItem) convertView : new NetworthInterestRateListItem(context, accountStatusIconWidth, accountStatusIconHeight);
                break;
            case CREDIT:
                accountManagerListItem = convertView != null && convertView instanceof NetworthCreditListItem ? (NetworthCreditListItem) convertView : new NetworthCreditListItem(context, accountStatusIconWidth, accountStatusIconHeight);
                break;
            default:
                accountManagerListItem = convertView != null && convertView instanceof NetworthListItem ? (NetworthListItem) convertView : new NetworthListItem(context, accountStatusIconWidth, accountStatusIconHeight);
                break;
        }

        return accountManagerListItem;
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        View headerView;

        if (networthType == NetworthType.NETWORTH) {
            AccountListAdapter.AccountSection accountSection = (AccountListAdapter.AccountSection) getSection(section);
            String title = accountSection.getTitle();

            AccountManagerNetworthHeader accountManagerNetworthHeader = convertView != null && convertView instanceof AccountManagerNetworthHeader ? (AccountManagerNetworthHeader) convertView : new AccountManagerNetworthHeader(context);

            accountManagerNetworthHeader.setTitle(title);
            accountManagerNetworthHeader.setValue(accountSection.getValue());

            headerView = accountManagerNetworthHeader;
        } else {
            // Outside NETWORTH the header is an empty View, built new on each call.
            headerView = new View(context);
        }

        return headerView;
    }

    /**
     * Column header for a NETWORTH section. The name column's weight of 2 and the balance column's
     * `balance_list_item_width` match the widths used by AccountManagerListItem. The invisible
     * edit icon takes up the same space as the row's edit button, so the header columns line up
     * with the rows.
     */
    public class AccountManagerNetworthHeader extends SortHeader {

        public AccountManagerNetworthHeader(Context context) {
            super(context);

            setBackgroundColor(PCColors.tableSectionHeaderBackgroundColor());

            final Resources resources = context.getResources();

            addUnsortHeaderItem(resources.getString(R.string.account), false, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
            addUnsortHeaderItem(resources.getString(R.string.balance), true, new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.balance_list_item_width), ViewGroup.LayoutParams.WRAP_CONTENT));

            final ImageButton buttonPlaceholder = new ImageButton(context);
            buttonPlaceholder.setScaleType(ImageView.ScaleType.CENTER);
            buttonPlaceholder.setImageResource(R.drawable.ic_action_edit);
            // INVISIBLE rather than GONE, so the placeholder still takes its width in the layout.
            buttonPlaceholder.setVisibility(View.INVISIBLE);

            addMiscView(buttonPlaceholder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

            setSort(0, SortHeaderItem.SortDirection.SORT_ASCENDING);
        }

        public void setTitle(String title) {
            // Child 0 is the first header item added in the constructor, the account column.
            // `setValue` relies on the balance item being child 1.
            SortHeaderItem item = (SortHeaderItem) sortItemView.getChildAt(0);
            item.setText(title);
        }

        public void setValue(String value) {
            SortHeaderItem item = (SortHeaderItem) sortItemView.getChildAt(1);
            item.setText(value);
        }
    }

    public void setNetworthType(NetworthType networthType) {
        this.networthType = networthType;
    }

    public void setListener(OnAccountManagerListListener listener) {
        this.listener = listener;
    }

    public interface OnAccountManagerListListener {
        void onAccountManagerListEdit(Account account);
    }

    @Override
    public void onAccountManagerListItemEdit(AccountManagerListItem accountManagerListItem, int section, int offsetInSection) {
        // The item is looked up again from the adapter rather than kept on the row, so the Account
        // passed on matches the current data at that position. Non-Account items such as
        // UserMessage are ignored.
        if (this.listener == null) {
            return;
        }

        Object item = getItem(section, offsetInSection);

        if (item instanceof Account) {
            listener.onAccountManagerListEdit((Account) item);
        }
    }

    public void sort(int sortIndex, SortHeaderItem.SortDirection sortDirection, boolean notifyDataSetChanged) {
        // Saved before sorting so that later `populate` calls sort the same way.
        this.sortIndex = sortIndex;
        this.sortDirection = sortDirection;

        sort(notifyDataSetChanged);
    }

    public void sort(boolean notifyDataSetChanged) {
        if (networthType == NetworthType.NETWORTH) {
            return;
        }

        AccountListAdapter.AccountSection accountSection = null;

        // Sections are reached by ProductType ordinal, so the sections must be indexed in
        // ProductType order. A type with no branch here leaves `accountSection` null and returns
        // without sorting.
        if (networthType == NetworthType.CASH) {
            accountSection = (AccountListAdapter.AccountSection) getSection(ProductType.Cash.ordinal());
        } else if (networthType == NetworthType.INVESTMENT) {
            accountSection = (AccountListAdapter.AccountSection) getSection(ProductType.Investment.ordinal());
        } else if (networthType == NetworthType.CREDIT) {
            accountSection = (AccountListAdapter.AccountSection) getSection(ProductType.Credit_Cards.ordinal());
        } else if (networthType == NetworthType.LOAN) {
            accountSection = (AccountListAdapter.AccountSection) getSection(ProductType.Loan.ordinal());
        } else if (networthType == NetworthType.MORTGAGE) {
            accountSection = (AccountListAdapter.AccountSection) getSection(ProductType.Mortgage.ordinal());
        }

        if (accountSection == null) {
            return;
        }

        List accountLists = accountSection.getItems();

        if (accountLists == null) return;

        if (sortIndex == 0) {
            // Sorts the whole list, messages included. Descending order pushes a UserMessage to
            // the end, and the block below moves it back. For example, [A, B, msg] descending
            // becomes [B, A, msg] and then [msg, B, A]. Only the last item is checked, so only one
            // message is moved.
            Collections.sort(accountLists, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? SORT_ALPHABETICAL : Collections.reverseOrder(SORT_ALPHABETICAL));

            if (accountLists.size() > 1) {
                Object lastItem = accountLists.get(accountLists.size() - 1);
                if (lastItem instanceof UserMessage) {
                    accountLists.remove(lastItem);
                    accountLists.add(0, lastItem);
                }
            }
        } else if (networthType == NetworthType.CASH) {
            // For CASH a sortIndex other than 1 or 2 sorts nothing, but the message relocation
            // below still runs.
            if (sortIndex == 1) {
                Collections.sort(accountLists, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? SORT_INTEREST_RATE : Collections.reverseOrder(SORT_INTEREST_RATE));
            } else if (sortIndex == 2) {
                Collections.sort(accountLists, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? SORT_BALANCE : Collections.reverseOrder(SORT_BALANCE));
            }

            if (accountLists.size() > 1) {
                Object lastItem = accountLists.get(accountLists.size() - 1);
                if (lastItem instanceof UserMessage) {
                    accountLists.remove(lastItem);
                    accountLists.add(0, lastItem);
                }
            }
        } else {
            // CREDIT, INVESTMENT, LOAN and MORTGAGE sort only the accounts, using the plain
            // Account comparators on a copy. Each non-Account item then stays at its position.
            List<Account> accounts = new ArrayList<>();

            for (Object item : accountLists) {
                if (item instanceof Account) {
                    accounts.add((Account) item);
                }
            }

            if (networthType == NetworthType.CREDIT) {
                if (sortIndex == 1) {
                    Collections.sort(accounts, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Account.SORT_CREDIT_LIMIT : Collections.reverseOrder(Account.SORT_CREDIT_LIMIT));
                } else if (sortIndex == 2) {
                    Collections.sort(accounts, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Account.SORT_APR : Collections.reverseOrder(Account.SORT_APR));
                } else if (sortIndex == 3) {
                    Collections.sort(accounts, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Account.SORT_BALANCE : Collections.reverseOrder(Account.SORT_BALANCE));
                }
            } else if (networthType == NetworthType.INVESTMENT) {
                if (sortIndex == 1) {
                    Collections.sort(accounts, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Account.SORT_AVAILABLE_CASH : Collections.reverseOrder(Account.SORT_AVAILABLE_CASH));
                } else if (sortIndex == 2) {
                    Collections.sort(accounts, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Account.SORT_FEES_PER_YEAR : Collections.reverseOrder(Account.SORT_FEES_PER_YEAR));
                } else if (sortIndex == 3) {
                    Collections.sort(accounts, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Account.SORT_BALANCE : Collections.reverseOrder(Account.SORT_BALANCE));
                }
            } else {
                if (sortIndex == 1) {
                    Collections.sort(accounts, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Account.SORT_INTEREST_RATE : Collections.reverseOrder(Account.SORT_INTEREST_RATE));
                } else if (sortIndex == 2) {
                    Collections.sort(accounts, sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ? Account.SORT_BALANCE : Collections.reverseOrder(Account.SORT_BALANCE));
                }
            }

            // Put the sorted accounts back into the section, leaving other items where they are
            int accountIndex = 0;
            // The k-th Account slot receives the k-th sorted account. For example, [msg, X(5),
            // Y(1)] sorted by balance ascending gives [msg, Y, X].
            for (int position = 0; position < accountLists.size(); position++) {
                if (accountLists.get(position) instanceof Account) {
                    accountLists.set(position, accounts.get(accountIndex++));
                }
            }
        }

        // With false, the list is reordered in place but the view refresh is left to the caller.
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }
}
