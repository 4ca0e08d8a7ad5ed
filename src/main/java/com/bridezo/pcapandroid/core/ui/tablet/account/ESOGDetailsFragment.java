/*
 * Shows the tablet detail screen for a grant account as one vertical layout: a header with price
 * fields, a line chart, a column header and a grant list. onCreateView only builds the views.
 * onActivityCreated attaches the list adapter and wires taps, the refresh broadcast and the
 * optional immediate editor. loadAccountData and each price entry in the header call
 * getGrantHistories. Its callback fills the header summaries, stores accountGrants, redraws the
 * chart and hands the grants to the adapter. accountGrants is shared by the chart builder and the
 * grant editor intent, so it must be assigned before updateChart runs.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.GrantManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.model.GrantHistory;
import com.bridezo.pcapandroid.core.model.GrantSummaries;
import com.bridezo.pcapandroid.core.ui.account.EditGrantActivityDialog;
import com.bridezo.pcapandroid.core.ui.chart.DateSpanLineChart;
import com.bridezo.pcapandroid.core.ui.chart.PCXYSeries;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as listener both for the header's price fields and for list taps, so user input here leads
 * only to getGrantHistories or viewEditGrant.
 */
public class ESOGDetailsFragment extends com.bridezo.pcapandroid.core.ui.account.BaseAccountDetailsFragment
    implements ESOGDetailsHeaderView.OnESOGDetailsHeaderViewListener, AdapterView.OnItemClickListener {
    public ESOGDetailsHeaderView header;
    public SortHeader sortHeader;
    public DateSpanLineChart lineChart;
    public DefaultListView listView;
    public ESOGListAdapter listAdapter;
	/**
	 * Stays null until the first grant-history query succeeds; viewEditGrant sends whatever it
	 * holds at that moment.
	 */
	public ArrayList<Grant> accountGrants = null;

    /**
     * Children are added in the order header-and-chart, column header, list. The first and last
     * have height 0 and weight 1, so they split the height left over after the column header
     * equally.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
	    LinearLayout dataView = new LinearLayout(activity);
		dataView.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dataView.setOrientation(LinearLayout.VERTICAL);

		// createHeader also appends the column header to dataView, so it must run before
		// createListView to keep those columns directly above the list.
		createHeader(activity, dataView);

        createListView(activity, dataView);

		return dataView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts empty; only a successful getGrantHistories callback gives it rows,
        // through setData.
        listAdapter = new ESOGListAdapter(getActivity());
        listView.setAdapter(listAdapter);

        // Closed accounts get no row-tap listener and no automatic editor, so their grants can
        // only be viewed here.
        if (!getAccount().isClosed()) {
            listView.setOnItemClickListener(this);

            // getArguments() must be non-null at this point; when the IS_NEW flag is set, the
            // grant editor opens at once with no grant extra.
            if (getArguments().getBoolean(
                    "com.bridezo.pcapandroid.core.ui.account.BaseAccountDetailsFragment.intent.extra.IS_NEW")) {
                viewEditGrant(null);
            }
        }

        // Each ACCOUNT_REFRESH broadcast only redraws the header from the current account; it does
        // not query grant histories again.
        PCBroadcastUtils.observe(this, "ACCOUNT_REFRESH", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent t) {
                updateAccountHeaderView();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides a keyboard that may still be open from one of the header's price fields.
        UIUtils.hideSoftKeyboard(getActivity(), header);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        addAccountSelector(menu);
        
        // Same rule as the row taps: the add-grant action exists only while the account is open.
        if (!getAccount().isClosed()) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_add_grant, Menu.CATEGORY_SECONDARY, R.string.add_grant);
            setMenuItemIcon(menuItem, R.drawable.ic_action_add);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_grant) {
            viewEditGrant(null);
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows whose item is not a Grant are ignored; a Grant is handed to the editor.
     */
    public void onItemClick(AdapterView<?> parentView, View selectedView, int position, long id) {
        Adapter a = parentView.getAdapter();
        Object object = a.getItem(position);
        if (object instanceof Grant) {
            viewEditGrant((Grant)object);
        }
    }

    /**
     * The header view and chart share an inner vertical layout that takes the weighted share of
     * dataView.
     */
    public void createHeader(Context context, LinearLayout dataView) {
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
		
		header = new ESOGDetailsHeaderView(context);
		header.setListener(this);
		headerLayout.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        createCharts(context, headerLayout);
        
        dataView.addView(headerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        createSortHeaders(context, dataView);
    }
    
    /**
     * The chart stays GONE until updateChart first draws it. Its weight of 1 inside the inner
     * layout gives it the height left under the header view, with gutter-sized side margins.
     */
    public void createCharts(Context context, LinearLayout headerLayout) {
        lineChart = new DateSpanLineChart(context);
        lineChart.setVisibility(View.GONE);
        LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        int gutter = getResources().getDimensionPixelSize(R.dimen.gutter);
        chartParams.setMargins(gutter, 0, gutter, 0);
        headerLayout.addView(lineChart, chartParams);
    }
    
    public void createListView(Context context, LinearLayout dataView) {
        listView = new DefaultListView(context);
        // Set the list empty view's layout params to make it always sit below the header view.
        listView.setEmptyTitleText(R.string.no_grants);
        listView.setEmptyViewLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        
		// getScrollingViewId reads the list's id through ViewUtils.
		listView.setId(android.R.id.list);

        dataView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }
    
    /**
     * Grant, vested and unvested each take an equal weighted share of the width. The total column
     * has the fixed balance_list_item_width, the same width the header gives its price fields.
     */
    public void createSortHeaders(Context context, LinearLayout dataView) {
        Resources r = context.getResources();

        sortHeader = new SortHeader(context);
        sortHeader.setSortViewPadding(0, 0, 0, 0);
        sortHeader.addUnsortHeaderItem(
            r.getString(R.string.grant), false, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sortHeader.addUnsortHeaderItem(
            r.getString(R.string.vested), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sortHeader.addUnsortHeaderItem(
            r.getString(R.string.unvested), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sortHeader.addUnsortHeaderItem(
            r.getString(R.string.total), true, new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.balance_list_item_width), LinearLayout.LayoutParams.WRAP_CONTENT));
        dataView.addView(sortHeader, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    public int getScrollingViewId() {
        return ViewUtils.getViewID(listView);
    }

    /**
     * Always passes null as the current price, so a reload sends only the what-if value typed in
     * the header.
     */
    public void loadAccountData() {
        super.loadAccountData();

        updateAccountHeaderView();
        getGrantHistories(null, header.getWhatIfPrice());
    }
    
    public void updateAccountHeaderView() {
        Account account = getAccount();

        if (null != account) {
            header.setAccount(account, getDateRangeType());
        }
    }

    public void displayLoader(boolean display) {
        lineChart.displayLoader(display);
    }
    
    /**
     * The loader is shown before the request, and both callbacks turn it off. The flag is captured
     * now so the chart styling matches the request that was sent: for example, an empty what-if
     * field that parses to null yields false.
     */
    public void getGrantHistories(Number currentPrice, Number whatIfPrice) {
        displayLoader(true);

        final boolean displayWhatIfPrice = whatIfPrice != null;

        GrantManager.getInstance(getActivity()).getGrantHistories(userAccountId, currentPrice, whatIfPrice,
                                                                  new GrantManager.QueryGrantHistoriesListener() {
            public void onQueryGrantHistoriesComplete(
                GrantSummaries summaries, ArrayList<Grant> grants, ArrayList<GrantHistory> histories) {
                // Results that arrive after the fragment stops being active are dropped without
                // touching any view.
                if (!isActive) { return; }

                // A null summary is replaced by an empty GrantSummaries, so the header still
                // updates its price and subtitle views.
                if (null == summaries) {
                    summaries = new GrantSummaries();
                }
                header.setGrantDetails(summaries);
				// This must be assigned before updateChart, because getGrantHistoryData reads
				// accountGrants.
				accountGrants = grants;
                updateChart(histories, displayWhatIfPrice);
				listAdapter.setData(grants);
                displayLoader(false);
            }

            public void onQueryGrantHistoriesError(String errorMessage) {
                if (!isActive) { return; }

                displayLoader(false);
                AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage, false);
            }
        });
    }

    /**
     * Clears the old series and asks GrantManager to turn the grants and histories into series.
     * The date range comes from the first and last history entries. For example, with 3 entries it
     * runs from entry 0 to entry 2, and with 1 entry it starts and ends on the same date. With
     * null or empty histories the range is left unchanged.
     */
    public void updateChart(ArrayList<GrantHistory> grantHistories, boolean displayWhatIfPrice) {
        lineChart.popAllSeries(false);
        int historyCount = grantHistories == null || grantHistories.isEmpty() ? 0 : grantHistories.size();
        ArrayList<PCXYSeries> chartData = GrantManager.getInstance(getActivity()).getGrantHistoryData(
            accountGrants, grantHistories, displayWhatIfPrice);
        if (historyCount > 0) {
            Date startDate = grantHistories.get(0).date;
            Date endDate = startDate;
            if (historyCount > 1) {
                endDate = grantHistories.get(historyCount - 1).date;
            }
            lineChart.setDateRange(startDate, endDate, "M/d/yyyy");
        }
        for (PCXYSeries series : chartData) {
            String title = series.getTitle();
            // The series titled whatIfValue (in any letter case) gets Color.TRANSPARENT as its
            // second colour. Every other series uses its own colour for both arguments.
            if (title.equalsIgnoreCase("whatIfValue")) {
                lineChart.addSeries(series, series.getColor(), Color.TRANSPARENT);
            } else  {
                lineChart.addSeries(series, series.getColor(), series.getColor());
            }
        }
        // The first call here reveals the chart that createCharts left hidden.
        lineChart.createChartFromData();
        lineChart.setVisibility(View.VISIBLE);
    }

    /**
     * With a grant, the editor gets g.copy() under "grant"; with null, that extra is omitted. "ua"
     * and "grants" are always sent, and "grants" may be null before the first query completes.
     */
    public void viewEditGrant(Grant g) {
		Intent intent = new Intent(getActivity(), EditGrantActivityDialog.class);
		intent.putExtra("ua", userAccountId);
		if (g != null) {
			intent.putExtra("grant", g.copy());
		}
		intent.putExtra("grants", accountGrants);
		startActivity(intent);
    }

    // ESOGDetailsHeaderView.OnESOGDetailsHeaderViewListener interface implementation

    public void onESOGDetailsHeaderViewCurrentPriceInput(ESOGDetailsHeaderView headerView, TextView view, int actionId, KeyEvent event) {
        // A Done in the current-price field sends both parsed prices. A Done in the what-if field
        // sends a null current price, the same as loadAccountData.
        getGrantHistories(header.getCurrentPrice(), header.getWhatIfPrice());
    }

    public void onESOGDetailsHeaderViewWhatIfPriceInput(ESOGDetailsHeaderView headerView, TextView view, int actionId, KeyEvent event) {
        getGrantHistories(null, header.getWhatIfPrice());
    }
}
