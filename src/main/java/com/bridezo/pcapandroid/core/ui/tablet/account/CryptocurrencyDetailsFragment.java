/*
 * Adapts the phone cryptocurrency details screen for tablets. Editing opens a dialog activity. The
 * options menu is built on top of the phone menu: the edit-account and retrieve-transactions items
 * are removed, then a transfer-funds item, a date selector and an account selector are added.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.invest.EditCryptocurrencyActivityDialog;
import com.bridezo.pcapandroid.core.util.FlavorUtils;

public class CryptocurrencyDetailsFragment extends com.bridezo.pcapandroid.core.ui.phone.account.CryptocurrencyDetailsFragment {

    @Override
    public Class<?> getEditItemClass() {
        return EditCryptocurrencyActivityDialog.class;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.removeItem(R.id.menu_edit_account);
        menu.removeItem(R.id.menu_retrieve_account_transactions);
        addAddfundsMenuItem(menu);
        addDateSelector(menu, getDateRangeType());
        addAccountSelector(menu);
    }

    public void addAddfundsMenuItem(Menu menu){
        // The transfer item is added only in the PC flavor and only when there is an account with
        // funding enabled for its user account id.
        if (FlavorUtils.isPC()) {
            Account mAccount = getAccount();
            if (mAccount != null && AccountManager.getInstance().isFundingEnabledForUserAccountId(mAccount.userAccountId)) {
                MenuItem addFund = menu.add(Menu.NONE,R.id.menu_transfer_fund, Menu.CATEGORY_CONTAINER,R.string.funding_transfer_funds);
                addFund.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                // Toolbar activities set the icon through their own helper; any other host
                // activity gets the drawable set directly on the item.
                if (getActivity() instanceof BaseToolbarActivity) {
                    ((BaseToolbarActivity)getActivity()).setMenuItemIcon(addFund, R.drawable.icon_strategy_add_funds);
                } else {
                    addFund.setIcon(R.drawable.icon_strategy_add_funds);
                }
            }
        }
    }

}
