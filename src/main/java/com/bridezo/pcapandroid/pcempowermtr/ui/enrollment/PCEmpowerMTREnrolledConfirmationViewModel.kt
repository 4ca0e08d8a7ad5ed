/*
 * Fetches the enrolled-account confirmation for a set of user accounts and exposes it to a screen
 * as LiveData. Three streams are exposed: the UI model, a loading flag and one-shot error events.
 * Calling getEnrolledConfirmationBySponsor sets loading to true. The remote listener then clears
 * it and posts either a model or an error, and every update uses postValue.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.pcempowermtr.model.ConfirmationUiModel
import com.bridezo.pcapandroid.pcempowermtr.util.PCMTRViewModelUtils
import com.bridezo.pcapandroid.pcfinancialplanning.R
import com.bridezo.pcapandroid.pcfinancialplanning.net.entity.EnrolledConfirmationBySponsorEntity
import com.bridezo.pcapandroid.util.Event

class PCEmpowerMTREnrolledConfirmationViewModel : ViewModel() {
    private val _confirmationUiModel = MutableLiveData<ConfirmationUiModel>()
    val confirmationUiModel: LiveData<ConfirmationUiModel>
        get() = _confirmationUiModel

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    private val _errorMessage = MutableLiveData<Event<String>>()
    val errorMessage: LiveData<Event<String>>
        get() = _errorMessage

    fun getEnrolledConfirmationBySponsor(userAccountIds: List<Long>) {
        // An empty id list fails at once with the generic network error, without a remote call and
        // without changing loading.
        if (userAccountIds.isEmpty()) {
            _errorMessage.postValue(Event(StringUtils.getResourceString(
                R.string.dialog_message_network_request_error)))
            return
        }
        _loading.postValue(true)
        PCMTRViewModelUtils.getMTRManager().getEnrolledConfirmationBySponsor(userAccountIds,
            object : RemoteCallListener {
                override fun onRemoteCallComplete(netEntity: Any?) {
                    _loading.postValue(false)
                    val entity = netEntity as? EnrolledConfirmationBySponsorEntity
                    val entityPayload = entity?.spData
                    // A model is posted only when the entity has the expected type, reports a
                    // payload and has non-null spData. Any other result, including a null or
                    // wrongly typed response, becomes the generic error.
                    if (entity != null && entity.hasPayload && entityPayload != null) {
                        _confirmationUiModel.postValue(ConfirmationUiModel.from(entityPayload))
                    } else {
                        _errorMessage.postValue(Event(StringUtils.getResourceString(
                            R.string.dialog_message_network_request_error)))
                    }
                }

                // The server's message is shown to the user when present, with the generic error
                // text as the fallback. Loading is cleared either way, so the spinner stops.
                override fun onRemoteCallError(errorCode: Int, errorMessage: String?, errorList: MutableList<PCError>?) {
                    errorMessage?.let {
                        Log.d(PCEmpowerMTREnrolledConfirmationViewModel::class.java.simpleName, it)
                    }
                    _loading.postValue(false)
                    _errorMessage.postValue(Event(errorMessage ?: StringUtils.getResourceString(
                        R.string.dialog_message_network_request_error)))
                }
            })
    }
}
