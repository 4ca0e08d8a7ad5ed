/*
 * Loads UI preferences through the BaseProfileManager singleton and reports the outcome through
 * LiveData: a loading flag, a loaded flag and a one-shot error Event. getUIPreferences sets
 * loading to true, and its listener clears loading and then sets either the loaded flag or the
 * error.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.util.Event

class PCEmpowerICAllocationViewModel: ViewModel()  {
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    private val _uiPreferencesLoaded = MutableLiveData<Boolean>()
    val uiPreferencesLoaded: LiveData<Boolean>
        get() = _uiPreferencesLoaded

    private val _uiPreferencesError = MutableLiveData<Event<String>>()
    val uiPreferencesError: LiveData<Event<String>> = _uiPreferencesError

    fun getUIPreferences() {
        // postValue may be called from any thread and is delivered later on the main thread.
        _loading.postValue(true)
        BaseProfileManager.getInstance().getUIPreferences(object: BaseProfileManager.UIPreferenceRequestListener {
            override fun onUIPreferenceRequestComplete() {
                _loading.postValue(false)
                // value assignment is immediate and must run on the main thread. The earlier
                // postValue(false) is dispatched afterwards, so observers see loaded=true before
                // loading=false.
                _uiPreferencesLoaded.value = true
            }

            override fun onUIPreferenceRequestError(errorCode: Int, errorResponse: String, errors: List<PCError>) {
                _loading.postValue(false)
                // Wraps the error response text in an Event and stores it as the error value.
                _uiPreferencesError.value = Event<String>(errorResponse)
            }

        })
    }

    /**
     * Lets callers overwrite the loaded flag directly, for example setting it to false after
     * handling it.
     */
    fun setUIPreferencesLoaded(value: Boolean) {
        _uiPreferencesLoaded.value = value
    }
}
