/*
 * Lists the non-aggregated sites held by AccountManager so the user can pick one, and forwards the
 * choice to AddAccountActivity. When no sites are cached, they are queried first and setupUI runs
 * on completion; otherwise setupUI runs at once. setupUI sets the adapter and the click listener,
 * and it selects a site automatically when the filterByAccountTypes argument names one. The
 * adapter reads its count and items from AccountManager on every call and keeps no copy, so list
 * positions are the same indices that onItemClick passes back to the manager.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultBaseAdapter;
import com.bridezo.pcapandroid.core.ui.fragment.BaseListFragment;
import com.bridezo.pcapandroid.core.ui.widget.RemoteImageListItem;
import com.bridezo.pcapandroid.core.util.AutomationUtils;

public class AddAccountSelectManualFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
    /**
     * A site name from the arguments, used to select that site without a tap.
     */
    public String typeFilter;
    private AddAccountSelectManualListAdapter listAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        // Sites are loaded only when none are cached. The UI is built once loading completes, if
        // the fragment is still attached by then.
        if (AccountManager.getInstance(activity).numberNonAggregatedSites() == 0) {
            AccountManager.getInstance(activity).queryNonAggregatedSites(new AccountManager.QueryNonAggregatedSitesListener() {
                @Override
                public void onQueryNonAggregatedSitesComplete() {
                    if (getActivity() == null) return;
                    setupUI();
                }
            });
        } else {
            setupUI();
        }
    }

    private void setupUI() {
        typeFilter = getArguments().getString("filterByAccountTypes");

        Activity activity = getActivity();

        listAdapter = new AddAccountSelectManualListAdapter(activity);
        getListView().setAdapter(listAdapter);
        getListView().setOnItemClickListener(this);

        if (typeFilter != null && activity instanceof AddAccountActivity) {
            // The argument is removed before selecting, so a later run of setupUI on the same
            // arguments does not select the site again.
            getArguments().remove("filterByAccountTypes");

            Site site = AccountManager.getInstance(activity.getApplicationContext()).getNonAggregateSiteWithSiteName(typeFilter);

            // If no site has that name, nothing is selected and the list stays on screen.
            if (site != null) {
                ((AddAccountActivity) activity).onSiteSelected(site);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.title_addaccount_select);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddAccountActivity activity = (AddAccountActivity)getActivity();
        // The position indexes the manager's list directly, which matches what the adapter
        // displayed at that row.
        activity.onSiteSelected(AccountManager.getInstance(activity).getNonAggregatedSiteAtIndex(position));
    }

    public class AddAccountSelectManualListAdapter extends DefaultBaseAdapter {
        public AddAccountSelectManualListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return AccountManager.getInstance(getActivity()).numberNonAggregatedSites();
        }

        @Override
        public Site getItem(int position) {
            return AccountManager.getInstance(getActivity()).getNonAggregatedSiteAtIndex(position);
        }

        @Override
        public long getItemId(int position) {
            Site site = getItem(position);
            // Uses the site id as the row id, or the position when the manager returns no site.
            return site == null ? position : site.siteId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only if it is a RemoteImageListItem. A new row gets
            // input_gutter padding on the left and right, while its own top and bottom padding are
            // kept.
            RemoteImageListItem view = convertView instanceof RemoteImageListItem ? (RemoteImageListItem) convertView : null;

            if (view == null) {
                view = new RemoteImageListItem(context);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.input_gutter);
                view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
            }

            Site site = getItem(position);

            view.setText(site.name);
            view.setImage(site.logoPath);

            // Tags the row with the site name, so each row carries its site's name as its tag.
            AutomationUtils.setAutomationTagForComponent(site.name, view);

            return view;
        }
    }
}
