/*
 * Shows the user's accounts grouped by product type in a list, alongside a net worth chart, and
 * turns a tap on an account into account details, a fix or update flow, or a dialog of choices.
 * onCreate reads an optional "ua" deep-link parameter and registers broadcast observers, onResume
 * adds property-change listeners, refills the list and acts on a pending deep link or "add" path,
 * and onPause removes those listeners. The list adapter is filled from getAccountMap, which asks
 * AccountManager for accounts in the selected default date range. chartView is assigned only in
 * createChartView; updateChart returns early while it is null, but displayChartLoader assumes it
 * is set.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager;
import com.bridezo.pcapandroid.core.manager.BaseLoginManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.NetworthHistory;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.model.uipreference.UIPreferencesParticipantPreferences;
import com.bridezo.pcapandroid.core.ui.ActivityRequestCode;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivity;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountVisitSiteActivity;
import com.bridezo.pcapandroid.core.ui.banner.BannerFragmentNavigationCode;
import com.bridezo.pcapandroid.core.ui.chart.networth.NetworthChart;
import com.bridezo.pcapandroid.core.ui.daterangeselector.DateRangeDialogFragment;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.phone.account.CloseAccountActivity;
import com.bridezo.pcapandroid.core.ui.widget.AnimatedDotIndicatorView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.delegate.PCModuleDelegateManager;
import com.bridezo.pcapandroid.delegate.delegate.PCAppRouterManagerDelegate;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Implements OnItemClickListener for taps on list rows, PropertyChangeListener for events from
 * AccountHistoryManager and the default date range, and BannerFragmentNavigationCode through
 * navigationCodeForScreen.
 */
public class AccountManagerFragment extends BaseFragment implements AdapterView.OnItemClickListener, PropertyChangeListener, BannerFragmentNavigationCode
{
	/**
	 * Stays null until createChartView runs; updateChart tests for null before using it.
	 */
	public NetworthChart chartView;
	public AccountManagerListView list;
	public AccountManagerListAdapter listAdapter;
	/**
	 * With NETWORTH the title is the plain net worth label; any other value adds the balance for
	 * the end of the selected range to the title in updateChart.
	 */
	public NetworthType networthType = NetworthType.NETWORTH;
	/**
	 * -1 means no pending deep link. onCreate stores any parsed id of zero or more, but onResume
	 * acts only on values above zero and then resets the field to -1.
	 */
	public long deeplinkUserAccountId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed so the framework calls onCreateOptionsMenu, which adds the add-account and date
		// selector items.
		setHasOptionsMenu(true);

		Bundle args = getArguments();
		if (args != null)
		{
			// The navigation arguments carry the URI query as a serialized Hashtable; the cast is
			// unchecked, so the stored values are assumed to be strings.
			Hashtable<String, String> queryParams = (Hashtable<String, String>)args.getSerializable("NAVIGATION_URI_QUERY");
			if (queryParams != null && !queryParams.isEmpty())
			{
				String ua = queryParams.get("ua");
				if (ua != null)
				{
					long userAccountId;
					try
					{
						// For example "123" gives 123. "abc" throws and becomes -1. "-5" parses
						// but fails the check below, so the field keeps -1.
						userAccountId = Long.valueOf(ua);
					}
					catch (NumberFormatException e)
					{
						userAccountId = -1;
					}
					if (userAccountId >= 0)
					{
						deeplinkUserAccountId = userAccountId;
					}
				}
			}
		}

