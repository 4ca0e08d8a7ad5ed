/*
 * Fetches the consent record for the site or account being linked, exposes it through LiveData,
 * and on approval requests an authorization URL for that consent. Loading and error state go
 * through the inherited mIsLoadingLiveData and mErrorMessageLiveData, which the hosting fragment
 * observes. controllerViewModel must be set before getConsent or setAuthorizationUrl runs, and a
 * successful authorization stores the URL on the controller and moves the flow to the waiting
 * screen.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.AccountManager
import com.bridezo.pcapandroid.core.model.Consent

class PCAddOauthAccountConsentViewModel : PCAddOauthAccountLoadingViewModel() {
    private val mConsentLiveData = MutableLiveData<Consent>()
    val consentLiveData: LiveData<Consent>
        get() = mConsentLiveData

    /**
     * A consent already held is re-posted instead of fetched again, so a repeated call makes no
     * second request.
     */
    fun getConsent() {
        val consent = consentLiveData.value
        if (consent != null) {
            return setConsent(consent)
        }

        val site = controllerViewModel.site
        val account = controllerViewModel.account
        // an existing account is looked up by its user site id, otherwise by the site id
        val siteId = if (account == null) site?.siteId else null
        val userSiteId = account?.userSiteId
        // Loading is set true here and set false in both callbacks, so the spinner clears on
        // success and failure alike.
        mIsLoadingLiveData.postValue(true)
        AccountManager.getInstance().getConsent(siteId, userSiteId, object: AccountManager.GetConsentListener {
            override fun onGetConsentComplete(consent: Consent) {
                mIsLoadingLiveData.postValue(false)
                setConsent(consent)
            }

            override fun onGetConsentError(errorMessage: String?) {
                mIsLoadingLiveData.postValue(false)
                mErrorMessageLiveData.postValue(errorMessage)
            }
        })
    }

    /**
     * postValue can be called from a callback thread, but the value is applied later on the main
     * thread, so reading consentLiveData.value right after this may still give the old value.
     */
    fun setConsent(consent: Consent) {
        mConsentLiveData.postValue(consent)
    }

    fun authorizeConsent() {
        // Does nothing when no consent has been loaded yet.
        consentLiveData.value?.let {consent ->
            mIsLoadingLiveData.postValue(true)
            AccountManager.getInstance().authorizeConsent(consent.consentId, object: AccountManager.AuthorizeConsentListener {
                override fun onAuthorizeConsentComplete(authorizationUrl: String) {
                    mIsLoadingLiveData.postValue(false)
                    setAuthorizationUrl(authorizationUrl)
                }

                override fun onAuthorizeConsentError(errorMessage: String) {
                    mIsLoadingLiveData.postValue(false)
                    mErrorMessageLiveData.postValue(errorMessage)
                }
            })
        }
    }

    /**
     * The URL must be stored before the screen change; R.string.loading maps to the WAITING screen
     * in the controller.
     */
    fun setAuthorizationUrl(url: String) {
        controllerViewModel.authorizationUrl = url
        controllerViewModel.updateScreenForAction(R.string.loading)
    }
}
