/*
 * Tablet screen that shows an investment portfolio chart above a sortable list of investment
 * account summaries. onCreateView stacks the chart, sort header and list in a vertical
 * LinearLayout, and onActivityCreated then attaches the adapter and the sort listener. populate
 * refreshes the chart, the range column label and the list for the current account selection and
 * investment date range. It runs on resume, on an ACCOUNTHISTORIES_REFRESH broadcast, after the
 * account-selection dialog finishes, and from didMarkUserMessageViewed. selectedUserAccountIds is
 * the account filter shared by all of these paths.
 */
package com.bridezo.pcapandroid.core.ui.tablet.invest.portfolio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountSummary;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.banner.BannerFragmentNavigationCode;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.SelectAccountsDialogFragment;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PortfolioFragment extends BaseFragment implements PropertyChangeListener, AdapterView.OnItemClickListener,
        BannerFragmentNavigationCode, SelectAccountsDialogFragment.SelectAccountsDialogFragmentListener {
    private static final String TAG = "PortfolioFragment";

    /**
     * Declared as the base chart type so createChart can return any subclass; here it returns the
     * tablet PortfolioChart.
     */
    public com.bridezo.pcapandroid.core.ui.invest.portfolio.PortfolioChart chartView;
    public RelativeLayout containerView;
    public LinearLayout contentView;
    public PortfolioListAdapter listAdapter;
    public DefaultListView listView;
    public SortHeader sortHeader;

    /**
     * Account filter passed to the chart and to the summary query; it is null after the dialog's
     * show-all choice and is returned as the dialog's preselection.
     */
    public HashSet<Long> selectedUserAccountIds;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(getResources().getString(R.string.portfolio));

        // Runs after onCreateView, so listView, sortHeader and chartView already exist at this
        // point.
        listAdapter = createAdapter();
        listView.setEmptyTitleText(R.string.no_accounts);
        listView.setEmptyViewLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        sortHeader.setListener(listAdapter);
        // The list starts sorted descending on the balance column, index 3 from
        // getValueColumnIndex.
        sortHeader.setSort(getSortHeaderIndex(), SortHeaderItem.SortDirection.SORT_DESCENDING);

        updateEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FragmentActivity activity = getActivity();

        containerView = new RelativeLayout(activity);
        RelativeLayout.LayoutParams containerViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(containerViewLp);


        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams contentViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        containerView.addView(contentView, contentViewLp);

        chartView = createChart();
        // Height 0 with weight 1 for both the chart and the list splits the height left after the
        // sort header equally between them.
        LinearLayout.LayoutParams cvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
                1);
        contentView.addView(chartView, cvlp);

        // Must run after the chart is added and before the list, so the sort header lands between
        // them in the vertical order.
        configureHeader();

        listView = new DefaultListView(activity);
        listView.setId(android.R.id.list);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        contentView.addView(listView, llp);

        // rootView is inherited from BaseFragment; the whole layout hangs from it.
        rootView.addView(containerView);

        // When account histories refresh, the loading indicator is reapplied before the chart and
        // list are rebuilt.
        PCBroadcastUtils.observe(this, "ACCOUNTHISTORIES_REFRESH", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                updateEmptyView();
                populate();
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so loader events only reach this fragment while
        // it is resumed.
        AccountHistoryManager.getInstance().removePropertyChangeListener("manualInvestmentQuerying", this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data may have changed while paused, so the indicator and contents are refreshed before
        // listening again.
        updateEmptyView();
        populate();

        AccountHistoryManager.getInstance().addPropertyChangeListener("manualInvestmentQuerying", this);
    }

    @Override
    public void onStart() {
        super.onStart();
        GAManager.didViewPortfolio();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The date selector is added before the superclass menu items; the account filter is added
        // only on tablets.
        addDateSelector(menu, DateRangeType.INVESTMENT);
        super.onCreateOptionsMenu(menu, inflater);

        if (DeviceUtils.isTablet(requireContext())) {
            SelectAccountsDialogFragment.addAccountSelectorMenuItem(getActivity(), menu, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items are consumed here and are never passed on to the superclass.
        if (item.getItemId() == R.id.menu_date_selector) {
            return true;
        }
        if (item.getItemId() == R.id.menu_filter_accounts) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    public PortfolioListAdapter createAdapter() {
        return new PortfolioListAdapter(getActivity());
    }

    @NonNull
    public com.bridezo.pcapandroid.core.ui.invest.portfolio.PortfolioChart createChart() {
        return new PortfolioChart(getActivity());
    }

    public int getSortHeaderIndex() {
        return listAdapter.getValueColumnIndex();
    }

    public void configureHeader() {
        Context context = getContext();
        // Without a context no sort header is built, and sortHeader stays null.
        if (context != null) {
            Resources resources = context.getResources();

            sortHeader = new SortHeader(context);
            sortHeader.setSortViewPadding(resources.getDimensionPixelSize(R.dimen.chicklet_width), 0, 0, 0);
            // Items are added in the adapter's column order: account 0, one day 1, 30 days 2,
            // balance 3. The 30-day title is only a starting value, because populate overwrites
            // column 2 with the selected range label.
            sortHeader.addSortHeaderItem(resources.getString(R.string.account), false, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
            sortHeader.addSortHeaderItem(resources.getString(R.string.n_day, 1), true, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            sortHeader.addSortHeaderItem(resources.getString(R.string.n_day, 30), true, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // The balance column uses a fixed pixel width, while the other three share the
            // remaining width at weights 2:1:1.
            sortHeader.addSortHeaderItem(resources.getString(R.string.balance), true, new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.balance_list_item_width), LayoutParams.WRAP_CONTENT));
            contentView.addView(sortHeader, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Log.d(TAG, "propertyChange: " + evt.getPropertyName() + " to " + evt.getNewValue().toString());
        if (evt.getPropertyName().equals("manualInvestmentQuerying")) {
            Object newValue = evt.getNewValue();
            // The new value is turned into a string and parsed, so only a case-insensitive "true"
            // shows the loader and any other value hides it.
            chartView.displayLoader((Boolean.valueOf(newValue.toString())));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        AccountSummary selectedAccount = listAdapter.getItem(position);

        if (activity != null && selectedAccount != null) {
            // An Empower account with both a non-empty context id and a non-empty plan id is
            // handed to the navigation delegate, and the host activity is finished instead of
            // opening portfolio details.
            if (empowerNavigationDelegate != null) {
                AccountManager accountManager = AccountManager.getInstance(activity.getApplicationContext());
                Account account = accountManager.getAccountWithUserAccountId(selectedAccount.userAccountId);
                if (account.isEmpower && account.empowerAttributes != null
                        && !TextUtils.isEmpty(account.empowerAttributes.contextId)
                        && !TextUtils.isEmpty(account.empowerAttributes.planId)) {
                    empowerNavigationDelegate.selectEmpowerAccount(account.empowerAttributes);
                    getActivity().finish();
                    return;
                }
            }

            // The cast requires the host activity to be a BaseToolbarActivity.
            BaseToolbarActivity ba = (BaseToolbarActivity) activity;
            BaseAppRouterManager.getInstance().goToPortfolioDetails(ba, selectedAccount);
        }
    }

    public void updateEmptyView() {
        // The loading indicator shows until the history manager reports that investments have been
        // queried.
        listView.setEmptyLoadingIndicator(!AccountHistoryManager.getInstance().investmentsQueried());
    }

    public void populate() {
        // Skips all work once the fragment is detached from its activity.
        if (isDetached()) {
            return;
        }

        chartView.updateChart(selectedUserAccountIds);

        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
        String dateRangeLabel;
        Resources resources = getResources();
        // Four range values get named labels; the 90-day range reuses the n_day format with 90.
        if (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.DAYS_90) {
            dateRangeLabel = resources.getString(R.string.n_day, 90);
        } else if (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_THIS) {
            dateRangeLabel = resources.getString(R.string.daterangevalue_this_year);
        } else if (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_LAST) {
            dateRangeLabel = resources.getString(R.string.daterangevalue_last_year);
        } else if (dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.ONE_YEAR) {
            dateRangeLabel = resources.getString(R.string.daterangevalue_1_year);
        } else {
            // Any other range shows its day count; for example, a 30-day range gives n_day with
            // 30.
            int numDays = dateRange.getNumDays();
            dateRangeLabel = resources.getString(R.string.n_day, numDays);
        }
        setSortHeaderOnPopulate(dateRangeLabel);
        // Summaries use the same account filter and date range as the chart.
        ArrayList<AccountSummary> accountSummaries = AccountHistoryManager.getInstance().getInvestmentAccountSummaries(selectedUserAccountIds, dateRange);
        listAdapter.populate(accountSummaries);
    }

    public void setSortHeaderOnPopulate(String dateRangeLabel) {
        // Only the range column, index 2, takes the label; the other column titles stay as built
        // in configureHeader.
        sortHeader.setSortText(listAdapter.getRangeChangeColumnIndex(), dateRangeLabel);
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        return NavigationCode.AppNavigationScreenPortfolio;
    }

    @Override
    public void didMarkUserMessageViewed() {
        populate();
    }

    @Override
    public int getScrollingViewId() {
        return ViewUtils.getViewID(listView);
    }

    @Override
    public void onSelectAccountsDialogFragmentFinished(HashSet<Long> selectedUserAccountIds, boolean showAll) {
        // Dialog results are dropped when isActive is false.
        if (!isActive) {
            return;
        }

        // showAll stores null instead of the set, so populate and the dialog preselection then
        // receive null.
        if (showAll) {
            this.selectedUserAccountIds = null;
        } else {
            this.selectedUserAccountIds = selectedUserAccountIds;
        }
        updateEmptyView();
        populate();
    }

    @Override
    public Map<ProductType, List<Account>> getSelectAccountsDialogFragmentData(SelectAccountsDialogFragment dialogFragment) {
        // Only Investment accounts are offered in the selector.
        return AccountManager.getInstance(getActivity()).getAccountsByType(EnumSet.of(ProductType.Investment), false, true, null);
    }

    @Override
    public PCDateRange getSelectorAccountsDialogFragmentDateRange(SelectAccountsDialogFragment dialogFragment) {
        return DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
    }

    @Override
    public HashSet<Long> preselectSelectAccountsDialogFragment(SelectAccountsDialogFragment dialogFragment) {
        return selectedUserAccountIds;
    }

    public void setDefaultAccounts() {
        // Replaces the filter with the household investment account ids from AccountManager; it
        // does not call populate itself.
        selectedUserAccountIds = AccountManager.getInstance(getActivity().getApplicationContext()).getValidInvestmentUserAccountIdsIncludedInHousehold();
    }
}