		// An account refresh only refills the list, while a net worth history refresh also updates
		// the chart title and loader before refilling.
		PCBroadcastUtils.observe(this, "ACCOUNT_REFRESH", new PCObserver<Intent>() {
			@Override
			public void onChanged(Intent intent) {
				populate();
			}
		});
		PCBroadcastUtils.observe(this, "NETWORTHHISTORIES_REFRESH", new PCObserver<Intent>() {
			@Override
			public void onChanged(Intent intent) {
				updateChart();
				populate();
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The net worth view event is recorded only for a user whose login succeeded.
		if(BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
			GAManager.didViewNetWorth();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Both listeners are added here and removed in onPause, so property events reach this
		// fragment only while it is resumed.
		AccountHistoryManager.getInstance().addPropertyChangeListener("manualNetworthHistoriesQuerying", this);
		DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT).addPropertyChangeListener("hasChanged", this);
		// The list is refilled on every resume, before any deep-link or "add" navigation leaves
		// the screen.
		populate();

		if (deeplinkUserAccountId > 0)
		{
			// Opens details for the deep-linked account once; the reset after it keeps later
			// resumes from opening it again.
			showAccountDetails(deeplinkUserAccountId, false);
			deeplinkUserAccountId = -1;
		}
		else
		{
			Bundle args = getArguments();
			if (args != null)
			{
				ArrayList<String> path = args.getStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK");
				// Removing the stack from the arguments makes the "add" navigation below run on
				// the first resume only, not on every return to this screen.
				args.remove("NAVIGATION_REMAINING_PATH_COMPONENT_STACK");

				// Entry 1 is read, so at least two entries are needed; for example a stack whose
				// second entry is "add" (in any case) starts the add-account flow.
				if (path != null && path.size() > 1)
				{
					String firstComponent = path.get(1);
					if (firstComponent != null)
					{
						if (firstComponent.equalsIgnoreCase("add"))
						{
							startAddAccount();
						}
					}
				}
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// The date range is checked for null before the listener is removed from it.
		PCDateRange selectedDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT);
		if (selectedDateRange != null)
		{
			selectedDateRange.removePropertyChangeListener("hasChanged", this);
		}
		AccountHistoryManager.getInstance().removePropertyChangeListener("manualNetworthHistoriesQuerying", this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Dot spacing uses the same default as dot size.
		int dotSize = AnimatedDotIndicatorView.Companion.getDEFAULT_SIZE();
		int dotSpacing = AnimatedDotIndicatorView.Companion.getDEFAULT_SIZE();

		// An adapter kept from an earlier view is refilled with current accounts instead of being
		// rebuilt.
		if(listAdapter == null) {
			createListAdapter(getActivity(), dotSize, dotSpacing);
		} else {
			listAdapter.populate(getAccountMap(), DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT));
		}

		// list must already exist, created by createListView, or this call throws.
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);
	}

	public void init(View view) {
	}

	public void createChartView(Context context)
	{
		chartView = new NetworthChart(context);
	}

	public LinearLayout containerView;

	public void createListView(Context context)
	{
		list = new AccountManagerListView(context);
		list.setId(android.R.id.list);

		// Zero height with weight 2 gives the list a share of containerView's leftover height in
		// proportion to its weight; containerView must be set before this runs.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f);
		containerView.addView(list, params);
	}

	public void createListAdapter(Context context, int dotSize, int dotSpacing)
	{
		listAdapter = new AccountManagerListAdapter(context,dotSize,dotSpacing);
	}

	/**
	 * Refills the adapter only when at least one account exists and the adapter has been created;
	 * otherwise the list keeps what it last showed.
	 */
	public void populate()
	{
		AccountManager accountManager = AccountManager.getInstance(getActivity());
		if(accountManager.numberOfAccounts() > 0) {
			if(listAdapter != null) {
				listAdapter.populate(getAccountMap(), DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT));
			}
		}
	}

	public Map<ProductType, List<Account>> getAccountMap() {
		PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT);
		// Returns accounts keyed by ProductType for the currently selected default date range,
		// using the application context so the lookup does not hold the activity.
		return AccountManager.getInstance(getActivity().getApplicationContext()).getAccountsByType(null, false, true, dateRange);
	}

	public void updateChart()
	{
		if(chartView == null)
		{
			return;
		}

		// The chart type is set on every call, so changing networthType and calling updateChart
		// changes both the chart and the title.
		chartView.setNetWorthType(networthType);
		if (networthType == NetworthType.NETWORTH)
		{
			setTitle(R.string.net_worth);
		}
		else
		{
			// The balance shown is the net worth history entry for the end date of the selected
			// range; with no entry for that date the title falls back to the plain label.
			Date date = DateUtils.endDateForDateRange(DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT));
			AccountHistoryManager accountHistoryManager = AccountHistoryManager.getInstance();
			NetworthHistory netWorthHistoryForDate = accountHistoryManager.getNetWorthHistoryForDate(date);
			if (netWorthHistoryForDate != null)
			{
				String balance = FormatNumberUtils.formatCurrency(netWorthHistoryForDate.networth, true, false, true, 0);

				// The title becomes the net worth label, a colon and the balance formatted with no
				// decimals.
				setTitle(getString(R.string.net_worth) + ": " + balance);
			}
			else
			{
				setTitle(R.string.net_worth);
			}
		}

