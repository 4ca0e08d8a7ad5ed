/*
 * Shows a searchable list of transactions. It binds a list view to a BaseTransactionsListAdapter,
 * and reloads the adapter whenever a "TRANSACTION_REFRESH" broadcast arrives or the screen
 * resumes. Every reload goes through populate, which reapplies the held searchText, so a search
 * term survives refreshes. Typed or submitted text from the search view in the options menu
 * reaches the adapter through applyTextFilter. The shouldListenToSearchViewTextChange flag stops
 * the search view's own text events from overwriting a search term that came in through the
 * navigation arguments.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.banner.BannerFragmentNavigationCode;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.widget.PCSearchView;
import com.bridezo.pcapandroid.core.ui.widget.PCSegmentControl;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.Hashtable;

public class BaseTransactionManagerFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, PCSegmentControl.TabSelectedListener, BannerFragmentNavigationCode {

    public DefaultListView listView;
    public RelativeLayout containerView;
    public PCSegmentControl tabBar;
    public PCSearchView searchView;
    public MenuItem searchMenuItem;
    public BaseTransactionsListAdapter listAdapter;
    public String searchText;
    public boolean resetResultsOnResume;
    /**
     * Kept so that refreshes and onResume repopulate with the last chosen filter type.
     */
    public TransactionFilterType filterType = TransactionFilterType.All;
    /**
     * False only while a search term from the navigation arguments must be protected from the
     * search view's text callbacks. The flag is set true again once the user interacts with the
     * search view.
     */
    public boolean shouldListenToSearchViewTextChange = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.transactions);
        // Reloads with the current filterType and refreshes the loading indicator. The observer is
        // registered once per fragment creation.
        PCBroadcastUtils.observe(this, "TRANSACTION_REFRESH", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                populate(filterType);
                updateEmptyView();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        GAManager.didViewAllTransactions();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both listView and listAdapter must already be assigned here, since they are used without
        // a null check. The adapter is also the click listener and hands clicks to its delegate.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listAdapter);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments may carry a Hashtable of query parameters, and its "search" entry
            // becomes the starting filter. For example, {search=coffee} filters on "coffee",
            // stores it as searchText and turns listening off.
            Object uriQueryObject = bundle.getSerializable("NAVIGATION_URI_QUERY");
            if (uriQueryObject != null) {
                @SuppressWarnings("unchecked")
                Hashtable<String, String> uriQuery = (Hashtable<String, String>) uriQueryObject;
                if (!uriQuery.isEmpty()) {
                    String searchTerm = uriQuery.get("search");
                    if (searchTerm != null) {
                        // Listening is turned off before the search view exists, so its later text
                        // callbacks cannot replace the incoming term.
                        shouldListenToSearchViewTextChange = false;
                        applyTextFilter(searchTerm);
                        searchText = searchTerm;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the loading indicator first, then repopulates, which reapplies the current
        // searchText.
        updateEmptyView();
        populate(filterType);
        // The flag is one-shot: it is cleared first, and then the text filter is removed, which
        // also sets searchText to null.
        if (resetResultsOnResume) {
            resetResultsOnResume = false;
            applyTextFilter(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // hide the soft keyboard if the search view still has focus when the view leaves
        if (searchView != null && searchView.hasFocus()) {
            UIUtils.hideSoftKeyboard(getActivity(), searchView);
        }
    }

    public void updateEmptyView() {
        // The loading indicator stays on until TransactionManager reports that transactions are
        // loaded.
        listView.setEmptyLoadingIndicator(!TransactionManager.getInstance(getActivity()).transactionsLoaded());
    }

    /**
     * The adapter is repopulated without notifying. The list updates when applyTextFilter runs:
     * setSearchText notifies at once, and the Filter notifies again when it publishes its results.
     */
    public void populate(TransactionFilterType filterType) {
        this.filterType = filterType;
        listAdapter.setTransactionFilterType(filterType);
        listAdapter.populate(false);
        applyTextFilter(searchText);
    }

    /**
     * Filter.filter runs performFiltering off the main thread and publishes later. The adapter
     * therefore notifies first with its current lists and then again with the filtered ones. A
     * null text hands null through to the adapter's filtering.
     */
    public void applyTextFilter(String searchText) {
        this.searchText = searchText;
        listAdapter.getFilter().filter(searchText);
        listAdapter.setSearchText(searchText);
    }

    //region Menu Items
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search item is added every time the menu is created, and a new search view is built
        // for it each time.
        searchMenuItem = menu.add(Menu.NONE, R.id.menu_search, Menu.CATEGORY_CONTAINER, R.string.menu_search);
        setMenuItemIcon(searchMenuItem, R.drawable.ic_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchView = new PCSearchView(getActivity());
        searchView.setQueryHint(getResources().getString(R.string.hint_search_transactions));
        searchView.addOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);
        // On tablets the maximum width is removed so the search field can take the full action bar
        // width.
        if (DeviceUtils.isTablet(requireContext())) {
            searchView.setMaxWidth(Integer.MAX_VALUE);
        }
        FrameLayout searchViewContainer = new FrameLayout(requireContext());
        FrameLayout.LayoutParams searchViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Half the gutter is used as the top and bottom margin, so a gutter of 16px gives 8px
        // above and 8px below.
        int gutter = getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
        searchViewLayoutParams.setMargins(0, gutter, 0, gutter);
        searchViewContainer.addView(searchView, searchViewLayoutParams);
        searchMenuItem.setActionView(searchViewContainer);
        // A non-empty held term, such as one from the navigation arguments, reopens the search
        // field. setQuery with false fills in the text without submitting it.
        if (searchText != null && !searchText.isEmpty()) {
            searchMenuItem.expandActionView();
            searchView.setIconified(false);
        }
        searchView.setQuery(searchText, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            View searchContainerView = item.getActionView();
            // Reopening the search field restores the held term and turns listening back on. Later
            // edits then filter again.
            if (searchText != null && searchContainerView instanceof FrameLayout) {
                FrameLayout container = (FrameLayout) searchContainerView;
                if (container.getChildAt(0) instanceof PCSearchView) {
                    PCSearchView searchView = (PCSearchView) container.getChildAt(0);
                    searchView.setQuery(searchText, false);
                    shouldListenToSearchViewTextChange = true;
                    searchView.setIconified(false);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Search UI
    @Override
    public boolean onClose() {
        // Returning false lets the SearchView carry on with its own close handling after the
        // keyboard is hidden and the item is collapsed.
        UIUtils.hideSoftKeyboard(getActivity(), searchView);
        if (searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // While the search view is not being listened to, only an empty text is handled. For
        // example, with searchText "coffee" and newText "", the query is set back to "coffee".
        // That callback arrives while the flag is still false and is not empty, so it does
        // nothing. Listening is then turned back on.
        if (shouldListenToSearchViewTextChange) {
            applyTextFilter(newText);
        } else if (newText.isEmpty() && searchText != null && !searchText.isEmpty()) {
            searchView.setQuery(searchText, false);
            shouldListenToSearchViewTextChange = true;
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Focus is always cleared and listening resumed, even when the submitted text is not
        // applied.
        if (shouldListenToSearchViewTextChange) {
            applyTextFilter(query);
        }
        searchView.clearFocus();
        shouldListenToSearchViewTextChange = true;
        return true;
    }
    //endregion

    // region Misc delegates
    @Override
    public NavigationCode navigationCodeForScreen() {
        return NavigationCode.AppNavigationScreenAllTransactions;
    }

    @Override
    public int getScrollingViewId() {
        // The scrolling view is the list view, identified through ViewUtils.
        return ViewUtils.getViewID(listView);
    }

    @Override
    public void didMarkUserMessageViewed() {
        // no-op
    }

    @Override
    public void onTabSelected(@NonNull PCSegmentControl segmentControl, int relativeIndex) {
        // no-op
    }
    // endregion
}
