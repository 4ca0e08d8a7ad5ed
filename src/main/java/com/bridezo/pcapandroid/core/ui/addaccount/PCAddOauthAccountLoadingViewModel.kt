/*
 * Holds the loading flag and error message that loading screens observe, exposing read-only
 * LiveData views over mutable fields that subclasses post to.
 */
package com.bridezo.pcapandroid.core.ui.addaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.util.StringUtils

open class PCAddOauthAccountLoadingViewModel : ViewModel() {
    /**
     * Must be assigned before any method that reads it runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var controllerViewModel: PCAddOauthAccountControllerViewModel

    val mIsLoadingLiveData = MutableLiveData(false)
    val isLoadingLiveData: LiveData<Boolean> get() = mIsLoadingLiveData
    val mErrorMessageLiveData = MutableLiveData<String>()
    val errorMessageLiveData: LiveData<String> get() = mErrorMessageLiveData
    var loadingMessage: String? = null

    open fun getTitle(): String = StringUtils.getResourceString(R.string.link_account)
    open fun clearErrorMessage() {
        // postValue delivers later on the main thread, so the null is not visible right after this
        // returns.
        mErrorMessageLiveData.postValue(null)
    }
}