		// The loader state is refreshed after every title update.
		displayChartLoader();
	}

	public void displayChartLoader()
	{
		AccountHistoryManager accountHistoryManager = AccountHistoryManager.getInstance();
		// The loader shows while histories have not loaded or a manual query is running; for
		// example loaded and not querying hides it, while loaded and querying shows it.
		boolean showLoader = !accountHistoryManager.isNetworthHistoriesLoaded() || accountHistoryManager.getManualNetworthHistoriesQuerying();
		chartView.displayLoader(showLoader);
	}

	public void showAccountDetails(long userAccountId, boolean focusOnReportIssue) {

		// When a navigation delegate is present and the account has both a context id and a plan
		// id, selection passes to the delegate and the hosting activity finishes; in every other
		// case the router opens the normal account details screen.
		if (empowerNavigationDelegate != null) {
			AccountManager accountManager = AccountManager.getInstance(getActivity().getApplicationContext());
			Account account = accountManager.getAccountWithUserAccountId(userAccountId);
			if (account != null && account.isEmpower && account.empowerAttributes != null) {
				if (!TextUtils.isEmpty(account.empowerAttributes.contextId)
						&& !TextUtils.isEmpty(account.empowerAttributes.planId)) {
					empowerNavigationDelegate.selectEmpowerAccount(account.empowerAttributes);
					getActivity().finish();
					return;
				}
			}
		}

		// The cast requires the hosting activity to be a BaseToolbarActivity.
		BaseAppRouterManager.getInstance().goToAccountDetails((BaseToolbarActivity) getActivity(), userAccountId, false, focusOnReportIssue);
	}

	public void editAccount(Account account) {
		BaseAppRouterManager.getInstance().goToEditAccount((BaseToolbarActivity) getActivity(), account);
	}

	public void removeAccount(final Account account) {
		// The wait message stays up until removal completes; on error the generic error dialog is
		// shown instead.
		AlertUtils.displayWaitMessage(getActivity(), getActivity().getResources().getString(R.string.removing_account_message));

		// An analytics event is posted only when the account being removed is a cash account still
		// awaiting setup.
		if(account.isPCBFinishSetup()) {
			AnalyticsManager.getInstance().postEvent(getActivity(),
					"Cancel Cash Enrollment",
					"Open Cash Account",
					null, null);
		}

		// Removal is keyed by accountId, while the details screens use userAccountId.
		AccountManager.getInstance(getActivity().getApplicationContext()).removeAccount(account.accountId, new AccountManager.AccountRemoveListener() {
			@Override
			public void onAccountRemoveComplete()
			{
				AlertUtils.dismissWaitMessage();
			}
			@Override
			public void onAccountRemoveError(String errorMessage)
			{
				AlertUtils.displayGenericErrorDialog(getActivity(), errorMessage, false);
			}
		});
	}

	public void updateAccount(Account account) {
		Intent updateAccountIntent = new Intent(getActivity(), getAddAccountActivityClass());
		// The whole Account is passed as the extra, so the update activity receives the account
		// object itself and not just its id.
		updateAccountIntent.putExtra("ua", account);
		startActivity(updateAccountIntent);
	}

	public void visitAccountSite(Account account) {
		Intent intent = new Intent(getActivity(), getVisitAccountSiteActivityClass());
		// Opens the account's login URL in the visit-site activity; the HAS_PROMPTS extra tells
		// that activity whether the account has visit-site error prompts.
		intent.setData(Uri.parse(account.loginUrl));
		intent.putExtra(Intent.EXTRA_TITLE, account.firmName);
		intent.putExtra("com.bridezo.pcapandroid.core.ui.addaccount.AddAccountVisitSiteActivity.intent.extra.HAS_PROMPTS", account.hasVisitSiteErrorPrompts());
		intent.putExtra("ua",account.accountId);
		intent.putExtra("com.bridezo.pcapandroid.core.ui.webview.WebViewActivity.intent.extra.BACK_BUTTON_CLOSES", true);
		// The VISIT_SITE ordinal is the request code that onActivityResult matches to handle the
		// return from this screen.
		startActivityForResult(intent, ActivityRequestCode.VISIT_SITE.ordinal());
	}

	public void closeAccount(Account account) {
		Intent closeAccountIntent = new Intent(getActivity(), getCloseAccountClass());
		// Unlike updateAccount, only the accountId is passed here under "ua".
		closeAccountIntent.putExtra("ua", account.accountId);
		startActivity(closeAccountIntent);
	}

	public void reportAccountIssue(Account account) {
		// Reporting an issue opens the same details screen as a normal tap, with the focus flag
		// set to true.
		showAccountDetails(account.userAccountId, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK is dropped here, without calling super.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == ActivityRequestCode.VISIT_SITE.ordinal()) {
			// When the visit-site screen reports prompts and returns a non-empty account id, the
			// matching account is looked up and the update flow opens; a missing or unknown id
			// does nothing.
			if(data.getBooleanExtra("com.bridezo.pcapandroid.core.ui.addaccount.AddAccountVisitSiteActivity.intent.extra.HAS_PROMPTS", false)){
				String accountId = data.getStringExtra("ua");
				if(accountId != null && !accountId.isEmpty()) {
					AccountManager accountManager = AccountManager.getInstance(getActivity().getApplicationContext());
					Account account = accountManager.getAccountWithAccountId(accountId);
					if(account != null) {
						updateAccount(account);
					}
				}
			}
		}
		else
		{
			// Other request codes are passed to the base fragment.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a section header scrolls that header to the top instead of opening anything.
		if(listAdapter.isHeader(position)) {
			list.scrollPositionToTop(position);
			return;
		}
		Object item = parent.getAdapter().getItem(position);
		if (item instanceof Account) {
			final Account account = (Account) item;

			String errorPopupMessage = account.getErrorPopupMessage();
			boolean hasReportAction = account.hasReportAction();

			// Branches are tested in order and the first match wins: manual non-investment
			// accounts, client-resolvable errors, blocked accounts, initial or never-aggregated
			// accounts, accounts with a report action, then plain details. For example, an account
			// that is both blocked and has a client-resolvable error gets the resolvable-error
			// dialog.
			if (account.isManual && !account.isInvestment()) {
				// Manually edited accounts.
				if (account.isZestimate()) {

					// A Zestimate account gets a dialog when it has a client-resolvable error or
					// no home URL; otherwise it opens details. A manual account that is neither a
					// Zestimate nor editable does nothing on tap.
					if (account.hasErrorClientCanResolve() || TextUtils.isEmpty(account.homeUrl)){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(errorPopupMessage);
						builder.setPositiveButton(R.string.fix_account, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Fix chooses the update flow for a client-resolvable
										// error, and otherwise the edit screen, which covers the
										// missing home URL case.
										if (account.hasErrorClientCanResolve()) {
											updateAccount(account);
										} else {
											editAccount(account);
										}
									}
								}
						);
						if (hasReportAction) {
							builder.setNegativeButton(R.string.report_issue,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											reportAccountIssue(account);
										}
									}
							);
						}
						// A null listener means Cancel only closes the dialog.
						builder.setNeutralButton(android.R.string.cancel, null);
						builder.create().show();
					}else {

						showAccountDetails(account.userAccountId, false);
					}
				}
				else if (account.isEditable())
				{
					editAccount(account);
				}
			} else if (account.hasErrorClientCanResolve()) {
				// Edit account dialog with various error options.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(errorPopupMessage);
				// The sub-cases are tested in order: visit-site error, closed-account suggestion,
				// cash account states, then never aggregated versus aggregated before. All of them
				// share the single show call after the chain.
				if (account.hasVisitSiteError()) {
					builder.setPositiveButton(R.string.visit_site, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							visitAccountSite(account);
						}
					});
					if (hasReportAction) {
						builder.setNegativeButton(R.string.report_issue, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								reportAccountIssue(account);
							}
						});
					}
					builder.setNeutralButton(R.string.view_account, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showAccountDetails(account.userAccountId, false);
						}
					});
				} else if (account.hasClosedAccountSuggestion()) {
					builder.setPositiveButton(R.string.mark_as_closed, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeAccount(account);
						}
					});
					if (hasReportAction) {
						builder.setNegativeButton(R.string.report_issue, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								reportAccountIssue(account);
							}
						});
					}
					builder.setNeutralButton(R.string.view_account, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showAccountDetails(account.userAccountId, false);
						}
					});
				} else if (account.isPCBFinishSetup()) {
					// When opening cash accounts is turned off, the dialog is still shown, but
					// with only the message and no buttons.
					if (BaseProfileManager.getInstance().isOpenPCBAccountEnabled()) {
						builder.setPositiveButton(R.string.finish_setup, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// If no router delegate is registered, tapping Finish Setup only
								// closes the dialog.
								PCAppRouterManagerDelegate appRouterManagerDelegate = PCModuleDelegateManager.getInstance().getDelegate(PCAppRouterManagerDelegate.class);
								if (appRouterManagerDelegate != null) {
									appRouterManagerDelegate.goToPCBFinishSetup(account);
								}
							}
						});

						builder.setNegativeButton(R.string.remove_account, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								displayRemovePopup(account);
							}
						});

						builder.setNeutralButton(android.R.string.cancel, null);
					}
				} else if (account.isPCBSubmitted() || account.isPCBInReview() || account.isPCBInManualReview() || account.isPCBFailed()) {
					if (BaseProfileManager.getInstance().isOpenPCBAccountEnabled()) {
						builder.setPositiveButton(android.R.string.ok, null);
					}
				} else if (account.isPCBBlocked()) {
					if (BaseProfileManager.getInstance().isOpenPCBAccountEnabled()) {
						builder.setNegativeButton(R.string.remove_account, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								displayRemovePopup(account);
							}
						});

						builder.setPositiveButton(android.R.string.ok, null);
					}
				} else if (account.isPCBFundAccount()) {
					if (BaseProfileManager.getInstance().isOpenPCBAccountEnabled()) {
						builder.setPositiveButton(R.string.fund_account, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PCAppRouterManagerDelegate appRouterManagerDelegate = PCModuleDelegateManager.getInstance().getDelegate(PCAppRouterManagerDelegate.class);
								if (appRouterManagerDelegate != null) {
									// The fund-account flow is told it was started from the net
									// worth page.
									appRouterManagerDelegate.goToPCBFundAccount((BaseToolbarActivity) getActivity(), account, "NET_WORTH_PAGE");
								}
							}
						});

						builder.setNeutralButton(R.string.view_account, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showAccountDetails(account.userAccountId, false);
							}
						});
					} else {
						showAccountDetails(account.userAccountId, false);
					}
				} else {
					if (account.neverAggregated()) {
						// An on-us bank account that never aggregated can be fixed or cancelled
						// but gets no remove option.
						if (account.isOnUsBank) {
							builder.setPositiveButton(R.string.fix_account, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									updateAccount(account);
								}
							});
							builder.setNeutralButton(android.R.string.cancel, null);
						} else {
							builder.setPositiveButton(R.string.fix_account, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									updateAccount(account);
								}
							});
							builder.setNegativeButton(R.string.remove_account, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									displayRemovePopup(account);
								}
							});
							builder.setNeutralButton(android.R.string.cancel, null);
						}
					} else {
						// For an account that has aggregated before, Fix opens the update flow,
						// and Report Issue appears only when the account has a report action.
						builder.setPositiveButton(R.string.fix_account, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateAccount(account);
							}
						});
						if (hasReportAction) {
							builder.setNegativeButton(R.string.report_issue, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									reportAccountIssue(account);
								}
							});
						}
						builder.setNeutralButton(R.string.view_account, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showAccountDetails(account.userAccountId, false);
							}
						});
					}
				}
				// A single show serves every sub-case above, including those that added no
				// buttons.
				builder.create().show();
			} else if (account.isBlocked()) {
				// Latest aggregation is blocked
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(errorPopupMessage);
				// A blocked account that never aggregated is offered removal; one that aggregated
				// before is offered only report and view actions.
				if (account.neverAggregated()) {
					builder.setPositiveButton(R.string.remove_account,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									displayRemovePopup(account);
								}
							}
					);
					if (hasReportAction) {
						builder.setNegativeButton(R.string.report_issue,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										reportAccountIssue(account);
									}
								}
						);
					}
					builder.setNeutralButton(android.R.string.cancel, null);
				} else {
					if (hasReportAction) {
						builder.setNegativeButton(R.string.report_issue,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										reportAccountIssue(account);
									}
								}
						);
					}
					builder.setNeutralButton(R.string.view_account, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showAccountDetails(account.userAccountId, false);
						}
					});
				}
				builder.create().show();
			} else if (account.initialAggregation() || account.neverAggregated()){
				// Initial aggregation pending or account never aggregated
				String message = errorPopupMessage != null && !errorPopupMessage.isEmpty() ? errorPopupMessage : account.getErrorStatusMessage();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(message);
				builder.setPositiveButton(R.string.remove_account,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								displayRemovePopup(account);
							}
						}
				);
				if (hasReportAction) {
					builder.setNegativeButton(R.string.report_issue,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									reportAccountIssue(account);
								}
							}
					);
				}
				builder.setNeutralButton(android.R.string.cancel, null);
				builder.create().show();
			} else if (hasReportAction) {
				// Alert with a report issue button.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(errorPopupMessage);
				if (hasReportAction) {
					builder.setNegativeButton(R.string.report_issue, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							reportAccountIssue(account);
						}
					});
				}
				builder.setNeutralButton(R.string.view_account, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showAccountDetails(account.userAccountId, false);
					}
				});
				builder.create().show();
			} else {
				// Accounts with no error state open their details directly.
				showAccountDetails(account.userAccountId, false);
			}
		}
	}

	public void displayRemovePopup(final Account account)
	{
		Resources res = getActivity().getResources();
		// Removal starts only from the confirmation dialog's remove button; the cancel button has
		// no listener and only closes the dialog.
		AlertUtils.displayDialog(getActivity(),
				res.getString(R.string.remove_account_confirmation_title),
				res.getString(R.string.remove_account_confirmation_message),
				android.R.string.cancel,
				R.string.btn_remove,
				null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeAccount(account);
					}
				}
		);
	}

	/**
	 * These three hooks supply the activity classes used by updateAccount, visitAccountSite,
	 * closeAccount and startAddAccount, and can be overridden to launch other activities.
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

	public void startAddAccount() {
		// The add-account flow runs through the app router with the class from
		// getAddAccountActivityClass.
		BaseAppRouterManager.getInstance().goToAddAccount((BaseToolbarActivity) getActivity(), getAddAccountActivityClass());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		UIPreferencesParticipantPreferences.AggregationLevel aggregationLevel = BaseProfileManager.getInstance().getAggregationLevel();
		// Users whose aggregation level is NONE get no add-account button.
		if (aggregationLevel != UIPreferencesParticipantPreferences.AggregationLevel.NONE) {
			// Removing the item before adding it keeps repeated menu creation from showing two add
			// buttons.
			menu.removeItem(R.id.menu_link_account);
			MenuItem linkAccount = menu.add(Menu.NONE, R.id.menu_link_account, Menu.CATEGORY_CONTAINER, "");
			setMenuItemIcon(linkAccount, R.drawable.ic_action_add);
			linkAccount.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// The date selector is added to the menu for every build flavor except the one isPC
		// reports.
		if (!FlavorUtils.isPC()) {
			addDateSelector(menu, DateRangeType.DEFAULT);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.menu_date_selector) {
			// Opens the date range dialog for the same DEFAULT range whose changes populate
			// listens for through the "hasChanged" property.
			DateRangeDialogFragment.displayDateSelector(requireActivity(), DateRangeType.DEFAULT);
			return true;
		}

		else if (item.getItemId() == R.id.menu_link_account) {
			// Falls through to the return true at the end of the method.
			startAddAccount();
		}
		else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A manual history query change refreshes only the loader, while a date range change
		// refills only the list; the chart title is not updated here.
		if (evt.getPropertyName().equals("manualNetworthHistoriesQuerying"))
		{
			displayChartLoader();
		}
		else if (evt.getPropertyName().equals("hasChanged"))
		{
			populate();
		}
	}

	@Override
	public NavigationCode navigationCodeForScreen() {
		return NavigationCode.AppNavigationScreenAccounts;
	}

	@Override
	public int getScrollingViewId() {
		// Reports the list's view id, set to android.R.id.list in createListView, as the scrolling
		// view.
		return ViewUtils.getViewID(list);
	}

	/**
	 * Has no work to do when a user message is marked as viewed.
	 */
	@Override
	public void didMarkUserMessageViewed() {

	}
}
