/*
 * Drives the add-or-edit account details form: init builds one prompt list from an existing
 * Account or a Site, and onSubmit turns the entered prompts into a JSON-like credential string.
 * That string decides which account manager call runs: create, update credentials, or update with
 * the raw prompts. Each call reports back through shared LiveData: loading, error text and a
 * screen state for the UI to act on. Callers must run init or updateSite before submitting, since
 * every submit path reads list index 0 and the stored account or site.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.AccountUtils;
import com.bridezo.pcapandroid.core.util.FormFieldUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.util.Collections;
import java.util.List;

public class PCAddAccountDetailsViewModel extends PCFormFieldListCoordinatorViewModel {

    /**
     * Outcome states posted after a submit so the screen knows whether to show success, a wait
     * notice, a failure, or close.
     */
    public enum AddAccountDetailsScreen {
        SUBMIT,
        ADD_ACCOUNT,
        ADD_ACCOUNT_WAIT,
        ADD_ACCOUNT_FAIL,
        UPDATE_ACCOUNT,
        FINISH,
    }

    /**
     * Written only with postValue, so account manager callbacks may update it from any thread; the
     * UI reads it through getAddAccountScreenLiveData.
     */
    public final MutableLiveData<AddAccountDetailsScreen> mAddAccountDetailsScreenLiveData = new MutableLiveData<>();

    /**
     * When non-null, a submit with credentials updates this account instead of creating one; the
     * error branches of addAccount and updateEditAccount replace it with the returned account.
     */
    @Nullable
    public Account mAccount = null;
    @Nullable
    private Account mNewAccount = null;
    @Nullable
    private Site mSite = null;
    /**
     * Forwarded unchanged to updateAccountCredentials.
     */
    private boolean mIsEditLogin;
    private String mInstructions = "";

    public void init(@Nullable Account account, @Nullable Site site) {
        mAccount = account;
        mSite = site;

        PCFormFieldListViewModel listViewModel = new AddAccountDetailsListViewModel();
        listViewModel.setIsSubList(false);
        listViewModel.setShowHeader(true);
        listViewModel.setShowFooter(true);
        // An account takes precedence over a site; if both are null, no prompts are set and the
        // instructions stay empty.
        if (mAccount != null) {
            listViewModel.setPrompts(mAccount.getPrompts(true));
            mInstructions = mAccount.nextAction.getAdditionalInstructions();
        } else if (mSite != null) {
            listViewModel.setPrompts(mSite.getPrompts(true));
            mInstructions = mSite.getAdditionalInstructions();
        }
        // Guards null as well as empty, because the instructions come from the account or site and
        // are then wrapped as HTML for a WebView.
        if (mInstructions != null && !mInstructions.isEmpty()) {
            mInstructions = StringUtils.htmlTextForWebView(mInstructions, 15, 0);
        }
        // The coordinator holds exactly this one list, which is why the submit paths read
        // getListViewModels().get(0).
        setListViewModels(Collections.singletonList(listViewModel));
    }

    @Nullable
    @Override
    public String getTitle() {
        return StringUtils.getResourceString(R.string.title_addaccount_link);
    }

    public String getInstructions() {
        return mInstructions;
    }

    /**
     * Passing null for the account makes a later submit create a new account for this site rather
     * than update one.
     */
    public void updateSite(Site site) {
        init(null, site);
    }

    /**
     * An empty string comes back only when a required prompt has no input; then the prompts go to
     * updateEditAccount as they are. Otherwise the string is sent to create or update, depending
     * on whether an account is stored.
     */
    @Override
    public void onSubmit() {
        String credentials = createCredentialParams();
        if (TextUtils.isEmpty(credentials)) {
            updateEditAccount();
        } else if (mAccount == null) {
            addAccount(credentials);
        } else {
            updateAccount(credentials);
        }
    }

    /**
     * Joins each prompt's credential fragment inside braces: fragments a and b give "{a,b}", and
     * no input at all gives "{}". The result is "" as soon as any required prompt is empty, and
     * prompts after it are not read.
     */
    public String createCredentialParams() {
        boolean isManual = mAccount == null ? mSite.isManual : mAccount.isManual;
        StringBuilder params = new StringBuilder("{");
        List<PCFormFieldListViewModel> listViewModels = getListViewModels();
        boolean allRequiredInputs = true;
        for (FormField prompt : listViewModels.get(0).getPrompts()) {
            String inputCreds = prompt.getInputCredentials(false);
            if (prompt.isRequired && inputCreds.isEmpty()) {
                allRequiredInputs = false;
                break;
            }
            // For manual accounts, an empty fragment is read again with the true flag, so those
            // prompts can still add a value.
            if ((isManual && inputCreds.length() == 0)) {
                inputCreds = prompt.getInputCredentials(true);
            }
            if (inputCreds.length() > 0) {
                // A length over 1 means something follows the opening brace, so a comma is needed
                // only between fragments.
                if (params.toString().length() > 1) {
                    params.append(",");
                }
                params.append(inputCreds);
            }
        }
        if (allRequiredInputs) {
            // A comma ends the buffer only if the last appended fragment itself ended in one; that
            // comma is dropped before the closing brace.
            int lastComma = params.lastIndexOf(",");
            if (lastComma == params.length() - 1) {
                params.deleteCharAt(lastComma);
            }
            params.append("}");
            return params.toString();
        } else {
            return "";
        }
    }

    public void addAccount(String credentials) {
        isLoadingLiveData.postValue(true);
        AccountUtils.getAccountManager().createAccount(mSite, credentials, new AccountManager.QueryUserAccountsListener() {
            @Override
            public void onQueryUserAccountsComplete(List<Account> accounts) {
                isLoadingLiveData.postValue(false);
                // SUBMIT is posted before the outcome state. With postValue, an observer may
                // receive only the later value if both arrive before the main thread runs.
                mAddAccountDetailsScreenLiveData.postValue(AddAccountDetailsScreen.SUBMIT);
                // Only the first returned account is examined.
                mNewAccount = accounts == null || accounts.isEmpty() ? null : accounts.get(0);
                // A Zestimate account with an error becomes mAccount, so the user can correct the
                // details and the next submit updates it rather than creating it again.
                if (mNewAccount != null && mNewAccount.isZestimate() && mNewAccount.hasError()) { //Add account error popup
                    mAccount = mNewAccount;
                    errorMessageLiveData.postValue(mNewAccount.getErrorPopupMessage());
                } else if (accounts != null && !accounts.isEmpty() && (mNewAccount == null
                        || mNewAccount.isManualPortfolio || mSite.shouldHoldForSpecialMFA())) { //Account Added
                    // Immediate success is reported for manual portfolios, for sites that hold for
                    // special MFA, or when the first list element is null.
                    mAddAccountDetailsScreenLiveData.postValue(AddAccountDetailsScreen.ADD_ACCOUNT);
                } else { //Account Added(notifying the user to wait)
                    // Also reached for a null or empty result list, so the user is told to wait
                    // rather than shown a failure.
                    mAddAccountDetailsScreenLiveData.postValue(AddAccountDetailsScreen.ADD_ACCOUNT_WAIT);
                }
            }

            @Override
            public void onQueryUserAccountsError(String errorMessage) {
                isLoadingLiveData.postValue(false);
                mAddAccountDetailsScreenLiveData.postValue(AddAccountDetailsScreen.ADD_ACCOUNT_FAIL);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    /**
     * On error, only the message and loading flag are posted; no screen state changes, so the form
     * stays in place.
     */
    private void updateAccount(String credentials) {
        isLoadingLiveData.postValue(true);
        AccountUtils.getAccountManager().updateAccountCredentials(mAccount, credentials, mIsEditLogin, new AccountManager.QueryUserAccountsListener() {
            @Override
            public void onQueryUserAccountsComplete(List<Account> accountList) {
                isLoadingLiveData.postValue(false);
                mAddAccountDetailsScreenLiveData.postValue(AddAccountDetailsScreen.UPDATE_ACCOUNT);
            }

            @Override
            public void onQueryUserAccountsError(String errorMessage) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    /**
     * Sends the prompt objects themselves instead of a credential string; it finishes the screen
     * unless the first returned account is a Zestimate account with an error.
     */
    public void updateEditAccount() {
        isLoadingLiveData.postValue(true);
        AccountUtils.getAccountManager().updateAccount(mAccount, getListViewModels().get(0).getPrompts(), new AccountManager.QueryUserAccountsListener() {
            @Override
            public void onQueryUserAccountsComplete(List<Account> accounts) {
                isLoadingLiveData.postValue(false);
                Account account = accounts == null || accounts.isEmpty() ? null : accounts.get(0);
                if (account != null && account.isZestimate() && account.hasError()) { //Add account error popup
                    mAccount = account;
                    errorMessageLiveData.postValue(account.getErrorPopupMessage());
                } else {
                    mAddAccountDetailsScreenLiveData.postValue(AddAccountDetailsScreen.FINISH);
                }
            }

            @Override
            public void onQueryUserAccountsError(String errorMessage) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    public LiveData<AddAccountDetailsScreen> getAddAccountScreenLiveData() {
        return mAddAccountDetailsScreenLiveData;
    }

    @Nullable
    public Account getAccount() {
        return mAccount;
    }

    @Nullable
    public Account getNewAccount() {
        return mNewAccount;
    }

    @Nullable
    public Site getSite() {
        return mSite;
    }

    /**
     * Stops at the first prompt error from FormFieldUtils and returns it; returns null only when
     * every prompt passes.
     */
    public static class AddAccountDetailsListViewModel extends PCFormFieldListViewModel {

        @Nullable
        @Override
        public String validatePrompts() {
            for (com.bridezo.pcapandroid.core.model.FormField field : getPrompts()) {
                String prompt = FormFieldUtils.getPromptError(field);
                if (!TextUtils.isEmpty(prompt)) {
                    return prompt;
                }
            }
            return null;
        }
    }
}
