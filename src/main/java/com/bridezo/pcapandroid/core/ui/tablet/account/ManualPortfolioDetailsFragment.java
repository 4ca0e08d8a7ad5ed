/*
 * Tablet variant of the manual portfolio details fragment that reshapes the options menu built by
 * its superclass and chooses the holding editor. After the superclass builds the menu, it removes
 * the edit-account and retrieve-transactions items, may add a transfer-funds action, then adds the
 * date and account selectors.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.invest.EditHoldingActivityDialog;
import com.bridezo.pcapandroid.core.util.FlavorUtils;

public class ManualPortfolioDetailsFragment extends com.bridezo.pcapandroid.core.ui.phone.account.ManualPortfolioDetailsFragment {
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.removeItem(R.id.menu_edit_account);
        menu.removeItem(R.id.menu_retrieve_account_transactions);

        addAddfundsMenuItem(menu);

        addDateSelector(menu, getDateRangeType());
        addAccountSelector(menu);
    }

    public void addAddfundsMenuItem(Menu menu) {
        // The transfer action appears only in the PC flavor, and only when the account is known
        // and funding is enabled for its userAccountId.
        if (FlavorUtils.isPC()) {
            Account account = getAccount();
            if (account != null && AccountManager.getInstance().isFundingEnabledForUserAccountId(account.userAccountId)) {
                MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_transfer_fund, Menu.CATEGORY_SECONDARY, R.string.funding_transfer_funds);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                // A BaseToolbarActivity sets the icon through its own helper; any other host gets
                // a plain setIcon.
                if (getActivity() instanceof BaseToolbarActivity) {
                    ((BaseToolbarActivity)getActivity()).setMenuItemIcon(menuItem, R.drawable.icon_strategy_add_funds);
                } else {
                    menuItem.setIcon(R.drawable.icon_strategy_add_funds);
                }
            }
        }
    }

    @Override
    public Class<?> getEditItemClass() {
        return EditHoldingActivityDialog.class;
    }
}
