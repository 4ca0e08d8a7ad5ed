/*
 * Picks the detail screen and the edit screen for an account, choosing between tablet and phone
 * variants. getAccountDetailFragment tests the account's flags in a fixed priority order and
 * returns a new fragment. viewEditAccount looks the account up by its user account id and starts
 * an edit activity that receives that id.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.account.AccountEditActivity;
import com.bridezo.pcapandroid.core.ui.account.AccountEditActivityDialog;
import com.bridezo.pcapandroid.core.ui.account.HomeDetailViewController;
import com.bridezo.pcapandroid.core.ui.forms.account.EditAccountActivity;
import com.bridezo.pcapandroid.core.ui.forms.account.EditAccountActivityDialog;
import com.bridezo.pcapandroid.core.ui.tablet.account.AccountDetailsFragment;
import com.bridezo.pcapandroid.core.ui.tablet.account.CryptocurrencyDetailsFragment;
import com.bridezo.pcapandroid.core.ui.tablet.account.ESOGDetailsFragment;
import com.bridezo.pcapandroid.core.ui.tablet.account.ManualPortfolioDetailsFragment;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;

public class AccountDetailsNavigationUtils {

    /**
     * Checks are tried in this order: zestimate, isEsog, isCrypto, isManualPortfolio, isOnUsBank,
     * then the generic details fragment. The first true flag wins, so an account with both isEsog
     * and isCrypto gets the ESOG screen. HomeDetailViewController is used on both device types.
     * The bank case is left to BaseAppRouterManager, which receives the isTablet flag.
     */
    public static Fragment getAccountDetailFragment(Account account, boolean isTablet) {
        if (account != null) {
            return account.isZestimate() ?
                    new HomeDetailViewController() :
                    account.isEsog ?
                            (isTablet ? new ESOGDetailsFragment() : new com.bridezo.pcapandroid.core.ui.phone.account.ESOGDetailsFragment()) :
                            account.isCrypto ?
                                    (isTablet ? new CryptocurrencyDetailsFragment() : new com.bridezo.pcapandroid.core.ui.phone.account.CryptocurrencyDetailsFragment()) :
                                    account.isManualPortfolio ?
                                            (isTablet ? new ManualPortfolioDetailsFragment() : new com.bridezo.pcapandroid.core.ui.phone.account.ManualPortfolioDetailsFragment()) :
                                            account.isOnUsBank ?
                                                    BaseAppRouterManager.getInstance().getPCBAccountDetailFragment(isTablet) :
                                                    (isTablet ? new AccountDetailsFragment() : new com.bridezo.pcapandroid.core.ui.phone.account.AccountDetailsFragment());
        } else {
            // With no account, the generic details fragment for the device type is still returned,
            // so callers always get a non-null fragment.
            return isTablet ? new AccountDetailsFragment() : new com.bridezo.pcapandroid.core.ui.phone.account.AccountDetailsFragment();
        }
    }

    public static void viewEditAccount(BaseToolbarActivity activity, long ua) {
        Account account = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getAccountWithUserAccountId(ua);
        Intent intent;
        // ESOG accounts and the Other_Assets and Other_Liabilities product types use the
        // AccountEdit screens. Every other account uses the EditAccount screens. On a tablet, each
        // family opens its Dialog variant.
        if (account.isEsog || ProductType.getProductType(account) == ProductType.Other_Assets || ProductType.getProductType(account) == ProductType.Other_Liabilities) {
            intent = new Intent(activity, DeviceUtils.isTablet(activity) ?
                    AccountEditActivityDialog.class :
                    AccountEditActivity.class);
        } else {
            intent = new Intent(activity, DeviceUtils.isTablet(activity) ?
                    EditAccountActivityDialog.class :
                    EditAccountActivity.class);
        }
        // The id is put under the key "ua" as a long, so the started activity must read it back as
        // a long extra under that key.
        intent.putExtra("ua", ua);
        activity.startActivity(intent);
    }

}
