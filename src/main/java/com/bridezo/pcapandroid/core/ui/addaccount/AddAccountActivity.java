/*
 * Hosts the add-account flow. It picks a root fragment from the intent's "ua" account and the
 * profile's aggregation settings, then swaps fragments as its public callbacks report terms
 * accepted, a site chosen, an account added or more info needed. OAuth steps run through a
 * ViewModel whose screen-change listener maps each action to a screen and calls
 * `onOauthScreenChanged`, which adds a fragment, resets the root, or closes the activity.
 * `numAccountsAdded` counts successes across the whole flow and is returned as the activity
 * result. Back presses go first to the visible fragment, then to the ViewModel, then to default
 * handling.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.model.uipreference.UIPreferencesParticipantPreferences;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.account.CloseAccountFragment;
import com.bridezo.pcapandroid.core.ui.addaccount.addaccountoptinterms.AddAccountOptInTermsFragment;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.ImageCacheUtils;

import java.util.ArrayList;

public class AddAccountActivity extends TimeoutToolbarActivity{
    public AddAccountListFragment addAccountListFragment;
    public AddAccountProgressFragment addAccountProgressFragment;
    public Fragment addAccountDetailsFragment;
    /**
     * Obtained through `ViewModelProvider` scoped to this activity, so the same instance survives
     * configuration changes.
     */
    private PCAddOauthAccountControllerViewModel mAddOauthAccountControllerViewModel;
    /**
     * Incremented by `onAddAccountAdded` and by the OAuth FINISH screen, and returned under
     * "num_accounts_added".
     */
    public int numAccountsAdded;
    /**
     * Set true once an account has been added, so back then closes the activity with its result.
     * Every rebuild in `init` or the terms path resets it to false.
     */
    public boolean finishOnBackPress = false;
    public AddAccountSelectManualFragment addAccountSelectManualFragment;
    public CloseAccountFragment closeAccountFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAddOauthAccountControllerViewModel = new ViewModelProvider(this).get(PCAddOauthAccountControllerViewModel.class);
        // The listener is registered before `init` can call `updateScreenForAction`, so OAuth
        // screen changes started during setup still reach `onOauthScreenChanged`.
        mAddOauthAccountControllerViewModel.setScreenChangeListener(action ->
                onOauthScreenChanged(PCAddOauthAccountControllerViewModel.getAddOauthAccountScreen(action)));
        mAddOauthAccountControllerViewModel.initializeModel();

        if (BaseProfileManager.getInstance().getAggregationLevel() == UIPreferencesParticipantPreferences.AggregationLevel.NONE) {
            // `finish()` only schedules closing, so the setup below still runs in this call.
            finish();
        }

        initialize();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        createContentView();
        setBarBackgroundColor(false);
        initWithTerms(getAccountFromIntent());
    }

    @Override
    public void onStart() {
        super.onStart();
        GAManager.didViewAddAccount();
    }

    @Override
    public void onBackPressed() {
        if (finishOnBackPress) {
            finish();
            return;
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment addAccountOptInTermsFragment = fragmentManager.findFragmentByTag(AddAccountOptInTermsFragment.class.getSimpleName());
        Fragment addOauthAccountConnectionFragment = fragmentManager.findFragmentByTag(PCAddOauthAccountConnectionFragment.class.getSimpleName());
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // With an empty back stack, the root fragment gets the first chance at the event. A true
        // return means it consumed the event, and nothing else runs.
        if (backStackEntryCount == 0 && addAccountListFragment != null) {
            if (addAccountListFragment.onBackPressed()) {
                return;
            }
            mAddOauthAccountControllerViewModel.onBackPressed();
        } else if (backStackEntryCount == 0 && addAccountOptInTermsFragment != null) {
            if (((AddAccountOptInTermsFragment) addAccountOptInTermsFragment).onBackPressed()) {
                return;
            }
            mAddOauthAccountControllerViewModel.onBackPressed();
        } else if (backStackEntryCount == 1 && addOauthAccountConnectionFragment != null) {
            if (((PCAddOauthAccountConnectionFragment) addOauthAccountConnectionFragment).onBackPressed()) {
                return;
            }
            mAddOauthAccountControllerViewModel.onBackPressed();
        } else {
            mAddOauthAccountControllerViewModel.onBackPressed();
        }
        // After the ViewModel is told, default handling pops the back stack or closes the
        // activity. Closing goes through the overridden `finish()` and so still reports the
        // result.
        super.onBackPressed();
    }


    @Nullable
    private Account getAccountFromIntent() {
        Intent intent = getIntent();
        // Null when the intent carries no "ua" extra, which sends `init` down the new-account
        // path.
        return (Account)intent.getSerializableExtra("ua");
    }

    private void initWithTerms(@Nullable Account account){
        // The opt-in terms screen is shown only outside the PC flavor and only while the user has
        // not opted into aggregation. Accepting it calls `onTermsAccepted`, which re-enters `init`
        // with the intent's account.
        if (!FlavorUtils.isPC() && !BaseProfileManager.getInstance().getUIPreferences().uiPreferences.optedToAggregation) {
            finishOnBackPress = false;
            clearFragmentBackStack();
            addRootFragment(new AddAccountOptInTermsFragment(), new Bundle());
        } else {
            init(account);
        }
    }

    private void init(Account account){
        finishOnBackPress = false;
            clearFragmentBackStack();
            Bundle bundle = new Bundle();
            if (account == null) {
                // Only entries from index 2 onward are passed on. For example, ["a","b","c","d"]
                // becomes ["c","d"], and a list of one or two entries becomes an empty list.
                ArrayList<String> filterByAccountTypes = getIntent().getStringArrayListExtra("filterByAccountTypes");
                if (filterByAccountTypes != null && !filterByAccountTypes.isEmpty()){
                    ArrayList<String> manualAccountTypes = new ArrayList<>();
                    int listSize = filterByAccountTypes.size();
                    if(listSize > 2) {
                        for (int i = 2; i < listSize; i++) {
                            manualAccountTypes.add(filterByAccountTypes.get(i));
                        }
                    }
                    bundle.putStringArrayList("filterByAccountTypes", manualAccountTypes);
                    // The extra is removed so a later `init`, such as from `onAddAnotherAccount`,
                    // does not apply the filter again.
                    getIntent().removeExtra("filterByAccountTypes");
                }

                BaseProfileManager.getInstance().getAggregationLevel();
                if (BaseProfileManager.getInstance().getAggregationLevel() == UIPreferencesParticipantPreferences.AggregationLevel.MANUAL_ONLY) {

                    ArrayList<String> filterTypes = bundle.getStringArrayList("filterByAccountTypes");
                    // In manual-only mode the list is not handed on. It is reduced to a single
                    // type string for the manual selection screen.
                    bundle.remove("filterByAccountTypes");

                    String accountTypeFilter = null;
                    // The trimmed list has exactly two entries only when the intent had four. For
                    // example, ["x","y","manual","Bank"] gives "bank". If the first entry is not
                    // "manual", it is used as is.
                    if (filterTypes != null && filterTypes.size() == 2) {
                        accountTypeFilter = filterTypes.get(0);
                        if (accountTypeFilter.equalsIgnoreCase("manual")) {
                            accountTypeFilter = filterTypes.get(1).toLowerCase();
                        }
                    }

                    onAccountViewCustomProducts(accountTypeFilter, true);
                } else {
                    addAccountListFragment = new AddAccountListFragment();
                    addRootFragment(addAccountListFragment, bundle);
                }
            } else {
                // An account that should refresh opens the progress screen as root. Otherwise,
                // resolvable errors are checked in order: migrate OAuth, closed-account
                // suggestion, OAuth reconnect, then the plain details form.
                if (account.shouldInitiateRefresh()) {
                    bundle.putSerializable("ua", account);
                    addAccountProgressFragment = new AddAccountProgressFragment();
                    addRootFragment(addAccountProgressFragment, bundle);
                } else if (account.hasErrorClientCanResolve()) {
                    if (account.isMigrateOauth()) {
                        mAddOauthAccountControllerViewModel.setAccount(account);
                        mAddOauthAccountControllerViewModel.updateScreenForAction(R.string.edit_account);
                    } else if (account.hasClosedAccountSuggestion()) {
                        // The close-account screen gets only the account id string under "ua", not
                        // the serialized account.
                        bundle.putString("ua", account.accountId);
                        closeAccountFragment = new CloseAccountFragment();
                        addRootFragment(closeAccountFragment, bundle);
                    } else if (account.isOauthReconnect()) {
                        mAddOauthAccountControllerViewModel.setAccount(account);
                        mAddOauthAccountControllerViewModel.updateScreenForAction(R.string.link_account);
                    } else {
                        bundle.putSerializable("ua", account);
                        addAccountDetailsFragment = new PCAddAccountDetailsFragment();
                        addRootFragment(addAccountDetailsFragment, bundle);
                    }
                } else {
                    // An account that needs neither a refresh nor a client fix leaves nothing to
                    // show, so the activity closes with no account id.
                    finish();
                }
            }

    }

    public void onTermsAccepted() {
        init(getAccountFromIntent());
    }


    public void onAccountViewCustomProducts(String accountType, boolean asRoot){
        addAccountSelectManualFragment = new AddAccountSelectManualFragment();
        Bundle bundle = new Bundle();
        // A null or empty type leaves the bundle without the key, so the manual selection screen
        // gets no filter. `asRoot` decides between replacing the root and pushing onto the back
        // stack.
        if (accountType != null && !accountType.isEmpty()) {
            bundle.putString("filterByAccountTypes", accountType);
        }

        if (asRoot) {
            addRootFragment(addAccountSelectManualFragment, bundle);
        } else {
            addFragment(addAccountSelectManualFragment, bundle);
        }
    }

    /**
     * OAuth sites are handed to the ViewModel. Other sites get a details form pushed onto the back
     * stack, with the site under "args.SITE". `isEsog` is checked before `isManual`.
     */
    public void onSiteSelected(Site site) {
        // oauth
        if (site.isOAuth) {
            mAddOauthAccountControllerViewModel.setSite(site);
            mAddOauthAccountControllerViewModel.updateScreenForAction(R.string.link_account);
        }
        // non-oauth
        else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("args.SITE", site);
            BaseFragment detailsFragment;
            // ESOG
            if(site.isEsog) {
                detailsFragment = new AddESOGAccountDetailsFragment();
            }
            // Manual account
            else if (site.isManual) {
                detailsFragment = new AddAccountDetailsFragment();
            }
            // Non-oauth aggregation account
            else {
                detailsFragment = new PCAddAccountDetailsFragment();
            }
            addAccountDetailsFragment = detailsFragment;
            addFragment(detailsFragment, bundle);
        }
    }

    public void onAddAccountAdded(Site site, Account returnedAccount) {
        Log.d("AddAccountActivity", "onAddAccountAdded");
        finishOnBackPress = true;
        numAccountsAdded ++;

        // Manual-portfolio and ESOG accounts close the activity at once with their id. Any other
        // result, including a null account, goes to the progress screen.
        if (returnedAccount != null && (returnedAccount.isManualPortfolio || returnedAccount.isEsog)) {
            finish(returnedAccount.userAccountId);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ua", returnedAccount);
            bundle.putSerializable("args.SITE", site);
            addAccountProgressFragment = new AddAccountProgressFragment();
            addFragment(addAccountProgressFragment, bundle);
        }
    }

    public void onAddAnotherAccount() {
        // Restarts the flow with no account, so the terms check runs again before the list or
        // manual selection root.
        this.initWithTerms(null);
    }

    public void onHasMoreInfo(Account successfulAccount) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ua", successfulAccount);
        addAccountDetailsFragment = new PCAddAccountDetailsFragment();
        addFragment(addAccountDetailsFragment, bundle);
    }

    public void finish(long userAccountId) {
        Log.d("AddAccountActivity", "finish");
        Intent intent = new Intent();
        intent.putExtra("num_accounts_added", numAccountsAdded);
        // A -1 id omits the "ua" extra.
        if (userAccountId != -1) {
            intent.putExtra("ua", userAccountId);
        }
        // The result code is 0 only when nothing was added and the id is not positive. For
        // example, a count of 0 with id -1 gives 0, while a count of 1 gives `RESULT_OK` whatever
        // the id.
        this.setResult((this.numAccountsAdded <= 0 && userAccountId <= 0 ? 0 : RESULT_OK), intent);
        // Calls `super.finish()` because the overridden `finish()` would call back into this
        // method.
        super.finish();
    }

    @Override
    public void finish() {
        // Routes every plain close through `finish(long)` so the count is always set as the
        // result.
        this.finish(-1);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageCacheUtils.purgeImageCache();
        ImageCacheUtils.purgeImageDownloadingStatus();
    }


    private void onOauthScreenChanged(final PCAddOauthAccountControllerViewModel.AddOauthAccountScreen screen) {
        Bundle bundle = new Bundle();
        switch (screen) {
            case CONSENT: {
                // An account already set on the ViewModel (migrate or reconnect from `init`) makes
                // consent the root. After a site is selected, consent is pushed instead, so back
                // returns to the previous screen.
                if (mAddOauthAccountControllerViewModel.getAccount() != null) {
                    addRootFragment(new PCAddOauthAccountConsentFragment(), bundle);
                } else {
                    addFragment(new PCAddOauthAccountConsentFragment(), bundle);
                }
                break;
            }
            case ASSOCIATED: {
                addRootFragment(new PCAddOauthAssociatedAccountsFragment(), bundle);
                break;
            }
            case WAITING: {
                addRootFragment(new PCAddOauthAccountConnectionWaitingFragment(), bundle);
                break;
            }
            case FI_SITE: {
                addFragment(new PCAddOauthAccountConnectionFragment(), bundle);
                break;
            }
            case ERROR: {
                addRootFragment(new PCAddOauthAccountErrorFragment(), bundle);
                break;
            }
            case SUCCESS: {
                addRootFragment(new PCAddOauthAccountSuccessFragment(), bundle);
                break;
            }
            case DISMISS: {
                // Dismissal reuses the full back-press routing, including the ViewModel
                // notification.
                onBackPressed();
                break;
            }
            case FINISH: {
                // This path always returns `RESULT_OK` and calls `super.finish()` directly, so
                // `finish(long)` and its result-code rule are not used here.
                numAccountsAdded++;
                Intent intent = new Intent();
                if(mAddOauthAccountControllerViewModel.getNewAccountId() != -1) {
                    intent.putExtra("ua", mAddOauthAccountControllerViewModel.getNewAccountId());
                }
                intent.putExtra("num_accounts_added", numAccountsAdded);
                setResult(RESULT_OK, intent);
                super.finish();
                break;
            }
            default: {
                break;
            }
        }
    }

}
