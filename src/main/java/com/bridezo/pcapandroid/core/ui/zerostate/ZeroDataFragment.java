/*
 * Shows an empty-state screen for the section named in its arguments and lets the user start
 * linking an account. onCreateView turns an ordinal argument into a navigation code and stores it.
 * It builds a PCZeroStateView with the icon and text for accounts, cash flow or portfolio, or a
 * plain one for any other code. A click on the view or the overflow "link account" item calls
 * linkAccount, which broadcasts a pending navigation to the add-accounts path.
 * navigationCodeForScreen reports the stored code.
 */
package com.bridezo.pcapandroid.core.ui.zerostate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.ui.banner.BannerFragmentNavigationCode;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.widget.PCZeroStateView;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;

public class ZeroDataFragment extends BaseFragment implements View.OnClickListener, BannerFragmentNavigationCode {
    /**
     * Stays None when no usable ordinal is passed.
     */
    public NavigationCode navigationCode = NavigationCode.AppNavigationScreenNone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Ordinal 0 and any ordinal at or beyond the array length are ignored and keep the
            // current code. For an array of 10, only 1 through 9 take effect.
            int ordinal = bundle.getInt("NAVIGATION_CODE_ORDINAL", 0);
            if (ordinal > 0 && ordinal < AppNavigationUtils.NAVIGATION_CODES.length) {
                navigationCode = AppNavigationUtils.NAVIGATION_CODES[ordinal];
            }
        }
        if (navigationCode == NavigationCode.AppNavigationScreenAccounts) {
            return new PCZeroStateView(getActivity(), R.drawable.icon_zero_accounts, R.string.no_accounts, R.string.no_accounts_message, this);
        } else if (navigationCode == NavigationCode.AppNavigationScreenCashFlow) {
            return new PCZeroStateView(getActivity(), R.drawable.icon_zero_cashflow, R.string.no_cash_accounts, R.string.no_cash_accounts_message, this);
        } else if (navigationCode == NavigationCode.AppNavigationScreenPortfolio) {
            return new PCZeroStateView(getActivity(), R.drawable.icon_zero_investing, R.string.no_investment_accounts, R.string.no_investment_accounts_message, this);
        } else {
            // Covers None and every code not matched above.
            return new PCZeroStateView(getActivity(), this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The CATEGORY_CONTAINER order sorts this item after items added with smaller order values.
        MenuItem item = menu.add(Menu.NONE, R.id.menu_link_account, Menu.CATEGORY_CONTAINER, R.string.link_account);
        // The item appears only in the overflow menu, never as an action button.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_link_account) {
            linkAccount();
            // Returning true marks the selection as handled, so the superclass does not see it.
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is not checked; any click routed here starts linking.
        linkAccount();
    }

    public void linkAccount() {
        // Link accounts
        AppNavigationManager.getInstance().broadcastPendingNavigation(getActivity(), AppNavigationUtils.pathForAddAccounts());
    }

    @Override
    public int getScrollingViewId() {
        return 0;
    }

    @Override
    public void didMarkUserMessageViewed() {}

    @Override
    public void sendEventTracking() {}

    @Override
    public NavigationCode navigationCodeForScreen() {
        return navigationCode;
    }
}
