/*
 * Loads the accounts tied to the controller's account and exposes them as LiveData, reusing the
 * inherited loading flag and error message. fetchAssociatedAccounts re-posts a list it already
 * holds; otherwise it sets loading, queries AccountManager, and posts either the accounts or the
 * error text. After a failed query, clearing the error message also tells the controller to go
 * back.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.util.StringUtils

class PCAddOauthAssociatedAccountsViewModel : PCAddOauthAccountLoadingViewModel() {

    private val mAssociatedAccountsLiveData = MutableLiveData<List<Account>>()
    val associatedAccountsLiveData: LiveData<List<Account>> get() = mAssociatedAccountsLiveData

    /**
     * Set only by a failed query and never reset, so every later clearErrorMessage call also
     * navigates back.
     */
    private var mDismissAfterError = false

    override fun getTitle(): String {
        return StringUtils.getResourceString(R.string.fix_account)
    }

    /**
     * Fetches associated accounts from the server.
     *
     * If a list of associated accounts was already loaded, it is posted again.
     * Otherwise, a request to query associated accounts is made. When the request finishes,
     * the list of associated accounts is updated.
     */
    fun fetchAssociatedAccounts() {
        val existingAssociatedAccounts = associatedAccountsLiveData.value
        if (existingAssociatedAccounts != null) {
            // Posting the same list again makes observers run again, which is how a new view gets
            // rebuilt from the cached result.
            setAssociatedAccounts(existingAssociatedAccounts)
            return
        }
        mIsLoadingLiveData.postValue(true)
        // Sends -1 as the site id when there is no account or no userSiteId.
        AccountManager.getInstance().getAssociatedAccounts(controllerViewModel.account?.userSiteId ?: -1L,
                object : AccountManager.QueryUserAccountsListener {
            override fun onQueryUserAccountsComplete(accounts: List<Account>) {
                mIsLoadingLiveData.postValue(false)
                setAssociatedAccounts(accounts)
            }

            override fun onQueryUserAccountsError(error: String?) {
                mDismissAfterError = true
                mIsLoadingLiveData.postValue(false)
                // A null error text still ends loading and marks the screen to be dismissed when
                // the error is cleared.
                mErrorMessageLiveData.postValue(error)
            }
        })
    }

    fun setAssociatedAccounts(associatedAccounts: List<Account>) {
        mAssociatedAccountsLiveData.postValue(associatedAccounts)
    }

    override fun clearErrorMessage() {
        super.clearErrorMessage()
        if (mDismissAfterError) {
            controllerViewModel.updateScreenForAction(R.string.btn_back)
        }
    }
}
