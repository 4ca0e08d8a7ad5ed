/*
 * Shows the investment allocation for one classification style as a drill-down chart with a
 * matching list. onCreate can switch the style to "usStockSector" from the navigation path.
 * onCreateView builds the combined view and wires up the chart and list. onActivityCreated builds
 * the list adapter, reads a deep-link "ua" account filter and listens for holdings refresh
 * broadcasts. The chart loads on resume. Tapping a row pushes a chart depth, the chart's delegate
 * callbacks refresh the list, title and headers, and back presses pop one depth at a time until
 * the root. A menu switches between the holdings, allocation and sectors screens and keeps a
 * non-default account filter in the navigation URL.
 */
package com.bridezo.pcapandroid.core.ui.invest;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ShowBackArrowInterface;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.ui.banner.BannerFragmentNavigationCode;
import com.bridezo.pcapandroid.core.ui.chart.treemap.AssetAllocationChart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.fragment.FragmentNavigationInterceptor;
import com.bridezo.pcapandroid.core.ui.widget.SelectionDialogFragment;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class AssetAllocationFragment extends BaseFragment implements AdapterView.OnItemClickListener, AssetAllocationChart.AssetAllocationChartDelegate, BannerFragmentNavigationCode, FragmentNavigationInterceptor, SelectionDialogFragment.SelectionDialogFragmentDataSource, SelectionDialogFragment.SelectionDialogFragmentDelegate {

    public static final String TAG = "AssetAllocationFragment";

    public AssetAllocationFragmentView containerView;

    public AssetAllocationListAdapter listAdapter;

    public AssetAllocationChart chartView;

    public DefaultListView listView;

    /**
     * Style key passed to the view, to the classification lookups and to the screen-code choice;
     * it must be final before onCreateView builds the view with it.
     */
    public String allocationStyle = "allocationSevenBox";

    public String title;

    /**
     * Result of the last chart load or pop to root; reloadData and the loading indicator depend on
     * it.
     */
    public boolean isLoaded = false;

    /**
     * Set whenever the deep link carries "ua", even an empty one, so setDefaultAccounts will not
     * replace that selection.
     */
    private boolean hasDeepLinkPresetUserAccountIds = false;

    /**
     * Stays null until a deep link or setDefaultAccounts fills it; isFiltered and the menu
     * navigation pass it on unchanged.
     */
    public HashSet<Long> selectedUserAccountIds = null;

    /**
     * Has an effect only before onCreateView, because the view is built with the style at that
     * point.
     */
    public void setAllocationStyle(String allocationStyle) {
        this.allocationStyle = allocationStyle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // The portfolio/sectors path opens this class by name, so the path selects the style.
        ArrayList<String> remainingPaths = getArguments() != null ? getArguments().getStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK") : null;
        // A path stack whose second entry is "sectors", in any case, selects the sector style; any
        // other stack keeps the default style.
        if (remainingPaths != null && remainingPaths.size() > 1 && "sectors".equalsIgnoreCase(remainingPaths.get(1))) {
            setAllocationStyle("usStockSector");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The superclass creates rootView, and the addView call below needs it.
        super.onCreateView(inflater, container, savedInstanceState);

        this.createAssetAllocationFragmentView();

        this.chartView = this.containerView.getChartView();
        // Chart depth changes and breakdown updates come back to this fragment through the
        // delegate methods below.
        this.chartView.delegate = this;
        this.listView = this.containerView.getListView();

        rootView.addView(containerView);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The switch-feature item appears only at the chart root. The depth callbacks invalidate
        // the menu at the root or first child, so this check runs again.
        if(this.chartView != null && this.chartView.isRootView()) {
            SelectionDialogFragment.addPopoverSelectionDialogMenuItem(this.getActivity(), menu, R.id.menu_switch_feature, R.drawable.ic_action_switchfeature, 1, 2, this, this, null);
        }
    }

    public void createAssetAllocationFragmentView() {
        this.containerView = new AssetAllocationFragmentView(this.getActivity(), this.allocationStyle);
    }

    @Override
    public boolean isRoot() {
        return this.isRootView();
    }

    @Override
    public boolean shouldInterceptSetTitle() {
        // Below the root the chart's depth name is used as the title, so title changes are
        // intercepted there.
        return !this.isRootView();
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // While the chart is not clickable, back is still intercepted, but interceptBackPress has
        // no effect because moveUpAllocationDepth returns early.
        if ( !this.chartView.isClickable() ) {
            return true;
        }

        return !this.isRootView();
    }

    @Override
    public void interceptBackPress() {
        this.moveUpAllocationDepth();
    }

    @Override
    public boolean willInterceptFollowingBackPress() {
        // From the first child one back press reaches the root, which intercepts nothing more, so
        // only deeper levels report a further interception.
        return !this.isRootView() && !this.isFirstChildView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Root title for the style, shown again whenever the chart returns to the root.
        this.title = this.getActivity().getString(Classification.rootNameForClassificationStyle(this.allocationStyle));

        this.createListAdapter();
        // The holding header reports to the list adapter.
        this.containerView.getHoldingHeader().setListener(this.listAdapter);

        Bundle arguments = getArguments();
        if ( arguments != null && arguments.getSerializable("NAVIGATION_URI_QUERY") != null ) {
            Hashtable<String, String> params = (Hashtable<String, String>)arguments.getSerializable("NAVIGATION_URI_QUERY");
            if( !params.isEmpty() ) {
                String userAccountQueryString = params.get("ua");
                if ( userAccountQueryString != null ) {
                    // Set before the empty-value check, so an empty "ua" also blocks the default
                    // account selection.
                    this.hasDeepLinkPresetUserAccountIds = true;
                    if( !userAccountQueryString.isEmpty() ) {
                        // The "ua" value is a comma-separated id list, optionally in brackets:
                        // "[12,34]" becomes {12, 34}. Entries are trimmed, and empty or
                        // non-numeric entries are skipped.
                        userAccountQueryString = userAccountQueryString.replace("[","").replace("]","");
                        String[] uaStringSet = userAccountQueryString.split(",");
                        HashSet<Long> uaSet = new HashSet<Long>(uaStringSet.length);
                        if(uaStringSet.length > 0) {
                            for (String uaStr : uaStringSet) {
                                uaStr = uaStr.trim();
                                if (uaStr.isEmpty()) {
                                    continue;
                                }
                                try {
                                    uaSet.add(Long.valueOf(uaStr));
                                } catch (NumberFormatException e) {
                                    // Skip entries that are not account ids.
                                }
                            }
                            // Assigned even when every entry was skipped, which leaves an empty
                            // selection.
                            this.selectedUserAccountIds = uaSet;
                        }

                        // The parsed ids are compared with the default investment filter, and any
                        // other set marks both the chart and the list as filtered.
                        boolean isDefault = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).isDefaultInvestmentAccountFilter(uaSet);
                        if(this.chartView != null) {
                            this.chartView.setIsFiltered(!isDefault);
                        }
                        if(this.listAdapter != null) {
                            this.listAdapter.setIsFiltered(!isDefault);
                        }
                    }
                }
            }
        }

        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnItemClickListener(this);

        // The loading state stays on until onResume or a reload reports a successful load.
        containerView.setIsLoading(true);

        // Each "REFRESH_HOLDINGS_TYPE" broadcast calls reloadData, which acts only at the chart
        // root.
        PCBroadcastUtils.observe(this,
                "REFRESH_HOLDINGS_TYPE",
                new PCObserver<Intent>() {
                    @Override
                    public void onChanged(Intent t) {
                        AssetAllocationFragment.this.reloadData();
                    }
                });
    }

    public boolean isFiltered() {
         // Passes selectedUserAccountIds as it is, null included, before any selection exists.
         return !AccountManager.getInstance(this.getActivity().getApplicationContext()).isDefaultInvestmentAccountFilter(this.selectedUserAccountIds);
    }

    public void createListAdapter() {

        Context applicationContext = ApplicationUtils.getApplicationContext();

        // Before holdings are queried, or when no classification exists for the style, the adapter
        // starts with the style's empty classifications; real rows come later through setListData
        // in the breakdown callback.
        if(HoldingsManager.getInstance(applicationContext).holdingsQueried()) {
            Classification classificationOverall = HoldingsManager.getInstance(applicationContext).getClassificationForStyle(this.allocationStyle, this.isFiltered());
            if(classificationOverall != null) {
                this.listAdapter =  new AssetAllocationListAdapter(applicationContext, this.allocationStyle , classificationOverall.classifications);
            }
            else {
                this.listAdapter =  new AssetAllocationListAdapter(applicationContext, this.allocationStyle , Classification.emptyClassificationsForStyle(applicationContext, this.allocationStyle, false));
            }
        }
        else {
            this.listAdapter =  new AssetAllocationListAdapter(applicationContext, this.allocationStyle , Classification.emptyClassificationsForStyle(applicationContext, this.allocationStyle, false));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming below the root pops the chart back to the root; whichever call runs decides
        // isLoaded and the loading indicator.
        if( !this.chartView.isRootView() ) {
            this.isLoaded = this.chartView.popToRootView();
        }
        else {
            this.isLoaded = this.chartView.loadAssetAllocation();
        }

        this.containerView.setIsLoading(!this.isLoaded);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Extra view event, sent after the base class's tracking in super.onStart().
        GAManager.didViewAllocation();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps are ignored while the chart is not clickable.
        if ( !this.chartView.isClickable() ) {
            return;
        }

        Adapter adapter = adapterView.getAdapter();
        Object adapterItem = adapter.getItem(position);
        if(adapterItem instanceof Classification) {
            Classification classification = (Classification)adapterItem;
            // A row with sub-classifications opens a grouped bar chart at that position, and a row
            // with only assets opens a tree map. A row with neither shows a toast. The same
            // mapping is in onAssetAllocationChartClassNameForPosition.
            if(classification.hasClassifications()) {
                this.chartView.pushDepth(position, "AssetAllocationGroupedBarChart", false);
            }
            else if(classification.hasAssets()) {
                this.chartView.pushDepth(position, "AssetAllocationTreeMap", false);
            }
            else {
                Toast.makeText(getActivity(), R.string.empty_allocation_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isRootView() {
        return this.chartView.isRootView();
    }

    public boolean isFirstChildView() {
        return this.chartView.isFirstChildView();
    }

    /**
     * Returns true when the back press is used up, either because the chart is busy or because a
     * level was popped. It returns false only at the root with a clickable chart.
     */
    public boolean moveUpAllocationDepth() {
        if(!this.chartView.isClickable()) {
            return true;
        }
        else {
            if(this.isRootView()) {
                return false;
            }

            this.chartView.popDepth(true, false);
        }

        return true;
    }

    public void reloadData() {
        if(this.chartView.isRootView()) {
            // At the root it reloads unless the data is already loaded and the chart is animating.
            // At deeper levels nothing is reloaded.
            if(!this.isLoaded || !this.chartView.isAnimating()) {
                this.isLoaded = this.chartView.loadAssetAllocation();
                this.containerView.setIsLoading(!this.isLoaded);
            }
        }
    }

    @Override
    public void didMarkUserMessageViewed() {
        // Nothing to do here.
    }

    // Implement AssetAllocationChart Delegate
    @Override
    public void onPushDepth() {

        // The cast throws ClassCastException unless the host implements ShowBackArrowInterface;
        // the null check covers only a detached fragment.
        ShowBackArrowInterface mainActivity = (ShowBackArrowInterface) this.getActivity();
        if(mainActivity != null) {
            mainActivity.showBackArrow();
        }

        // The switch-feature item depends on being at the root, so the menu is rebuilt when the
        // root or first child is shown.
        if(this.isRootView() || this.isFirstChildView()) {
            this.getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onAssetAllocationChartAssetBreakdownsDidChange(AssetAllocationChart chart, List<? extends Object> assetBreakdowns, int totalValue) {

        this.listAdapter.isRootView = chart.isRootView();
        // At asset level the list is a flat list of holdings; otherwise the second setListData
        // argument is true and the list is grouped by classification.
        boolean isFlatList = this.chartView.isAssetLevel();
        this.listAdapter.setListData(assetBreakdowns, !isFlatList);

        if(chart.isRootView()) {
            this.setTitle(this.title);
        }
        else {
            this.setTitle(chart.getNameForDepth());
        }

        // A flat list shows the holding header reset to the view's default sort column and
        // direction; a grouped list shows the classification header.
        if(isFlatList) {
            this.containerView.getClassificationHeader().setVisibility(View.GONE);
            this.containerView.getHoldingHeader().setVisibility(View.VISIBLE);
            this.containerView.getHoldingHeader().setSort(this.containerView.defaultHoldingSortedColumnIndex(), this.containerView.defaultSortDirection());
        }
        else {
            this.containerView.getClassificationHeader().setVisibility(View.VISIBLE);
            this.containerView.getHoldingHeader().setVisibility(View.GONE);
        }

        if(this.isRootView() || this.isFirstChildView()) {
            this.getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        // "usStockSector" maps to the sectors screen; every other style, the default included,
        // maps to the allocation screen.
        if("allocationSevenBox".equalsIgnoreCase(this.allocationStyle)) {
            return  NavigationCode.AppNavigationScreenAllocation;
        }
        else if("usStockSector".equalsIgnoreCase(this.allocationStyle)) {
            return  NavigationCode.AppNavigationScreenSectors;
        }
        return  NavigationCode.AppNavigationScreenAllocation;
    }

    @Override
    public String onAssetAllocationChartClassNameForPosition(int index) {

        // Reads the list row at the given index. It returns "" for a row that is not a
        // Classification, or one with neither sub-classifications nor assets.
        Object adapterItem = this.listAdapter.getItem(index);
        if(adapterItem instanceof Classification) {
            Classification classification = (Classification)adapterItem;
            if(classification.hasClassifications()) {
                return "AssetAllocationGroupedBarChart";
            }
            else if (classification.hasAssets()) {
                return "AssetAllocationTreeMap";
            }
        }

        return "";
    }

    @Override
    public void onScale(AssetAllocationChart.UIGestureRecognizerState state, boolean isRootView) {
        // Nothing to do here.
    }

    @Override
    public int getScrollingViewId() {
        return ViewUtils.getViewID(this.listView);
    }

    @Override
    public void bypassBackPress() {

    }

    public void setDefaultAccounts() {
        if(!this.hasDeepLinkPresetUserAccountIds) {
            // Without deep-link ids, the selection becomes the valid investment accounts in the
            // household.
            this.selectedUserAccountIds = AccountManager.getInstance(this.getActivity().getApplicationContext()).getValidInvestmentUserAccountIdsIncludedInHousehold();
        }
    }

    @Override
    public int getSelectionDialogFragmentIconResourceId(SelectionDialogFragment selectionDialogFragment) {
        return R.drawable.ic_action_switchfeature;
    }

    @Override
    public int getSelectionDialogFragmentTitleResourceId(SelectionDialogFragment selectionDialogFragment) {
        return -1;
    }

    @Override
    public String getSelectionDialogFragmentTitle(SelectionDialogFragment selectionDialogFragment) {
        return null;
    }

    @Override
    public List<String> getSelectionDialogFragmentData(SelectionDialogFragment selectionDialogFragment) {
        Resources r = this.getActivity().getResources();

        // The order sets the indices used below: 0 holdings, 1 allocation, 2 US sectors.
        return Arrays.asList(r.getString(R.string.holdings),
                r.getString(R.string.allocation),
                r.getString(R.string.ussectors));
    }

    @Override
    public int getSelectionDialogFragmentSelection(SelectionDialogFragment selectionDialogFragment) {
        // Any style other than "usStockSector" marks the allocation entry, index 1, as selected.
        if(this.allocationStyle.equalsIgnoreCase("usStockSector")) {
            return 2;
        }
        else {
            return 1;
        }
    }

    @Override
    public void onSelectionDialogFragmentSelect(SelectionDialogFragment selectionDialogFragment, int selection) {
        String urlPath = null;


        String accountFilterQueryString = "";
        AccountManager accountManager = AccountManager.getInstance(ApplicationUtils.getApplicationContext());
        // A non-default selection is added to the target path as "?ua=" followed by the ids that
        // StringUtils.getCollectionAsString produces, which keeps the account filter across
        // screens.
        if(!accountManager.isDefaultInvestmentAccountFilter(this.selectedUserAccountIds)) {
            accountFilterQueryString = "?ua="+ StringUtils.getCollectionAsString(this.selectedUserAccountIds);
        }

        if (selection == 0) {
            urlPath = AppNavigationUtils.pathForHoldings() + accountFilterQueryString;
            AnalyticsManager.getInstance().clickNavigationFromMenu(getActivity(), NavigationCode.AppNavigationScreenHoldings);
        }
        else if (selection == 1) {
            urlPath = AppNavigationUtils.pathForAssetAllocation() + accountFilterQueryString;
            AnalyticsManager.getInstance().clickNavigationFromMenu(getActivity(), NavigationCode.AppNavigationScreenAllocation);
        }
        else if (selection == 2) {
            urlPath = AppNavigationUtils.pathForUSSectors() + accountFilterQueryString;
            AnalyticsManager.getInstance().clickNavigationFromMenu(getActivity(), NavigationCode.AppNavigationScreenSectors);

        }
        // A selection outside 0 to 2 leaves urlPath null, and nothing is broadcast.
        if (urlPath != null) {
            AppNavigationManager.getInstance().broadcastPendingNavigation(this.getActivity(), urlPath);
        }
    }
}
