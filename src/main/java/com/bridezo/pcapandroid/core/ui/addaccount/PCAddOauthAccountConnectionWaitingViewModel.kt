/*
 * Drives the waiting screen: supplies its loading message and decides whether the link has
 * finished by scanning AccountManager's account lookup. update() shows the loading state and tells
 * the controller which screen action applies. querySession() asks the manager to refresh.
 * checkAccountUpdates() looks either for the existing account being updated, matched by
 * userAccountId, or for a new account on the current site that is absent from the controller's
 * initial accounts. When it finds one, it reports the link action.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.util.StringUtils

class PCAddOauthAccountConnectionWaitingViewModel : PCAddOauthAccountLoadingViewModel() {

    // Member Variables
    private var mIsFirstView = true

    // Functionality
    fun update() {
        val message = StringUtils.getResourceString(R.string.securely_connecting_message)

        loadingMessage = message
        // postValue rather than setValue, so this may be called off the main thread.
        mIsLoadingLiveData.postValue(true)

        // The first call per view model instance always shows the connecting screen and returns
        // early. Later calls, such as returning from the web view without the connecting flag set,
        // switch to cancel.
        if (mIsFirstView) {
            mIsFirstView = false
            controllerViewModel.updateScreenForAction(R.string.securely_connecting_message)

            return
        }

        if (!controllerViewModel.isConnecting) {
            controllerViewModel.updateScreenForAction(R.string.btn_cancel)
        }
    }

    fun querySession() {
        AccountManager.getInstance().querySession()
    }

    fun checkAccountUpdates(): Boolean {
        var linkResultsReceived = false

        val accounts = AccountManager.getInstance().accountsLookup.values
        val currAccount = controllerViewModel.account

        // A non-null account means an existing account is being updated; otherwise the code looks
        // for a newly added one.
        if (currAccount != null) {
            // Handle updating existing account
            val foundAccount = accounts.find { account: Account -> account.userAccountId == currAccount.userAccountId }
            // A match that still has an error is not treated as done, so polling continues.
            if (foundAccount != null && !foundAccount.hasError()) {
                // The updated account is found and was updated without errors
                linkResultsReceived = true

                controllerViewModel.updateScreenForAction(R.string.title_addaccount_link)
            }
        } else {
            // Handle adding new accounts

            // Find accounts for current site with a different account ID from the initial accounts
            val currSite = controllerViewModel.site
            // Finds the first account on the current site whose accountId is not among the initial
            // accounts. For example, with initial ids 11 and 12 on site 5, a new account 13 on
            // site 5 matches. With no site, nothing can match.
            val foundAccount = accounts.find { account: Account ->
                currSite != null && account.siteId == currSite.siteId &&
                        controllerViewModel.initialAccounts.filter { initialAccount ->
                            initialAccount.accountId == account.accountId
                        }.isEmpty()
            }

            if (null != foundAccount) {
                // New account has been found
                linkResultsReceived = true

                // Stores the userAccountId, although matching above compared accountId.
                controllerViewModel.newAccountId = foundAccount.userAccountId

                controllerViewModel.updateScreenForAction(R.string.title_addaccount_link)
            }
        }

        return linkResultsReceived
    }
}
