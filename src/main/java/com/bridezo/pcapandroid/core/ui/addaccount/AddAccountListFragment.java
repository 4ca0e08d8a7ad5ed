/*
 * Builds the account-search screen in code and turns typing and taps into site lookups through the
 * AccountManager singleton. The header's text events go to searchForText. Text of three or more
 * characters starts a cancellable query whose results fill the adapter. Shorter text asks once for
 * popular sites, which arrive in onGetPopularSitesComplete. A tapped site is handed to the hosting
 * AddAccountActivity, either directly or after a querySite call. The flags allowInteraction,
 * searchSitesBusy and nothingSearched are shared by the UI handlers and the async callbacks, and
 * onResume resets them before loading popular sites.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultBaseAdapter;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultSelector;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.widget.RemoteImageListItem;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.CoroutineAsyncTask;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class AddAccountListFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AccountManager.GetPopularSitesListener {
	public AddAccountActivity activity;
	public LinearLayout containerView;
	public AddAccountListHeader listHeader;
	public AddAccountListView list;
	public AddAccountListFooter listFooter;
	public AddAccountListAdapter listAdapter;
	public Button btnManualProductList;
	public String typeFilter;
	public String manualTypeFilter;
	/**
	 * False while a site selection is in progress; both onItemClick and searchForText return at
	 * once while it is false, so repeat taps and typing are ignored.
	 */
	public boolean allowInteraction = true;
	public boolean shouldPostSearchAnalytics;
	/**
	 * True once popular sites were requested for short text, so later keystrokes under three
	 * characters don't reload them; any longer query sets it back to false.
	 */
	public boolean nothingSearched = false;
	/**
	 * True while a text query runs; non-forced searches are dropped meanwhile, and the completion
	 * callback catches up with whatever text the field then holds.
	 */
	public boolean searchSitesBusy = false;
	public WebServiceTask searchSitesWebServiceTask = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown as a RuntimeException so a wrong host fails at attach time
			// rather than at a later cast in the click handlers.
			this.activity = (AddAccountActivity) activity;
		}
		catch (ClassCastException e) {
			throw new RuntimeException("AddAccountListFragment must be attached to an instance of AddAccountActivity!");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();

		containerView = new LinearLayout(context);
		UIUtils.disableViewGroupDescendantAutoFocus(containerView);
		containerView.setOrientation(LinearLayout.VERTICAL);
		containerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		listHeader = new AddAccountListHeader(context);
		listHeader.setOnSearchTextChangedListener(new AddAccountListHeader.OnSearchTextChangedListener() {
			@Override
			public void onSearchTextChanged(Editable text) {
				searchForText(String.valueOf(text), false);
			}

			@Override
			public void onSearchButtonClicked(String text) {
				searchForText(text, true);
				UIUtils.hideSoftKeyboard(activity, listHeader.getSearchField());
				listHeader.getSearchField().clearFocus();
			}
		});
        containerView.addView(listHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		RelativeLayout listContainer = new RelativeLayout(context);
		// Height 0 with weight 1 makes the list area take all the space left between the header
		// and the bottom button bar.
		containerView.addView(listContainer,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        list = new AddAccountListView(context);
        listContainer.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listFooter = new AddAccountListFooter(context);
		// The fragment handles footer clicks in onClick, which scrolls back to the search field.
		listFooter.setOnClickListener(this);
		list.addFooterView(listFooter);

		LinearLayout buttonContainer = new LinearLayout(context);
        buttonContainer.setBackgroundColor(PCColors.defaultBackgroundColor());
		buttonContainer.setOrientation(LinearLayout.VERTICAL);
        buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		containerView.addView(buttonContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewUtils.addSeparatorLine(buttonContainer, ViewUtils.generateViewId(), PCColors.dividerColor());

        final String manualAccountText = StringUtils.getResourceString(R.string.add_manual_account);
        btnManualProductList = ButtonUtils.bareButton(context);
		int gutter = btnManualProductList.getContext().getResources().getDimensionPixelOffset(R.dimen.gutter);
		btnManualProductList.setPadding(gutter, gutter, gutter, gutter);
        AutomationUtils.setAutomationTagForComponent(manualAccountText, btnManualProductList);
		btnManualProductList.setOnClickListener(this);
        btnManualProductList.setText(manualAccountText);
        buttonContainer.addView(btnManualProductList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return containerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<String> typeList = null;
		Bundle args = getArguments();
		if (args != null) {
			// Argument list of account types; it may be absent, in which case no filter is set.
			typeList = args.getStringArrayList("filterByAccountTypes");
		}
		if (typeList != null) {
			int sz = typeList.size();
			if (sz == 1) {
				// If only one type is in the list, a filter should be applied
				typeFilter = typeList.get(0).toUpperCase();
			} else if (sz == 2) {
				// With two items led by "manual", the second denotes a manual account filter
				manualTypeFilter = typeList.get(0);
				// Example: ["manual", "Loan"] gives manualTypeFilter "loan"; if the first entry
				// isn't "manual", that first entry stays the filter.
				if (manualTypeFilter.equalsIgnoreCase("manual")) {
					manualTypeFilter = typeList.get(1).toLowerCase();
				}
			}
		}
		Context activity = getActivity();
		listAdapter = new AddAccountListAdapter(activity);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);
		// args can't be null here because manualTypeFilter is only set from it; removing the key
		// stops the manual jump from repeating when onActivityCreated runs again.
		if (manualTypeFilter != null) {
			args.remove("filterByAccountTypes");
			if ((activity != null) && (activity instanceof AddAccountActivity)) {
				AddAccountActivity addAccountActivity = (AddAccountActivity) activity;
				addAccountActivity.onAccountViewCustomProducts(manualTypeFilter, false);
				manualTypeFilter = null;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.title_addaccount_find);
		Window window = getActivity().getWindow(); 
		// Keyboard starts hidden and the window pans instead of resizing when it opens.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		shouldPostSearchAnalytics = true;
		AnalyticsManager.getInstance().viewAddAccountSearchScreen(getActivity());
		// Reset core state
		allowInteraction = true;
		nothingSearched = false;
		// A forced empty search bypasses the busy check, cancels any running query and, with
		// nothingSearched just reset, reloads popular sites.
		searchForText("", true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (allowInteraction == false) return;
		// Locked before any async work; the query callbacks or onResume release it.
		allowInteraction = false;
		list.setEnabled(false);

		final Site selectedSite = listAdapter.getItem(position);
		// Popular-firm analytics fire only when the list shows popular sites rather than search
		// results.
		if (!sitesFound()) {
			AnalyticsManager.getInstance().clickAddAccountPopularFI(getActivity().getApplicationContext(), selectedSite.name);
		}

		// Check this site is a multi-login site
		if (selectedSite.isMultiLogin)
		{
			// Interaction is re-enabled first because searchForText returns early while it is
			// false; setText also fires the header's text watcher, which calls searchForText with
			// the same name unforced.
			allowInteraction = true;
			listHeader.getSearchField().setText(selectedSite.name);
			AnalyticsManager.getInstance().searchAddAccountFI(getActivity(), selectedSite.name);
			searchForText(selectedSite.name, true);
			return;
		}
		AnalyticsManager.getInstance().clickAddAccountFISearchResult(getActivity(), listHeader.getSearchField().getText().toString(), selectedSite.name);
		// Use the non-aggregated home site if there is one
		if (selectedSite.isHome) {
			// When a non-aggregated home site exists it is passed on directly and no querySite
			// call is made.
			Site unlinkedHomeSite = AccountManager.getInstance(getActivity().getApplicationContext()).getNonAggregatedHome();
			if (unlinkedHomeSite != null) {
				((AddAccountActivity) getActivity()).onSiteSelected(unlinkedHomeSite);
				return;
			}
		}
		// Query this site before selecting it
		AccountManager.getInstance(getActivity().getApplicationContext()).querySite(selectedSite.siteId, new AccountManager.SearchSiteListener() {
			@Override
			public void onSearchSiteComplete(Site queriedSite) {
				// Results arriving after the fragment is no longer active are ignored.
				if (!isActive) return;
				allowInteraction = true;
				list.setEnabled(true);
				((AddAccountActivity) getActivity()).onSiteSelected(queriedSite);
			}

			@Override
			public void onSearchSiteError(String error) {
				if (!isActive) return;
				allowInteraction = true;
				list.setEnabled(true);

				AlertUtils.displayGenericErrorDialog(getActivity(), error, false);
			}
			
		});
	}

	@Override
	public void onClick(View view) {
		AddAccountActivity activity = (AddAccountActivity) getActivity();
		if (view == btnManualProductList) {
			AnalyticsManager.getInstance().clickAddManualAccount(activity.getApplicationContext());
			activity.onAccountViewCustomProducts(null, false);
		}
		else if (view == listFooter) {
			list.smoothScrollToPosition(0);
			listHeader.getSearchField().requestFocus();
			final Handler handler = new Handler();
			// The keyboard is shown 500 ms later through showKeyboardRunnable, after the scroll
			// and focus request.
			handler.postDelayed(showKeyboardRunnable, 500);
		}
	}

	// Back button hit: return boolean if the event was consumed
	public boolean onBackPressed() {
		// Check if there is currently a search string
		int len = String.valueOf(listHeader.getSearchField().getText()).length();
		// Back is consumed only for text longer than two characters, the same length that triggers
		// a real query; for example "ab" returns false and the back press passes through.
		if (len > 2) {
			// The back button should clear the current search string
			listHeader.getSearchField().setText("");
			searchForText("", true);
			return true;
		}
		return false;
	}

	public boolean sitesFound() {
		// False while the list holds popular sites or is empty.
		return !nothingSearched && listAdapter.getCount() > 0;
	}

	// Search methods
	public void searchForText(String searchString, boolean forcePopularRequest) {
		if (allowInteraction == false) return;
		// Text-change calls are dropped during a running query; forced calls from resume, back,
		// the search key or a multi-login tap go through.
		if (searchSitesBusy && !forcePopularRequest) return;
		// Check if a previous site search operation is still running
		if (searchSitesWebServiceTask != null) {
			// If so, cancel it
			if ((searchSitesWebServiceTask.getStatus() == CoroutineAsyncTask.Status.RUNNING)
				|| (searchSitesWebServiceTask.getStatus() == CoroutineAsyncTask.Status.PENDING)) {
				// Cancelling with interrupt stops an outdated query so its results can't overwrite
				// newer ones.
				searchSitesWebServiceTask.cancel(true);
			}
			searchSitesWebServiceTask = null;
			searchSitesBusy = false;
		}
		// Example: "ch" loads popular sites once; "chase" starts a site query.
		if (searchString.length() < 3) {
			// Display popular firms
			shouldPostSearchAnalytics = true;
			if (nothingSearched == false) {
				listHeader.setEmptyResultViewShown(false);
				AccountManager.getInstance(getActivity().getApplicationContext()).loadSearchSites(typeFilter, this);
				nothingSearched = true;
			}
		}
		else {
			nothingSearched = false;
			// Search analytics post once per search run; short text or onResume re-arms the flag.
			if (shouldPostSearchAnalytics) {
				shouldPostSearchAnalytics = false;
				AnalyticsManager.getInstance().searchAddAccountFI(getActivity(), searchString);
			}
			searchSitesBusy = true;
			// The task is kept so the next call can cancel it.
			searchSitesWebServiceTask = AccountManager.getInstance(getActivity().getApplicationContext()).queryAvailableSites(searchString, new AccountManager.SearchSitesListener() {
				@Override
				public void onSearchSitesComplete(List<Site> sites) {
					// Cleared before the isActive check so an inactive fragment doesn't stay
					// blocked.
					searchSitesBusy = false;
					if (!isActive) return;
					list.setEnabled(true);
					if ((sites != null) && !sites.isEmpty()) {
						listHeader.setEmptyResultViewShown(false);
						listAdapter.setListData(sites);
					}
					else {
						listHeader.setEmptyResultViewShown(true);
						listAdapter.setListData(null);
					}

					searchSitesWebServiceTask = null;
					String text = String.valueOf(listHeader.getSearchField().getText());
					// Text typed while this query ran was dropped, so if the field now differs,
					// ignoring case, the current text is searched.
					if (searchString.equalsIgnoreCase(text) == false) {
						searchForText(text, false);
					}
				}

				@Override
				public void onSearchSitesError(String error) {
					searchSitesBusy = false;
					if (!isActive) return;
					list.setEnabled(true);
					searchSitesWebServiceTask = null;

					String text = String.valueOf(listHeader.getSearchField().getText());
					// The error is shown only when it belongs to the text still in the field;
					// otherwise the newer text is searched instead.
					if (searchString.equalsIgnoreCase(text) == false) {
						searchForText(text, false);
					}
					else {
						AlertUtils.displayGenericErrorDialog(getActivity(), error, false);
					}
				}
			});
		}
	}


	// Popular sites handler
	@Override
	public void onGetPopularSitesComplete(List<Site> sites) {
		// Filled when loadSearchSites returns; the empty-result view was already hidden before the
		// request.
		listAdapter.setListData(sites);
	}

	@Override
	public void onGetPopularSitesError(String error) {
		AlertUtils.displayGenericErrorDialog(getActivity(), error, false);
	}

	@Override
	public NavigationCode navigationCodeForScreen() {
		return NavigationCode.AppNavigationScreenAddAccount;
	}

	@Override
	public String getEventTrackingExtraPath() {
		// Example: typeFilter "BANK" gives the path suffix "/BANK".
		if (TextUtils.isEmpty(typeFilter)) return null;
		return "/" + typeFilter;
	}

	public class AddAccountListAdapter extends DefaultBaseAdapter {
		public AddAccountListAdapter(Context context) {
			super(context);
		}

		@Override
		public Site getItem(int position) {
			return (Site) items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id is the site's siteId.
			return getItem(position).siteId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RemoteImageListItem itemView;
			// Recycled rows get their horizontal padding reset to input_gutter with vertical
			// padding kept, then are rebound like new rows.
			if (convertView instanceof RemoteImageListItem) {
				itemView = (RemoteImageListItem) convertView;
				Resources resources = context.getResources();
				int paddingInputGutter = resources.getDimensionPixelSize(R.dimen.input_gutter);
				itemView.setPadding(paddingInputGutter, itemView.getPaddingTop(), paddingInputGutter, itemView.getPaddingBottom());
			}
			else {
				itemView = new RemoteImageListItem(context);
			}
			final Site site = getItem(position);
			itemView.setImage(site.logoPath);
			itemView.setText(site.name);
			AutomationUtils.setAutomationTagForComponent(site.name, itemView);
			return itemView;
		}
	}

	public static class AddAccountListFooter extends LinearLayout {
		public AddAccountListFooter(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			setBackground(new DefaultSelector());
			setClickable(true);

			ViewUtils.addSeparatorLine(this, ViewUtils.generateViewId(), PCColors.dividerColor());
			Button button = ButtonUtils.bareButton(context);
			int gutter = button.getContext().getResources().getDimensionPixelOffset(R.dimen.gutter);
			button.setPadding(gutter, gutter, gutter, gutter);
			button.setText(R.string.addaccount_search_for_more);
			button.setGravity(Gravity.LEFT);
			// The inner button isn't clickable, so touches reach the footer itself, whose listener
			// is the fragment.
			button.setClickable(false);
			addView(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Posted from onClick to open the keyboard on the search field once focus has moved there.
	 */
	private Runnable showKeyboardRunnable = new Runnable() {
		@Override
		public void run() {
			UIUtils.showSoftKeyboard(getActivity(), listHeader.getSearchField());
		}
	};
}
