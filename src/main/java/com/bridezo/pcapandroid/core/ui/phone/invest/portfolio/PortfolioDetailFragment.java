/*
 * Shows one investment account's balance chart and holdings list, for the account id passed in the
 * arguments under EXTRA_SUMMARY_ID. onCreateView builds a PortfolioDetailFragmentView and keeps
 * references to its chart, list and sort header. onActivityCreated reads the id, creates the
 * holdings adapter and subscribes to two broadcasts, and onResume sets the title and reloads both
 * holdings and chart. The chosen sort column and direction live in sortIndex and sortDirection and
 * are applied again on every refresh. While resumed, the fragment listens to
 * AccountHistoryManager's "manualInvestmentQuerying" property to switch the chart's loader on and
 * off.
 */
package com.bridezo.pcapandroid.core.ui.phone.invest.portfolio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.model.AccountSummary;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.chart.AnnotatedPortfolioDetailChart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.invest.HoldingsAdapter;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;

public class PortfolioDetailFragment extends BaseFragment implements PropertyChangeListener, SortHeader.OnSortHeaderListener
{
    public static final String EXTRA_SUMMARY_ID = "extra.SUMMARY_ID";
    private static final String TAG = "PortfolioDetailFragment";

    /**
     * Holds -1 until onActivityCreated reads the argument.
     */
    public long userAccountId;

    public HoldingsAdapter adapter;
    public Resources resources;
    public PortfolioDetailFragmentView containerView;
    public AnnotatedPortfolioDetailChart chartView;
    public DefaultListView listView;
    public SortHeader sortHeaderView;

    /**
     * Defaults to column 1 in descending order, the same setting the sort header starts with.
     */
    public int sortIndex;
    public SortHeaderItem.SortDirection sortDirection;

    public PortfolioDetailFragment()
    {
        userAccountId = -1L;
        sortIndex = 1;
        sortDirection = SortHeaderItem.SortDirection.SORT_DESCENDING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent call has to create rootView, which this method then fills and returns.
        super.onCreateView(inflater, container, savedInstanceState);

        Activity act = getActivity();
        resources = act.getResources();

        containerView = new PortfolioDetailFragmentView(act);
        chartView = containerView.getChartView();
        listView = containerView.getListView();
        sortHeaderView = containerView.getSortHeader();

        rootView.addView(containerView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedState)
    {
        super.onActivityCreated(savedState);

        Bundle extras = getArguments();
        // Bundle.getLong yields 0 when the key is absent, so the caller must supply
        // EXTRA_SUMMARY_ID.
        userAccountId = extras.getLong(EXTRA_SUMMARY_ID);

        HoldingsManager holdingMgr = HoldingsManager.getInstance(getActivity());
        ArrayList<Holding> holdings = holdingMgr.holdingsForUserAccountId(userAccountId);
        adapter = new HoldingsAdapter(getActivity(), holdings, false);

        listView.setEmptyTitleText(R.string.no_holdings_in_account);
        listView.setAdapter(adapter);

        sortHeaderView.setListener(this);
        // Sets the header to the same default as sortIndex and sortDirection.
        sortHeaderView.setSort(1, SortHeaderItem.SortDirection.SORT_DESCENDING);
        updateEmptyView();

        // An account-history refresh reloads both the holdings and the chart, while a
        // holdings-type refresh below reloads only the list.
        PCBroadcastUtils.observe(this, "ACCOUNTHISTORIES_REFRESH", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent)
            {
                populate();
                setChartData();
            }
        });

        PCBroadcastUtils.observe(this, "REFRESH_HOLDINGS_TYPE", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent)
            {
                populate();
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Matches the addPropertyChangeListener call in onResume, so the manager singleton holds
        // no reference to this fragment while it is paused.
        AccountHistoryManager.getInstance().removePropertyChangeListener("manualInvestmentQuerying", this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AccountManager accountMgr = AccountManager.getInstance(getContext());
        // Requires AccountManager to know an account for userAccountId, because its name becomes
        // the title.
        setTitle(accountMgr.getAccountWithUserAccountId(userAccountId).name);

        populate();
        setChartData();
        // Registered after the first chart update, which has already set the loader from the
        // manager's current state.
        AccountHistoryManager.getInstance().addPropertyChangeListener("manualInvestmentQuerying", this);
    }

    public void populate()
    {
        // Fetches a fresh list from HoldingsManager each time, and refreshHoldings then applies
        // the stored sort to it.
        ArrayList<Holding> holdingsForAccount = HoldingsManager.getInstance(getActivity()).holdingsForUserAccountId(userAccountId);
        adapter.setListData(holdingsForAccount);
        refreshHoldings();
    }

    private void setChartData()
    {
        AccountHistoryManager acctHisMgr = AccountHistoryManager.getInstance();
        AccountSummary account = acctHisMgr.getAccountSummary(userAccountId);
        // When the account summary is missing the chart is left unchanged, but the loader state
        // below is still set.
        if (account != null)
        {
            PCDateRange daterange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
            PCLineDataSeries series = acctHisMgr.getAccountBalanceDataSeries(
                Collections.singletonList(account.userAccountId),
                DateRangeType.INVESTMENT,
                daterange,
                account.accountName,
                account.color,
                true);
            chartView.updateChartData(series);
        }
        // The loader shows while investments have not yet been queried, or while a manual
        // investment query is running.
        containerView.displayLoader(!AccountHistoryManager.getInstance().investmentsQueried() || AccountHistoryManager.getInstance().getManualInvestmentQuerying());
    }

    private void updateEmptyView()
    {
        // The list's empty view shows a loading indicator until HoldingsManager reports that
        // holdings have been queried.
        boolean isLoading = !HoldingsManager.getInstance(getActivity()).holdingsQueried();
        listView.setEmptyLoadingIndicator(isLoading);
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        Log.d(TAG, "propertyChange: " + propertyChangeEvent.getPropertyName() + " to " + propertyChangeEvent.getNewValue().toString());
        if (propertyChangeEvent.getPropertyName().equals("manualInvestmentQuerying"))
        {
            // The new value is parsed from its string form, so either a Boolean true or the text
            // "true" turns the loader on, and any other text turns it off.
            Boolean isQuerying = Boolean.valueOf(propertyChangeEvent.getNewValue().toString());
            containerView.displayLoader(isQuerying);
        }
    }

    @Override
    public void onSortHeaderSortSelected(SortHeader view, int sortIndex, SortHeaderItem.SortDirection ascendDescend)
    {
        // The choice is stored so later refreshes, including those started by populate, keep the
        // same order.
        this.sortIndex = sortIndex;
        sortDirection = ascendDescend;
        refreshHoldings();
    }

    public void refreshHoldings()
    {
        // Clears the indicator, sorts using the stored column and direction, and then sets the
        // indicator again from whether holdings have been queried.
        listView.setEmptyLoadingIndicator(false);
        adapter.sort(true, sortIndex, sortDirection);
        updateEmptyView();
    }
}
