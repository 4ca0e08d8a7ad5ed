/*
 * Holds the state shared by every screen of the OAuth account-linking flow (the chosen site or
 * existing account, the authorization URL, a new account id and a connecting flag) and turns
 * string-resource action ids into screen pushes. Screens are identified by the ordinal of
 * AddOauthAccountScreen, and getAddOauthAccountScreen maps an ordinal back, so reordering the enum
 * constants changes which index means which screen. initializeModel snapshots the accounts known
 * when the flow starts.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.Account
import com.bridezo.pcapandroid.core.model.Site
import com.bridezo.pcapandroid.core.ui.contentview.PCViewModel

class PCAddOauthAccountControllerViewModel: PCViewModel() {
    enum class AddOauthAccountScreen {
        ASSOCIATED,
        CONSENT,
        WAITING,
        FI_SITE,
        SUCCESS,
        ERROR,
        DISMISS,
        FINISH
    }

    companion object {
        @JvmStatic
        fun getAddOauthAccountScreen(index: Int): AddOauthAccountScreen {
            // An index outside 0..7 throws ArrayIndexOutOfBoundsException.
            return AddOauthAccountScreen.values()[index]
        }
    }

    var site: Site? = null
    var account: Account? = null
    var authorizationUrl: String? = null
    /**
     * -1 means no new account id has been recorded.
     */
    var newAccountId: Long = -1
    var isConnecting = false
    var initialAccounts = ArrayList<Account>(0)

    /**
     * Appends to initialAccounts without clearing it first.
     */
    override fun initializeModel() {
        // Keep copies of the accounts known when the flow starts
        for (entryAccount in AccountManager.getInstance().getAccountsLookup().entries) {
            initialAccounts.add(entryAccount.value.clone() as Account)
        }
    }

    /**
     * Action ids not matched below are ignored and leave the screen stack unchanged.
     */
    fun updateScreenForAction(action: Int) {
        when (action) {
            R.string.edit_account -> {
                pushScreen(AddOauthAccountScreen.ASSOCIATED.ordinal, true)
            }
            R.string.link_account -> {
                pushScreen(AddOauthAccountScreen.CONSENT.ordinal, true)
            }
            R.string.loading -> {
                pushScreen(AddOauthAccountScreen.WAITING.ordinal, true)
            }
            R.string.securely_connecting_message -> {
                pushScreen(AddOauthAccountScreen.FI_SITE.ordinal, false)
            }
            // The cancel action leads to the ERROR screen, not to a dismissal.
            R.string.btn_cancel -> {
                pushScreen(AddOauthAccountScreen.ERROR.ordinal, true)
            }
            R.string.title_addaccount_link -> {
                pushScreen(AddOauthAccountScreen.SUCCESS.ordinal, true)
            }
            R.string.btn_back -> {
                // The current screen is popped before DISMISS is pushed, so DISMISS takes the
                // place of the screen that sent the action, such as the error screen's Close
                // button.
                popScreen()
                pushScreen(AddOauthAccountScreen.DISMISS.ordinal, false)
            }
            R.string.title_addaccount_finish -> {
                pushScreen(AddOauthAccountScreen.FINISH.ordinal, true)
            }
        }
    }
}
