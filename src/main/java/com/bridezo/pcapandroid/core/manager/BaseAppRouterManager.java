/*
 * Routes the shared screens: it starts activities, adds fragments with argument bundles to a
 * BaseToolbarActivity, and chooses tablet or phone fragment classes with DeviceUtils.isTablet.
 * getInstance reflectively loads an AppRouterManager subclass from the application's own package.
 * That lets an app override the many empty or null-returning methods here, and any loading failure
 * falls back to this base router. Callers should obtain the router through getInstance, since the
 * internal calls also go through it.
 */
package com.bridezo.pcapandroid.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountSummary;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivity;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivityDialog;
import com.bridezo.pcapandroid.core.ui.phone.invest.portfolio.PortfolioDetailFragment;
import com.bridezo.pcapandroid.core.ui.phone.spending.SpendingCategoryDetailFragment;
import com.bridezo.pcapandroid.core.ui.tablet.invest.portfolio.PortfolioFragment;
import com.bridezo.pcapandroid.core.util.AccountDetailsNavigationUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BaseAppRouterManager {
    /**
     * Set once by getInstance and reused afterwards. The field is public, so other code can
     * replace it.
     */
    public static BaseAppRouterManager instance;

    // region Singleton
    public static BaseAppRouterManager getInstance() {
        if (instance == null) {
            try {
                // The class name is built from the application package. For a package a.b, the
                // lookup is a.b.manager.AppRouterManager.
                Class clazz = Class.forName(
                        ApplicationUtils.getApplicationContext().getPackageName()
                                + ".manager.AppRouterManager");
                // Use the app-specific router's no-arg constructor; fall back to the base router on any failure.
                Constructor constructor = clazz.getDeclaredConstructor();
                // setAccessible allows a private or package-private no-arg constructor to be used.
                constructor.setAccessible(true);
                try {
                    // The cast requires the loaded class to extend BaseAppRouterManager. A
                    // ClassCastException is not among the exceptions caught here.
                    instance = (BaseAppRouterManager) constructor.newInstance();
                } catch (IllegalAccessException e) {
                    instance = new BaseAppRouterManager();
                } catch (InstantiationException e) {
                    instance = new BaseAppRouterManager();
                } catch (InvocationTargetException e) {
                    // InvocationTargetException means the subclass constructor itself threw.
                    instance = new BaseAppRouterManager();
                }
            } catch (ClassNotFoundException e) {
                // An app that defines no such class gets the base router here.
                instance = new BaseAppRouterManager();
            } catch (NoSuchMethodException e) {
                instance = new BaseAppRouterManager();
            }
        }
        return instance;
    }
    // endregion

    public void onAccountDetailsSelected(@Nullable BaseToolbarActivity activity, long userAccountId, boolean isPortfolioChild, boolean submitSupportTicket, boolean isNew) {
    }

    /**
     * Does nothing in the base router. An app subclass loaded by getInstance can override it.
     */
    public void goToAdvisor(@Nullable BaseToolbarActivity activity) {
    }

    public void goToAddAccount(BaseToolbarActivity activity, Class addAccountClass) {
        // A null activity is ignored, so callers can pass an activity that may already be gone.
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, addAccountClass));
    }

    public void goToAccountDetails(BaseToolbarActivity activity, long userAccountId, boolean isPortfolioChild, boolean submitSupportTicket) {
        // Only TimeoutToolbarActivity hosts get account details. Any other activity, including
        // null, is skipped with no effect.
        if (activity instanceof TimeoutToolbarActivity) {
            AccountManager accountManager = AccountManager.getInstance(activity.getApplicationContext());
            Account account = accountManager.getAccountWithUserAccountId(userAccountId);
            // The fragment is chosen from the account and the tablet-or-phone flag. When the
            // utility returns null, nothing is added.
            Fragment fragment = AccountDetailsNavigationUtils.getAccountDetailFragment(account, DeviceUtils.isTablet(activity));
            if (fragment != null) {
                Bundle args = new Bundle();
                // The account id goes under "ua". IS_NEW is always false on this path, whatever
                // the caller wants.
                args.putLong("ua", userAccountId);
                args.putBoolean("com.bridezo.pcapandroid.core.ui.account.BaseAccountDetailsFragment.intent.extra.IS_NEW", false);
                args.putBoolean("com.bridezo.pcapandroid.core.ui.account.BaseAccountDetailsFragment.intent.extra.IS_PORTFOLIO_CHILD", isPortfolioChild);
                args.putBoolean("com.bridezo.pcapandroid.core.ui.account.BaseAccountDetailsFragment.intent.extra.SUBMIT_SUPPORT_TICKET", submitSupportTicket);
                activity.addFragment(fragment, args, true, "BaseAccountDetailsFragment");
            }
        }
    }

    public void goToEditAccount(BaseToolbarActivity activity, Account account) {
        // Reads account.userAccountId directly, so a null account throws NullPointerException.
        AccountDetailsNavigationUtils.viewEditAccount(activity, account.userAccountId);
    }

    public void goToTransferFunds(@NonNull BaseToolbarActivity activity, @NonNull Account account, long userAccountId) {
    }

    public void goToSpendingCategoryDetails(BaseToolbarActivity activity, long transactionCategoryId) {
        Fragment fragment = new SpendingCategoryDetailFragment();

        Bundle args = new Bundle();
        args.putLong("transactionCategoryId", transactionCategoryId);

        activity.addFragment(fragment, args);
    }

    public void goToPortfolioDetails(@NonNull BaseToolbarActivity activity, @NonNull AccountSummary summary) {
        // On tablets, the portfolio opens as the summary account's detail screen, with
        // isPortfolioChild true and no support ticket. The call goes through getInstance so that
        // an app's override of goToAccountDetails applies.
        if (DeviceUtils.isTablet(activity)) {
            getInstance().goToAccountDetails(activity, summary.userAccountId, true, false);
        } else {
            Bundle args = new Bundle();
            // On phones, the account id is passed to PortfolioDetailFragment under
            // "extra.SUMMARY_ID".
            args.putLong("extra.SUMMARY_ID", summary.userAccountId);
            PortfolioDetailFragment fragment = new PortfolioDetailFragment();
            activity.addFragment(fragment, args);
        }
    }

    @NonNull
    public Fragment getHoldingsAndAllocationsFragment(@NonNull BaseToolbarActivity activity) {
        Fragment fragment;
        // The tablet and phone MarketMoverHoldingsFragment are different classes in separate
        // packages, hence the fully qualified names.
        if (DeviceUtils.isTablet(activity)) {
            fragment = new com.bridezo.pcapandroid.core.ui.tablet.invest.MarketMoverHoldingsFragment();
        } else {
            fragment = new com.bridezo.pcapandroid.core.ui.phone.invest.MarketMoverHoldingsFragment();
        }
        return fragment;
    }

    @NonNull
    public Fragment getHoldingsAllocationFragment(@NonNull BaseToolbarActivity activity) {
        Fragment fragment;
        if (DeviceUtils.isTablet(activity)) {
            fragment = new com.bridezo.pcapandroid.core.ui.tablet.invest.AssetAllocationFragment();
        } else {
            // The phone fragment is core.ui.invest.AssetAllocationFragment, the type that
            // getHoldingsUSSectorsFragment casts to.
            fragment = new com.bridezo.pcapandroid.core.ui.invest.AssetAllocationFragment();
        }
        return fragment;
    }

    @NonNull
    public Fragment getHoldingsUSSectorsFragment(@NonNull BaseToolbarActivity activity) {
        // Goes through getHoldingsAllocationFragment, so the cast needs every result of it to be a
        // core.ui.invest.AssetAllocationFragment. That includes the tablet class and any subclass
        // override.
        com.bridezo.pcapandroid.core.ui.invest.AssetAllocationFragment fragment = (com.bridezo.pcapandroid.core.ui.invest.AssetAllocationFragment) getHoldingsAllocationFragment(activity);
        // The style must be set on the new fragment before it is returned and shown.
        fragment.setAllocationStyle("usStockSector");
        return fragment;
    }

    @NonNull
    public Fragment getPortfolioFragment(@NonNull Context context) {
        Fragment fragment;
        // Takes a plain Context rather than a toolbar activity, so it can be called without one.
        if (DeviceUtils.isTablet(context)) {
            fragment = new PortfolioFragment();
        } else {
            fragment = new com.bridezo.pcapandroid.core.ui.phone.invest.portfolio.PortfolioFragment();
        }
        return fragment;
    }

    @Nullable
    public Fragment getPCBAccountDetailFragment(boolean isPortfolioDetailChild) {
        // Always null in the base router. Callers must handle a missing fragment unless an app
        // subclass overrides this.
        return null;
    }

    public void goToRiskAssessment(BaseToolbarActivity activity) {
    }

    public void startAddAccount(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        // Tablets launch AddAccountActivityDialog and phones launch AddAccountActivity. As in
        // goToAddAccount, a null activity is ignored.
        activity.startActivity(new Intent(activity, DeviceUtils.isTablet(activity) ? AddAccountActivityDialog.class : AddAccountActivity.class));
    }

    public void viewInvestmentProfile(BaseToolbarActivity activity, Person.PersonUpdateSource fromSource) {
    }

    /**
     * The profile fragment getters below return null classes here. Callers must check for null
     * before instantiating unless a subclass overrides them.
     */
    @Nullable
    public Class<? extends Fragment> getProfileSavingsFragment() {
        return null;
    }

    @Nullable
    public Class<? extends Fragment> getProfileObjectivesFragment() {
        return null;
    }

    public void getAverageSpendingCalculatedArticleId(BaseToolbarActivity activity) {
    }

    @Nullable
    public Class<? extends Fragment> getEditAddressFragment() {
        return null;
    }

    @Nullable
    public Class<? extends Fragment> getHouseholdIncomeSourcesFragment() {
        return null;
    }

    /**
     * Empty here, so secondary action contexts are ignored unless an app-specific router overrides
     * this method.
     */
    public void navigateToSecondaryActionContext(TimeoutToolbarActivity activity, ActionContext actionContext) {
    }
}
