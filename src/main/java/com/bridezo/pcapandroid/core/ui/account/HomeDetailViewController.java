/*
 * Shows the current account's home valuation page in a WebView that serves as the fragment's whole
 * view. onCreateView builds the WebView. loadAccountData then either loads the account's home URL
 * with "#noAppRedir" appended, or posts a go-back when the account does not use home valuation.
 * The options menu adds an account selector on tablets and an edit-account item on phones for
 * editable accounts, and always drops the inherited date selector.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.util.AccountDetailsNavigationUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;

public class HomeDetailViewController extends BaseAccountDetailsFragment {
	public WebView webView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getResources().getString(R.string.zillow_zestimate));
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// On phones, a closed account triggers a menu rebuild on each resume, so
		// onCreateOptionsMenu checks isEditable again.
		if (!DeviceUtils.isTablet(getActivity())) {
			Account account = getAccount();
			if (account != null && account.isClosed()) {
				getActivity().invalidateOptionsMenu();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view returned by the superclass is discarded and the WebView becomes the root view;
		// loadAccountData dereferences webView, so it depends on this step having run.
		super.onCreateView(inflater, container, savedInstanceState);

		createWebView();

		return webView;
	}
	
	public void createWebView() {
		webView = new WebView(getActivity());
		webView.setId(R.id.account_detail_home_webview_id);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// Returning false lets the WebView load each link itself instead of passing it to another
		// app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keep things on the web page.
				return false;
			}
		});
	}
	
	@Override
	public void loadAccountData() {
		Account account = getAccount();
		if (account.useHomeValuation) {
			webView.loadUrl(account.homeUrl + "#noAppRedir");
		} else {
			postGoBackRunnable();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The account selector is added before the superclass adds its items, and the date
		// selector is removed after them, so the inherited item never shows here.
		if (DeviceUtils.isTablet(getActivity())) {
			addAccountSelector(menu);
		}

		super.onCreateOptionsMenu(menu, inflater);

		if (!DeviceUtils.isTablet(getActivity())) {
			Account account = getAccount();

			if (account != null && account.isEditable()) {
				MenuItem item = menu.add(Menu.NONE, R.id.menu_edit_account, 65537, R.string.edit_account);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}

		menu.removeItem(R.id.menu_date_selector);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_edit_account) {
			AccountDetailsNavigationUtils.viewEditAccount((BaseToolbarActivity) getActivity(), userAccountId);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public int getScrollingViewId() {
		return ViewUtils.getViewID(webView);
	}
}
