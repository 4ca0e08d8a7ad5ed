/*
 * Base fragment for the account details screen. It reads the user account id and flags from its
 * arguments and looks up the Account again on each use. On resume it loads data, or posts a
 * deferred back navigation if the account no longer exists. It also serves the account selector:
 * it supplies accounts grouped by product type, the current selection and the date range, and it
 * sends a chosen account either to the Empower delegate or to the app router. When launched with
 * the support-ticket extra, it submits one ticket.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.ui.ActivityRequestCode;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.banner.BannerFragmentNavigationCode;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.AccountSelectorDialogFragment;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public abstract class BaseAccountDetailsFragment extends BaseFragment implements BannerFragmentNavigationCode,
        AccountSelectorDialogFragment.AccountSelectorDialogFragmentDataSource,
        AccountSelectorDialogFragment.AccountSelectorDialogFragmentDelegate {

    public static final String EXTRA_IS_PORTFOLIO_CHILD = "com.bridezo.pcapandroid.core.ui.account.BaseAccountDetailsFragment.intent.extra.IS_PORTFOLIO_CHILD";
    public static final String EXTRA_IS_NEW = "com.bridezo.pcapandroid.core.ui.account.BaseAccountDetailsFragment.intent.extra.IS_NEW";
    public static final String EXTRA_SUBMIT_SUPPORT_TICKET = "com.bridezo.pcapandroid.core.ui.account.BaseAccountDetailsFragment.intent.extra.SUBMIT_SUPPORT_TICKET";

    /**
     * -1 means no account was given. In that case onCreateOptionsMenu stops early and the menu is
     * never marked as created.
     */
    public long userAccountId = -1L;
    public boolean isPortfolioChild = false;
    public boolean isOptionsMenuCreated = false;

    /**
     * Set while a goBackRunnable is posted and not yet run, so repeated calls post only once.
     */
    public boolean goBackRunnablePending;
    public Runnable goBackRunnable = new Runnable() {
        @Override
        public void run() {
            goBackRunnablePending = false;
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.account_details));
        // "ua" is the argument key for the user account id. A missing value leaves -1.
        userAccountId = getArguments().getLong("ua", -1L);
        isPortfolioChild = getArguments().getBoolean(EXTRA_IS_PORTFOLIO_CHILD);
        // Rebuilds the menu now that userAccountId is known, unless a valid account already
        // produced it.
        if (!isOptionsMenuCreated) {
            getActivity().invalidateOptionsMenu();
        }

        if (getArguments().getBoolean(EXTRA_SUBMIT_SUPPORT_TICKET)) {
            Account account = getAccount();
            if (account != null) {
                reportAccountIssue(account.accountId, "Net Worth");
            }
            // The flag is removed once handled, so running onActivityCreated again with the same
            // arguments does not submit a second ticket.
            getArguments().remove(EXTRA_SUBMIT_SUPPORT_TICKET);
        }
    }

    public DateRangeType getDateRangeType() {
        return DateRangeType.DEFAULT;
    }

    public Account getAccount() {
        // Looked up on every call, so this returns null once the account has been removed from
        // AccountManager.
        return AccountManager.getInstance(getActivity().getApplicationContext()).getAccountWithUserAccountId(userAccountId);
    }

    public long getUserAccountId() {
        return userAccountId;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != getAccount()) {
            loadAccountData();
        } else {
            // The account is gone, so the screen backs out. The back press is posted rather than
            // run directly from inside onResume.
            postGoBackRunnable();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GAManager.didViewAccountDetails(userAccountId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isActive being false makes reportAccountIssue skip its result dialog while the fragment
        // is paused.
        isActive = false;
    }

    /**
     * synchronized plus the pending flag allow only one post until the runnable clears the flag.
     * new Handler() binds to the calling thread's Looper, so this must be called on a Looper
     * thread such as the main thread.
     */
    public synchronized void postGoBackRunnable() {
        if (!goBackRunnablePending) {
            goBackRunnablePending = true;
            new Handler().post(goBackRunnable);
        }
    }

    /**
     * Hook that subclasses override. onResume calls it only when getAccount() is non-null.
     */
    public void loadAccountData() {

    }

    public void addAccountSelector(Menu menu) {
        Context context = getActivity().getApplicationContext();

        // No selector menu item is added when the user has no accounts.
        if (0 == AccountManager.getInstance(context).numberOfAccounts()) {
            return;
        }

        AccountSelectorDialogFragment.addAccountSelectorMenuItem(getActivity(), menu, this, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (userAccountId != -1) {
            Account account = getAccount();
            if (account == null) {
                return;
            }
        } else {
            return;
        }

        isOptionsMenuCreated = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The filter item is consumed here with no further action.
        if (menuItem.getItemId() == R.id.menu_filter_accounts) {
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        return NavigationCode.AppNavigationScreenAccountDetails;
    }

    @Override
    public Map<ProductType, List<Account>> getAccountSelectorDialogFragmentData(AccountSelectorDialogFragment dialogFragment) {
        // Portfolio children use the investment date range and list only Investment accounts.
        // Other screens use the default range and all valid product types.
        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(isPortfolioChild ? DateRangeType.INVESTMENT : DateRangeType.DEFAULT);
        return AccountManager.getInstance(getActivity().getApplicationContext()).getAccountsByType(
                isPortfolioChild ? EnumSet.of(ProductType.Investment) : ProductType.setExcludingInvalidAccounts(),
                false, true, true, dateRange);
    }

    @Override
    public PCDateRange getAccountSelectorDialogFragmentDateRange(AccountSelectorDialogFragment dialogFragment) {
        return DateRangeSelectionManager.getInstance().getSelectedDateRange(getDateRangeType());
    }

    @Override
    public long getAccountSelectorDialogFragmentSelection(AccountSelectorDialogFragment dialogFragment) {
        return this.userAccountId;
    }

    @Override
    public void onAccountSelectorDialogFragmentSelect(AccountSelectorDialogFragment dialogFragment, long userAccountId) {

        if (null != empowerNavigationDelegate) {
            Account account = AccountManager.getInstance(getActivity().getApplicationContext()).getAccountWithUserAccountId(userAccountId);
            // The Empower route needs both contextId and planId to be non-empty. It then finishes
            // this activity instead of opening another details screen.
            if (account.isEmpower && null != account.empowerAttributes && !TextUtils.isEmpty(account.empowerAttributes.contextId) && !TextUtils.isEmpty(account.empowerAttributes.planId)) {
                empowerNavigationDelegate.selectEmpowerAccount(account.empowerAttributes);
                getActivity().finish();
                return;
            }
        }

        // Any other selection reopens account details for the chosen id, keeping the
        // portfolio-child flag.
        BaseAppRouterManager.getInstance().onAccountDetailsSelected((BaseToolbarActivity) getActivity(), userAccountId, isPortfolioChild, false, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful return from the contact-advisor request goes on to the advisor
            // screen. Every other result is ignored.
            if (requestCode == ActivityRequestCode.CONTACT_ADVISOR.ordinal()) {
                BaseAppRouterManager.getInstance().goToAdvisor((BaseToolbarActivity) getActivity());
            }
        }
    }

    public void reportAccountIssue(final String accountId, final String component) {
        // The callback can arrive after the fragment has detached or paused. Analytics are
        // recorded only while the fragment is attached, and the dialog is shown only while it is
        // active. component goes only to analytics; the ticket itself is always filed under "Net
        // Worth".
        AccountManager.getInstance(ApplicationUtils.getApplicationContext()).submitSupportTicket("Net Worth", accountId, new AccountManager.SubmitSupportTicketListener() {
            @Override
            public void onSubmitSupportTickeComplete(boolean success, String displayMessage) {
                if (getActivity() == null) {
                    return;
                }
                AnalyticsManager.getInstance().submitSupportTicket(getActivity(), component, accountId, success);
                if (!isActive) {
                    return;
                }
                AlertUtils.displayGenericDialog(getActivity(), displayMessage, null);
            }
        });
    }

    @Override
    public void didMarkUserMessageViewed() {}
}
