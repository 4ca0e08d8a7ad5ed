/*
 * Starts the app core and routes in-app navigation. launch stores the application context, forces
 * light mode when the package name fails the isPC check, and then calls initializeManagers.
 * initializeManagers makes sure a UUID preference exists, sets up the HTTP client, user agent,
 * cookies and analytics, and creates the manager singletons. The launch* helpers each fill in a
 * default ActionContext for their screen when none is given and hand it to
 * navigateToActionContext. That method turns the context's navigation code into a web page, the
 * add-account activity, or an activity and fragment from the screen map, and swaps in a zero-data
 * fragment when the user has no accounts of the needed kind.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.manager.CompletenessMeterManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.GrantManager;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.manager.MessageManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.manager.QuoteManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.model.ScreenMapValue;
import com.bridezo.pcapandroid.core.net.CookieUtils;
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.core.ui.PCEmpowerActivity;
import com.bridezo.pcapandroid.core.ui.PCEmpowerNavigationDelegate;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivity;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivityDialog;
import com.bridezo.pcapandroid.core.ui.zerostate.ZeroDataFragment;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class PCCoreUtils {

	public static boolean isPC() {
		// Reads the context stored through ApplicationUtils, which launch sets before calling
		// this; the test is a substring match on the package name.
		Context context = ApplicationUtils.getApplicationContext();
		return context.getPackageName().contains("com.bridezo");
	}

	public static void launch(Context context) {
		ApplicationUtils.setApplicationContext(context);
		if (!isPC()) {
			// MODE_NIGHT_NO applies app-wide to AppCompat activities, so only packages that fail
			// the isPC check are locked to light mode.
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
		initializeManagers(context);
	}

	public static void initializeManagers(Context context) {
		// The UUID is created once and saved; later launches find it and reuse the same value.
		String uuid = PreferenceUtils.getString(context, "UUID", null);
		if (uuid == null) {
			uuid = KeychainUtils.createPassword();
			PreferenceUtils.setPreference(context, "UUID", uuid);
		}
		HttpUtils.initializeApiClient(context);
		HttpUtils.initializeDefaultUserAgent(context);
		CookieUtils.initializeCookieManager(context, true);
		AnalyticsManager.initialize(context);
		// Each getInstance result is discarded; the calls only force each singleton to be created
		// now, in this order, after network and analytics setup.
		DateRangeSelectionManager.getInstance();
		BaseProfileManager.getInstance();
		AccountManager.getInstance(context);
		AccountHistoryManager.getInstance();
		TransactionManager.getInstance(context);
		HoldingsManager.getInstance(context);
		QuoteManager.getInstance(context);
		PersonManager.getInstance();
		MessageManager.getInstance(context);
		GrantManager.getInstance(context);
		CompletenessMeterManager.getInstance();
		AppNavigationManager.getInstance();
	}

	public static void launchAddAccount(Context context) {
		Intent intent = new Intent(context, PCEmpowerActivity.class);

		boolean isTablet = DeviceUtils.isTablet(context);
		// The fragment is named by a full class-name string, so a renamed class is caught only at
		// runtime.
		String fragmentClassName = isTablet ? "com.bridezo.pcapandroid.core.ui.tablet.account.AccountManagerFragment" : "com.bridezo.pcapandroid.core.ui.phone.account.AccountManagerFragment";

		Bundle extras = new Bundle();
		extras.putString("bridezo.extra.FRAGMENT_CLASS_NAME", fragmentClassName);

		// The path stack goes under the same key navigateToActionContext uses for leftover path
		// components.
		ArrayList<String> remainingPathComponentStack = new ArrayList<>();
		remainingPathComponentStack.add("accounts");
		remainingPathComponentStack.add("add");
		extras.putStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK", remainingPathComponentStack);

		intent.putExtras(extras);
		context.startActivity(intent);
	}

	public static void launchNetWorth(Context context, PCEmpowerNavigationDelegate delegate) {
		launchNetWorth(context, null, delegate);
	}

	public static void launchNetWorth(Context context, ActionContext actionContext, PCEmpowerNavigationDelegate delegate) {
		// A null actionContext falls back to the accounts path; launchTransaction, launchCashflow,
		// launchBudgeting and launchPortfolio follow the same null-default pattern with their own
		// paths.
		if (actionContext == null) {
			actionContext = AppNavigationUtils.actionContextForPath(AppNavigationUtils.createPath("accounts"));
		}
		navigateToActionContext(context, actionContext, delegate);
	}

	public static void launchTransaction(Context context) {
		// This overload passes a null delegate, so navigateToActionContext writes no delegate
		// extra.
		launchTransaction(context, null, null);
	}

	public static void launchTransaction(Context context, ActionContext actionContext, PCEmpowerNavigationDelegate delegate) {
		if (actionContext == null) {
			actionContext = AppNavigationUtils.actionContextForPath(AppNavigationUtils.pathForAllTransactions());
		}
		navigateToActionContext(context, actionContext, delegate);
	}

	public static void launchCashflow(Context context) {
		launchCashflow(context, null, null);
	}

	public static void launchCashflow(Context context, ActionContext actionContext, PCEmpowerNavigationDelegate delegate) {
		if (actionContext == null) {
			actionContext = AppNavigationUtils.actionContextForPath(AppNavigationUtils.createPath("cash-flow"));
		}
		navigateToActionContext(context, actionContext, delegate);
	}

	public static void launchBudgeting(Context context) {
		launchBudgeting(context, null, null);
	}

	public static void launchBudgeting(Context context, ActionContext actionContext, PCEmpowerNavigationDelegate delegate) {
		if (actionContext == null) {
			actionContext = AppNavigationUtils.actionContextForPath(AppNavigationUtils.pathForCashFlowSpending());
		}
		navigateToActionContext(context, actionContext, delegate);
	}

	public static void launchPortfolio(Context context, PCEmpowerNavigationDelegate delegate) {
		launchPortfolio(context, null, delegate);
	}

	public static void launchPortfolio(Context context, ActionContext actionContext, PCEmpowerNavigationDelegate delegate) {
		if (actionContext == null) {
			actionContext = AppNavigationUtils.actionContextForPath(AppNavigationUtils.createPath("portfolio"));
		}
		navigateToActionContext(context, actionContext, delegate);
	}

	/**
	 * The zero-data screen of a screen whose accounts the user does not have (net worth: no
	 * accounts; cash flow: no cash accounts; portfolio and investment checkup: no investment
	 * accounts), or null when the screen has data to show. Its "link account" opens add account.
	 */
	public static String getZeroDataFragmentClassName(Context context, NavigationCode navigationCode) {
		AccountManager accountManager = AccountManager.getInstance(context);
		// A null navigationCode throws NullPointerException at this switch.
		switch (navigationCode) {
			case AppNavigationScreenAccounts:
				// A null first-created date for the type is the only trigger for the zero-data
				// screen; any date keeps the normal screen.
				return accountManager.dateForFirstCreatedAccountForNetWorthType(NetworthType.NETWORTH) == null ? ZeroDataFragment.class.getName() : null;
			case AppNavigationScreenCashFlow:
				return accountManager.dateForFirstCreatedAccountForNetWorthType(NetworthType.CASH) == null ? ZeroDataFragment.class.getName() : null;
			case AppNavigationScreenPortfolio:
				return accountManager.dateForFirstCreatedAccountForNetWorthType(NetworthType.INVESTMENT) == null ? ZeroDataFragment.class.getName() : null;
			case AppNavigationScreenInvestmentCheckup:
				return accountManager.dateForFirstCreatedAccountForNetWorthType(NetworthType.INVESTMENT) == null ? "com.bridezo.pcapandroid.pcinvestmentcheckup.ui.zerostate.ICZeroDataFragment" : null;
			default:
				return null;
		}
	}

	public static void navigateToActionContext(Context context, ActionContext actionContext, PCEmpowerNavigationDelegate delegate) {
		NavigationCode navigationCode = actionContext.navigationCode;
		// The None code returns without starting anything.
		if (navigationCode == NavigationCode.AppNavigationScreenNone) {
			return;
		}
		if (navigationCode == NavigationCode.WEB) {
			String url = actionContext.uri.toString();
			// The web branch always uses the same arguments: -1 for the link extra, a null
			// fetchPost and no forced zoom.
			int linkExtra = -1;
			String fetchPost = null;
			boolean forceZoom = false;
			WebUtils.openWebPageLink(context, url, linkExtra, fetchPost, forceZoom);
		} else if (navigationCode == NavigationCode.AppNavigationScreenAddAccount) {
			// Special case for add account screen

			Class klass = DeviceUtils.isTablet(context) ? AddAccountActivityDialog.class : AddAccountActivity.class;
			Intent intent = new Intent(context, klass);
			ArrayList<String> remainingPathComponentStack = actionContext.remainingPathComponentStack;
			// Leftover path components go to the add-account screen as filterByAccountTypes, and
			// only when the list is non-empty.
			if (!(remainingPathComponentStack == null || remainingPathComponentStack.isEmpty())){

				intent.putStringArrayListExtra("filterByAccountTypes", actionContext.remainingPathComponentStack);
			}
			context.startActivity(intent);
		} else {
			ScreenMapValue screenMapValue = AppNavigationUtils.getScreenMapValueForNavigationCode(navigationCode);
			if (screenMapValue != null) {
				Intent intent = null;
				String activityClass = screenMapValue.activity;
				if (!TextUtils.isEmpty(activityClass)) {
					// The tablet activity name is used only on a tablet and only when it is
					// non-empty; otherwise the phone name stays.
					if (DeviceUtils.isTablet(context) && !TextUtils.isEmpty(screenMapValue.activityTablet)) {
						activityClass = screenMapValue.activityTablet;
					}
					try {
						// If the class cannot be found, the exception is only printed, intent
						// stays null and nothing is opened.
						Class klass = Class.forName(activityClass);
						intent = new Intent(context, klass);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} else if (!TextUtils.isEmpty(screenMapValue.fragment)) {
					intent = new Intent(context, PCEmpowerActivity.class);
				}
				if (intent != null) {
					Bundle extras = new Bundle();
					String fragmentClass = screenMapValue.fragment;
					if (DeviceUtils.isTablet(context) && !TextUtils.isEmpty(screenMapValue.fragmentTablet)) {
						fragmentClass = screenMapValue.fragmentTablet;
					}
					// A user who has none of the accounts the screen shows gets its zero-data
					// screen instead.
					String zeroDataFragmentClass = getZeroDataFragmentClassName(context, navigationCode);
					// The zero-data swap applies only when the intent targets PCEmpowerActivity; a
					// screen-map activity of another class keeps its own fragment. The stored
					// ordinal tells the zero-data fragment which screen it stands in for.
					if (zeroDataFragmentClass != null && intent.getComponent() != null
							&& PCEmpowerActivity.class.getName().equals(intent.getComponent().getClassName())) {
						fragmentClass = zeroDataFragmentClass;
						extras.putInt("NAVIGATION_CODE_ORDINAL", navigationCode.ordinal());
					}
					extras.putString("bridezo.extra.FRAGMENT_CLASS_NAME", fragmentClass);
					Hashtable<String, String> queryParams = actionContext.queryParams;
					// Null or empty query maps and path stacks are left out of the bundle rather
					// than stored empty.
					if (!(queryParams == null || queryParams.isEmpty())) {
						extras.putSerializable("NAVIGATION_URI_QUERY", actionContext.queryParams);
					}
					if (actionContext.remainingPathComponentStack != null && !actionContext.remainingPathComponentStack.isEmpty()) {
						extras.putStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK", actionContext.remainingPathComponentStack);
					}
					if (delegate != null) {
						// The delegate is stored as Serializable under the interface's simple
						// name, and the receiving side reads it back with that key.
						extras.putSerializable(PCEmpowerNavigationDelegate.class.getSimpleName(), delegate);
					}
					intent.putExtras(extras);
					context.startActivity(intent);
				}
			}
		}
	}
}
