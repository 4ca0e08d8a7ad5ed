/*
 * Builds an account detail screen with a header, a balance chart with a loading spinner over it,
 * and a filterable transaction list stacked vertically, then keeps them current. onCreateView
 * calls the layout hooks in a fixed order, and onActivityCreated wires the list adapter, the
 * refresh broadcasts and the property listeners that later call populateList and
 * updateAccountHeaderView. The current search text lives in searchText and is reapplied after
 * every list refresh and menu rebuild. Chart data goes through getChartData, which redraws from
 * cached series and, for investment accounts, queries detail histories. While either query runs,
 * displayLoader animates the spinner.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountDetailHistory;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.ui.ActivityRequestCode;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivity;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountVisitSiteActivity;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart;
import com.bridezo.pcapandroid.core.ui.chart.HeaderInjectedAnnotatedPCXYChart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.phone.account.CloseAccountActivity;
import com.bridezo.pcapandroid.core.ui.transfer.MenuItemHandler;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.ui.widget.PCSearchView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;
import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisDataSource;
import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own listener for the search view, property changes, header clicks, y-axis label text
 * and the scrolling-view lookup, so each callback below is reached through that role.
 */
public class AccountDetailsFragment extends BaseAccountDetailsFragment implements
		SearchView.OnCloseListener,
		SearchView.OnQueryTextListener,
		PropertyChangeListener,
		View.OnClickListener,
		PCAxisDataSource,
		MenuItemHandler {


	// View
	public DefaultPCXYChart chartView;
	/**
	 * Wrapper around the plotted chart; layoutChart pulls the inner chart out of it into
	 * chartView.
	 */
	public HeaderInjectedAnnotatedPCXYChart annotatedChartView;
	public DefaultListView list;
	public PCProgressBar loadingView;
	public AccountHeaderView header;

	// Object
	public BaseTransactionsListAdapter listAdapter;
	/**
	 * Latest detail-history request; getChartData cancels it before starting another, so only the
	 * newest one is in flight from this fragment.
	 */
	public WebServiceTask webServiceTask;

	// Variable
	public boolean queryingAccountCashFlow;
	/**
	 * Set by the detail-history query callback on success; updateChart itself reads its series
	 * from AccountHistoryManager, not from this field.
	 */
	public List<AccountDetailHistory> accountHistories;

	// Search support
	public String searchText;
	/**
	 * When true, the next onResume clears the text filter once and resets the flag.
	 */
	public boolean resetResultsOnResume;
	public MenuItem searchMenuItem;
	public PCSearchView searchView;
	/**
	 * Held so onDestroy removes the listener from the same range object it was added to in
	 * onActivityCreated.
	 */
	private PCDateRange observedDateRange;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Context context = getActivity();
		LinearLayout rootLinearLayout = new LinearLayout(context);
		rootLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootLinearLayout.setOrientation(LinearLayout.VERTICAL);

		// The order matters: createChart passes header to the chart, so createHeader must run
		// first, and layoutChart needs the annotatedChartView made by createChart.
		createHeader(context, rootLinearLayout);
		createChart(context);
		layoutChart(context, rootLinearLayout);
		createSortHeaders(context, rootLinearLayout);
		createListView(context, rootLinearLayout);
		rootView.addView(rootLinearLayout);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before filtering so later resumes keep whatever filter the user sets afterwards.
		if (resetResultsOnResume) {
			resetResultsOnResume = false;
			applyTextFilter(null);
		}
		// Queries may have finished or started while paused, so the spinner state is recomputed on
		// every resume.
		displayLoader();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listeners added in onActivityCreated.
		TransactionManager.getInstance(getActivity()).removePropertyChangeListener("manualTransactionsLoading", this);
		if (observedDateRange != null) {
			observedDateRange.removePropertyChangeListener("hasChanged", this);
			observedDateRange = null;
		}
	}

	// Initialization

	public void createHeader(Context context, LinearLayout rootLinearLayout) {
		// Override me!
	}

	public void createChart(Context context) {
		// Receives header as it stands now, which is null unless createHeader assigned it.
		annotatedChartView = new HeaderInjectedAnnotatedPCXYChart(context, header);
	}

	public void layoutChart(Context context, LinearLayout rootLinearLayout) {
		FrameLayout chartContainer = new FrameLayout(context);
		chartContainer.setBackgroundColor(PCColors.defaultBackgroundColor());
		chartView = annotatedChartView.getChart().getChart();
		PCAxis yAxis = chartView.getyAxis();
		// Axis settings go on the inner chart, and this fragment becomes the y-axis data source so
		// axisDataLabelText formats its labels.
		yAxis.setLowestMaximumValue(10.0, true);
		yAxis.setDataSource(this);
		FrameLayout.LayoutParams chartParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		chartContainer.addView(annotatedChartView, chartParams);
		loadingView = new PCProgressBar(context);
		loadingView.animate(false);
		// A fixed 150 by 150 pixel spinner centred over the chart; it starts idle until
		// displayLoader decides otherwise.
		FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(150, 150, Gravity.CENTER);
		chartContainer.addView(loadingView, loadingParams);
		// Zero height with weight 1, like the list below, so chart and list split the leftover
		// height equally.
		rootLinearLayout.addView(chartContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.f));
	}

	public void createSortHeaders(Context context, LinearLayout rootLinearLayout) {
		// Override me!
	}

	public void createListView(Context context, LinearLayout rootLinearLayout) {
		list = new DefaultListView(context);
		list.setEmptyTitleText(R.string.transaction_list_empty_text);
		list.setEmptyViewLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.f));
		list.setId(android.R.id.list);
		// The list gets android.R.id.list so getScrollingViewId can return a stable id.
		rootLinearLayout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.f));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Account account = getAccount();
		// Without an account no adapter or listeners are set up, and observedDateRange stays null
		// so onDestroy skips its removal.
		if (account == null) {
			return;
		}
		// A one-element set holding this screen's account id, which limits the adapter to this
		// account.
		HashSet<Long> accountIds = new HashSet<>(1);
		accountIds.add(userAccountId);

		// The subclass hook must assign listAdapter, since the next lines use it directly.
		initializeListAdapter();

		listAdapter.setUserAccountIds(accountIds);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(listAdapter);

		// Transaction refresh broadcasts rebuild the list; account refresh broadcasts only redraw
		// the header.
		PCBroadcastUtils.observe(this, "TRANSACTION_REFRESH", new PCObserver<Intent>() {
			@Override
			public void onChanged(Intent intent) {
				populateList();
			}
		});
		PCBroadcastUtils.observe(this, "ACCOUNT_REFRESH", new PCObserver<Intent>() {
			@Override
			public void onChanged(Intent intent) {
				updateAccountHeaderView();
			}
		});

		TransactionManager.getInstance(getActivity()).addPropertyChangeListener("manualTransactionsLoading", this);
		// The same range object is kept in observedDateRange so onDestroy can detach from it.
		observedDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT);
		observedDateRange.addPropertyChangeListener("hasChanged", this);
	}

	public void initializeListAdapter() {
		// Override me!
	}

	// Update methods

	public void updateAccountHeaderView() {
		Account account = getAccount();
		if (account != null) {
			if (header != null) {
				// The header is given the date range type along with the account, so it can
				// reflect the selected range.
				header.setAccount(account, getDateRangeType());
			}
		}
	}

	public void populateList() {
		boolean isFromSearch = false;
		// After repopulating, the stored filter is reapplied so refreshed data stays filtered;
		// with searchText "rent", only matching rows remain after a refresh.
		listAdapter.populate(isFromSearch);
		applyTextFilter(searchText);
	}

	public void applyTextFilter(String searchText) {
		// Stored first so populateList and menu rebuilds can reapply it; a null value clears the
		// filter.
		this.searchText = searchText;
		// Android Filter runs asynchronously, so the list updates after this call returns.
		listAdapter.getFilter().filter(searchText);
		listAdapter.setSearchText(this.searchText);
	}

	// Options Menu

	public boolean shouldIncludeSearchField() {
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (shouldIncludeSearchField()) {
			// Added in code with R.id.menu_search so onOptionsItemSelected can match the item.
			searchMenuItem = menu.add(Menu.NONE, R.id.menu_search, Menu.CATEGORY_CONTAINER, R.string.menu_search);
			setMenuItemIcon(searchMenuItem, R.drawable.ic_search);
			searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			searchView = new PCSearchView(getActivity());
			searchView.setQueryHint(getResources().getString(R.string.hint_search_transactions));
			searchView.addOnCloseListener(this);
			searchView.setOnQueryTextListener(this);
			searchView.setIconifiedByDefault(true);
			if (DeviceUtils.isTablet(requireContext())) {
				// On tablets the search field may grow to the full toolbar width.
				searchView.setMaxWidth(Integer.MAX_VALUE);
			}

			FrameLayout frameLayout = new FrameLayout(requireContext());
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			frameParams.gravity = Gravity.CENTER_VERTICAL;
			// Half the gutter as top and bottom margin; a 16 px gutter gives 8 px each side.
			int verticalPadding = getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
			frameParams.setMargins(0, verticalPadding, 0, verticalPadding);
			frameLayout.addView(searchView, frameParams);

			// The search view sits as the first child of this frame, which is where
			// onOptionsItemSelected looks for it.
			searchMenuItem.setActionView(frameLayout);

			// Apply existing search text when recreating menu.
			searchView.setQuery(searchText, false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
		final Account account = getAccount();
		if (item.getItemId() == R.id.menu_retrieve_account_transactions) {
			if (account != null) {
				// Refresh runs only if the user confirms the dialog, and the menu is then
				// invalidated so it can reflect the refresh; the item is reported handled even
				// with no account.
				AlertUtils.displayDialog(activity, R.string.info_retrieve_transactions, R.string.menu_retrieve_transactions, android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AccountManager.getInstance(ApplicationUtils.getApplicationContext()).refreshAccount(account.accountId, "refetch_transaction", null);
						activity.invalidateOptionsMenu();
					}
				}, null);
			}
			return true;
		} else if (item.getItemId() == R.id.menu_transfer_fund) {
			// The account passed here may be null, since this branch does not check it.
			BaseAppRouterManager.getInstance().goToTransferFunds(activity, account, userAccountId);
			return true;
		} else if (item.getItemId() == R.id.menu_search) {
			View actionView = item.getActionView();
			// With no search text the item simply expands with an empty field; child index 0
			// matches how onCreateOptionsMenu built the frame.
			if (searchText != null && actionView instanceof FrameLayout) {
				FrameLayout frameLayout = (FrameLayout) actionView;
				Object view = frameLayout.getChildAt(0);
				if (view instanceof PCSearchView) {
					// Sync search view with current state before showing.
					PCSearchView searchView = (PCSearchView) frameLayout.getChildAt(0);
					searchView.setQuery(searchText, false);
					searchView.setIconified(false);
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean hasTransferFundsMenu() {
		return true;
	}

	// Event handlers
	@Override
	public boolean onClose() {
		// Registered only when the search field exists, so searchMenuItem is set whenever this
		// runs.
		UIUtils.hideSoftKeyboard(getActivity(), searchView);
		if (searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}
		// Returning false leaves SearchView's default close handling (clearing and iconifying) in
		// place.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		applyTextFilter(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		applyTextFilter(query);
		// Submitting filters the same way as typing, then drops focus so the keyboard closes.
		searchView.clearFocus();
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events that arrive while the fragment is inactive are dropped, not queued.
		if (!isActive) {
			return;
		}
		// These names must match the ones registered in onActivityCreated.
		if (event.getPropertyName().equals("manualTransactionsLoading")) {
			populateList();
		} else if (event.getPropertyName().equals("hasChanged")) {
			updateAccountHeaderView();
		}
	}

	@Override
	public void onClick(final View indicatorDot) {
		// Only the header's indicator dot is handled; header must exist here because it is
		// dereferenced without a check.
		if (indicatorDot == header.getIndicatorDot()) {
			final Account account = getAccount();
			if(account == null) {
				return;
			}
			if (account.hasOTPRefresh()) {
				// The dot is disabled until the refresh reports back, and both the success and
				// error callbacks re-enable it, which blocks repeated taps.
				indicatorDot.setEnabled(false);
				AccountManager.getInstance(getActivity()).refreshAccount(account.accountId, null, new AccountManager.QueryUserAccountsListener() {
					@Override
					public void onQueryUserAccountsComplete(List<Account> userAccounts) {
						indicatorDot.setEnabled(true);
					}

					@Override
					public void onQueryUserAccountsError(String errorMessage) {
						indicatorDot.setEnabled(true);
					}
				});
			} else {
				String explanation = account.getErrorPopupMessage();
				boolean hasReportAction = account.hasReportAction();
				// The primary action is chosen in order: visit site, then mark as closed, then fix
				// account. An account with both a visit-site error and a closed suggestion
				// therefore gets visit site. Each variant adds report issue when allowed, plus
				// cancel.
				if (account.hasErrorClientCanResolve()) {
					AlertDialog.Builder actions = new AlertDialog.Builder(getActivity());
					actions.setMessage(explanation);
					if (account.hasVisitSiteError()) {
						actions.setPositiveButton(R.string.visit_site, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								visitAccountSite(account);
							}
						});
						if (hasReportAction) {
							actions.setNegativeButton(R.string.report_issue, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									reportAccountIssue(account.accountId, "Account Details");
								}
							});
						}
						actions.setNeutralButton(android.R.string.cancel, null);
					} else if (account.hasClosedAccountSuggestion()) {
						actions.setPositiveButton(R.string.mark_as_closed, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								closeAccount(account);
							}
						});
						if (hasReportAction) {
							actions.setNegativeButton(R.string.report_issue, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									reportAccountIssue(account.accountId, "Account Details");
								}
							});
						}
						actions.setNeutralButton(android.R.string.cancel, null);
					} else {
						actions.setPositiveButton(R.string.fix_account, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateAccount(account);
							}
						});
						if (hasReportAction) {
							actions.setNegativeButton(R.string.report_issue, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									reportAccountIssue(account.accountId, "Account Details");
								}
							});
						}
						actions.setNeutralButton(android.R.string.cancel, null);
					}
					actions.create().show();
				} else if (hasReportAction) {
					AlertDialog.Builder actions = new AlertDialog.Builder(getActivity());
					actions.setMessage(explanation);
					if (hasReportAction) {
						actions.setNegativeButton(R.string.report_issue, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								reportAccountIssue(account.accountId, "Account Details");
							}
						});
					}
					actions.setNeutralButton(android.R.string.cancel, null);
					actions.create().show();
				} else {
					// With no resolvable error and no report action, only the message is shown.
					AlertUtils.displayGenericErrorDialog(getActivity(), explanation, false);
				}
			}

		}
	}

	@Override
	public void loadAccountData() {
		// The header is refreshed before the list is rebuilt.
		updateAccountHeaderView();
		populateList();
	}

	// Chart

	public void displayLoader() {
		if (getActivity() != null) {
			// Spins while either the manager's manual net-worth history query or this fragment's
			// detail query is running; the activity check skips the call when detached.
			boolean animating = AccountHistoryManager.getInstance().getManualNetworthHistoriesQuerying()
					|| queryingAccountCashFlow;
			loadingView.animate(animating);
		}
	}

	public void getChartData() {
		// Cached data is drawn immediately, and only investment accounts trigger a fresh network
		// query below.
		updateChart();
		ProductType productType = ProductType.getProductType(getAccount());
		DateRangeType dateRangeType = getDateRangeType();
		PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType);
		Date startDate = dateRange.getStartDate(true);
		Date endDate = dateRange.getEndDate(true);
		if (webServiceTask != null) {
			webServiceTask.cancel(true);
		}
		if (productType == ProductType.Investment) {
			int numDays = dateRange.getNumDays();
			// Monthly roll-up for the last-year range or spans over 90 days, daily otherwise: 30
			// days gives DAY, 90 gives DAY, 180 gives MONTH.
			String rollUpPeriod = dateRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_LAST ||
					numDays > 90 ? "MONTH" : "DAY";
			queryAccountDetails(startDate, endDate, rollUpPeriod);
		}
	}

	public void updateChart() {
		Account account = getAccount();
		// Series and axis bounds are cleared so nothing from the previous render carries over.
		chartView.removeAllDataSeries();
		chartView.getxAxis().clearMinimumMaximumValues();
		chartView.getyAxis().clearMinimumMaximumValues();
		chartView.setxAxisLabelDateFormat("d");
		chartView.getxAxis().setAxisScaleType(PCAxisScaleType.LINEAR);
		NetworthType networthType = Account.getNetworthType(account);
		int color = NetworthType.getColorForNetworthHistory(networthType);
		DateRangeType dateRangeType = getDateRangeType();
		PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(dateRangeType);
		// Plots the aggregateBalance property for this single account, coloured by its net-worth
		// type.
		String property = "aggregateBalance";
		PCDataSeries dataSeries = AccountHistoryManager.getInstance().getAccountBalanceDataSeries
				(Arrays.asList(new Long[]{userAccountId}), dateRangeType, dateRange, property, color, false);
		int dataPointCount = dataSeries != null ? dataSeries.getDataPoints().size() : 0;
		// More than 248 points shows only the first and last x labels: 365 daily points get two
		// labels, while 248 keep all of them.
		chartView.setOnlyRenderFirstLastXAxisLabels(dataPointCount > 248);
		PCAxis yAxis = chartView.getyAxis();
		yAxis.setLowestMaximumValue(10, true);
		chartView.getxAxis().setManualDataLabelValues(null);
		if (dataSeries != null) {
			chartView.addDataSeries(dataSeries);
		}
		// PCChartUtils defaults for the no-balance and insufficient-today-balance cases are
		// applied before rendering.
		PCChartUtils.setDefaultNoBalanceData(chartView);
		PCChartUtils.setDefaultInsufficientBalanceForTodayData(chartView);
		chartView.renderChart();
		displayLoader();
	}

	public void queryAccountDetails(Date startDate, Date endDate, String frequency) {
		// Set before the request so the spinner starts now; both callbacks clear it.
		queryingAccountCashFlow = true;
		displayLoader();
		// The returned task is stored so the next getChartData can cancel it.
		webServiceTask = AccountHistoryManager.getInstance().queryAccountDetailHistories(userAccountId, startDate, endDate, frequency, new AccountDetailHistory.GetAccountDetailHistoriesListener() {
			@Override
			public void onGetAccountDetailHistoriesComplete(List<AccountDetailHistory> accountHistories) {
				// Results arriving after the fragment goes inactive are ignored.
				if (!isActive) {
					return;
				}
				queryingAccountCashFlow = false;
				AccountDetailsFragment.this.accountHistories = accountHistories;
				displayLoader();
				updateChart();
				updateAccountHeaderView();
			}

			@Override
			public void onGetAccountDetailHistoriesError(int errorCode, String errorMessage, List<PCError> errors) {
				if (!isActive) {
					return;
				}
				queryingAccountCashFlow = false;
				displayLoader();
				// Failures show the server's message in a generic error dialog.
				AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage, false);
			}
		});
	}

	// Event

	public void updateAccount(Account account) {
		Intent intent = new Intent(getActivity(), getAddAccountActivityClass());
		// The "ua" extra carries the whole Account here, while visitAccountSite and closeAccount
		// put only accountId under the same key.
		intent.putExtra("ua", account);
		startActivity(intent);
	}

	public void visitAccountSite(Account account) {
		Intent intent = new Intent(getActivity(), getVisitAccountSiteActivityClass());
		// The login URL is passed as the intent data and the firm name as the title, along with
		// the prompts flag, the account id and the back-button-closes option.
		intent.setData(Uri.parse(account.loginUrl));
		intent.putExtra(Intent.EXTRA_TITLE, account.firmName);
		intent.putExtra("com.bridezo.pcapandroid.core.ui.addaccount.AddAccountVisitSiteActivity.intent.extra.HAS_PROMPTS", account.hasVisitSiteErrorPrompts());
		intent.putExtra("ua", account.accountId);
		intent.putExtra("com.bridezo.pcapandroid.core.ui.webview.WebViewActivity.intent.extra.BACK_BUTTON_CLOSES", true);
		// Started for a result, with the VISIT_SITE ordinal as the request code.
		startActivityForResult(intent, ActivityRequestCode.VISIT_SITE.ordinal());
	}

	public void closeAccount(Account account) {
		Intent intent = new Intent(getActivity(), getCloseAccountClass());
		intent.putExtra("ua", account.accountId);
		startActivity(intent);
	}

	/**
	 * These three class getters let subclasses swap the target activities without touching the
	 * dialog logic.
	 */
	public Class<?> getAddAccountActivityClass() {
		return AddAccountActivity.class;
	}

	public Class<?> getVisitAccountSiteActivityClass() {
		return AddAccountVisitSiteActivity.class;
	}

	public Class<?> getCloseAccountClass() {
		return CloseAccountActivity.class;
	}

	// MenuItemHandler

	@Override
	public int getScrollingViewId() {
		// Gives MenuItemHandler the id of the transaction list as the scrolling view.
		return ViewUtils.getViewID(list);
	}

	// PCAxisDataSource
	@Override
	public String axisDataLabelText(PCAxis axis, int labelIndex, double value) {
		// Each y-axis label is formatted as currency by the axis itself.
		return axis.getCurrencyLabelForValue(value, true, true, false);
	}

}
